package plugins;

import h8.r_2;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.Callable;

import l8.h_2;

/**
 * Utility class to access the static callback functions when Scheduler objects
 * are created.
 */
public final class SchedulerHooks {
    /**
     * Hooks are volatile and each method reads one into a local once, so a concurrent change
     * cannot swap it between the null check and the call.
     */
    private static volatile h_2<Callable<r_2>, r_2> initHook;
    private static volatile h_2<r_2, r_2> scheduleHook;
    /**
     * Helper method to apply a given function callback {@code f} to the
     * parameter {@code t} and get the result while making sure its runtime
     * exceptions are propagated.
     *
     * @param f   the callback function
     * @param t   the parameter
     * @param <T> the parameter type
     * @param <R> the result type
     * @return the result
     */
    static <T, R> R apply(h_2<T, R> f, T t) {
        // Errors and runtime exceptions are rethrown as they are; checked exceptions are wrapped
        // in a RuntimeException.
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }
    /**
     * Applies the init hook {@code f} to {@code value} and requires a
     * non-null scheduler as the result.
     *
     * @param f     the callback function
     * @param value the parameter
     * @return the result
     */
    static r_2 applyInit(h_2<Callable<r_2>, r_2> f, Callable<r_2> value) {
        // A hook may not return null; a null result is turned into a NullPointerException.
        r_2 scheduler = apply(f, value);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }
    /**
     * Calls the provided callable or throws a NullPointerException.
     *
     * @param run the callable to invoke
     * @return the scheduler returned
     */
    static r_2 callInit(Callable<r_2> run) {
        // The NullPointerException below is a runtime exception, so propagate rethrows it
        // unchanged.
        try {
            r_2 scheduler = run.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }
    /**
     * Returns the initial scheduler, passed through the init hook if one is set.
     *
     * @param defaultScheduler the callable that gives access to the default scheduler
     * @return the scheduler returned
     */
    public static r_2 onInitScheduler(Callable<r_2> defaultScheduler) {
        // A null default is rejected before any hook is consulted.
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        h_2<Callable<r_2>, r_2> f = initHook;
        if (f == null) {
            return callInit(defaultScheduler);
        }
        return applyInit(f, defaultScheduler);
    }
    /**
     * Returns the scheduler to use, passed through the schedule hook if one is set.
     *
     * @param defaultScheduler the scheduler to let modify
     * @return the scheduler to use
     */
    public static r_2 onSchedule(r_2 defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        h_2<r_2, r_2> f = scheduleHook;
        if (f == null) {
            return defaultScheduler;
        }
        return apply(f, defaultScheduler);
    }
}
