/*
 * Checks where ServiceMonitor gets its username. A request's header comes first, then its
 * parameter, then "". A given provider is used next, and without one the manager's context
 * provider is used.
 */
package au.com.obbetix.monitoring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServiceMonitorTest {

    @Test
    public void usernameComesFromHeaderParameterOrProvider() {
        // The header wins over the parameter ("ann", not "bob"); the parameter is used when the
        // header is absent; with neither, or with no request at all, the username is "".
        assertEquals("ann", new ServiceMonitor("C", "m", ManagerRuns.request("ann", "bob"), null).getUsername());
        assertEquals("bob", new ServiceMonitor("C", "m", ManagerRuns.request(null, "bob"), null).getUsername());
        assertEquals("", new ServiceMonitor("C", "m", ManagerRuns.request(null, null), null).getUsername());
        assertEquals("", new ServiceMonitor("C", "m", null, null).getUsername());
        assertEquals("dan", new ServiceMonitor("C", "m", () -> "dan").getUsername());

        // The parameter-string constructor falls back to the manager's provider. The finally block
        // puts the default provider back, which answers "", so other tests are not affected.
        ServiceMonitorManager.getInstance().setServiceMonitorContextProvider(() -> "cat");
        try {
            assertEquals("cat", new ServiceMonitor("C", "m", "params").getUsername());
        } finally {
            ServiceMonitorManager.getInstance().setServiceMonitorContextProvider(new ServiceMonitorDefaultContextProvider());
        }
        assertEquals("", new ServiceMonitor("C", "m", "params").getUsername());
    }
}
