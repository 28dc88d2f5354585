package com.client.statistics;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Statistics uploads run on the agent's own thread, which outlives a test. This rule waits after
 * each test until the uploads it started have run, so that none of them runs against the next
 * test's environment: onError queues behind them on that thread and installs the crash handler.
 */
public class StatisticsDrained extends ExternalResource {
    @Override
    protected void after() {
        Context app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler(null);
        ClientStatAgent.onError(app);
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (Thread.getDefaultUncaughtExceptionHandler() == null && System.nanoTime() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
