package j$.time;

import j$.time.temporal.ChronoField;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalField;

/**
 * Stand-in for the desugared runtime's j$.time.LocalTime: the members that LocalDateTime calls,
 * handed on to the JDK's java.time.LocalTime.
 */
public final class LocalTime implements TemporalAccessor, Comparable<LocalTime> {
    public static final LocalTime MIN = new LocalTime(java.time.LocalTime.MIN);
    public static final LocalTime MAX = new LocalTime(java.time.LocalTime.MAX);
    final java.time.LocalTime time;

    private LocalTime(java.time.LocalTime time) {
        this.time = time;
    }

    public static LocalTime ofNanoOfDay(long nanoOfDay) {
        return new LocalTime(java.time.LocalTime.ofNanoOfDay(nanoOfDay));
    }

    public int compareTo(LocalTime other) {
        return time.compareTo(other.time);
    }

    public int get(ChronoField field) {
        return time.get(field.toJdk());
    }

    /**
     * Fields other than ChronoField throw ClassCastException here, and isSupported gives false for
     * them, where the desugared LocalTime asks the field's getFrom or isSupportedBy.
     */
    public long getLong(TemporalField field) {
        return time.getLong(((ChronoField) field).toJdk());
    }

    public boolean isSupported(TemporalField field) {
        return field instanceof ChronoField && time.isSupported(((ChronoField) field).toJdk());
    }

    public int getSecond() {
        return time.getSecond();
    }

    public int toSecondOfDay() {
        return time.toSecondOfDay();
    }

    public boolean equals(Object obj) {
        return obj instanceof LocalTime && time.equals(((LocalTime) obj).time);
    }

    public int hashCode() {
        return time.hashCode();
    }

    public String toString() {
        return time.toString();
    }
}
