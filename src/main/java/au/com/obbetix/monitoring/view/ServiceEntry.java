/*
 * A bean pairing one Key with a list of Service records, which JAXB and XStream both write under
 * the "serviceentry" element. Its constructor and setters store the given references as they are,
 * so the list passed in is the same list the getter returns.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Pairs a Key with the slowest recorded calls of that service.
 */
@XmlRootElement(name = "serviceentry")
@XStreamAlias("serviceentry")
public class ServiceEntry {

    Key key;
    List<Service> services;

    /**
     * JAXB needs this no-argument constructor to build the object when binding.
     */
    public ServiceEntry() {
    }

    public ServiceEntry(Key key, List<Service> services) {
        this.key = key;
        this.services = services;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
