/*
 * Puts a list of Service records under one "servicelist" root, so the calls of a single method can
 * be answered as one document. JAXB reads the field directly, not the getters, because of the
 * accessor type set on the class.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Wraps the slowest calls of one service so the list is written under a single "servicelist" root.
 */
@XmlRootElement(name = "servicelist")
@XStreamAlias("servicelist")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceList {

    /**
     * Each list item is written as an element reference rather than a wrapped property, so it
     * appears as <service> right under the root, as in <servicelist><service><info>.
     */
    @XmlElementRefs({
            @XmlElementRef(name = "service")
    })
    List<Service> services;

    public ServiceList() {
    }

    public ServiceList(List<Service> services) {
        this.services = services;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
