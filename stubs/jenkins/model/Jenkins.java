// Stand-in for Jenkins core's jenkins.model.Jenkins: the running Jenkins, with its queue, computers
// and items. Creating one makes it the instance, as Jenkins' start does.
package jenkins.model;

import hudson.model.Computer;
import hudson.model.Queue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Jenkins {
    private static Jenkins instance;
    private final Queue queue;
    private final Computer[] computers;
    private final List<Object> items;

    public Jenkins(Queue queue, Computer[] computers, Object... items) {
        this.queue = queue;
        this.computers = computers;
        this.items = Arrays.asList(items);
        instance = this;
    }

    /**
     * This gives null before any Jenkins is built, whereas Jenkins' getInstance throws.
     */
    public static Jenkins getInstance() {
        return instance;
    }

    public Queue getQueue() {
        return queue;
    }

    public Computer[] getComputers() {
        return computers.clone();
    }

    public <T> List<T> getAllItems(Class<T> type) {
        return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
