/*
 * Drives SendSlackNotificationCore through a SlackSendStep that writes the channel, color and
 * message to the build log instead of posting them, so each test reads the log. The environment
 * starts on branch main with a job name, build number and display URL. A test may change the
 * environment or the run's result before notifying.
 */
package tools.braintree.steps.stepCore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.AbortException;
import hudson.EnvVars;
import hudson.model.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.junit.jupiter.api.Test;

import tools.braintree.steps.SendSlackNotificationStep;
import tools.braintree.steps.util.CurrentBuild;
import tools.braintree.steps.wrapper.SlackSendPluginWrapper;

class SendSlackNotificationCoreTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final WorkflowRun run = new WorkflowRun();
    /**
     * A mutable copy, so a test can change the branch before the context is built.
     */
    private final Map<String, String> env = new HashMap<>(Map.of(
            "BRANCH_NAME", "main", "JOB_NAME", "payments", "BUILD_NUMBER", "42", "RUN_DISPLAY_URL", "http://jenkins/42"));

    private StepContext context() {
        TaskListener listener = () -> new PrintStream(log, true);
        return new StepContext(listener, new EnvVars(env), run);
    }

    /**
     * Goes through the step as a Jenkinsfile call would and returns the trimmed log, which is
     * empty when nothing was sent.
     */
    private String notify(String channel, String message) throws Exception {
        SendSlackNotificationStep step = new SendSlackNotificationStep();
        step.setChannel(channel);
        step.setMessage(message);
        step.start(context()).start();
        return log.toString().trim();
    }

    @Test
    void sendsTheFormattedMessageInGreenOnSuccess() throws Exception {
        run.setResult("SUCCESS");
        CurrentBuild build = new CurrentBuild(context());
        // A fixed UTC clock makes the timestamp at the end of the message predictable.
        Clock clock = Clock.fixed(Instant.parse("2026-01-02T03:04:05Z"), ZoneOffset.UTC);
        new SendSlackNotificationCore(build, new SlackSendPluginWrapper(build), clock).send("#deploys", "Deployed");

        // SUCCESS gives the color good. The message reads job, then #build number, then the text,
        // then the display URL as a Slack link, then the time.
        assertEquals("Slack to #deploys [good]: payments - #42 - Deployed (<http://jenkins/42|Open>) 2026-01-02 03:04:05 UTC",
                log.toString().trim());
    }

    @Test
    void aFailureIsRedAndNoMessageSendsTheResult() throws Exception {
        run.setResult("FAILURE");

        // With no message the result is sent as the text, and FAILURE gives danger. Only the start
        // is checked, because the time on this path is not fixed.
        String sent = notify("#deploys", null);
        assertTrue(sent.startsWith("Slack to #deploys [danger]: payments - #42 - FAILURE (<http://jenkins/42|Open>) "), sent);
    }

    @Test
    void otherBranchesSendNothing() throws Exception {
        // feature-x, a branch other than main, leads to nothing in the log.
        env.put("BRANCH_NAME", "feature-x");

        assertEquals("", notify("#deploys", "Deployed"));
    }

    @Test
    void noChannelAborts() {
        assertThrows(AbortException.class, () -> notify(null, "Deployed"));
    }
}
