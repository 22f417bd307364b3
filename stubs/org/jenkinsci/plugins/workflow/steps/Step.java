// Stand-in for the Pipeline plug-ins' Step: what a Jenkinsfile calls; start() begins its execution.
package org.jenkinsci.plugins.workflow.steps;

public abstract class Step {
    public abstract StepExecution start(StepContext context) throws Exception;
}
