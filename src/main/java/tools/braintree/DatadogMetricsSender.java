package tools.braintree;

import com.codahale.metrics.MetricRegistry;

import hudson.Extension;
import hudson.model.PeriodicWork;

import java.util.concurrent.TimeUnit;

import jenkins.metrics.api.Metrics;

import org.coursera.metrics.datadog.DatadogReporter;
import org.coursera.metrics.datadog.transport.UdpTransport;

/**
 * Sends the contents of Jenkins' central metrics registry over UDP to the Datadog metrics agent
 * running locally. Fires off every 15 seconds.
 */
@Extension public class DatadogMetricsSender extends PeriodicWork {
    /**
     * Captured once at class load; the reporter always reads this same registry object, so metrics
     * must be added to it rather than replacing it.
     */
    private static final MetricRegistry registry = Metrics.metricRegistry();

    private static final UdpTransport udpTransport = new UdpTransport.Builder()
            .withStatsdHost("localhost")
            .withPort(8127)
            .build();

    /**
     * Builder is kept and a new reporter built on every run; the shared UdpTransport is reused
     * rather than reopened each time.
     */
    private static final DatadogReporter.Builder reporterBuilder = DatadogReporter.forRegistry(registry)
            .withTransport(udpTransport);

    @Override
    public long getRecurrencePeriod() {
        // 15 s period; MetricsReporter uses 20 s, so the two sets of gauges are not sampled
        // together.
        return TimeUnit.SECONDS.toMillis(15);
    }

    @Override
    protected void doRun() {
        reporterBuilder.build().report();
    }
}
