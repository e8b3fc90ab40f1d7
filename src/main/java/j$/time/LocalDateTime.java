package j$.time;

import j$.time.chrono.ChronoLocalDate;
import j$.time.chrono.ChronoLocalDateTime;
import j$.time.chrono.IsoChronology;
import j$.time.format.DateTimeFormatter;
import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalField;
import j$.time.temporal.TemporalQueries;
import j$.time.temporal.TemporalQuery;
import j$.time.temporal.ValueRange;

import java.io.Serializable;

/**
 * Immutable date plus time without a zone or offset.
 */
public final class LocalDateTime implements TemporalAccessor, ChronoLocalDateTime, Serializable {
    public static final LocalDateTime MAX;
    public static final LocalDateTime MIN;
    private final LocalDate date;
    private final LocalTime time;

    static {
        // Throws during class initialization if the LocalDate or LocalTime bounds are still null
        // at this point.
        LocalDate localDate = LocalDate.MIN;
        LocalTime localTime = LocalTime.MIN;
        if (localDate == null) {
            throw new NullPointerException("date");
        } else if (localTime != null) {
            MIN = new LocalDateTime(localDate, localTime);
            localDate = LocalDate.MAX;
            localTime = LocalTime.MAX;
            if (localDate == null) {
                throw new NullPointerException("date");
            } else if (localTime != null) {
                MAX = new LocalDateTime(localDate, localTime);
            } else {
                throw new NullPointerException("time");
            }
        } else {
            throw new NullPointerException("time");
        }
    }

    private LocalDateTime(LocalDate localDate, LocalTime localTime) {
        this.date = localDate;
        this.time = localTime;
    }

    /**
     * The offset is added before splitting into epoch day and second of day. For example,
     * epochSecond 0 with an offset of 19,800 s gives day 0 at 05:30. A null offset throws before
     * nanoOfSecond is checked against the NANO_OF_SECOND range.
     */
    public static LocalDateTime ofEpochSecond(long epochSecond, int nanoOfSecond, ZoneOffset zoneOffset) {
        if (zoneOffset != null) {
            ChronoField.NANO_OF_SECOND.checkValidValue(nanoOfSecond);

            long totalSeconds = epochSecond + zoneOffset.getTotalSeconds();
            return new LocalDateTime(LocalDate.ofEpochDay(Math.floorDiv(totalSeconds, 86400)),
                    LocalTime.ofNanoOfDay(Math.floorMod(totalSeconds, 86400) * 1000000000L + nanoOfSecond));
        }
        throw new NullPointerException("offset");
    }

    /**
     * Compares the date first, then the time.
     */
    public final int compareTo(ChronoLocalDateTime chronoLocalDateTime) {
        int compareTo0;
        if (chronoLocalDateTime instanceof LocalDateTime) {
            compareTo0 = this.date.compareTo0(((LocalDateTime) chronoLocalDateTime).date);
            return compareTo0 == 0 ? this.time.compareTo(((LocalDateTime) chronoLocalDateTime).time) : compareTo0;
        } else {
            LocalDateTime localDateTime = (LocalDateTime) chronoLocalDateTime;
            compareTo0 = this.date.compareTo(localDateTime.date);

            if (compareTo0 != 0) {
                return compareTo0;
            }
            return this.time.compareTo(localDateTime.time);
        }
    }

    public final int compareTo(Object obj) {
        return compareTo((ChronoLocalDateTime) obj);
    }

    /**
     * Equal only when both date and time are equal, matching hashCode.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalDateTime)) {
            return false;
        }
        LocalDateTime localDateTime = (LocalDateTime) obj;
        return this.date.equals(localDateTime.date) && this.time.equals(localDateTime.time);
    }

    /**
     * A null formatter throws NullPointerException.
     */
    public String format(DateTimeFormatter dateTimeFormatter) {
        if (dateTimeFormatter != null) {
            return dateTimeFormatter.format(this);
        }
        throw new NullPointerException("formatter");
    }

    /**
     * Time-based fields are read from the time and all others from the date.
     */
    public final int get(ChronoField chronoField) {

        if (chronoField instanceof ChronoField) {
            return chronoField.isTimeBased() ? this.time.get(chronoField) : this.date.get(chronoField);
        } else {
            return TemporalQueries.$default$get(this, chronoField);
        }
    }

    public final long getLong(TemporalField temporalField) {
        return temporalField instanceof ChronoField ? ((ChronoField) temporalField).isTimeBased() ? this.time.getLong(temporalField) : this.date.getLong(temporalField) : temporalField.getFrom(this);
    }

    public final int getSecond() {
        return this.time.getSecond();
    }

    public final int getYear() {
        return this.date.getYear();
    }

    public final int hashCode() {
        return this.date.hashCode() ^ this.time.hashCode();
    }

    /**
     * Any date- or time-based ChronoField is supported. A null field returns false.
     */
    public final boolean isSupported(TemporalField temporalField) {
        if (temporalField instanceof ChronoField) {
            ChronoField chronoField = (ChronoField) temporalField;
            return chronoField.isDateBased() || chronoField.isTimeBased();
        } else {
            return temporalField != null && temporalField.isSupportedBy(this);
        }

    }

    /**
     * Zone and offset queries return null because none is stored. Precision is nanoseconds.
     */
    public final Object query(TemporalQuery temporalQuery) {
        if (temporalQuery == TemporalQueries.localDate()) {
            return this.date;
        }

        if (temporalQuery == TemporalQueries.zoneId() || temporalQuery ==
                TemporalQueries.zone() || temporalQuery == TemporalQueries.offset()) {
            return null;
        }
        if (temporalQuery == TemporalQueries.localTime()) {
            return this.time;
        }
        if (temporalQuery == TemporalQueries.chronology()) {
            return IsoChronology.INSTANCE;
        }
        return temporalQuery == TemporalQueries.precision() ?
                ChronoUnit.NANOS : temporalQuery.queryFrom(this);
    }

    /**
     * Time-based fields take their range from the time and other ChronoFields from the date. Any
     * other field decides its own range.
     */
    public final ValueRange range(TemporalField temporalField) {
        return temporalField instanceof ChronoField ? ((ChronoField) temporalField).isTimeBased() ? TemporalQueries.$default$range(this.time, temporalField) : this.date.range(temporalField) : temporalField.rangeRefinedBy
                (this);
    }

    /**
     * epochDay × 86,400 + second of day − offset, with nanos dropped. 1970-01-01T05:30 at +19,800
     * s gives 0 + 19,800 − 19,800 = 0.
     */
    public final long toEpochSecond(ZoneOffset zoneOffset) {

        if (zoneOffset != null) {
            return toLocalDate().toEpochDay() * 86400 + toLocalTime().toSecondOfDay() - zoneOffset.getTotalSeconds();
        } else {
            throw new NullPointerException("offset");
        }
    }

    public final LocalDate toLocalDate() {
        return this.date;
    }

    /**
     * Returns the same date as toLocalDate(), typed as ChronoLocalDate.
     */
    public final ChronoLocalDate toLocalDate_2() {
        return this.date;
    }

    public final LocalTime toLocalTime() {
        return this.time;
    }

    public final String toString() {
        return this.date.toString() + "T" + this.time.toString();
    }
}
