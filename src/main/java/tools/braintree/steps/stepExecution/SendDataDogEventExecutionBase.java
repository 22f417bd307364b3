/*
 * Template for DataDog step executions: run first validates that title and text are non-blank,
 * then delegates to the subclass's runExecution, so no request is built when a required field is
 * missing. Each execution creates its own SendDataDogEventCore with a default HTTP client.
 */
package tools.braintree.steps.stepExecution;

import hudson.AbortException;

import org.apache.commons.lang.StringUtils;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.SynchronousStepExecution;

import tools.braintree.steps.SendDataDogEventStep;
import tools.braintree.steps.stepCore.SendDataDogEventCore;

public abstract class SendDataDogEventExecutionBase extends SynchronousStepExecution<Void> {
    /**
     * Transient, like the core below, so neither is written when the execution is serialized.
     */
    final transient SendDataDogEventStep step;
    final transient SendDataDogEventCore sendDataDogEventCore;

    public SendDataDogEventExecutionBase(SendDataDogEventStep step, StepContext context) {
        super(context);
        this.step = step;
        this.sendDataDogEventCore = new SendDataDogEventCore();
    }

    @Override
    protected Void run() throws Exception {
        validateInput();
        runExecution();
        return null;
    }

    private void validateInput() throws AbortException {
        // isBlank also rejects whitespace-only values; a title of three spaces aborts the step
        // just like a null one.
        if (StringUtils.isBlank(this.step.getTitle()) ||
                StringUtils.isBlank(this.step.getText())
        ) {
            throw new AbortException("DataDog event not sent. All mandatory properties must be supplied ('title', 'text').");
        }
    }

    protected abstract void runExecution() throws Exception;
}
