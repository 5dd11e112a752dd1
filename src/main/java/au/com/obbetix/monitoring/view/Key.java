/*
 * Pair of names identifying a monitored method, serialised as a key element. Both
 * MonitoringService and the Service view fill routerName with the service key's class name, and
 * methodName with its method name.
 */
package au.com.obbetix.monitoring.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "key")
@XStreamAlias("key")
public class Key {

	private String routerName;
	private String methodName;

	public Key() {
	}

	public Key(String routerName, String methodName) {
		this.routerName = routerName;
		this.methodName = methodName;
	}

	public String getRouterName() {
		return routerName;
	}

	public void setRouterName(String routerName) {
		this.routerName = routerName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

}
