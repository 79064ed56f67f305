/*
 * Generic executor helpers: a factory for a pool with one worker thread, a fire-and-forget call
 * whose result is posted back to a looper, and a blocking call with a deadline. execute swallows
 * exceptions into a null result, while executeBlocking rethrows them wrapped and turns a timeout
 * into InterruptedException.
 */
package font;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs font fetches away from the calling thread. */
final class ExecutorUtil {

    private ExecutorUtil() {
    }

    /** One worker thread at the given priority, ended after keepAliveMillis without work. */
    static ExecutorService createExecutor(final String threadName, final int priority,
            int keepAliveMillis) {
        // With a core size of 0, a maximum of 1 and an unbounded deque, extra tasks queue instead
        // of adding threads, and the single worker exits after keepAliveMillis idle; the next task
        // starts a fresh one.
        return new ThreadPoolExecutor(0, 1, keepAliveMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), runnable -> new Thread(() -> {
                    // Set inside the new thread, because Process.setThreadPriority applies to the
                    // calling thread.
                    Process.setThreadPriority(priority);
                    runnable.run();
                }, threadName));
    }

    /**
     * Runs callable on executor and hands its result (null if it threw) to consumer on the
     * calling thread's looper, or the main looper when the caller has none.
     */
    static <T> void execute(Executor executor, final Callable<T> callable,
            final Consumer<T> consumer) {
        // The handler is bound before the task is queued, so the result returns to the thread that
        // called execute and not to the worker.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            final T value = result;
            // The consumer cannot tell a callable that returned null from one that threw.
            handler.post(() -> consumer.accept(value));
        });
    }

    /** Waits up to timeoutMillis for callable; a timeout is thrown as InterruptedException. */
    static <T> T executeBlocking(ExecutorService executor, Callable<T> callable, int timeoutMillis)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            // The timeout ends only the wait; the submitted task keeps running on the executor.
            throw new InterruptedException("timeout");
        }
    }
}
