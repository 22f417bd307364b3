/*
 * Every 20 seconds, takes a snapshot of the Jenkins instance's executors, queue and jobs and sends
 * it as StatsD gauges to a local agent. doRun sums executor counts across computers, counts the
 * multibranch projects under the listed top-level folders, and reads the waiter count of the
 * queue's private lock by reflection. It then groups queued items by label atom through
 * mapQueueItemsToLabels and sends one gauge per state and label. No state is kept between runs
 * except the shared client.
 */
package tools.braintree;

import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClient;

import hudson.Extension;
import hudson.model.Computer;
import hudson.model.FreeStyleProject;
import hudson.model.Label;
import hudson.model.PeriodicWork;
import hudson.model.Queue;
import hudson.model.labels.LabelAtom;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jenkins.model.Jenkins;

import org.jenkinsci.plugins.workflow.multibranch.WorkflowMultiBranchProject;

@Extension public class MetricsReporter extends PeriodicWork {

    /**
     * All runs share this client. With this prefix, a gauge named executors goes out as
     * jenkins.braintree.executors.
     */
    private static final StatsDClient statsd = new NonBlockingStatsDClient(
            "jenkins.braintree",
            "localhost",
            8127
    );

    /**
     * matches() requires the whole full name to fit, so only names inside one of the four listed
     * top-level folders count. A bare folder name with no slash, or a folder whose name merely
     * starts with one of these, does not match.
     */
    private static final String ORGS_REGEX = "^(braintree|braintree_audit|cosmos|cosmos_cron)/.*";
    /**
     * This atom stands in for items with no assigned label, which then appear under the label name
     * _any_label.
     */
    private static final LabelAtom ANY_LABEL_ATOM = new LabelAtom("_any_label");

    @Override
    public long getRecurrencePeriod() {
        return TimeUnit.SECONDS.toMillis(20);
    }

    @Override
    protected void doRun() {
        Jenkins jenkins = Jenkins.getInstance();
        Queue queue = jenkins.getQueue();

        Computer[] computers = jenkins.getComputers();

        int executors = 0;
        int busyExecutors = 0;
        int idleExecutors = 0;

        // Counts from every computer are added together, so these gauges describe the whole
        // instance rather than a single node.
        for (Computer computer : computers) {
            executors += computer.countExecutors();
            busyExecutors += computer.countBusy();
            idleExecutors += computer.countIdle();
        }

        List<WorkflowMultiBranchProject> allPipelineRepos = jenkins.getAllItems(WorkflowMultiBranchProject.class);
        int pipelineRepoCount = 0;
        Pattern regex = Pattern.compile(ORGS_REGEX);

        for (WorkflowMultiBranchProject p : allPipelineRepos) {
            Matcher m = regex.matcher(p.getFullName());
            if (m.matches()) {
                pipelineRepoCount++;
            }
        }

        // A value of -1 marks that the lock could not be read. In that case the gauge on the
        // waiting threads is skipped rather than sent as a misleading zero.
        int queueLockWaitingThreads = -1;
        // Try and access the queue lock object to see how many threads are waiting
        try {
            // getDeclaredField looks only at the queue's own runtime class, so a lock field
            // declared in a superclass is not found and the value stays at -1.
            Field f = queue.getClass().getDeclaredField("lock");
            f.setAccessible(true);
            // getQueueLength gives an estimate of the threads waiting to acquire the lock at this
            // moment.
            queueLockWaitingThreads = ((ReentrantLock) f.get(queue)).getQueueLength();
        } catch (NoSuchFieldException | IllegalAccessException e) { }   // Swallow if can't access field


        statsd.recordGaugeValue("computers", computers.length);
        statsd.recordGaugeValue("executors", executors);
        statsd.recordGaugeValue("executors.busy", busyExecutors);
        statsd.recordGaugeValue("executors.idle", idleExecutors);
        if (queueLockWaitingThreads >= 0) statsd.recordGaugeValue("queue.lock.waiting_threads", queueLockWaitingThreads);
        // This gauge counts only buildable items, whereas the next one counts every item that
        // getItems returns.
        statsd.recordGaugeValue("queue.buildable", queue.getBuildableItems().size());
        statsd.recordGaugeValue("queue", queue.getItems().length);
        // how many freestyle jobs are there right now?
        statsd.recordGaugeValue("freestyle_jobs", jenkins.getAllItems(FreeStyleProject.class).size());
        statsd.recordGaugeValue("pipeline_repos", pipelineRepoCount);

        // go through the jobs in the queue and emit metrics about their assigned labels
        for (Map.Entry<String, Map<String, Integer>> entry : this.mapQueueItemsToLabels(queue).entrySet()) {
            // The outer keys are waiting_for and blocked_on, giving prefixes such as
            // queue.waiting_for.label.
            String metricPrefix = String.format("queue.%s.label", entry.getKey());
            // emit metrics eg queue.blocked_on.label.ubuntu
            for (Map.Entry<String, Integer> labelEntry : entry.getValue().entrySet()) {
                // For example, atom linux with 3 blocked items gives queue.blocked_on.label.linux
                // = 3. A label with no queued items produces no gauge in this run.
                String metricName = String.format("%s.%s", metricPrefix, labelEntry.getKey());
                statsd.recordGaugeValue(metricName, labelEntry.getValue());
            }
        }
    }

    /**
     * Returns two count maps keyed by atom name. An item labelled linux && docker adds one to both
     * linux and docker, so a sum over atoms can exceed the number of items.
     */
    private Map<String, Map<String, Integer>> mapQueueItemsToLabels(Queue queue) {
        Map<String, Integer> waitingForMap = new HashMap<>();
        Map<String, Integer> blockedOnMap = new HashMap<>();

        for (Queue.Item item : queue.getItems()) {
            // A null label means the item may run on any node, and it is counted under the
            // placeholder atom.
            Label label = item.getAssignedLabel();
            Set<LabelAtom> labelAtoms = new HashSet<>();
            if (label != null) {
                // for a self label, Yes it has a label but it is probably fake and should not
                // interfere with this metrics collection. Continue to the next one.
                if (label.isSelfLabel()) continue;
                // An expression is split into its atoms so that each one is counted separately.
                labelAtoms = label.listAtoms();
            } else {
                labelAtoms.add(ANY_LABEL_ATOM);
            }

            // due to the above logic, every job *must* have a label
            for (LabelAtom atom : labelAtoms) {
                // Buildable items and WaitingItem instances both count as waiting_for. Blocked
                // status is checked separately and feeds the other map.
                if (item.isBuildable() || itemIsWaiting(item)) {
                    incrementLabelIn(waitingForMap, atom);
                }
                if (item.isBlocked()) {
                    incrementLabelIn(blockedOnMap, atom);
                }
            }
        }

        Map<String, Map<String, Integer>> result = new HashMap<>();
        result.put("waiting_for", waitingForMap);
        result.put("blocked_on", blockedOnMap);
        return result;
    }

    private boolean itemIsWaiting(Queue.Item item) {
        return item instanceof Queue.WaitingItem;
    }

    /**
     * Increments the atom count in the provided map.
     */
    private void incrementLabelIn(Map<String, Integer> map, LabelAtom atom) {
        String key = atom.getName();
        // A missing key starts from 0, so the first item for an atom stores 1.
        map.put(key, map.getOrDefault(key, 0) + 1);
    }
}
