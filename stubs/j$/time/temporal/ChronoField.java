package j$.time.temporal;

/**
 * Stand-in for the desugared runtime's j$.time.temporal.ChronoField: the JDK's fields under the
 * same names, each handing its rules on to java.time.temporal.ChronoField.
 */
public enum ChronoField implements TemporalField {
    NANO_OF_SECOND, NANO_OF_DAY, MICRO_OF_SECOND, MICRO_OF_DAY, MILLI_OF_SECOND, MILLI_OF_DAY,
    SECOND_OF_MINUTE, SECOND_OF_DAY, MINUTE_OF_HOUR, MINUTE_OF_DAY, HOUR_OF_AMPM,
    CLOCK_HOUR_OF_AMPM, HOUR_OF_DAY, CLOCK_HOUR_OF_DAY, AMPM_OF_DAY, DAY_OF_WEEK,
    ALIGNED_DAY_OF_WEEK_IN_MONTH, ALIGNED_DAY_OF_WEEK_IN_YEAR, DAY_OF_MONTH, DAY_OF_YEAR,
    EPOCH_DAY, ALIGNED_WEEK_OF_MONTH, ALIGNED_WEEK_OF_YEAR, MONTH_OF_YEAR, PROLEPTIC_MONTH,
    YEAR_OF_ERA, YEAR, ERA, INSTANT_SECONDS, OFFSET_SECONDS;

    public java.time.temporal.ChronoField toJdk() {
        return java.time.temporal.ChronoField.valueOf(name());
    }

    public long checkValidValue(long value) {
        return toJdk().checkValidValue(value);
    }

    public boolean isDateBased() {
        return toJdk().isDateBased();
    }

    public boolean isTimeBased() {
        return toJdk().isTimeBased();
    }

    public ValueRange range() {
        return new ValueRange(toJdk().range());
    }

    @Override
    public long getFrom(TemporalAccessor temporal) {
        return temporal.getLong(this);
    }

    @Override
    public boolean isSupportedBy(TemporalAccessor temporal) {
        return temporal.isSupported(this);
    }

    /**
     * Ignores the temporal, while java.time returns temporal.range(this), so DAY_OF_MONTH of a
     * February date gets 28 or 29 days there, not the outer range.
     */
    @Override
    public ValueRange rangeRefinedBy(TemporalAccessor temporal) {
        return range();
    }
}
