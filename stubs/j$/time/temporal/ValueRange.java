package j$.time.temporal;

/** Stand-in for the desugared runtime's j$.time.temporal.ValueRange, over the JDK's. */
public final class ValueRange {
    final java.time.temporal.ValueRange range;

    public ValueRange(java.time.temporal.ValueRange range) {
        this.range = range;
    }

    public String toString() {
        return range.toString();
    }
}
