/*
 * Defines the pipeline step sendDataDogEvent, which takes a required title and text and an
 * optional url and tags set through data-bound setters. When the pipeline runs the step, start
 * passes the step and its context to SendDataDogEventExecution. That execution reads the values
 * back through the getters and posts the event.
 */
package tools.braintree.steps;

import hudson.Extension;
import hudson.model.TaskListener;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.jenkinsci.plugins.workflow.steps.Step;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.StepDescriptor;
import org.jenkinsci.plugins.workflow.steps.StepExecution;
import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.DataBoundSetter;

import tools.braintree.steps.stepExecution.SendDataDogEventExecution;

public class SendDataDogEventStep extends Step {

    private final String title;
    private final String text;
    /**
     * Optional. While null, the execution leaves the core's built-in events endpoint in place.
     */
    private String url;
    /**
     * Optional. When null, only the core's default tag is sent; otherwise these tags are combined
     * with it.
     */
    private List<String> tags;

    @DataBoundConstructor
    public SendDataDogEventStep(
            @Nonnull String title,
            @Nonnull String text) {
        this.text = text;
        this.title = title;
    }

    @DataBoundSetter
    public void setUrl(String url) {
        this.url = url;
    }

    @DataBoundSetter
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public StepExecution start(StepContext context) {
        return new SendDataDogEventExecution(this, context);
    }

    @Extension
    public static class DescriptorImpl extends StepDescriptor {
        @Override
        public String getFunctionName() {
            return "sendDataDogEvent";
        }

        @Override
        public String getDisplayName() {
            return "Record a new event in DataDog's event stream";
        }

        @Override
        public Set<? extends Class<?>> getRequiredContext() {
            // Asks the pipeline to supply a TaskListener in the step's context.
            return Collections.singleton(TaskListener.class);
        }
    }
}
