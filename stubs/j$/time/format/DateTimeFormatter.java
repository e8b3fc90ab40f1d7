package j$.time.format;

import j$.time.temporal.ChronoField;
import j$.time.temporal.TemporalAccessor;

/**
 * Stand-in for the desugared runtime's j$.time.format.DateTimeFormatter: formats through the
 * JDK's java.time.format.DateTimeFormatter, reading the fields of the j$ temporal it is given.
 * ofPattern is the one way for a caller to get one.
 */
public final class DateTimeFormatter {
    private final java.time.format.DateTimeFormatter formatter;

    private DateTimeFormatter(java.time.format.DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public static DateTimeFormatter ofPattern(String pattern) {
        return new DateTimeFormatter(java.time.format.DateTimeFormatter.ofPattern(pattern));
    }

    public String format(final TemporalAccessor temporal) {
        return formatter.format(new java.time.temporal.TemporalAccessor() {
            @Override
            public boolean isSupported(java.time.temporal.TemporalField field) {
                return field instanceof java.time.temporal.ChronoField
                        && temporal.isSupported(ChronoField.valueOf(((java.time.temporal.ChronoField) field).name()));
            }

            @Override
            public long getLong(java.time.temporal.TemporalField field) {
                if (!isSupported(field)) {
                    throw new java.time.temporal.UnsupportedTemporalTypeException("Unsupported field: " + field);
                }
                return temporal.getLong(ChronoField.valueOf(((java.time.temporal.ChronoField) field).name()));
            }
        });
    }
}
