package functions;

/**
 * Represents a function with six parameters.
 *
 * @param <P1> type of the first parameter.
 * @param <P2> type of the second parameter.
 * @param <P3> type of the third parameter.
 * @param <P4> type of the fourth parameter.
 * @param <P5> type of the fifth parameter.
 * @param <P6> type of the sixth parameter.
 * @param <R> return type of the function.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends kotlin.Function<R> {
    /** Invokes the function. */
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5, P6 p6);
}
