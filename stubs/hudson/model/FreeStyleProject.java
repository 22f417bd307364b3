// Stand-in for Jenkins core's hudson.model.FreeStyleProject: a freestyle job.
package hudson.model;

public class FreeStyleProject {
}
