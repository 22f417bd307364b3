// Stand-in for the Metrics plug-in's jenkins.metrics.api.Metrics: Jenkins' one shared registry.
package jenkins.metrics.api;

import com.codahale.metrics.MetricRegistry;

public class Metrics {
    private static final MetricRegistry registry = new MetricRegistry();

    public static MetricRegistry metricRegistry() {
        return registry;
    }
}
