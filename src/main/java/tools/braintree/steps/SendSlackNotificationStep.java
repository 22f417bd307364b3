/*
 * Defines the pipeline step sendSlackNotification, whose channel and message are both optional
 * setter-bound arguments. Its nested synchronous execution builds a CurrentBuild from the step
 * context and wraps it in SendSlackNotificationCore. It then passes the channel and message
 * through unchanged. Validation, message formatting and branch filtering all happen in that core,
 * not here.
 */
package tools.braintree.steps;

import hudson.Extension;
import hudson.model.TaskListener;

import java.util.Collections;
import java.util.Set;

import org.jenkinsci.plugins.workflow.steps.Step;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.StepDescriptor;
import org.jenkinsci.plugins.workflow.steps.StepExecution;
import org.jenkinsci.plugins.workflow.steps.SynchronousStepExecution;
import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.DataBoundSetter;

import tools.braintree.steps.stepCore.SendSlackNotificationCore;
import tools.braintree.steps.util.CurrentBuild;

public class SendSlackNotificationStep extends Step {
    private String channel;
    private String message;

    /**
     * The empty constructor lets both arguments be left out; a missing channel is rejected only
     * later, when the core sends.
     */
    @DataBoundConstructor
    public SendSlackNotificationStep() {
    }

    @DataBoundSetter
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @DataBoundSetter
    public void setMessage(String message) {
        this.message = message;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public StepExecution start(StepContext context) {
        return new SendSlackNotificationStepExecution(this, context);
    }

    @Extension
    public static class DescriptorImpl extends StepDescriptor {
        @Override
        public String getFunctionName() {
            return "sendSlackNotification";
        }

        @Override
        public String getDisplayName() {
            return "Notify a slack channel";
        }

        @Override
        public Set<? extends Class<?>> getRequiredContext() {
            return Collections.singleton(TaskListener.class);
        }
    }

    public static class SendSlackNotificationStepExecution extends SynchronousStepExecution<Void> {
        private static final long serialVersionUID = 1L;

        /**
         * Transient, so the step reference is not written when the execution is serialized; it is
         * read only inside run.
         */
        private transient final SendSlackNotificationStep step;

        SendSlackNotificationStepExecution(SendSlackNotificationStep step, StepContext context) {
            super(context);
            this.step = step;
        }

        @Override
        protected Void run() throws Exception {
            StepContext context = getContext();
            // CurrentBuild reads the run and environment from the context once, so the core works
            // with the values present when this step runs.
            CurrentBuild currentBuild = new CurrentBuild(context);

            SendSlackNotificationCore sendSlackNotificationCore = new SendSlackNotificationCore(currentBuild);

            sendSlackNotificationCore.send(step.getChannel(), step.getMessage());
            return null;
        }
    }
}
