/*
 * Has one helper that returns -1 as the failure code.
 */
package app.status;

public class StatusCodes {
    public static int failure() { return -1; }
}
