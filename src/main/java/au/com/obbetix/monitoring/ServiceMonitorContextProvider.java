/*
 * Supplies the username recorded by monitors built without a request.
 */
package au.com.obbetix.monitoring;

public interface ServiceMonitorContextProvider {
    String getUsername();
}
