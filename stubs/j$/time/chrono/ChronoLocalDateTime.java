package j$.time.chrono;

/** Stand-in for the desugared runtime's j$.time.chrono.ChronoLocalDateTime. */
public interface ChronoLocalDateTime extends Comparable {
}
