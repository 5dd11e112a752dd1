/*
 * Pairs a Key with its ServiceMonitorInfo view, so getServiceStats can return a list of entry
 * elements instead of a map. The lowercase servicemonitorinfo field and accessor names give the
 * nested element its name.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entry")
@XStreamAlias("entry")
public class ServiceMonitorInfoEntry {

	Key key;
	ServiceMonitorInfo servicemonitorinfo;
	
	public ServiceMonitorInfoEntry() {
		
	}

    public ServiceMonitorInfoEntry(Key key, ServiceMonitorInfo servicemonitorinfo) {
        this.key = key;
        this.servicemonitorinfo = servicemonitorinfo;
    }

    public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public ServiceMonitorInfo getServicemonitorinfo() {
		return servicemonitorinfo;
	}

	public void setServicemonitorinfo(ServiceMonitorInfo servicemonitorinfo) {
		this.servicemonitorinfo = servicemonitorinfo;
	}

}
