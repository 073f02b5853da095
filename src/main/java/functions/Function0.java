package functions;

/**
 * Represents a function with zero parameters.
 *
 * @param <R> return type of the function.
 */
public interface Function0<R> extends kotlin.Function<R> {
    /** Invokes the function. */
    R invoke();
}
