// Stand-in for the Pipeline plug-ins' RunWrapper: a build as a Jenkinsfile sees it (currentBuild).
package org.jenkinsci.plugins.workflow.support.steps.build;

import hudson.model.Run;

public class RunWrapper {
    private final Run run;

    public RunWrapper(Run run, boolean currentBuild) {
        this.run = run;
    }

    /** The build's result, or SUCCESS while it has none yet. */
    public String getCurrentResult() {
        return run.getResult() == null ? "SUCCESS" : run.getResult();
    }
}
