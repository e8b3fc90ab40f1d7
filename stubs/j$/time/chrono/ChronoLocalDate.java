package j$.time.chrono;

/** Stand-in for the desugared runtime's j$.time.chrono.ChronoLocalDate: a date of a calendar. */
public interface ChronoLocalDate {
}
