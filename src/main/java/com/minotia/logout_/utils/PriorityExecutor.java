/*
 * Runs tasks on a thread pool in which, once numberOfThreads threads exist, further tasks wait in
 * a priority queue and the highest-priority waiting task starts next. Callers wrap work as
 * PriorityTask, a FutureTask carrying an int priority, for example through newTaskFor, and pass it
 * to execute. The queue orders tasks through PriorityTaskComparator, which delegates to
 * PriorityTask.compareTo.
 */
package com.minotia.logout_.utils;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {


    /**
     * Casts both sides, so every Runnable that reaches the queue must be a PriorityTask.
     */
    private static class PriorityTaskComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable left, Runnable right) {
            return ((PriorityTask) left).compareTo((PriorityTask) right);
        }
    }


    /**
     * The unbounded queue accepts every task, and the pool only grows past its core size when the
     * queue refuses one, so for numberOfThreads of at least one it never exceeds that count; 11 is
     * just the queue's starting capacity.
     */
    public PriorityExecutor(int numberOfThreads) {
        super(numberOfThreads, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()));
    }

    public PriorityExecutor(int numberOfThreads, ThreadFactory threadFactory) {
        super(numberOfThreads, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), threadFactory);
    }

    public PriorityExecutor(int numberOfThreads, RejectedExecutionHandler handler) {
        super(numberOfThreads, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), handler);
    }

    public PriorityExecutor(int numberOfThreads, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(numberOfThreads, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()), threadFactory, handler);
    }


    /**
     * Wraps r with a null result, so get() on the task returns null once r has finished.
     */
    public PriorityTask<Runnable> newTaskFor(int priority, Runnable r) {
        return new PriorityTask<Runnable>(priority, r, null);
    }


    public interface Important {
        public int getPriority();
    }


    public static final class PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<T>> {

        private final int priority;

        public PriorityTask(int priority, Runnable runnable, T result) {
            super(runnable, result);
            this.priority = priority;
        }

        public PriorityTask(int priority, Callable<T> callable) {
            super(callable);
            this.priority = priority;
        }

        // Higher priority values sort first
        @Override
        public int compareTo(PriorityTask<T> another) {
            // With this priority 5 and another's 2, diff is -3 and the result -1, so this task
            // sorts ahead; equal priorities give 0 and have no fixed order in the queue.
            long diff = another.priority - this.priority;
            return 0 == diff ? 0 : 0 > diff ? -1 : 1;
        }

    }


}
