package app.state;

public class DoubleStore {
    /**
     * Starts at 0.0; each setStoredValue call overwrites it.
     */
    private double storedValue;

    // Setter to set the value
    public void setStoredValue(double value) {
        this.storedValue = value;
    }
}
