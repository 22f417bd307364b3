/*
 * Sends Slack messages from the current build by filling one reused SlackSendStep with channel,
 * message and optional color, then starting its execution in the build's step context.
 */
package tools.braintree.steps.wrapper;

import jenkins.plugins.slack.workflow.SlackSendStep;

import org.jenkinsci.plugins.workflow.steps.StepExecution;

import tools.braintree.steps.util.CurrentBuild;

public class SlackSendPluginWrapper {

    private SlackSendStep slackSendStep = new SlackSendStep();
    private CurrentBuild currentBuild;

    public SlackSendPluginWrapper(CurrentBuild currentBuild) {
        this.currentBuild = currentBuild;
    }

    public void send(String channel, String message, String color) throws Exception {
        // Color persists on the shared step, so a blank color keeps whatever an earlier call set.
        if (isNonNullNorEmpty(color)) {
            slackSendStep.setColor(color);
        }

        // Without both channel and message nothing is sent and no error is raised.
        if (isNonNullNorEmpty(channel) && isNonNullNorEmpty(message)) {
            slackSendStep.setChannel(channel);
            slackSendStep.setMessage(message);
            StepExecution execution = slackSendStep.start(currentBuild.getContext());
            execution.start();
        }
    }

    public void send(String channel, String message) throws Exception {
        this.send(channel, message, null);
    }

    private boolean isNonNullNorEmpty(String input) {
        return input != null && !input.isEmpty();
    }
}
