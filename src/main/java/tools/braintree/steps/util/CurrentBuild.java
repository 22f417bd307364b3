/*
 * Captures, once at construction, the parts of the running pipeline build that the Slack core
 * reads: the WorkflowRun, a RunWrapper over it that reports the current result, and the
 * environment variables.
 */
package tools.braintree.steps.util;

import hudson.EnvVars;
import hudson.model.Run;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.support.steps.build.RunWrapper;

public class CurrentBuild {
    private final StepContext context;
    private final WorkflowRun run;
    private final RunWrapper runWrapper;
    private final EnvVars envVars;

    public CurrentBuild(final StepContext context) throws Exception {
        this.context = context;
        this.run = context.get(WorkflowRun.class);
        // The true argument marks the wrapper as wrapping the build that is currently running.
        this.runWrapper = new RunWrapper(run, true);

        // Taken from the step context rather than from the run, so the values reflect the
        // environment where the step executes.
        this.envVars = context.get(EnvVars.class);
    }

    public RunWrapper getRunWrapper() {
        return this.runWrapper;
    }

    public Run getRun() {
        return this.run;
    }

    public EnvVars getEnvVars() {
        return this.envVars;
    }

    public StepContext getContext() {
        return context;
    }
}
