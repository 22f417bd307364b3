// Stand-in for Jenkins core's hudson.EnvVars: a build's environment variables.
package hudson;

import java.util.Map;
import java.util.TreeMap;

public class EnvVars extends TreeMap<String, String> {
    /**
     * Keys compare case-sensitively here; Jenkins' EnvVars ignores case.
     */
    public EnvVars(Map<String, String> variables) {
        super(variables);
    }
}
