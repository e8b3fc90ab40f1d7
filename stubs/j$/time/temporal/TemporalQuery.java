package j$.time.temporal;

/** Stand-in for the desugared runtime's j$.time.temporal.TemporalQuery. */
public interface TemporalQuery {
    Object queryFrom(TemporalAccessor temporal);
}
