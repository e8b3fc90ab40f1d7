package j$.time;

import j$.time.chrono.ChronoLocalDate;
import j$.time.temporal.ChronoField;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalField;
import j$.time.temporal.ValueRange;

/**
 * Stand-in for the desugared runtime's j$.time.LocalDate: the members that LocalDateTime calls,
 * handed on to the JDK's java.time.LocalDate.
 */
public final class LocalDate implements TemporalAccessor, ChronoLocalDate, Comparable<LocalDate> {
    public static final LocalDate MIN = new LocalDate(java.time.LocalDate.MIN);
    public static final LocalDate MAX = new LocalDate(java.time.LocalDate.MAX);
    final java.time.LocalDate date;

    private LocalDate(java.time.LocalDate date) {
        this.date = date;
    }

    public static LocalDate ofEpochDay(long epochDay) {
        return new LocalDate(java.time.LocalDate.ofEpochDay(epochDay));
    }

    int compareTo0(LocalDate other) {
        return date.compareTo(other.date);
    }

    public int compareTo(LocalDate other) {
        return compareTo0(other);
    }

    public int get(ChronoField field) {
        return date.get(field.toJdk());
    }

    /**
     * Fields other than ChronoField throw ClassCastException here and in range, and isSupported
     * gives false for them, where the desugared LocalDate asks the field's getFrom, rangeRefinedBy
     * or isSupportedBy.
     */
    public long getLong(TemporalField field) {
        return date.getLong(((ChronoField) field).toJdk());
    }

    public boolean isSupported(TemporalField field) {
        return field instanceof ChronoField && date.isSupported(((ChronoField) field).toJdk());
    }

    public ValueRange range(TemporalField field) {
        return new ValueRange(date.range(((ChronoField) field).toJdk()));
    }

    public int getYear() {
        return date.getYear();
    }

    public long toEpochDay() {
        return date.toEpochDay();
    }

    public boolean equals(Object obj) {
        return obj instanceof LocalDate && date.equals(((LocalDate) obj).date);
    }

    public int hashCode() {
        return date.hashCode();
    }

    public String toString() {
        return date.toString();
    }
}
