package functions;

/**
 * Represents a function with three parameters.
 *
 * @param <P1> type of the first parameter.
 * @param <P2> type of the second parameter.
 * @param <P3> type of the third parameter.
 * @param <R> return type of the function.
 */
public interface Function3<P1, P2, P3, R> extends kotlin.Function<R> {
    /** Invokes the function. */
    R invoke(P1 p1, P2 p2, P3 p3);
}
