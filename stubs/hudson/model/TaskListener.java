// Stand-in for Jenkins core's hudson.model.TaskListener: where a build writes its log.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {
    PrintStream getLogger();
}
