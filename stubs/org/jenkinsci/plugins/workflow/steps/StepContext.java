// Stand-in for the Pipeline plug-ins' StepContext: hands a step the objects its build gave it, such
// as the TaskListener, the EnvVars and the run.
package org.jenkinsci.plugins.workflow.steps;

import java.util.Arrays;
import java.util.List;

public class StepContext {
    private final List<Object> objects;

    public StepContext(Object... objects) {
        this.objects = Arrays.asList(objects);
    }

    public <T> T get(Class<T> key) {
        return objects.stream().filter(key::isInstance).map(key::cast).findFirst().orElse(null);
    }
}
