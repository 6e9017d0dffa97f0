package tech.cyravio.alucard.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ParallelUtils {
    /**
     * Pool size is the processor count held between 2 and 8; for example 16 cores give 8 threads
     * and 1 core gives 2.
     */
    private static final int threads = Math.max(2, Math.min(8, Runtime.getRuntime().availableProcessors()));

    /**
     * Runs consumer over every item on a private pool. An item that throws is dropped, not
     * propagated. The progress callback runs once per item unless quiet.
     */
    public static <T> void forEachParallel(List<T> items, Consumer<T> consumer, Runnable progress, boolean quiet) {
        ForkJoinPool forkJoinPool = new ForkJoinPool(threads);
        try {
            // Running inside the pool makes the parallel stream use its threads and not the common
            // pool.
            forkJoinPool.submit(() -> items.parallelStream().forEach(item -> {
                if (!quiet && progress != null) {
                    // Locks on System.out so progress lines from different threads don't
                    // interleave.
                    synchronized (System.out) {
                        progress.run();
                    }
                }
                try {
                    consumer.accept(item);
                } catch (Exception ignored) {
                    // a failing item is skipped
                }
            })).get();
        } catch (Exception exception) {
            // fall back to sequential processing
            items.forEach(item -> {
                try {
                    consumer.accept(item);
                } catch (Exception ignored) {
                    // a failing item is skipped
                }
            });
        } finally {
            // The pool is built per call, so it must be shut down here or its threads are left
            // behind.
            forkJoinPool.shutdown();
        }
    }

    /**
     * Groups items by groupKey and processes each group on one thread in order; groups run in
     * parallel. progressLine turns a group key into a progress line.
     */
    public static <T, K> void forEachGroupedParallel(List<T> items, Function<T, K> groupKey, Consumer<T> consumer, Function<K, String> progressLine, boolean quiet) {
        // A null group key makes groupingBy throw here, before any pool is created.
        Map<K, List<T>> groups = items.stream().collect(Collectors.groupingBy(groupKey));
        ForkJoinPool forkJoinPool = new ForkJoinPool(threads);
        try {
            // If the parallel run fails, the fallback runs every group again, so items already
            // handled can be consumed twice.
            forkJoinPool.submit(() -> groups.entrySet().parallelStream().forEach(entry -> {
                K key = entry.getKey();
                List<T> group = entry.getValue();
                if (!quiet && progressLine != null) {
                    synchronized (System.out) {
                        System.out.print(progressLine.apply(key) + "\r");
                        System.out.flush();
                    }
                }
                try {
                    // One throwing item ends its whole group, unlike the sequential fallback,
                    // which skips only that item.
                    for (T item : group) {
                        consumer.accept(item);
                    }
                } catch (Exception ignored) {
                    // the rest of a failing group is skipped
                }
            })).get();
        } catch (Exception exception) {
            // fall back to sequential processing
            groups.values().forEach(group -> group.forEach(item -> {
                try {
                    consumer.accept(item);
                } catch (Exception ignored) {
                    // a failing item is skipped
                }
            }));
        } finally {
            forkJoinPool.shutdown();
        }
    }
}
