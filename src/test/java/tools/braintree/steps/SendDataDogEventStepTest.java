/*
 * Runs SendDataDogEventStep against a local HTTP server that answers on the events path and
 * records each request body and its content type. Each test sets the server's reply, then checks
 * one of these: the posted JSON and its default tag, the error raised for a reply without an ok
 * status or for an unreachable host, or that blank input aborts before any request. The server and
 * its records are static and shared, so every test relies on replyOk resetting them first.
 */
package tools.braintree.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import hudson.AbortException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tools.braintree.steps.stepCore.SendDataDogEventCore;

class SendDataDogEventStepTest {
    private static HttpServer server;
    private static String url;
    /**
     * Bodies in arrival order; the list is cleared before each test, so index 0 is the current
     * test's first post.
     */
    private static final List<String> requests = new ArrayList<>();
    private static String contentType;
    /**
     * The body the server answers with. The status code is 200 in every case, so only this body
     * tells success from failure.
     */
    private static String reply;

    @BeforeAll
    static void startEventsApi() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when url is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/v1/events", exchange -> {
            // The server's header map ignores case, so this also finds a header sent as
            // Content-Type.
            contentType = exchange.getRequestHeaders().getFirst("Content-type");
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The api_key value is part of the URL so that the failure test can check it is masked in
        // error messages.
        url = "http://localhost:" + server.getAddress().getPort() + "/api/v1/events?api_key=secret";
    }

    @AfterAll
    static void stopEventsApi() {
        server.stop(0);
    }

    @BeforeEach
    void replyOk() {
        requests.clear();
        reply = "{\"status\": \"ok\"}";
    }

    private static void send(String title, String text, String url, List<String> tags) throws Exception {
        SendDataDogEventStep step = new SendDataDogEventStep(title, text);
        step.setUrl(url);
        step.setTags(tags);
        // The context holds no objects, so its get gives null for every class asked.
        step.start(new StepContext()).start();
    }

    private static JsonObject postedEvent() {
        assertEquals("application/json", contentType);
        return JsonParser.parseString(requests.get(0)).getAsJsonObject();
    }

    @Test
    void postsTheEventAsJsonWithTheDefaultTagFirst() throws Exception {
        send("Deploy done", "payments 1.2", url, List.of("env:prod", "team:payments"));

        JsonObject event = postedEvent();
        assertEquals("Deploy done", event.get("title").getAsString());
        assertEquals("payments 1.2", event.get("text").getAsString());
        assertEquals("jenkins", event.get("source_type_name").getAsString());
        // The from: tag comes first, followed by the given tags in their order.
        assertEquals("[\"from:tools.braintree.steps\",\"env:prod\",\"team:payments\"]", event.get("tags").toString());
    }

    @Test
    void noTagsSendsTheDefaultTagAlone() throws Exception {
        send("Deploy done", "payments 1.2", url, null);

        assertEquals("[\"from:tools.braintree.steps\"]", postedEvent().get("tags").toString());
    }

    @Test
    void aReplyThatIsNotOkOrNoReplyFailsWithTheMaskedUrlAndTheBody() {
        // One reply has an error status and one has no status at all. Both must fail with the
        // URL's key masked and with the body that was posted.
        for (String failing : List.of("{\"status\": \"error\"}", "{\"errors\": [\"bad\"]}")) {
            reply = failing;
            RuntimeException e = assertThrows(RuntimeException.class, () -> send("t", "x", url, null));

            assertTrue(e.getMessage().startsWith(SendDataDogEventCore.ERROR_MESSAGE_PREFIX), e.getMessage());
            assertTrue(e.getMessage().contains("/api/v1/events?api_key=***"), e.getMessage());
            assertFalse(e.getMessage().contains("secret"), e.getMessage());
            assertTrue(e.getMessage().contains("Request body: " + requests.get(requests.size() - 1)), e.getMessage());
        }
        // Nothing listens on port 1, so the request itself fails, and only the message prefix is
        // checked.
        RuntimeException e = assertThrows(RuntimeException.class, () -> send("t", "x", "http://localhost:1/api/v1/events", null));
        assertTrue(e.getMessage().startsWith(SendDataDogEventCore.ERROR_MESSAGE_PREFIX), e.getMessage());
    }

    @Test
    void aBlankTitleOrTextAbortsBeforeAnyRequest() {
        // A title of only spaces counts as blank, just as a null text does.
        assertThrows(AbortException.class, () -> send(" ", "payments 1.2", url, null));
        assertThrows(AbortException.class, () -> send("Deploy done", null, url, null));

        assertTrue(requests.isEmpty());
    }
}
