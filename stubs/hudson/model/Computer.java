// Stand-in for Jenkins core's hudson.model.Computer: a node's executors, some of them busy.
package hudson.model;

public class Computer {
    private final int executors;
    private final int busy;

    public Computer(int executors, int busy) {
        this.executors = executors;
        this.busy = busy;
    }

    public int countExecutors() {
        return executors;
    }

    public int countBusy() {
        return busy;
    }

    public int countIdle() {
        return executors - busy;
    }
}
