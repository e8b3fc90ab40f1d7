package j$.time.temporal;

/**
 * Stand-in for the desugared runtime's j$.time.temporal.TemporalQueries: the standard queries,
 * which a temporal recognises by identity in its query(), and the helpers that desugaring made of
 * TemporalAccessor's default get and range.
 */
public final class TemporalQueries {
    /**
     * Called directly, every query here gives null, while java.time's read the temporal, such as
     * LOCAL_DATE from EPOCH_DAY.
     */
    private static final TemporalQuery ZONE_ID = temporal -> null;
    private static final TemporalQuery CHRONOLOGY = temporal -> null;
    private static final TemporalQuery PRECISION = temporal -> null;
    private static final TemporalQuery ZONE = temporal -> null;
    private static final TemporalQuery OFFSET = temporal -> null;
    private static final TemporalQuery LOCAL_DATE = temporal -> null;
    private static final TemporalQuery LOCAL_TIME = temporal -> null;

    private TemporalQueries() {
    }

    public static TemporalQuery zoneId() {
        return ZONE_ID;
    }

    public static TemporalQuery chronology() {
        return CHRONOLOGY;
    }

    public static TemporalQuery precision() {
        return PRECISION;
    }

    public static TemporalQuery zone() {
        return ZONE;
    }

    public static TemporalQuery offset() {
        return OFFSET;
    }

    public static TemporalQuery localDate() {
        return LOCAL_DATE;
    }

    public static TemporalQuery localTime() {
        return LOCAL_TIME;
    }

    public static ValueRange $default$range(TemporalAccessor temporal, TemporalField field) {
        if (!(field instanceof ChronoField)) {
            return field.rangeRefinedBy(temporal);
        }
        if (!temporal.isSupported(field)) {
            throw new java.time.temporal.UnsupportedTemporalTypeException("Unsupported field: " + field);
        }
        return ((ChronoField) field).range();
    }

    public static int $default$get(TemporalAccessor temporal, TemporalField field) {
        java.time.temporal.ValueRange range = $default$range(temporal, field).range;
        long value = temporal.getLong(field);
        // A field whose range is not int-sized, such as EPOCH_DAY, throws DateTimeException here,
        // while the JDK default throws UnsupportedTemporalTypeException before calling getLong.
        if (!range.isValidIntValue(value)) {
            throw new java.time.DateTimeException("Invalid value for " + field + ": " + value);
        }
        return (int) value;
    }
}
