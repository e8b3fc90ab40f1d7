/*
 * Prints j$.time results for fixed inputs: four durations built from seconds and nanoseconds, with
 * their milliseconds, then one date-time from an epoch second at a fixed offset, with its fields,
 * a formatted form and the round trip back.
 */
import j$.time.Duration;
import j$.time.LocalDateTime;
import j$.time.ZoneOffset;
import j$.time.format.DateTimeFormatter;
import j$.time.temporal.ChronoField;

import org.junit.Test;

/**
 * What a caller of the j$.time library writes: durations and date-times from given values, and
 * what they return. Run: mvn test -Dtest=TimeExample
 */
public class TimeExample {
    @Test
    public void run() {
        // Nanoseconds are normalised into seconds: {0, -500_000_000} becomes -1 s plus 500_000_000
        // ns, printed PT-0.5S and -500 ms, while {3661, 500_000_000} prints PT1H1M1.5S and 3661500
        // ms.
        long[][] durations = {{3661, 500_000_000}, {-90, 0}, {0, -500_000_000}, {0, 0}};
        for (long[] d : durations) {
            Duration duration = Duration.ofSeconds(d[0], d[1]);
            System.out.println("Duration.ofSeconds(" + d[0] + ", " + d[1] + ") = " + duration
                    + " (" + duration.toMillis() + " ms)");
        }
        // 19800 seconds is 5 h 30 min, which matches the printed +05:30.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(19800);
        LocalDateTime t = LocalDateTime.ofEpochSecond(1_700_000_000L, 0, offset);
        System.out.println("LocalDateTime.ofEpochSecond(1700000000, 0, +05:30) = " + t);
        System.out.println("  hour " + t.get(ChronoField.HOUR_OF_DAY) + ", day of year " + t.get(ChronoField.DAY_OF_YEAR)
                + ", range of day of month " + t.range(ChronoField.DAY_OF_MONTH));
        System.out.println("  formatted " + t.format(DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm:ss")));
        // Converting back with the same offset returns 1700000000.
        System.out.println("  back to epoch second " + t.toEpochSecond(offset));
    }
}
