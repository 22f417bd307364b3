/*
 * Wraps a NonBlockingStatsDClient so a metrics client can be serialized and still work afterwards.
 * The constructor builds the delegate from a prefix and constant tags. Because the delegate is
 * transient, only those two values are stored, and readResolve rebuilds the delegate from them
 * after deserialization. Every StatsDClient method passes its arguments unchanged to the delegate,
 * which handles prefixing names and adding the constant tags. Each call relies on the delegate
 * having been set, either by the constructor or by readResolve.
 */
package tools.braintree;

import com.timgroup.statsd.Event;
import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.ServiceCheck;
import com.timgroup.statsd.StatsDClient;
import com.timgroup.statsd.StatsDClientException;

import java.io.Serializable;

/**
 * Datadog client that runs within Jenkins. Delegates to a {@link NonBlockingStatsDClient}
 */
public class DatadogClient implements StatsDClient, Serializable {
    /**
     * The serial version is fixed, so stored instances stay readable as long as the stored fields
     * keep their names and types.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Host and port are static constants and are never serialized, so a rebuilt delegate sends to
     * localhost on port 8127, the same target the constructor used.
     */
    private static final String hostname = "localhost";
    private static final int port = 8127;
    /**
     * This is kept non-transient so readResolve can rebuild a delegate with the same metric
     * prefix.
     */
    private String prefix;
    /**
     * These constant tags go to the delegate's constructor and are stored for the same reason as
     * prefix. A call with no varargs leaves this as an empty array.
     */
    private String [] tags;

    /**
     * This is not serialized because it holds live sending state. It is null right after
     * deserialization until readResolve runs.
     */
    private transient NonBlockingStatsDClient statsDClient;

    /**
     * The delegate is built at once, so a StatsDClientException from its setup propagates out of
     * the constructor and no instance is created.
     */
    public DatadogClient(String prefix, String... tags) throws StatsDClientException {
        this.prefix = prefix;
        this.tags = tags;
        this.statsDClient = new NonBlockingStatsDClient(prefix, hostname, port, tags);
    }

    /**
     * The serialization machinery calls this after the fields are restored, and returning this
     * keeps the same object. Because of the null check, a delegate is created only when none
     * exists, so calling this on a live instance does not replace the running client.
     */
    @SuppressWarnings("unused")
    protected Object readResolve() {
        // Reinstantiate transient instance
        if (statsDClient == null) {
            // The restored prefix and tags are used here, so metrics sent after deserialization
            // carry the same names and constant tags as before.
            statsDClient = new NonBlockingStatsDClient(prefix, hostname, port, tags);
        }

        return this;
    }

    /**
     * Shuts down the delegate, since the wrapper holds nothing else to release. readResolve does
     * not recreate a stopped delegate, because it only checks for null and the field still points
     * at the stopped one.
     */
    @Override
    public void stop() {
        this.statsDClient.stop();
    }

    /**
     * Forwards to the delegate's close. As with stop, the field keeps pointing at the closed
     * delegate.
     */
    @Override
    public void close() {
        this.statsDClient.close();
    }

    /**
     * The count overloads differ only in value type (long or double) and in whether a sample rate
     * is given. Each passes its arguments through as they are, and the per-call tags are sent
     * together with the constructor's constant tags.
     */
    @Override
    public void count(final String key, final long delta, final String... tags) {
        this.statsDClient.count(key, delta, tags);
    }

    /**
     * sampleRate is not checked here, so any rule about its range belongs to the delegate.
     */
    @Override
    public void count(final String key, final long delta, final double sampleRate, final String... tags) {
        this.statsDClient.count(key, delta, sampleRate, tags);
    }

    @Override
    public void count(final String key, final double value, final String... tags) {
        this.statsDClient.count(key, value, tags);
    }

    @Override
    public void count(final String key, final double value, final double sampleRate, final String... tags) {
        this.statsDClient.count(key, value, sampleRate, tags);
    }

    /**
     * incrementCounter and increment take no delta, so the delegate supplies the step of one. This
     * wrapper adds nothing of its own.
     */
    @Override
    public void incrementCounter(final String aspect, final String... tags) {
        this.statsDClient.incrementCounter(aspect, tags);
    }

    @Override
    public void incrementCounter(final String aspect, final double sampleRate, final String... tags) {
        this.statsDClient.incrementCounter(aspect, sampleRate, tags);
    }

    @Override
    public void increment(final String aspect, final String... tags) {
        this.statsDClient.increment(aspect, tags);
    }

    @Override
    public void increment(final String aspect, final double sampleRate, final String... tags) {
        this.statsDClient.increment(aspect, sampleRate, tags);
    }

    /**
     * The decrement variants mirror the increment ones, and the delegate supplies the step of
     * minus one.
     */
    @Override
    public void decrementCounter(final String aspect, final String... tags) {
        this.statsDClient.decrementCounter(aspect, tags);
    }

    @Override
    public void decrementCounter(final String aspect, final double sampleRate, final String... tags) {
        this.statsDClient.decrementCounter(aspect, sampleRate, tags);
    }

    @Override
    public void decrement(final String aspect, final String... tags) {
        this.statsDClient.decrement(aspect, tags);
    }

    @Override
    public void decrement(final String aspect, final double sampleRate, final String... tags) {
        this.statsDClient.decrement(aspect, sampleRate, tags);
    }

    /**
     * Gauges come in double and long forms, each with and without a sample rate. Overload choice
     * follows the static type of value, so an int argument picks the long form.
     */
    @Override
    public void recordGaugeValue(final String aspect, final double value, final String... tags) {
        this.statsDClient.recordGaugeValue(aspect, value, tags);
    }

    @Override
    public void recordGaugeValue(final String aspect, final double value, final double sampleRate, final String... tags) {
        this.statsDClient.recordGaugeValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void gauge(final String aspect, final double value, final String... tags) {
        this.statsDClient.gauge(aspect, value, tags);
    }

    @Override
    public void gauge(final String aspect, final double value, final double sampleRate, final String... tags) {
        this.statsDClient.gauge(aspect, value, sampleRate, tags);
    }

    @Override
    public void recordGaugeValue(final String aspect, final long value, final String... tags) {
        this.statsDClient.recordGaugeValue(aspect, value, tags);
    }

    @Override
    public void recordGaugeValue(final String aspect, final long value, final double sampleRate, final String... tags) {
        this.statsDClient.recordGaugeValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void gauge(final String aspect, final long value, final String... tags) {
        this.statsDClient.gauge(aspect, value, tags);
    }

    @Override
    public void gauge(final String aspect, final long value, final double sampleRate, final String... tags) {
        this.statsDClient.gauge(aspect, value, sampleRate, tags);
    }

    /**
     * timeInMs is sent as given, with no unit conversion. Callers must already pass milliseconds.
     */
    @Override
    public void recordExecutionTime(final String aspect, final long timeInMs, final String... tags) {
        this.statsDClient.recordExecutionTime(aspect, timeInMs, tags);
    }

    @Override
    public void recordExecutionTime(final String aspect, final long timeInMs, final double sampleRate, final String... tags) {
        this.statsDClient.recordExecutionTime(aspect, timeInMs, sampleRate, tags);
    }

    @Override
    public void time(final String aspect, final long value, final String... tags) {
        this.statsDClient.time(aspect, value, tags);
    }

    /**
     * The first parameter is named name here but plays the same role as aspect in the other
     * overloads.
     */
    @Override
    public void time(final String name, final long value, final double sampleRate, final String... tags) {
        this.statsDClient.time(name, value, sampleRate, tags);
    }

    /**
     * Histogram calls follow the same double/long and sample-rate pattern as gauges, and each
     * forwards to the same-named delegate method.
     */
    @Override
    public void recordHistogramValue(final String aspect, final double value, final String... tags) {
        this.statsDClient.recordHistogramValue(aspect, value, tags);
    }

    @Override
    public void recordHistogramValue(final String aspect, final double value, final double sampleRate, final String... tags) {
        this.statsDClient.recordHistogramValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void histogram(final String name, final double value, final String... tags) {
        this.statsDClient.histogram(name, value, tags);
    }

    @Override
    public void histogram(final String name, final double value, final double sampleRate, final String... tags) {
        this.statsDClient.histogram(name, value, sampleRate, tags);
    }

    @Override
    public void recordHistogramValue(final String aspect, final long value, final String... tags) {
        this.statsDClient.recordHistogramValue(aspect, value, tags);
    }

    @Override
    public void recordHistogramValue(final String aspect, final long value, final double sampleRate, final String... tags) {
        this.statsDClient.recordHistogramValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void histogram(final String name, final long value, final String... tags) {
        this.statsDClient.histogram(name, value, tags);
    }

    @Override
    public void histogram(final String name, final long value, final double sampleRate, final String... tags) {
        this.statsDClient.histogram(name, value, sampleRate, tags);
    }

    /**
     * Distribution calls follow the same pattern as histograms, forwarding value, optional
     * sampleRate and tags untouched.
     */
    @Override
    public void recordDistributionValue(String aspect, double value, String... tags) {
        this.statsDClient.recordDistributionValue(aspect, value, tags);
    }

    @Override
    public void recordDistributionValue(String aspect, double value, double sampleRate, String... tags) {
        this.statsDClient.recordDistributionValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void distribution(String aspect, double value, String... tags) {
        this.statsDClient.distribution(aspect, value, tags);
    }

    @Override
    public void distribution(String aspect, double value, double sampleRate, String... tags) {
        this.statsDClient.distribution(aspect, value, sampleRate, tags);
    }

    @Override
    public void recordDistributionValue(String aspect, long value, String... tags) {
        this.statsDClient.recordDistributionValue(aspect, value, tags);
    }

    @Override
    public void recordDistributionValue(String aspect, long value, double sampleRate, String... tags) {
        this.statsDClient.recordDistributionValue(aspect, value, sampleRate, tags);
    }

    @Override
    public void distribution(String aspect, long value, String... tags) {
        this.statsDClient.distribution(aspect, value, tags);
    }

    @Override
    public void distribution(String aspect, long value, double sampleRate, String... tags) {
        this.statsDClient.distribution(aspect, value, sampleRate, tags);
    }

    /**
     * The Event object carries its own fields, and only the extra per-call tags are passed
     * alongside it.
     */
    @Override
    public void recordEvent(Event event, String... tags) {
        this.statsDClient.recordEvent(event, tags);
    }

    /**
     * Service checks take no per-call tags here. The whole ServiceCheck object is passed on.
     */
    @Override
    public void recordServiceCheckRun(ServiceCheck sc) {
        this.statsDClient.recordServiceCheckRun(sc);
    }

    @Override
    public void serviceCheck(ServiceCheck sc) {
        this.statsDClient.serviceCheck(sc);
    }


    /**
     * Sets count distinct values, and the value string is forwarded unchanged as the member to
     * count.
     */
    @Override
    public void recordSetValue(final String aspect, final String value, final String... tags) {
        this.statsDClient.recordSetValue(aspect, value, tags);
    }


}
