// Stand-in for Datadog, which can't be reached from here: a DogStatsD agent on UDP localhost:8127
// that prints each metric line it receives, and the events API (POST /api/v1/events) on localhost at
// the port given on the command line. Runs until stopped.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DatadogStandIn {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v1/events", DatadogStandIn::receiveEvent);
        server.start();
        System.out.printf("Datadog stand-in: events at http://localhost:%d/api/v1/events, metrics on UDP localhost:8127%n", port);

        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("localhost", 8127))) {
            byte[] buffer = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                for (String line : new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) System.out.println("metric: " + line);
                }
            }
        }
    }

    /**
     * The api_key and the headers are never read, so any key is accepted. Datadog, by contrast,
     * rejects a request without a valid API key.
     */
    private static void receiveEvent(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        int code = 400;
        try {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            if (!"POST".equals(exchange.getRequestMethod()) || !event.has("title") || !event.has("text")) {
                throw new IllegalArgumentException("a POST with an event's title and text is required");
            }
            System.out.println("event: " + event);
            reply.addProperty("status", "ok");
            reply.add("event", event);
            code = 200;
        } catch (RuntimeException e) {
            System.out.println("rejected event: " + body);
            reply.addProperty("status", "error");
            reply.addProperty("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
