/*
 * Supplies lazily started thread pools for background work; Downloader takes the single-thread
 * pool. Each ThreadPool builds its ThreadPoolExecutor on the first execute and rebuilds it if it
 * was shut down.
 */
package app.download;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {

    /**
     * One worker thread with a 5 s keep-alive; multiPool may grow to three threads but has no
     * getter here.
     */
    private static ThreadPool singlePool = new ThreadPool(1, 1, 5000);
    private static ThreadPool multiPool = new ThreadPool(1, 3, 5000);

    public static ThreadPool getSinglePool() {
        return singlePool;
    }

    public static class ThreadPool {

        private ThreadPoolExecutor executor;

        private final long keepAliveMillis;
        private final int corePoolSize;
        private final int maxPoolSize;


        public ThreadPool(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveMillis = keepAliveMillis;
        }

        public void execute(Runnable runnable) {
            ensureExecutor();
            executor.execute(runnable);
        }

        private synchronized void ensureExecutor() {
            if (executor == null || executor.isShutdown()) {
                ThreadFactory factory = Executors.defaultThreadFactory();
                // The queue holds 100 tasks. With every thread busy and the queue full,
                // DiscardPolicy drops new tasks silently. Threads beyond the core count start only
                // once the queue is full.
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis,
                        TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(100),
                        factory, new ThreadPoolExecutor.DiscardPolicy());
            }
        }

    }

}
