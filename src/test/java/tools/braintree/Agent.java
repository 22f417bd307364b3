package tools.braintree;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A UDP socket on localhost:8127, where the DogStatsD agent listens.
 */
class Agent implements AutoCloseable {
    private final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("localhost", 8127));

    Agent() throws IOException {
        // The timeout applies to each receive, so waiting ends 5 s after the last packet.
        socket.setSoTimeout(5000);
    }

    /**
     * The metric lines received until all the expected ones are among them, or nothing came for 5 s.
     */
    List<String> receive(List<String> expected) throws IOException {
        List<String> lines = new ArrayList<>();
        byte[] buffer = new byte[65536];
        try {
            // An empty expected list returns at once with no lines.
            while (!lines.containsAll(expected)) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // One packet may hold several metric lines separated by newlines.
                lines.addAll(Arrays.asList(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n")));
            }
        } catch (SocketTimeoutException e) {
            // the caller's assertion tells what is missing
        }
        return lines;
    }

    @Override
    public void close() {
        socket.close();
    }
}
