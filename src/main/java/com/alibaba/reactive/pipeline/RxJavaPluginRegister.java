/*
 * Installs global RxJava error and schedule handlers that fan out to every registered node in
 * registration order, then locks RxJava's plugin settings. The static setup runs when the class is
 * first initialized, such as on the first register call.
 */
package com.alibaba.reactive.pipeline;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 所有插件注册
 */
public final class RxJavaPluginRegister {

    private static final Logger LOGGER = LoggerFactory.getLogger(RxJavaPluginRegister.class);

    private RxJavaPluginRegister() {
    }

    /**
     * Copy-on-write lets the handlers iterate a snapshot while register adds nodes from other
     * threads.
     */
    private static final CopyOnWriteArrayList<RxJavaPipelineNode> PIPELINE_NODES = new CopyOnWriteArrayList<>();

    static {
        //设置错误分发
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                for (RxJavaPipelineNode plugin : PIPELINE_NODES) {
                    plugin.error(throwable);
                }
            }
        });
        //设置任务提交前事件
        RxJavaPlugins.setScheduleHandler(new Function<Runnable, Runnable>() {
            @Override
            public Runnable apply(Runnable input) throws Exception {
                Runnable result = input;
                // Wrappers chain, so with nodes A then B the task run is
                // B.onSchedule(A.onSchedule(input)).
                for (RxJavaPipelineNode plugin : PIPELINE_NODES) {
                    Runnable newResult = plugin.onSchedule(result);
                    if (null != newResult) {
                        result = newResult;
                    } else {
                        // A null result is not passed on; the previous wrapper is kept.
                        LOGGER.error("RxJavaPipelineNode :[" + plugin + "] should not return null on method onSchedule().");
                    }
                }
                return result;
            }
        });
        // After lockdown these handlers cannot be replaced through RxJavaPlugins.
        RxJavaPlugins.lockdown();
    }

    public final static void register(RxJavaPipelineNode rxJavaPipelineNode) {
        // Duplicates are detected by equals, so one node instance registers at most once.
        if (!PIPELINE_NODES.addIfAbsent(rxJavaPipelineNode)) {
            LOGGER.warn("RxJavaPipelineNode:[{}] already exist,current nodes size:[{}].",
                    rxJavaPipelineNode.getClass().getName(),
                    PIPELINE_NODES.size());
            return;
        }
        LOGGER.info("Register RxJavaPipelineNode:[{}],current nodes size:[{}].",
                rxJavaPipelineNode.getClass().getName(),
                PIPELINE_NODES.size());
    }
}
