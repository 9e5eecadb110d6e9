/*
 * One shared executor for background work; callers only hand Runnables to execute and never see
 * the pool.
 */
package cn.draritro.tools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池。A task may run for the life of the process (the run-log loop), so threads are made
 * as needed and never keep the process alive.
 */
public class ThreadManager {

    /**
     * Created lazily under the class lock and kept for the process.
     */
    private static ThreadManager instance;

    private final ExecutorService executor;

    private ThreadManager() {
        // Numbers threads in creation order, giving names such as kkk_tools_1 and kkk_tools_2.
        final AtomicInteger count = new AtomicInteger();
        // A cached pool reuses idle threads and has no upper bound, so each long-running task
        // holds its own thread.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "kkk_tools_" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
