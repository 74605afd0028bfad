/*
 * Base hook that subclasses extend to observe RxJava errors and wrap scheduled tasks; by default
 * it ignores errors and passes tasks through unchanged.
 */
package com.alibaba.reactive.pipeline;

public abstract class RxJavaPipelineNode {

    public String getName() {
        return "UNKNOWN";
    }

    public void error(Throwable throwable) {

    }

    /**
     * 任务提交到线程池之前
     * @param runnable 任务
     * @throws IllegalArgumentException 拒绝任务
     */
    public Runnable onSchedule(Runnable runnable) throws IllegalArgumentException {
        // Returning the input keeps the task as is; the register logs null returns and skips them.
        return runnable;
    }

    @Override
    public String toString() {
        return "RxJavaPipelineNode={"
                + "name:" + getName()
                + "}";
    }
}
