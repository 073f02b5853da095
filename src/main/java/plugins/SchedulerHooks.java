package plugins;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.Callable;

import io.reactivex.functions.Function;

/**
 * Utility class to access the static callback functions when Scheduler objects
 * are created.
 */
public final class SchedulerHooks {
    /**
     * Hooks are volatile and each method reads one into a local once, so a concurrent change
     * cannot swap it between the null check and the call.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> initHook;
    private static volatile Function<Scheduler, Scheduler> scheduleHook;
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
    static <T, R> R apply(Function<T, R> f, T t) {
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
    static Scheduler applyInit(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> value) {
        // A hook may not return null; a null result is turned into a NullPointerException.
        Scheduler scheduler = apply(f, value);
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
    static Scheduler callInit(Callable<Scheduler> run) {
        // The NullPointerException below is a runtime exception, so propagate rethrows it
        // unchanged.
        try {
            Scheduler scheduler = run.call();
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
    public static Scheduler onInitScheduler(Callable<Scheduler> defaultScheduler) {
        // A null default is rejected before any hook is consulted.
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Callable<Scheduler>, Scheduler> f = initHook;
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
    public static Scheduler onSchedule(Scheduler defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Scheduler, Scheduler> f = scheduleHook;
        if (f == null) {
            return defaultScheduler;
        }
        return apply(f, defaultScheduler);
    }
}
