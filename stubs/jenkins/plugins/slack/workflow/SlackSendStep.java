// Stand-in for the Slack plug-in's SlackSendStep. Slack can't be reached from here: its execution
// writes the channel, color and message to the build's log instead of posting them.
package jenkins.plugins.slack.workflow;

import hudson.model.TaskListener;

import org.jenkinsci.plugins.workflow.steps.Step;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.StepExecution;

public class SlackSendStep extends Step {
    private String channel;
    private String message;
    private String color;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public StepExecution start(StepContext context) {
        String line = String.format("Slack to %s [%s]: %s", channel, color, message);
        return new StepExecution(context) {
            @Override
            public boolean start() {
                getContext().get(TaskListener.class).getLogger().println(line);
                return true;
            }
        };
    }
}
