// Plays Jenkins' part for this plug-in, and no more: finds the plug-in's extensions, then runs one
// pipeline step as a Jenkinsfile calls it, or one period of the plug-in's periodic work ("tick").
// Usage: sendDataDogEvent|sendSlackNotification key=value... [result=FAILURE], or tick.
package standin;

import com.codahale.metrics.MetricRegistry;

import hudson.EnvVars;
import hudson.Extension;
import hudson.model.Computer;
import hudson.model.FreeStyleProject;
import hudson.model.Label;
import hudson.model.PeriodicWork;
import hudson.model.Queue;
import hudson.model.TaskListener;
import hudson.model.labels.LabelAtom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jenkins.metrics.api.Metrics;
import jenkins.model.Jenkins;

import org.jenkinsci.plugins.workflow.job.WorkflowRun;
import org.jenkinsci.plugins.workflow.multibranch.WorkflowMultiBranchProject;
import org.jenkinsci.plugins.workflow.steps.Step;
import org.jenkinsci.plugins.workflow.steps.StepContext;
import org.jenkinsci.plugins.workflow.steps.StepDescriptor;
import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.DataBoundSetter;

import tools.braintree.DatadogClient;

public class JenkinsExample {
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("tick")) {
            tick();
            return;
        }
        Map<String, String> arguments = new HashMap<>();
        for (String argument : Arrays.asList(args).subList(1, args.length)) {
            String[] pair = argument.split("=", 2);
            arguments.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        WorkflowRun run = new WorkflowRun();
        run.setResult(arguments.remove("result"));
        TaskListener listener = () -> System.out;
        StepContext context = new StepContext(listener, new EnvVars(System.getenv()), run);
        try {
            step(args[0], arguments).start(context).start();
            System.out.println("Finished: SUCCESS");
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            System.exit(1);
        }
    }

    /** The step that the named descriptor describes, bound to the arguments as a Jenkinsfile call does. */
    static Step step(String functionName, Map<String, String> arguments) throws Exception {
        StepDescriptor descriptor = extensions().stream()
                .filter(extension -> extension instanceof StepDescriptor)
                .map(StepDescriptor.class::cast)
                .filter(candidate -> candidate.getFunctionName().equals(functionName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No such step: " + functionName));
        Class<?> stepClass = descriptor.getClass().getEnclosingClass();
        Constructor<?> constructor = Arrays.stream(stepClass.getConstructors())
                .filter(candidate -> candidate.isAnnotationPresent(DataBoundConstructor.class))
                .findFirst()
                .orElseThrow();
        // Jenkins converts each argument to the parameter's type. Here a value stays a String,
        // unless the type is List, which takes the comma-separated parts.
        Object[] values = Arrays.stream(constructor.getParameters())
                .map(parameter -> value(parameter.getType(), arguments.get(parameter.getName())))
                .toArray();
        Step step = (Step) constructor.newInstance(values);
        for (Method setter : stepClass.getMethods()) {
            String property = setter.getName().substring(3, 4).toLowerCase() + setter.getName().substring(4);
            if (setter.isAnnotationPresent(DataBoundSetter.class) && arguments.containsKey(property)) {
                setter.invoke(step, value(setter.getParameterTypes()[0], arguments.get(property)));
            }
        }
        return step;
    }

    private static Object value(Class<?> type, String text) {
        return text != null && type == List.class ? Arrays.asList(text.split(",")) : text;
    }

    /** One of each class of the plug-in that is marked @Extension, as Jenkins loads them. */
    static List<Object> extensions() throws Exception {
        // Jenkins finds extensions through an index written at build time. Here the class files
        // under tools/braintree are walked instead, and each marked class gets one instance from
        // its no-argument constructor.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Path root = Paths.get(loader.getResource("tools/braintree").toURI()).getParent().getParent();
        List<Object> extensions = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("tools/braintree"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).collect(Collectors.toList())) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, true, loader);
                if (type.isAnnotationPresent(Extension.class)) {
                    extensions.add(type.getDeclaredConstructor().newInstance());
                }
            }
        }
        return extensions;
    }

    /**
     * A small Jenkins, made the instance: computers with executors, some busy; multibranch projects
     * inside and outside braintree/ and cosmos_cron/; a freestyle job; a queue whose items wait for
     * label expressions, one blocked, one with no label and one with a self label.
     */
    public static void startSmallJenkins() {
        Queue queue = new Queue(
                new Queue.WaitingItem(new Label("linux&&docker")),
                new Queue.Item(new Label("linux"), true, false),
                new Queue.Item(new Label("windows"), false, true),
                new Queue.Item(null, true, false),
                new Queue.Item(new LabelAtom("agent-1", true), true, false));
        new Jenkins(queue, new Computer[] {new Computer(4, 3), new Computer(2, 0)},
                new WorkflowMultiBranchProject("braintree/payments"),
                new WorkflowMultiBranchProject("cosmos_cron/cleanup"),
                new WorkflowMultiBranchProject("braintree"),
                new WorkflowMultiBranchProject("sandbox/braintree/tools"),
                new FreeStyleProject());
    }

    /** What Jenkins does in one period: runs each periodic work of the plug-in on a small Jenkins. */
    private static void tick() throws Exception {
        startSmallJenkins();
        MetricRegistry registry = Metrics.metricRegistry();
        registry.counter("jenkins.runs.started").inc(3);
        registry.histogram("jenkins.queue.waiting.ms").update(1500);

        // Jenkins' timer runs each periodic work again every period; here each one runs once.
        for (Object extension : extensions()) {
            if (extension instanceof PeriodicWork) {
                PeriodicWork work = (PeriodicWork) extension;
                System.out.printf("Running %s (every %d s)%n", work.getClass().getSimpleName(), work.getRecurrencePeriod() / 1000);
                work.run();
            }
        }

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        DatadogClient client = new DatadogClient("jenkins.example", "restarted:true");
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(client);
        }
        client.stop();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            DatadogClient restored = (DatadogClient) in.readObject();
            System.out.println("Sending a gauge through a DatadogClient read back as after a restart");
            restored.gauge("restored.gauge", 1);
            // The clients send from their own threads: give them time before the JVM ends.
            Thread.sleep(1000);
            restored.stop();
        }
    }
}
