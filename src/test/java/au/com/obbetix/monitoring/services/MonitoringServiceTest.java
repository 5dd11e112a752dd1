/*
 * Runs the monitoring REST resource in an in-memory Jersey server and checks its XML and JSON
 * answers. The calls it reads are recorded once before all the tests: one successful and one
 * failing call of OrderService.find, by users ann and bob. The setup then waits for the manager's
 * next run, so the stats, slow-call and error data hold both calls. The path suffix, .xml or
 * .json, picks the answer's format. The clear test empties the shared manager, so it records the
 * calls again at its end, and the other tests find them whatever order they run in.
 */
package au.com.obbetix.monitoring.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.obbetix.monitoring.ManagerRuns;
import au.com.obbetix.monitoring.ServiceMonitor;
import au.com.obbetix.monitoring.view.Key;
import au.com.obbetix.monitoring.view.ServiceMonitorInfo;
import au.com.obbetix.monitoring.view.ServiceStats;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.BeforeClass;
import org.junit.Test;

public class MonitoringServiceTest extends JerseyTest {

    @Override
    protected Application configure() {
        // As web.xml registers the resource.
        return new ResourceConfig().packages("au.com.obbetix.monitoring.services");
    }

    /**
     * Runs once for the class; the clear test calls it again to restore the data.
     */
    @BeforeClass
    public static void recordCalls() throws Exception {
        // The user "ann" comes from the request's header; the parameters are a one-string list.
        new ServiceMonitor("OrderService", "find", ManagerRuns.request("ann", null), Arrays.<Object>asList("id=7"))
                .begin().end(null).save();
        new ServiceMonitor("OrderService", "find", ManagerRuns.request("bob", null), Arrays.<Object>asList("id=8"))
                .begin().end(new IllegalStateException("no order")).save();
        ManagerRuns.awaitRun();
    }

    private String xml(String path) {
        return target("monitoring/" + path + ".xml").request().get(String.class);
    }

    /**
     * Besides the .json suffix, JSON is also asked for through the Accept header.
     */
    private String json(String path) {
        return target("monitoring/" + path + ".json").request(MediaType.APPLICATION_JSON).get(String.class);
    }

    @Test
    public void statsAnswerMemoryProcessorsThreadsAndGcInXmlAndJson() {
        // Worked out in this same JVM, so it must equal the processor count the server reports.
        String processors = String.valueOf(Runtime.getRuntime().availableProcessors());
        String xml = xml("stats");
        assertTrue(xml, xml.contains("<processors>" + processors + "</processors>"));
        assertTrue(xml, xml.contains("<usedMemory>") && xml.contains("<executingThreads>") && xml.contains("<gcPercent>"));
        String json = json("stats");
        assertTrue(json, json.contains("\"processors\":" + processors) && json.contains("\"gcTimeInSeconds\":"));
    }

    @Test
    public void statsOverTimeAnswerEverySample() {
        // XML gives one <data> element per sample, starting with gcTimeInTotal; JSON gives an
        // array of objects, each starting with timestamp.
        assertTrue(xml("statsovertime").contains("<data><gcTimeInTotal>"));
        assertTrue(json("statsovertime").startsWith("[{\"timestamp\":"));
    }

    @Test
    public void statsOverTimeAnswerTheSamplesOfATimeRange() {
        // The two path numbers give a time range: 1/0 must hold a sample, while 48/24 must hold
        // none.
        assertTrue(xml("statsovertime/1/0").contains("<memory>"));
        assertFalse(xml("statsovertime/48/24").contains("<data>"));
    }

    @Test
    public void threadsAnswerOnlyTheFlaggedThreads() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The thread parks inside infomediaWait, which is what gets it flagged; threads that are
        // not flagged must not appear in the answer.
        Thread flagged = new Thread(() -> infomediaWait(release), "flagged worker");
        flagged.start();
        try {
            while (flagged.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            String xml = xml("services/threads");
            assertTrue(xml, xml.contains("<threadName>flagged worker</threadName>"));
            assertTrue(xml, xml.contains("<element>") && xml.contains("<infomediaRelated>true</infomediaRelated>"));
            assertFalse(xml, xml.contains("<infomediaRelated>false</infomediaRelated>"));
            assertTrue(json("services/threads").contains("\"threadName\":\"flagged worker\""));
        } finally {
            release.countDown();
        }
    }

    @Test
    public void serviceStatsAnswerEachKeyWithItsCounts() {
        String xml = xml("services/stats");
        // The XML lists the key's properties alphabetically, methodName then routerName, while the
        // JSON below puts routerName first.
        assertTrue(xml, xml.contains("<key><methodName>find</methodName><routerName>OrderService</routerName></key>"
                + "<servicemonitorinfo><avgDurationDescription>"));
        // One success and one failure give 1 invocation and 1 error, since errors are counted
        // apart from invocations.
        assertTrue(xml, xml.contains("<errorCount>1</errorCount><errorCountDescription>1</errorCountDescription>"
                + "<invocationCount>1</invocationCount>"));
        String json = json("services/stats");
        assertTrue(json, json.contains("{\"key\":{\"routerName\":\"OrderService\",\"methodName\":\"find\"}"));
    }

    @Test
    public void serviceStatsBindAsXml() {
        StringWriter xml = new StringWriter();
        // Marshals a ServiceStats through JAXB directly, without the server, to check that the
        // view type binds on its own.
        JAXB.marshal(new ServiceStats(Collections.singletonMap(new Key("OrderService", "find"), new ServiceMonitorInfo())), xml);
        assertTrue(xml.toString(), xml.toString().contains("<routerName>OrderService</routerName>"));
    }

    @Test
    public void slowCallsAnswerEachKeyWithItsCalls() {
        String xml = xml("services/slow");
        assertTrue(xml, xml.contains("<serviceentry><key><methodName>find</methodName><routerName>OrderService</routerName></key>"));
        // The parameters are already XML held as text, so their tags show up escaped inside the
        // answer.
        assertTrue(xml, xml.contains("<username>ann</username>") && xml.contains("&lt;string&gt;id=7&lt;/string&gt;"));
        assertTrue(xml, xml.contains("<hadError>true</hadError>"));
    }

    @Test
    public void slowCallsOfAMethodAnswerItsCallsOnly() {
        String xml = xml("services/slow/find");
        // The last path segment is a method name, so only the calls of find are answered, both
        // ann's and bob's, and never the marker records.
        assertTrue(xml, xml.contains("<servicelist><service><info>") && xml.contains("<username>bob</username>"));
        assertFalse(xml, xml.contains("Marker"));
        assertFalse(xml("services/slow/save").contains("<service>"));
    }

    @Test
    public void errorsOfAMethodAnswerMessageUserAndParameters() {
        String xml = xml("services/error/find");
        // The error string starts with a newline before the exception's message.
        assertTrue(xml, xml.contains("<errorlist><serviceerror><errorString>\nno order</errorString>"));
        assertTrue(xml, xml.contains("<user>bob</user>") && xml.contains("&lt;string&gt;id=8&lt;/string&gt;"));
        String json = json("services/error/find");
        // In JSON that leading newline appears escaped as \n.
        assertTrue(json, json.contains("\"errorString\":\"\\nno order\",\"user\":\"bob\""));
        assertFalse(xml("services/error/save").contains("<serviceerror>"));
    }

    @Test
    public void clearLogsTheStatsThenClearsThem() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(MonitoringService.class).addAppender(appender);
        try {
            // A 204 status: clearing answers with no body.
            assertEquals(204, target("monitoring/services/clear.xml").request().get().getStatus());
        } finally {
            Logger.getLogger(MonitoringService.class).removeAppender(appender);
        }
        // Before clearing, the stats are logged as XStream XML, which starts with a <list>
        // element.
        assertTrue(log.toString(), log.toString().contains("Service stats before clearing them: <list>"));
        assertTrue(log.toString(), log.toString().contains("<routerName>OrderService</routerName>"));
        assertFalse(xml("services/stats").contains("OrderService"));
        recordCalls();
    }

    private static void infomediaWait(CountDownLatch release) {
        try {
            release.await();
        } catch (InterruptedException e) {
        }
    }
}
