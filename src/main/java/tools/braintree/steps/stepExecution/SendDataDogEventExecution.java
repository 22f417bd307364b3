/*
 * Concrete DataDog execution: after the base class has validated title and text, it applies the
 * step's url override when one is set. It then hands title, text and tags to the core.
 */
package tools.braintree.steps.stepExecution;

import org.jenkinsci.plugins.workflow.steps.StepContext;

import tools.braintree.steps.SendDataDogEventStep;

public class SendDataDogEventExecution extends SendDataDogEventExecutionBase {

    public SendDataDogEventExecution(SendDataDogEventStep step, StepContext context) {
        super(step, context);
    }

    @Override
    protected void runExecution() throws Exception {
        if(this.step.getUrl() != null) {
            this.sendDataDogEventCore.setUrl(this.step.getUrl());
        }

        this.sendDataDogEventCore.run(
                this.step.getTitle(),
                this.step.getText(),
                this.step.getTags()
        );
    }
}
