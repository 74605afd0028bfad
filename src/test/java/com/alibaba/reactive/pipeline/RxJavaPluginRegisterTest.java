/*
 * Tests how registered nodes wrap scheduled tasks and receive errors, using the trampoline
 * scheduler so tasks run at once on the test thread. Node records each task it wraps in the test's
 * log, and Task records when it runs, so one log shows both wrapping order and run order. Nodes
 * outlive their test, so each node ignores tasks whose log belongs to another test instance.
 */
package com.alibaba.reactive.pipeline;

import static org.junit.Assert.assertEquals;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Nodes stay registered for the whole JVM, so each node acts only on tasks that share its log.
 */
public class RxJavaPluginRegisterTest {

    private final List<String> log = new ArrayList<>();

    private class Task implements Runnable {
        /**
         * Captured so a Node can tell this instance's tasks from those of other tests, whose nodes
         * stay registered.
         */
        final List<String> log = RxJavaPluginRegisterTest.this.log;
        final String name;
        final Runnable inner;

        Task(String name, Runnable inner) {
            this.name = name;
            this.inner = inner;
        }

        @Override
        public void run() {
            log.add(name + " runs");
            // A null inner marks the innermost task, created directly by a test.
            if (inner != null) {
                inner.run();
            }
        }
    }

    private class Node extends RxJavaPipelineNode {
        final String name;

        Node(String name) {
            this.name = name;
        }

        @Override
        public void error(Throwable throwable) {
            log.add(name + " got " + throwable.getCause());
        }

        @Override
        public Runnable onSchedule(Runnable runnable) {
            // Passing foreign tasks through unchanged keeps nodes left from other tests from
            // logging or rejecting them.
            if (!(runnable instanceof Task) || ((Task) runnable).log != log) {
                return runnable;
            }
            // Logged before the reject and null branches, so a node leaves a trace even when it
            // throws.
            log.add(name);
            if (name.equals("reject")) {
                throw new IllegalArgumentException(name);
            }
            return name.equals("null") ? null : new Task(name, runnable);
        }
    }

    private Node register(String name) {
        Node node = new Node(name);
        RxJavaPluginRegister.register(node);
        return node;
    }

    @Test
    public void registerSkipsEqualNode() {
        // register already registered this node, so this adds an equal node again; the log expects
        // only one wrap.
        RxJavaPluginRegister.register(register("a"));
        Schedulers.trampoline().scheduleDirect(new Task("task", null));
        assertEquals(Arrays.asList("a", "a runs", "task runs"), log);
    }

    @Test
    public void nodesWrapInRegistrationOrderAndNullIsSkipped() {
        register("a");
        register("null");
        register("b");
        Schedulers.trampoline().scheduleDirect(new Task("task", null));
        // Each node wraps what it receives, so b's wrapper is outermost and runs first; the null
        // result is skipped and the chain continues from a's wrapper.
        assertEquals(Arrays.asList("a", "null", "b", "b runs", "a runs", "task runs"), log);
    }

    @Test
    public void rejectedTaskNeverRuns() {
        register("reject");
        try {
            Schedulers.trampoline().scheduleDirect(new Task("task", null));
        } catch (IllegalArgumentException expected) {
            log.add("rejected");
        }
        assertEquals(Arrays.asList("reject", "rejected"), log);
    }

    @Test
    public void errorsReachEveryNode() {
        register("a");
        register("b");
        Exception failure = new Exception("failure");
        Observable.error(failure).subscribe();
        // getCause unwraps OnErrorNotImplementedException, so each node logs the original failure,
        // in registration order.
        assertEquals(Arrays.asList("a got " + failure, "b got " + failure), log);
    }

    @Test(expected = IllegalStateException.class)
    public void handlersAreLockedDown() {
        register("c");
        // After a node is registered, replacing the schedule handler is expected to throw.
        RxJavaPlugins.setScheduleHandler(null);
    }
}
