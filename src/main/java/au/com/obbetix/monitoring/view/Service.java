/*
 * View of one recorded service call. The converting constructor turns the monitoring Service's key
 * into a Key from its class and method name, and wraps its info in a ServiceInfo. The no-argument
 * constructor supports reflective construction.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "service")
@XStreamAlias("service")
public class Service {

	ServiceInfo info;
	Key key;
	
	public Service() {
		
	}
	
	public Service(au.com.obbetix.monitoring.Service service) {
		this.key = new Key(service.getKey().getClassName(), service.getKey().getMethodName());
		this.info = new ServiceInfo(service.getInfo());
	}

	public ServiceInfo getInfo() {
		return info;
	}

	public void setInfo(ServiceInfo info) {
		this.info = info;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

}
