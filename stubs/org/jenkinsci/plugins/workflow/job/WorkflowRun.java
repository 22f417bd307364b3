// Stand-in for the Pipeline plug-ins' WorkflowRun: one build of a Pipeline job.
package org.jenkinsci.plugins.workflow.job;

import hudson.model.Run;

public class WorkflowRun extends Run {
}
