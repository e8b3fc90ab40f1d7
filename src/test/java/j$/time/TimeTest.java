/*
 * Unit tests that compare the j$.time Duration and LocalDateTime with java.time. They cover
 * Duration normalisation of negative nanos, toString and toMillis, including overflow. For
 * LocalDateTime they cover building from epoch seconds plus an offset, field access, ranges,
 * temporal queries, formatting, equality and ordering. IST is 19800 seconds, a +05:30 offset.
 */
package j$.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import j$.time.chrono.IsoChronology;
import j$.time.format.DateTimeFormatter;
import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.TemporalQueries;

import org.junit.Test;

public class TimeTest {
    private static final ZoneOffset IST = ZoneOffset.ofTotalSeconds(19800);

    @Test
    public void durationMatchesTheJdk() {
        // 3661 s is 1 h 1 min 1 s; the extra half second shows as 1.5S.
        Duration d = Duration.ofSeconds(3661, 500_000_000);
        assertEquals("PT1H1M1.5S", d.toString());
        assertEquals(3661, d.getSeconds());
        assertEquals(500_000_000, d.getNano());
        assertEquals(3_661_500, d.toMillis());
        assertEquals(d, Duration.ofNanos(3_661_500_000_000L));
        assertEquals(d.hashCode(), Duration.ofNanos(3_661_500_000_000L).hashCode());
        assertTrue(d.compareTo(Duration.ofSeconds(3661, 499_999_999)) > 0);
        assertTrue(d.compareTo(Duration.ofSeconds(3662, 0)) < 0);
        assertEquals("PT0S", Duration.ofNanos(0).toString());
    }

    @Test
    public void negativeDurationsKeepTheSignInSeconds() {
        // The nano part always stays in 0 to 999,999,999, so -0.5 s is stored as -1 s plus
        // 500,000,000 ns.
        Duration half = Duration.ofSeconds(0, -500_000_000);
        assertEquals(-1, half.getSeconds());
        assertEquals(500_000_000, half.getNano());
        assertEquals("PT-0.5S", half.toString());
        // -1 s + 999,999,999 ns is -1 ns.
        assertEquals(Duration.ofNanos(-1), Duration.ofSeconds(-1, 999_999_999));
        // toString must match the JDK on negative, whole-minute, hour and nine-digit fractional
        // values.
        for (long nanos : new long[] {-90_000_000_000L, -1, -1_500_000_000L, -3_600_000_000_000L, 59_000_000_001L}) {
            assertEquals(java.time.Duration.ofNanos(nanos).toString(), Duration.ofNanos(nanos).toString());
        }
    }

    @Test
    public void toMillisTruncatesAndOverflows() {
        // toMillis is seconds × 1000 plus nanos / 1,000,000: 1,999,999 ns gives 1, and -1 ns (-1 s
        // + 999,999,999 ns) gives -1000 + 999 = -1.
        assertEquals(1, Duration.ofNanos(1_999_999).toMillis());
        assertEquals(-1, Duration.ofNanos(-1).toMillis());
        // (Long.MAX_VALUE / 1000 + 1) × 1000 exceeds a long.
        assertThrows(ArithmeticException.class, () -> Duration.ofSeconds(Long.MAX_VALUE / 1000 + 1, 0).toMillis());
        // The extra whole second in the nano argument carries into seconds and overflows.
        assertThrows(ArithmeticException.class, () -> Duration.ofSeconds(Long.MAX_VALUE, 1_000_000_000));
    }

    @Test
    public void localDateTimeMatchesTheJdk() {
        // 1,700,000,000 s plus 19800 s of offset is 2023-11-15T03:43:20 local time.
        LocalDateTime t = LocalDateTime.ofEpochSecond(1_700_000_000L, 123, IST);
        java.time.LocalDateTime jdk = java.time.LocalDateTime.ofEpochSecond(1_700_000_000L, 123, java.time.ZoneOffset.ofTotalSeconds(19800));
        assertEquals(jdk.toString(), t.toString());
        assertEquals(1_700_000_000L, t.toEpochSecond(IST));
        assertEquals(jdk.toLocalDate().toString(), t.toLocalDate().toString());
        assertEquals(jdk.toLocalTime().toString(), t.toLocalTime().toString());
        assertEquals(jdk.getYear(), t.getYear());
        assertEquals(jdk.getSecond(), t.getSecond());
        for (ChronoField f : new ChronoField[] {ChronoField.YEAR, ChronoField.DAY_OF_YEAR, ChronoField.HOUR_OF_DAY, ChronoField.NANO_OF_SECOND}) {
            // toJdk maps each field to its java.time counterpart, so values and ranges are
            // compared field by field.
            assertEquals(jdk.get(f.toJdk()), t.get(f));
            assertEquals(jdk.getLong(f.toJdk()), t.getLong(f));
            assertEquals(jdk.range(f.toJdk()).toString(), t.range(f).toString());
            assertTrue(t.isSupported(f));
        }
        // Instant seconds need an offset, which a LocalDateTime lacks; null is reported
        // unsupported rather than throwing.
        assertEquals(false, t.isSupported(ChronoField.INSTANT_SECONDS));
        assertEquals(false, t.isSupported(null));
        // The queries return the very date and time objects the value holds.
        assertSame(t.toLocalDate(), t.query(TemporalQueries.localDate()));
        assertSame(t.toLocalTime(), t.query(TemporalQueries.localTime()));
        assertNull(t.query(TemporalQueries.zone()));
        assertNull(t.query(TemporalQueries.offset()));
        assertSame(IsoChronology.INSTANCE, t.query(TemporalQueries.chronology()));
        assertSame(ChronoUnit.NANOS, t.query(TemporalQueries.precision()));
        assertEquals(2023L, t.query(temporal -> temporal.getLong(ChronoField.YEAR)));
        assertEquals("2023-11-15 03:43", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        assertThrows(NullPointerException.class, () -> t.format(null));
        assertEquals(t, LocalDateTime.ofEpochSecond(1_700_000_000L, 123, IST));
        assertEquals(t.hashCode(), LocalDateTime.ofEpochSecond(1_700_000_000L, 123, IST).hashCode());
    }

    @Test
    public void ofEpochSecondAddsTheOffsetBeforeSplitting() {
        // The offset is added before the split into date and time: 0 + 19800 s is 05:30 on
        // 1970-01-01.
        assertEquals("1970-01-01T05:30", LocalDateTime.ofEpochSecond(0, 0, IST).toString());
        assertEquals("1969-12-31T23:00", LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.ofTotalSeconds(-3600)).toString());
        // 86400 - 18000 + 19800 = 88200 s, which is one day and 1800 s, so 00:30 on 1970-01-02.
        assertEquals("1970-01-02T00:30", LocalDateTime.ofEpochSecond(86400 - 5 * 3600, 0, IST).toString());
        // Nanos don't round the seconds, so -3601 comes back unchanged.
        assertEquals(-3600 - 1, LocalDateTime.ofEpochSecond(-3601, 999_999_999, ZoneOffset.ofTotalSeconds(0)).toEpochSecond(ZoneOffset.ofTotalSeconds(0)));
        // A null offset throws NullPointerException before the invalid nano is checked.
        assertThrows(NullPointerException.class, () -> LocalDateTime.ofEpochSecond(0, -1, null));
        assertThrows(java.time.DateTimeException.class, () -> LocalDateTime.ofEpochSecond(0, 1_000_000_000, IST));
        assertThrows(NullPointerException.class, () -> LocalDateTime.ofEpochSecond(0, 0, IST).toEpochSecond(null));
    }

    @Test
    public void datesCompareBeforeTimes() {
        // 86399 s is the last second of day 1; 86400 s starts day 2.
        LocalDateTime lateOnDay1 = LocalDateTime.ofEpochSecond(86400 - 1, 0, ZoneOffset.ofTotalSeconds(0));
        LocalDateTime earlyOnDay2 = LocalDateTime.ofEpochSecond(86400, 0, ZoneOffset.ofTotalSeconds(0));
        assertTrue(lateOnDay1.compareTo(earlyOnDay2) < 0);
        // The compareTo(Object) overload gives the same order.
        assertTrue(earlyOnDay2.compareTo((Object) lateOnDay1) > 0);
        assertTrue(earlyOnDay2.compareTo(LocalDateTime.ofEpochSecond(86400, 1, ZoneOffset.ofTotalSeconds(0))) < 0);
        assertNotEquals(lateOnDay1, earlyOnDay2);
        assertEquals(0, lateOnDay1.compareTo(LocalDateTime.ofEpochSecond(86400 - 1, 0, ZoneOffset.ofTotalSeconds(0))));
    }
}
