package functions;

/**
 * Represents a function with one parameter.
 *
 * @param <P1> type of the first parameter.
 * @param <R> return type of the function.
 */
public interface Function1<P1, R> extends kotlin.Function<R> {
    /** Invokes the function. */
    R invoke(P1 p1);
}
