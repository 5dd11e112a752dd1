/*
 * Wrapper that lets a list of ServiceError objects be serialised as a single errorlist element.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "errorlist")
@XStreamAlias("errorlist")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceErrorList {

    /**
     * Field access lets JAXB read the errors field directly. The element reference binds each
     * entry to ServiceError's serviceerror root element, so entries are not written as generic
     * items.
     */
    @XmlElementRefs({
            @XmlElementRef(name = "serviceerror")
    })
    List<ServiceError> errors;

    public ServiceErrorList() {
    }

    /**
     * Stores the given list as it is; getErrorsForSpecificService passes a fresh list, which may
     * be empty.
     */
    public ServiceErrorList(List<ServiceError> errors) {
        this.errors = errors;
    }

    public List<ServiceError> getErrors() {
        return errors;
    }

    public void setErrors(List<ServiceError> errors) {
        this.errors = errors;
    }
}
