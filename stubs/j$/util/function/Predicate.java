package j$.util.function;

/**
 * Stand-in for the desugared runtime's j$.util.function.Predicate: only the static helpers that
 * desugaring placed here and that j$.time.Duration and j$.time.LocalDateTime call, each the JDK's
 * Math operation of the same meaning.
 */
public interface Predicate {
    static long m(long x, long y) {
        return Math.addExact(x, y);
    }

    static long m$1(long x, long y) {
        return Math.floorMod(x, y);
    }

    static long m$2(long x) {
        return Math.multiplyExact(x, 1000);
    }

    static long m$3(long x, long y) {
        return Math.floorDiv(x, y);
    }
}
