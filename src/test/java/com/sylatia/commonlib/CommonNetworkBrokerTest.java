/*
 * Runs CommonNetworkBroker and ConsumableEventQueue against a JDK HttpServer on a free loopback
 * port, set as the production base URL before each test. Results are posted to the main looper,
 * which runs nothing until idled from the test thread, so await both sleeps and idles it. requests
 * and results are copy-on-write lists because server, main-looper callbacks and test thread all
 * touch them.
 */
package com.sylatia.commonlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sylatia.commonlib.pinpoint.BatchItem;
import com.sylatia.commonlib.pinpoint.BatchItemContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CommonNetworkBrokerTest {

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Answers "/<status>/..." with that status, and "/events" with 200.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes()));
            // "/500/events" splits on "/" into ["", "500", "events"], so index 1 is the first path
            // segment.
            String first = path.split("/")[1];
            // Length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(first.equals("events") ? 200 : Integer.parseInt(first), 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("sylatia.server.production", "http://127.0.0.1:" + server.getAddress().getPort());
        GenericPersistenceManager.getInstance().initInstance(RuntimeEnvironment.getApplication());
        CommonNetworkBroker.initInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Gives up silently after 500 rounds of 10 ms, about five seconds, leaving the assertion to
     * report the timeout.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String get(String path) throws InterruptedException {
        // Cleared first, so results.get(0) is this request's outcome.
        results.clear();
        CommonNetworkBroker.getInstance().sendGet(path, null, new CallbackNetwork() {
            public void success(Object result) { results.add("success " + result); }
            public void failure(int statusCode, String reasonPhrase) { results.add("failure " + statusCode); }
            public void networkFailure() { results.add("network"); }
            public void serverFailure() { results.add("server"); }
            public void authFailure() { results.add("auth"); }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void sendGetMapsEachStatusToItsCallback() throws Exception {
        assertEquals("success ok", get("/200"));
        assertEquals("auth", get("/401"));
        assertEquals("auth", get("/403"));
        assertEquals("failure 404", get("/404"));
        assertEquals("server", get("/500"));
        // With the server stopped the connection is refused, an IOException, so networkFailure is
        // reported.
        server.stop(0);
        assertEquals("network", get("/200"));
    }

    private void queue(int tries) throws InterruptedException {
        new ConsumableEventQueue().add(new BatchItemContainer(new BatchItem(), "/events", tries, new Callback() {
            public void success(Object result) { results.add("sent"); }
            public void failure(String error) { results.add("dropped"); }
        }));
        await(() -> !results.isEmpty());
        // The extra wait and idle let a late second callback land, so the assertions also prove
        // only one result arrived.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aQueuedEventIsPostedOnce() throws Exception {
        queue(3);

        assertEquals(List.of("sent"), results);
        // An empty BatchItem serialises to {} because Gson leaves out the null endpointId.
        assertEquals(List.of("/events {}"), requests);
    }

    @Test
    public void aFailingEventIsDroppedWhenItsTriesAreSpent() throws Exception {
        // Appending /500 to the base URL sends every POST to /500/events, answered 500, so each
        // try ends in serverFailure.
        System.setProperty("sylatia.server.production", "http://127.0.0.1:" + server.getAddress().getPort() + "/500");
        queue(2);

        assertEquals(List.of("dropped"), results);
        // Two tries mean exactly two POSTs, the second sent by retry after the first failure
        // reached the main thread.
        assertEquals(2, requests.size());
    }
}
