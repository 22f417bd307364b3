// Stand-in for Jenkins core's hudson.model.PeriodicWork: work that Jenkins' timer runs every
// getRecurrencePeriod() milliseconds; run() is one such period.
package hudson.model;

public abstract class PeriodicWork {
    public abstract long getRecurrencePeriod();

    protected abstract void doRun() throws Exception;

    public void run() {
        try {
            doRun();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
