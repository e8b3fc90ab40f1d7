package j$.time.temporal;

/** Stand-in for the desugared runtime's j$.time.temporal.ChronoUnit: the unit that is queried. */
public enum ChronoUnit {
    NANOS
}
