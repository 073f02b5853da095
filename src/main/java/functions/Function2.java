package functions;

/**
 * Represents a function with two parameters.
 *
 * @param <P1> type of the first parameter.
 * @param <P2> type of the second parameter.
 * @param <R> return type of the function.
 */
public interface Function2<P1, P2, R> extends kotlin.Function<R> {
    /** Invokes the function. */
    R invoke(P1 p1, P2 p2);
}
