// Stand-in for Jenkins core's hudson.model.Run: one build of a job, with its result once it has one.
package hudson.model;

public class Run {
    private String result;

    /**
     * The result is a String here; Jenkins' Run returns a Result.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
