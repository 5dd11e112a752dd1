/*
 * Pairs a service key with the usage details of one recorded call.
 */
package au.com.obbetix.monitoring;

import au.com.obbetix.epc.data.object.AbstractDataObject;

@SuppressWarnings("serial")
public class Service extends AbstractDataObject {

    protected ServiceKey key;

    protected ServiceInfo info;

    public Service() {
    }

    public Service(ServiceKey key, ServiceInfo info) {
        this.key = key;
        this.info = info;
    }

    public ServiceKey getKey() {
        return this.key;
    }

    public ServiceInfo getInfo() {
        return this.info;
    }

    public boolean slowerThan(Service otherService) {
        // Strictly greater, so equal durations count as not slower; both services need a non-null
        // info.
        return this.info.getDuration() > otherService.getInfo().getDuration();
    }
}
