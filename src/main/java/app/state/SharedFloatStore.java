/*
 * Keeps one float in a static field, so every caller reads and writes the same value.
 */
package app.state;

public class SharedFloatStore {
    private static float sharedValue;

    public static float getSharedValue() {
        return sharedValue;
    }

    public static void setSharedValue(float value) {
        sharedValue = value;
    }
}
