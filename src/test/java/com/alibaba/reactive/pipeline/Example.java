/*
 * Registers a node that prints before each task it wraps, then upper-cases the command-line
 * arguments on the computation scheduler and prints them in order. Finally it emits an error with
 * no handler, which reaches the node's error callback.
 */
package com.alibaba.reactive.pipeline;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers a node that prints each scheduled task it wraps and each error it receives.
 */
public class Example {

    public static void main(String[] args) {
        RxJavaPluginRegister.register(new RxJavaPipelineNode() {
            @Override
            public String getName() {
                return "printer";
            }

            @Override
            public void error(Throwable throwable) {
                // A subscribe() without an error consumer wraps the failure in
                // OnErrorNotImplementedException, so getCause() prints the original exception.
                System.out.println(this + " received " + throwable.getCause());
            }

            @Override
            public Runnable onSchedule(final Runnable runnable) {
                // The wrapper prints before delegating, so the message appears on the scheduler
                // thread just ahead of the task it wraps.
                return new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(getName() + " runs a task");
                        runnable.run();
                    }
                };
            }
        });
        Observable<String> results = Observable.fromArray(args)
                .subscribeOn(Schedulers.computation())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String arg) throws Exception {
                        return arg.toUpperCase();
                    }
                });
        // blockingIterable keeps main waiting for the computation thread, so results print in
        // argument order; with no arguments nothing prints.
        for (String result : results.blockingIterable()) {
            System.out.println(result);
        }
        // No onError consumer is given, so the failure goes to the global error handler instead of
        // being thrown here.
        Observable.error(new Exception("example failure")).subscribe();
    }
}
