package j$.time;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Immutable. nanos is always 0..999,999,999 and the sign lives in seconds, so -0.5 s is stored as
 * seconds -1 and nanos 500,000,000.
 */
public final class Duration implements Comparable, Serializable {
    public static final Duration ZERO = new Duration(0, 0);
    private static final BigInteger BI_NANOS_PER_SECOND = BigInteger.valueOf(1000000000L);
    private static final Pattern PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)D)?(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);
    private final long seconds;
    private final int nanos;

    private Duration(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    private static Duration create(long seconds, int nanos) {
        // Every zero result returns the shared ZERO instance. toString relies on this with its
        // identity check.
        return (seconds | nanos) == 0 ? ZERO : new Duration(seconds, nanos);
    }

    public static Duration ofNanos(long nanos) {
        // Moves a negative remainder into seconds. For example, -1 ns becomes seconds -1 and nanos
        // 999,999,999.
        long secs = nanos / 1000000000;
        int nanoAdjustment = (int) (nanos % 1000000000);
        if (nanoAdjustment < 0) {
            nanoAdjustment += 1000000000;
            secs--;
        }
        return create(secs, nanoAdjustment);
    }

    public static Duration ofSeconds(long seconds, long nanoAdjustment) {
        return create(Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000000000)), Math.floorMod(nanoAdjustment, 1000000000));
    }

    public final int compareTo(Object obj) {
        long secs = ((Duration) obj).seconds;
        int compare = Long.compare(this.seconds, secs);

        if (compare == 0) {
            // The subtraction cannot overflow, since both nanos lie in 0..999,999,999.
            return this.nanos - ((Duration) obj).nanos;
        }
        return compare;
    }

    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Duration)) {
            return false;
        }
        Duration duration = (Duration) obj;
        return this.seconds == duration.seconds && this.nanos == duration.nanos;
    }

    public int getNano() {
        return this.nanos;
    }

    public long getSeconds() {
        return this.seconds;
    }

    /**
     * Uses both fields, consistent with equals.
     */
    public final int hashCode() {
        return this.nanos * 51 + (int) (this.seconds ^ (this.seconds >>> 32));
    }

    public long toMillis() {
        // Sub-millisecond nanos are truncated, so 1,999,999 ns adds 1 ms.
        return Math.addExact(Math.multiplyExact(this.seconds, 1000), this.nanos / 1000000);
    }

    /**
     * ISO-8601 form, for example 3,661.5 s gives "PT1H1M1.5S". Hours and minutes of a negative
     * duration are negative too, so -90 s gives "PT-1M-30S", and -59.5 s gives "PT-59.5S".
     */
    public final String toString() {
        if (this == ZERO) {
            return "PT0S";
        }
        // A negative value with a fraction is split with its whole seconds rounded toward zero.
        long totalSeconds = this.seconds < 0 && this.nanos > 0 ? this.seconds + 1 : this.seconds;
        long hours = totalSeconds / 3600;
        int minutes = (int) ((totalSeconds % 3600) / 60);
        int secs = (int) (totalSeconds % 60);
        StringBuilder stringBuilder = new StringBuilder(24);
        stringBuilder.append("PT");
        if (hours != 0) {
            stringBuilder.append(hours);
            stringBuilder.append('H');
        }
        if (minutes != 0) {
            stringBuilder.append(minutes);
            stringBuilder.append('M');
        }
        // Whole hours or minutes omit the seconds, so 3,600 s gives "PT1H". A zero duration
        // reaching here still prints its seconds.
        if (secs == 0 && this.nanos == 0) {
            if (stringBuilder.length() > 2) {
                return stringBuilder.toString();
            }
        }
        // Seconds -1 with nanos 500,000,000 prints "-0", then 1,500,000,000 trimmed to "-0.5".
        if (this.seconds < 0 && this.nanos > 0 && secs == 0) {
            stringBuilder.append("-0");
        } else {
            stringBuilder.append(secs);
        }
        if (this.nanos > 0) {
            int dotPosition = stringBuilder.length();
            if (this.seconds < 0) {
                stringBuilder.append(2000000000 - this.nanos);
            } else {
                stringBuilder.append(1000000000 + this.nanos);
            }
            // Trimming stops at the leading 1 of the padded fraction at the latest, and setCharAt
            // then turns that 1 into the dot.
            while (stringBuilder.charAt(stringBuilder.length() - 1) == '0') {
                stringBuilder.setLength(stringBuilder.length() - 1);
            }
            stringBuilder.setCharAt(dotPosition, '.');
        }
        stringBuilder.append('S');
        return stringBuilder.toString();
    }
}
