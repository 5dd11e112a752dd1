package au.com.obbetix.monitoring;

import java.lang.reflect.Proxy;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * Test helpers: waits for the manager's next run, and builds requests.
 */
public final class ManagerRuns {

    private ManagerRuns() {
    }

    /**
     * Saves a marker call and waits until the manager has folded it in, so every call saved
     * before it has been folded in too.
     */
    public static void awaitRun() throws InterruptedException {
        ServiceKey marker = new ServiceKey("Marker", UUID.randomUUID().toString());
        ServiceMonitorManager.getInstance().addServiceUsageRecord(new Service(marker, new ServiceInfo("", 0, null, null)));
        long deadline = System.currentTimeMillis() + 10000;
        while (!ServiceMonitorManager.getInstance().getServiceStats().containsKey(marker)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the manager did not run");
            }
            Thread.sleep(100);
        }
    }

    /**
     * A request that answers the given header for every header name and the given parameter for
     * every parameter name.
     */
    public static HttpServletRequest request(String header, String parameter) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getHeader") ? header
                                : method.getName().equals("getParameter") ? parameter : null);
    }
}
