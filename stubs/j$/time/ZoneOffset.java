package j$.time;

/**
 * Stand-in for the desugared runtime's j$.time.ZoneOffset, handed on to java.time.ZoneOffset;
 * ofTotalSeconds is the one way for a caller to get one.
 */
public final class ZoneOffset {
    private final java.time.ZoneOffset offset;

    private ZoneOffset(java.time.ZoneOffset offset) {
        this.offset = offset;
    }

    public static ZoneOffset ofTotalSeconds(int totalSeconds) {
        return new ZoneOffset(java.time.ZoneOffset.ofTotalSeconds(totalSeconds));
    }

    public int getTotalSeconds() {
        return offset.getTotalSeconds();
    }
}
