// Stand-in for the Pipeline plug-ins' StepDescriptor: names a step for Jenkinsfiles; it is nested in
// the class of the step that it describes.
package org.jenkinsci.plugins.workflow.steps;

import java.util.Set;

public abstract class StepDescriptor {
    public abstract String getFunctionName();

    public abstract String getDisplayName();

    public abstract Set<? extends Class<?>> getRequiredContext();
}
