package j$.time.temporal;

/** Stand-in for the desugared runtime's j$.time.temporal.TemporalField. */
public interface TemporalField {
    long getFrom(TemporalAccessor temporal);

    boolean isSupportedBy(TemporalAccessor temporal);

    ValueRange rangeRefinedBy(TemporalAccessor temporal);
}
