// Stand-in for the Pipeline plug-ins' WorkflowMultiBranchProject: a repository's multibranch
// Pipeline, known by its full name such as braintree/payments.
package org.jenkinsci.plugins.workflow.multibranch;

public class WorkflowMultiBranchProject {
    private final String fullName;

    public WorkflowMultiBranchProject(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}
