package org.bralazo.commons.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bralazo.commons.generators.RandomCharGenerator_1x0;
import org.bralazo.commons.generators.RandomDoubleGenerator_1x0;
import org.bralazo.commons.generators.RandomFloatGenerator_1x0;
import org.bralazo.commons.generators.RandomIntegerGenerator_1x0;
import org.bralazo.commons.generators.RandomLongGenerator_1x0;
import org.bralazo.commons.generators.RandomObjectFromArrayGenerator_1x0;
import org.bralazo.commons.generators.RandomStringGenerator_1x0;
import org.bralazo.commons.patterns.Generator_1x0;

/**
 * Random utility class.
 * All methods share one global {@link java.util.Random} object.
 *
 * @see java.util.Random
 */
public final class Random_1x0 {

    /**
     * Global random generator object.
     */
    private static Random random = new Random();

    /**
     * Create no new instances of this calss.
     */
    private Random_1x0() {
    }

    /**
     * Generate random boolean value.
     *
     * @return random boolean value
     * @see #singelton()
     */
    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * Generate random double value.
     *
     * @return random double value between 0.0 and 1.0
     */
    public static double randomDouble() {
        return random.nextDouble();
    }

    /**
     * @param value
     * @return random double value between 0.0 and a given value
     */
    public static double randomDouble(double value) {
        // The range is [0, value), so value = 5 gives 0 up to just under 5. A negative value gives
        // (value, 0].
        return random.nextDouble() * value;
    }

    /**
     * @param min
     * @param max
     * @return random double value between a given min and max value
     */
    public static double randomDouble(double min, double max) {
        return new RandomDoubleGenerator_1x0(min, max, singelton()).generate();
    }

    /**
     * @see Random#nextBytes(byte[])
     */
    public static void randomBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    /**
     * Generate random float value.
     *
     * @return random float value between 0.0 and 1.0
     */
    public static float randomFloat() {
        return random.nextFloat();
    }

    /**
     * @param value
     * @return next pseudorandom, uniformly distributed float value between 0.0 and a given value
     */
    public static float randomFloat(float value) {
        // The same range rule applies as in randomDouble(double): [0, value), or (value, 0] for a
        // negative value.
        return random.nextFloat() * value;
    }

    /**
     * @param min
     * @param max
     * @return next pseudorandom, uniformly distributed float value between a given min and max value
     */
    public static float randomFloat(float min, float max) {
        return new RandomFloatGenerator_1x0(min, max, singelton()).generate();
    }

    /**
     * @return next pseudorandom, uniformly distributed int value
     * from the Random_1x0 number sequence
     * @see Random#nextInt()
     */
    public static int randomInt() {
        return random.nextInt();
    }

    /**
     * @param n
     * @return next pseudorandom, uniformly distributed int value between
     * 0 (inclusive) and the n (exclusive) from this random number
     * sequence.
     * @see Random#nextInt(int)
     */
    public static int randomInt(int n) {
        // Random.nextInt throws IllegalArgumentException when n <= 0.
        return random.nextInt(n);
    }

    /**
     * @param min
     * @param max
     * @return next pseudorandom, uniformly distributed int value between min and max from this random number sequence
     */
    public static int randomInt(int min, int max) {
        return new RandomIntegerGenerator_1x0(min, max, singelton()).generate();
    }

    /**
     * @return next pseudorandom, uniformly distributed long value
     * from this random number sequence.
     * @see Random#nextLong()
     */
    public static long randomLong() {
        return random.nextLong();
    }

    /**
     * @param n
     * @return next pseudorandom long
     * value between 0 (inclusive) and n (exclusive)
     * from this random number sequence.
     */
    public static long randomLong(long n) {
        if (n < 1) {
            throw new IllegalArgumentException("n must be biger then 0!");
        }

        // This scales to [0, n) and cuts off the fraction, so 0..n-1 are equally likely. For n = 3
        // each of 0, 1 and 2 comes up with 1/3 probability. n = 1 always gives 0.
        return (long) (random.nextDouble() * n);
    }

    /**
     * @param min
     * @param max
     * @return next pseudorandom long value between min and max from this random number sequence
     */
    public static long randomLong(long min, long max) {
        return new RandomLongGenerator_1x0(min, max, singelton()).generate();
    }

    /**
     * @return reference to the global Random object.
     */
    public static Random singelton() {
        // This returns the shared object itself, so setSeed on it changes the sequence for every
        // method that uses this field or passes singelton(). java.util.Random is thread-safe, so
        // all threads draw from this one sequence.
        return random;
    }

    /**
     * Generate random char value.
     *
     * @return random char value between Character.MIN_VALUE and Character.MAX_VALUE
     */
    public static char randomChar() {
        return new RandomCharGenerator_1x0(Character.MIN_VALUE, Character.MAX_VALUE, singelton()).generate();
    }

    /**
     * @param minVal
     * @param maxVal
     * @return random char value between minVal and maxVal
     */
    public static char randomChar(char minVal, char maxVal) {
        return new RandomCharGenerator_1x0(minVal, maxVal, singelton()).generate();
    }

    /**
     * Generates random String.
     *
     * @param length
     * @return new random String of given length
     */
    public static String randomString(int length, char minCharValue, char maxCharValue) {
        // These string generators get no Random from here, unlike the numeric min/max overloads,
        // which pass singelton().
        return new RandomStringGenerator_1x0(length, minCharValue, maxCharValue).generate();
    }

    /**
     * Generates random String.
     *
     * @param minLength
     * @param maxLength
     * @return new random String which length is between minLength and maxLength
     */
    public static String randomString(int minLength, int maxLength) {
        return new RandomStringGenerator_1x0(minLength, maxLength).generate();
    }

    /**
     * @param minLength
     * @param maxLength
     * @return new random String, which length is between minLength and maxLength
     */
    public static String randomString(int minLength, int maxLength, char minCharValue, char maxCharValue) {
        return new RandomStringGenerator_1x0(minLength, maxLength, minCharValue, maxCharValue).generate();
    }

    /**
     * @param map
     * @param size
     * @param <K>
     * @param <V>
     * @return map, which contains only entries from the original map
     */
    public static <K, V> Map<K, V> randomSubMap(final Map<K, V> map, final int size) {
        // size must lie in 0..map.size(); otherwise checkArgument throws IllegalArgumentException.
        Preconditions.checkArgument(0 <= size);
        Preconditions.checkArgument(size <= map.size(), "The size of original map is smaller then the number of elements," +
                                                        " which should be used for map creation!");

        if (size == 0) {
            return Collections.emptyMap();
        }

        if (map.size() == size) {
            // When the whole map is requested, ImmutableMap.copyOf throws NullPointerException on
            // a null key or value.
            return ImmutableMap.copyOf(map);
        }

        final Generator_1x0<Map.Entry<K, V>> g = new RandomObjectFromArrayGenerator_1x0<>(Collections.unmodifiableSet(map.entrySet()));
        final Set<Map.Entry<K, V>> entries = Generator_1x0.Utils.generateSet(g, size);

        // The returned AbstractMap is read-only, so put throws UnsupportedOperationException. get
        // and containsKey scan entries linearly.
        return new AbstractMap<K, V>() {
            @Override
            public Set<Entry<K, V>> entrySet() {
                return entries;
            }
        };
    }

    /**
     * @param length
     * @return Array of random bytes with the given length
     */
    public static byte[] randomByteArray(int length) {
        // A length of 0 is rejected here with IllegalArgumentException, not answered with an empty
        // array.
        Preconditions.checkArgument(0 < length, "length for random byte array must be bigger then 0!");

        final RandomCharGenerator_1x0 g = new RandomCharGenerator_1x0(Character.MIN_VALUE, Character.MAX_VALUE);

        final byte[] arr = new byte[length];

        for (int i = 0; i < length; ++i) {
            final char charValue = g.generate();
            // Chars cover the full 16-bit range, and the cast keeps only the low 8 bits; for
            // example, char 0x1234 becomes byte 0x34.
            arr[i] = (byte) charValue;
        }

        return arr;
    }
}
