/*
 * Wraps a scheduled thread pool whose threads share one name and one priority. post runs a task
 * when a thread is free, postDelayed runs it once after a delay, and schedule runs it repeatedly
 * at a fixed rate.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs tasks in order on its own background threads, now, later or again and again. */
public class TaskQueue {

    private final ScheduledExecutorService executor;

    /**
     * priority is added to normal priority; a sum outside 1 to 10, such as 5 + 6 = 11, makes
     * setPriority throw when a thread is created.
     */
    public TaskQueue(final String name, final int priority, int threads) {
        executor = Executors.newScheduledThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                // Daemon threads do not keep the JVM from exiting.
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY + priority);
                return t;
            }
        });
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public void schedule(Runnable task, long delayMs, long periodMs) {
        // At a fixed rate, a late run delays the next one rather than overlapping it, and an
        // exception from the task cancels all later runs.
        executor.scheduleAtFixedRate(task, delayMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
