/*
 * Registers two named executor beans with Spring: a scheduled pool for timed payment order queries
 * and a bounded pool for asynchronous UDP resends. The container creates each bean once, and
 * callers inject it by its qualifier name, so every caller shares the same threads. The two pools
 * are independent, so a backlog in one does not delay tasks in the other.
 */
package cn.draravik.config;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 线程池配置。
 *
 * <p>为支付定时查单提供独立执行器。
 */
@Configuration
public class ThreadPoolConfig {

    /**
     * 支付查单任务调度器。
     */
    @Bean("payQueryScheduler")
    public ScheduledExecutorService scheduler() {
        // Thread names take the pay-query-pool- prefix plus an index, such as pay-query-pool-0,
        // which makes these threads easy to find in thread dumps.
        ThreadFactory tf = new ThreadFactoryBuilder().setNameFormat("pay-query-pool-%d").build();
        // Ten core threads handle scheduled tasks; the scheduled pool's internal delay queue is
        // unbounded, so extra tasks wait rather than being rejected.
        return Executors.newScheduledThreadPool(10, tf);
    }

    /**
     * UDP 重发异步操作的线程池。
     */
    @Bean("udpRetryExecutor")
    public Executor udpRetryExecutor() {
        // 任务繁忙时使用 CallerRunsPolicy 让调用线程执行。
        // 设置 allowCoreThreadTimeOut(true)，低峰期可自动回收线程。
        // 线程名：udp-retry-%d
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 2,   // 最大线程数为核心数的 2 倍
            60L, TimeUnit.SECONDS,                            // 空闲线程存活 60s 后回收
            new ArrayBlockingQueue<>(256),                   // 有界任务队列
            new ThreadFactoryBuilder().setNameFormat("udp-retry-%d").build(),
            new ThreadPoolExecutor.CallerRunsPolicy()         // 饱和时由调用线程执行，避免丢任务
        );
        // With this on, the 60-second keep-alive applies to core threads too, so an idle pool can
        // shrink to zero threads. On an 8-core machine the pool runs 8 threads, grows toward 16
        // only after the 256-slot queue is full, and beyond that runs tasks on the submitting
        // thread.
        executor.allowCoreThreadTimeOut(true);                // 核心线程也可超时回收
        return executor;
    }
}
