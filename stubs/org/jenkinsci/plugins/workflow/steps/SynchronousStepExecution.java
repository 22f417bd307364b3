// Stand-in for the Pipeline plug-ins' SynchronousStepExecution: start() runs the step to its end on
// the calling thread; what run() throws fails the step.
package org.jenkinsci.plugins.workflow.steps;

public abstract class SynchronousStepExecution<T> extends StepExecution {
    protected SynchronousStepExecution(StepContext context) {
        super(context);
    }

    protected abstract T run() throws Exception;

    @Override
    public boolean start() throws Exception {
        // Jenkins runs this on another thread; here it blocks the caller.
        run();
        return true;
    }
}
