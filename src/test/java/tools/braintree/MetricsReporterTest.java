/*
 * Builds a small Jenkins and runs MetricsReporter once. It then checks the executor, queue, job
 * and label gauges that arrive at the local UDP listener.
 */
package tools.braintree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.JenkinsExample;

class MetricsReporterTest {

    @Test
    void reportsExecutorQueueJobAndLabelGauges() throws Exception {
        // 2 of its 4 multibranch projects lie inside the four folders; linux&&docker waits, windows is
        // blocked, one item has no label and agent-1 is a self label
        JenkinsExample.startSmallJenkins();
        // Worked from startSmallJenkins: executors 4+2=6, busy 3+0=3, idle 1+2=3, and 3 of the 5
        // queue items are buildable. linux counts both the waiting linux&&docker item and the
        // buildable linux item. The item with no label becomes _any_label. braintree and
        // sandbox/braintree/tools do not count as pipeline repos.
        List<String> expected = List.of(
                "jenkins.braintree.computers:2|g",
                "jenkins.braintree.executors:6|g",
                "jenkins.braintree.executors.busy:3|g",
                "jenkins.braintree.executors.idle:3|g",
                "jenkins.braintree.queue.lock.waiting_threads:0|g",
                "jenkins.braintree.queue.buildable:3|g",
                "jenkins.braintree.queue:5|g",
                "jenkins.braintree.freestyle_jobs:1|g",
                "jenkins.braintree.pipeline_repos:2|g",
                "jenkins.braintree.queue.waiting_for.label.linux:2|g",
                "jenkins.braintree.queue.waiting_for.label.docker:1|g",
                "jenkins.braintree.queue.waiting_for.label._any_label:1|g",
                "jenkins.braintree.queue.blocked_on.label.windows:1|g");

        try (Agent agent = new Agent()) {
            new MetricsReporter().run();
            List<String> lines = agent.receive(expected);

            assertTrue(lines.containsAll(expected), lines.toString());
            // The item whose label is a self label must not show up in any line.
            assertTrue(lines.stream().noneMatch(line -> line.contains("agent-1")), lines.toString());
        }
    }
}
