/*
 * Puts a count of 7 into the shared metrics registry. One run of DatadogMetricsSender is then
 * expected to report it to the local UDP listener as a gauge with no prefix.
 */
package tools.braintree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jenkins.metrics.api.Metrics;

import org.junit.jupiter.api.Test;

class DatadogMetricsSenderTest {

    @Test
    void reportsTheMetricsRegistryToTheAgent() throws Exception {
        Metrics.metricRegistry().counter("jenkins.test.runs").inc(7);

        try (Agent agent = new Agent()) {
            new DatadogMetricsSender().run();
            List<String> lines = agent.receive(List.of("jenkins.test.runs:7|g"));

            assertTrue(lines.contains("jenkins.test.runs:7|g"), lines.toString());
        }
    }
}
