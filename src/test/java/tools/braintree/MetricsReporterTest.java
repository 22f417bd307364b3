package tools.braintree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.Computer;
import hudson.model.FreeStyleProject;
import hudson.model.Label;
import hudson.model.Queue;
import hudson.model.labels.LabelAtom;

import java.util.List;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.workflow.multibranch.WorkflowMultiBranchProject;
import org.junit.jupiter.api.Test;

class MetricsReporterTest {

    @Test
    void reportsExecutorQueueJobAndLabelGauges() throws Exception {
        Queue queue = new Queue(
                new Queue.WaitingItem(new Label("linux&&docker")),
                new Queue.Item(new Label("linux"), true, false),
                new Queue.Item(new Label("windows"), false, true),
                new Queue.Item(null, true, false),
                new Queue.Item(new LabelAtom("agent-1", true), true, false));
        new Jenkins(queue, new Computer[] {new Computer(4, 3), new Computer(2, 0)},
                new WorkflowMultiBranchProject("braintree/payments"),
                new WorkflowMultiBranchProject("cosmos_cron/cleanup"),
                new WorkflowMultiBranchProject("braintree"),
                new WorkflowMultiBranchProject("sandbox/braintree/tools"),
                new FreeStyleProject());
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
            assertTrue(lines.stream().noneMatch(line -> line.contains("agent-1")), lines.toString());
        }
    }
}
