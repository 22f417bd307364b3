/*
 * Builds a Slack message about the current build and sends it through SlackSendPluginWrapper. send
 * rejects a missing channel and uses the caller's message, or else the build result, as the text.
 * It wraps that text with the job name, build number, a link to the run display URL and a UTC
 * timestamp, and colors it "good" for SUCCESS or "danger" otherwise. The message goes out only
 * when BRANCH_NAME is main, master or release; on any other branch, or when it is unset, send
 * returns without sending.
 */
package tools.braintree.steps.stepCore;

import hudson.AbortException;
import hudson.EnvVars;

import java.time.Clock;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import tools.braintree.steps.util.CurrentBuild;
import tools.braintree.steps.wrapper.SlackSendPluginWrapper;

public class SendSlackNotificationCore {
    private final SlackSendPluginWrapper slackSendPluginWrapper;
    private final CurrentBuild currentBuild;
    /**
     * Source of the timestamp in formatMessage; the two shorter constructors fix it to the UTC
     * system clock.
     */
    private final Clock clock;

    public SendSlackNotificationCore(CurrentBuild currentBuild) throws Exception {
        this(
                currentBuild,
                new SlackSendPluginWrapper(currentBuild)
        );
    }

    SendSlackNotificationCore(CurrentBuild currentBuild, SlackSendPluginWrapper slackSendPluginWrapper) throws AbortException {
        this(
                currentBuild,
                slackSendPluginWrapper,
                Clock.systemUTC()
        );
    }

    SendSlackNotificationCore(CurrentBuild currentBuild, SlackSendPluginWrapper slackSendPluginWrapper, Clock clock) throws AbortException {
        this.slackSendPluginWrapper = slackSendPluginWrapper;
        this.currentBuild = currentBuild;
        this.clock = clock;
    }

    public void send(final String channel, final String message) throws Exception {
        // Checked first, so a missing channel aborts the step even on branches that would never
        // send.
        if(channel == null || channel.isEmpty())
            throw new AbortException("slackSendNotification expects a \"channel\" argument to know where to send the message.");

        // The build's result so far, such as SUCCESS. It serves as the default text and decides
        // the color, compared case-insensitively.
        String status = currentBuild.getRunWrapper().getCurrentResult();

        String messageToSend;
        if (message == null || message.isEmpty()) {
            messageToSend = formatMessage(status);
        } else {
            messageToSend = formatMessage(message);
        }

        String color = status.toUpperCase().equals("SUCCESS") ? "good" : "danger";

        String branchName = currentBuild.getEnvVars().get("BRANCH_NAME");

        // The literals come first in equals, so a null BRANCH_NAME simply skips the send instead
        // of throwing.
        if ("main".equals(branchName) || "master".equals(branchName) || "release".equals(branchName)) {
            slackSendPluginWrapper.send(channel, messageToSend, color);
        }
    }

    public void send(final String channel) throws Exception {
        send(channel, null);
    }

    String formatMessage(final String message) throws AbortException {
        EnvVars envVars = currentBuild.getEnvVars();

        String jobName = envVars.get("JOB_NAME");
        String buildNumber = envVars.get("BUILD_NUMBER");
        String displayUrl = envVars.get("RUN_DISPLAY_URL");

        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss z")
                .withZone(ZoneId.of("UTC"));

        // For example, JOB_NAME app, BUILD_NUMBER 42 and message SUCCESS give "app - #42 - SUCCESS
        // (<display url|Open>)" followed by the UTC time. The angle-bracket part is Slack link
        // syntax that shows the word Open, and a missing variable prints as null.
        return String.format(
                "%s - #%s - %s (<%s|Open>) %s",
                jobName,
                buildNumber,
                message,
                displayUrl,
                dtf.format(clock.instant())
        );
    }
}
