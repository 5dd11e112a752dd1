/*
 * Context provider reporting an empty username for every monitor.
 */
package au.com.obbetix.monitoring;

public class ServiceMonitorDefaultContextProvider implements ServiceMonitorContextProvider {
    @Override
    public String getUsername() {
        return "";
    }
}
