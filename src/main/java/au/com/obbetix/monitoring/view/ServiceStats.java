/*
 * Holds per-method statistics as a map from Key to ServiceMonitorInfo, serialised as a
 * servicestats element.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "servicestats")
@XStreamAlias("servicestats")
public class ServiceStats {


    /**
     * Key defines no equals or hashCode, so map entries are told apart by object identity, not by
     * the names they carry.
     */
    Map<Key, ServiceMonitorInfo> stats;

    public Map<Key, ServiceMonitorInfo> getStats() {
        return stats;
    }

    public void setStats(Map<Key, ServiceMonitorInfo> map) {
        this.stats = map;
    }

    public ServiceStats() {
    }

    public ServiceStats(Map<Key, ServiceMonitorInfo> stats) {
        this.stats = stats;
    }
}
