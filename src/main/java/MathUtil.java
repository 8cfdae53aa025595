/**
 * Lookup tables, the random generator and small integer helpers.
 */
final class MathUtil {

    /** Sines of a full turn in 512 steps, 16.16 fixed point; built by GameCanvas2 from /sintab.bin. */
    public static int[] sinTable;

    /** State of the linear congruential generator. */
    public static long randomSeed;

    /** Advances the generator and returns its next 31-bit value. */
    public static int nextRandom() {
        randomSeed = randomSeed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
        return (int) (randomSeed >>> 17);
    }

    /** A random value from 0 to n - 1. */
    public static int random(int n) {
        return nextRandom() % n;
    }

    /** A random value from a to b, both included. */
    public static int randomBetween(int a, int b) {
        return a + random(b - a + 1);
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** The number of set bits. */
    public static int countBits(int value) {
        int count = 0;
        while (value != 0) {
            count += value & 1;
            value >>>= 1;
        }
        return count;
    }
}
