// Stand-in for Jenkins core's hudson.model.Queue: the builds waiting for an executor.
package hudson.model;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class Queue {
    private final ReentrantLock lock = new ReentrantLock();
    private final Item[] items;

    public Queue(Item... items) {
        this.items = items;
    }

    public Item[] getItems() {
        lock.lock();
        try {
            return items.clone();
        } finally {
            lock.unlock();
        }
    }

    public List<Item> getBuildableItems() {
        return Arrays.stream(getItems()).filter(Item::isBuildable).collect(Collectors.toList());
    }

    /**
     * Jenkins' Queue.Item is abstract and its state comes from its subclass. Here any item takes
     * its buildable and blocked flags from its constructor.
     */
    public static class Item {
        private final Label assignedLabel;
        private final boolean buildable;
        private final boolean blocked;

        public Item(Label assignedLabel, boolean buildable, boolean blocked) {
            this.assignedLabel = assignedLabel;
            this.buildable = buildable;
            this.blocked = blocked;
        }

        public Label getAssignedLabel() {
            return assignedLabel;
        }

        public boolean isBuildable() {
            return buildable;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }

    /** An item still in its quiet period: neither buildable nor blocked yet. */
    public static class WaitingItem extends Item {
        public WaitingItem(Label assignedLabel) {
            super(assignedLabel, false, false);
        }
    }
}
