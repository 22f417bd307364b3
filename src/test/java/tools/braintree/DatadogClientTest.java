/*
 * Writes a DatadogClient built with a prefix and a tag out with Java serialization and reads it
 * back. It then checks that the copy still sends gauges with both to a UDP listener on the
 * DogStatsD port.
 */
package tools.braintree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatadogClientTest {

    @Test
    void keepsSendingWithPrefixAndTagsAfterDeserialization() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        DatadogClient client = new DatadogClient("jenkins.test", "team:ci");
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(client);
        }
        // The original is stopped before the listener opens, so the expected line is meant to come
        // from the restored copy.
        client.stop();

        try (Agent agent = new Agent();
             ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            DatadogClient restored = (DatadogClient) in.readObject();
            restored.gauge("restored", 2);
            // The prefix and the gauge name join with a dot, and the tag follows after |#.
            List<String> lines = agent.receive(List.of("jenkins.test.restored:2|g|#team:ci"));
            restored.stop();

            assertTrue(lines.contains("jenkins.test.restored:2|g|#team:ci"), lines.toString());
        }
    }
}
