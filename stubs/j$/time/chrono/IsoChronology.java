package j$.time.chrono;

/** Stand-in for the desugared runtime's j$.time.chrono.IsoChronology: the ISO calendar. */
public final class IsoChronology {
    public static final IsoChronology INSTANCE = new IsoChronology();

    private IsoChronology() {
    }

    public String toString() {
        return java.time.chrono.IsoChronology.INSTANCE.toString();
    }
}
