package j$.time.temporal;

/** Stand-in for the desugared runtime's j$.time.temporal.TemporalAccessor. */
public interface TemporalAccessor {
    boolean isSupported(TemporalField field);

    long getLong(TemporalField field);
}
