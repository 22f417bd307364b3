// Stand-in for Jenkins core's hudson.AbortException: ends a build with its message and no stack trace.
package hudson;

import java.io.IOException;

public class AbortException extends IOException {
    public AbortException(String message) {
        super(message);
    }
}
