/*
 * Static helpers for arrays: sorting, element-wise equality, string rendering, swapping,
 * reversing, random shuffling, finding the index of the largest or smallest element, and checking
 * for ascending order. Each sort overload returns at once on an empty array; otherwise it uses
 * java.util.Arrays on a machine with one processor and a shared QuickSortParallel_1x0 on more. Two
 * sorter instances and the processor count sit in the nested holder class, which the JVM
 * initializes on the first sort call that reaches it. The overloads that rely on Comparable pass a
 * new Comparator_1x0 to their comparator-taking counterparts.
 */
package org.bralazo.commons.util;

import java.util.Arrays;
import java.util.Comparator;

import org.bralazo.commons.concurrent.loops.Parallel_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.sort.algorithms.QuickSortParallel_1x0;
import org.bralazo.commons.util.comparators.Comparator_1x0;

/**
 * Methods of this class help working with
 * arrays
 *
 */
public class Arrays_1x0 implements Version_1x0<Float> {

    /**
     * Holder for Sorter-objects
     *
     */
    private static class SorterHolder {
        /**
         * This one instance serves every sort of an object array, so its thresholds apply to all
         * callers of the object and comparator overloads.
         */
        private static final QuickSortParallel_1x0 sorterObject = new QuickSortParallel_1x0();
        private static final QuickSortParallel_1x0 sorterPrimitiv = new QuickSortParallel_1x0();
        /**
         * The processor count is read once, when the holder is initialized, and every later sort
         * call uses that cached value.
         */
        private static final int availableProcessors = Runtime.getRuntime().availableProcessors();

        static {
            // The static block runs during holder initialization, before any caller can reach
            // either sorter, so no sort ever sees an unconfigured instance.
            sorterObject.setMinSizeToSolvePivotWhithTreeRule(20);
            sorterObject.setMinSizeToSolvePivotWithPresort(1000);

            sorterObject.setMinSizeToUseRandomElementToSolvePivot(1000);
            sorterObject.setListSizeForNewTaskSmall(500);

            sorterObject.setListSizeForMergeSort(1000);
            sorterObject.setListSizeForShellSort(20);

            sorterObject.setListSizeForInsertionSort(4);

            // This single instance serves all primitive element types. Its thresholds are larger
            // than those of the object sorter, for example 100000 versus 500 for
            // setListSizeForNewTaskSmall.
            sorterPrimitiv.setMinSizeToSolvePivotWhithTreeRule(100);
            sorterPrimitiv.setMinSizeToSolvePivotWithPresort(10000);

            sorterPrimitiv.setMinSizeToUseRandomElementToSolvePivot(10000);
            sorterPrimitiv.setListSizeForNewTaskSmall(100000);

            sorterPrimitiv.setListSizeForMergeSort(30000);
            sorterPrimitiv.setListSizeForShellSort(20);

            sorterPrimitiv.setListSizeForInsertionSort(4);
        }
    }

    /**
     * Sorts the array. On single-processor machines
     * {@link Arrays#sort(Object[])} is used, otherwise
     * a parallel quick sort.
     * 
     * @param <T>
     * @param arr
     */
    public static <T extends Comparable<T>> void sort(T[] arr
            ) {
        // The empty check comes before any range check. A null array throws NullPointerException
        // here.
        if (arr.length == 0) {
            return;
        }

        // One processor or fewer falls back to the sequential JDK sort. Any larger count uses the
        // parallel sorter.
        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterObject.sort(arr, new Comparator_1x0<T>());
        }
    }

    /**
     * Unlike the other overloads, this is an instance method, so it needs an Arrays_1x0 object.
     * With an empty array it returns before the indices are used, so sort(new Integer[0], 5, 2)
     * does nothing.
     */
    public <T extends Comparable<T>> void sort(T[] arr,
            int fromIndex, int toIndex
            ) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterObject.sort(arr, fromIndex, toIndex, new Comparator_1x0<T>());
        }
    }

    /**
     * Sorts the array with the given comparator. On single-processor
     * machines {@link Arrays#sort(Object[], Comparator)} is used,
     * otherwise a parallel quick sort.
     * 
     * @param <T>
     * @param arr
     * @param c
     */
    public static <T> void sort(T[] arr, Comparator<T> c
            ) {
        // The comparator is handed unchanged to whichever sorter is chosen.
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, c);
        } else {
            SorterHolder.sorterObject.sort(arr, c);
        }
    }

    public static <T> void sort(T[] arr, 
            int fromIndex, int toIndex, 
            Comparator<T> c
            ) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex, c);
        } else {
            // Only this ranged comparator variant passes the task group from Parallel_1x0 to the
            // sorter.
            SorterHolder.sorterObject.sort(arr, fromIndex, toIndex, c, Parallel_1x0.getTaskGroup());
        }
    }

    /**
     * All primitive sort overloads follow one pattern: early return on empty, JDK sort on one
     * processor, otherwise the shared primitive sorter.
     */
    public static void sort(byte[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    /**
     * With an empty array the method returns before the range is checked, so invalid indices raise
     * no exception in that case.
     */
    public static void sort(byte[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(short[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(short[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(int[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(int[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(long[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(long[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(float[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(float[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(double[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(double[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    public static void sort(char[] arr) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr);
        }
    }

    public static void sort(char[] arr, int fromIndex, int toIndex) {
        if (arr.length == 0) {
            return;
        }

        if (SorterHolder.availableProcessors <= 1) {
            java.util.Arrays.sort(arr, fromIndex, toIndex);
        } else {
            SorterHolder.sorterPrimitiv.sort(arr, fromIndex, toIndex);
        }
    }

    /**
     * Elements count as equal when compareTo returns 0, not by equals. A null element in arr1, or
     * a null array, throws NullPointerException.
     */
    public static <T extends Comparable<T>> boolean compare(T[] arr1,
            T[] arr2) {
        // Arrays of different length are unequal without looking at any element.
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (0 != arr1[i].compareTo(arr2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Equality here is decided entirely by the comparator returning 0 for each aligned pair.
     */
    public static <T> boolean compare(T[] arr1, T[] arr2, Comparator<T> comp
            ) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (0 != comp.compare(arr1[i], arr2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Primitive overloads compare with ==, so the first mismatching position ends the scan with
     * false.
     */
    public static boolean compare(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean compare(int[] arr1, int[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean compare(long[] arr1, long[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean compare(char[] arr1, char[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Because != is used on floats, an array containing NaN never equals even itself, while 0.0f
     * and -0.0f count as equal.
     */
    public static boolean compare(float[] arr1, float[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * The double version follows the same == rules as the float one: NaN never matches, and 0.0
     * matches -0.0.
     */
    public static boolean compare(double[] arr1, double[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each row is compared with the one-dimensional double overload, so rows may have different
     * lengths from each other. A null row throws NullPointerException.
     */
    public static boolean compare(double[][] arr1, double[][] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; ++i) {
            if (!compare(arr1[i], arr2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Defaults to the bracketed, comma-separated form.
     */
    public static String toString(Object[] arr) {
        return toString(arr, true);
    }

    /**
     * With doFormat the elements are joined by commas without spaces, e.g. {1, 2, 3} gives
     * "[1,2,3]". Without it they are simply concatenated, giving "123". An empty array yields "[]"
     * or "". A null element throws NullPointerException.
     */
    public static String toString(Object[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                // The counter keeps a comma from following the last element.
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(byte[] arr) {
        return toString(arr, true);
    }

    public static String toString(byte[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Each byte is autoboxed to Byte, so it is rendered in signed decimal, e.g. -1 becomes
        // "-1".
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(short[] arr) {
        return toString(arr, true);
    }

    public static String toString(short[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Shorts are autoboxed to Short and printed in signed decimal.
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(int[] arr) {
        return toString(arr, true);
    }

    public static String toString(int[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Ints are autoboxed to Integer and printed in decimal.
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(long[] arr) {
        return toString(arr, true);
    }

    public static String toString(long[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Longs are autoboxed to Long, so values are printed in decimal without an L suffix.
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(float[] arr) {
        return toString(arr, true);
    }

    public static String toString(float[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Float.toString is used after boxing, so 1f prints as "1.0" and NaN as "NaN".
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(double[] arr) {
        return toString(arr, true);
    }

    public static String toString(double[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Double.toString is used after boxing, so large values may appear in exponent form, e.g.
        // 1.0E10.
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(boolean[] arr) {
        return toString(arr, true);
    }

    public static String toString(boolean[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Booleans print as "true" or "false".
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    public static String toString(char[] arr) {
        return toString(arr, true);
    }

    public static String toString(char[] arr, boolean doFormat) {
        String arrStr = "";

        if (doFormat) {
            arrStr += "[";
        }

        int counter = 0;

        // Chars are boxed to Character and print as the character itself, not its numeric code.
        for (Object obj : arr) {
            arrStr += obj.toString();

            ++counter;

            if (doFormat) {
                if (counter < arr.length) {
                    arrStr += ",";
                }
            }
        }

        if (doFormat) {
            arrStr += "]";
        }

        return arrStr;
    }

    /**
     * The method does operationNumber random swaps. A zero or negative count leaves the array
     * unchanged. On an empty array with a positive count both indices are 0, and the swap throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void shuffle(Object[] array, int operationNumber) {
        for (int j = 0; j < operationNumber; ++j) {
            // Math.random() lies in [0, 1), so the truncated product always falls in [0, length).
            // The two indices may be equal, which makes that swap a no-op.
            final int index1 = (int) (Math.random() * array.length);
            final int index2 = (int) (Math.random() * array.length);
            swap(array, index1, index2);
        }
    }

    /**
     * Swapping an index with itself leaves the array unchanged. An index out of range throws
     * before anything is written.
     */
    public static void swap(Object[] array, int index1, int index2) {
        final Object tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(byte[] array, int index1, int index2) {
        final byte tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(short[] array, int index1, int index2) {
        final short tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(int[] array, int index1, int index2) {
        final int tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(long[] array, int index1, int index2) {
        final long tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(float[] array, int index1, int index2) {
        final float tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(double[] array, int index1, int index2) {
        final double tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(boolean[] array, int index1, int index2) {
        final boolean tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static void swap(char[] array, int index1, int index2) {
        final char tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    /**
     * The element order is reversed in place, moving two indices toward each other. For
     * [a,b,c,d,e] the swaps are 0↔4 and 1↔3, giving [e,d,c,b,a], while the middle element stays
     * put. Arrays of length 0 or 1 are untouched.
     */
    public static void rotate(Object[] array) {
        int j = array.length - 1;

        for (int i = 0; i < j; ++i, --j) {
            swap(array, i, j);
        }
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of max element in array
     */
    public static <T extends Comparable<T>> int max(T[] arr) {
        // Delegates to the comparator version with a new Comparator_1x0.
        return max(arr, new Comparator_1x0<T>());
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of max element in array
     */
    public static <T> int max(T[] arr, Comparator<T> comp
            ) {
        // Starting at 0 means an empty array also returns 0, even though there is no element at
        // that index.
        int index = 0;

        for (int i = 0; i < arr.length; ++i) {
            // A strict less-than means ties keep the earlier index, e.g. [3,7,7] gives 1.
            if (0 > comp.compare(arr[index], arr[i])) {
                index = i;
            }
        }

        return index;
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of min element in array
     */
    public static <T extends Comparable<T>> int min(T[] arr) {
        // Delegates to the comparator version with a new Comparator_1x0.
        return min(arr, new Comparator_1x0<T>());
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of min element in array
     */
    public static <T> int min(T[] arr, Comparator<T> comp
            ) {
        // Returns 0 for an empty array as well.
        int index = 0;

        for (int i = 0; i < arr.length; ++i) {
            // Only a strictly smaller element moves the index, so [5,2,2] gives 1, the first
            // minimum.
            if (0 > comp.compare(arr[i], arr[index])) {
                index = i;
            }
        }

        return index;
    }
    
    /**
     *
     * @param <T>
     * @param arr
     * @return index of element, which is out of order or -1 if 
     *         array is sorted in ascending order
     */
    public static <T extends Comparable<T>> int isAscending(T[] arr) {
        // Checks the whole array by way of the comparator overload.
        return isAscending(arr, new Comparator_1x0<T>());
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of element, which is out of order or -1 if 
     *         array is sorted in ascending order
     */
    public static <T> int isAscending(T[] arr, Comparator<T> comp) {
        // the end index is exclusive
        return isAscending(arr, 0, arr.length, comp);
    }
    
    /**
     *
     * @param <T>
     * @param arr
     * @return index of element, which is out of order or -1 if 
     *         array is sorted in ascending order
     */
    public static <T extends Comparable<T>> int isAscending(T[] arr, 
            int start, int end) {
        // Checks the half-open range [start, end) using a new Comparator_1x0.
        return isAscending(arr, start, end, new Comparator_1x0<T>());
    }

    /**
     *
     * @param <T>
     * @param arr
     * @return index of element, which is out of order or -1 if 
     *         array is sorted in ascending order
     */
    public static <T> int isAscending(T[] arr, 
            int start, int end, 
            Comparator<T> comp) {
        // arr[start] is read before the loop, so start must be a valid index. An empty array
        // passed through the whole-array overload throws ArrayIndexOutOfBoundsException here.
        T previousElement = arr[start];

        // The first pass compares arr[start] with itself, which is never out of order.
        for (int i = start; i < end; ++i) {
            T currentElement = arr[i];

            // Only a strict decrease counts as out of order, so equal neighbours are allowed:
            // [1,3,3,2] returns 3.
            if (0 > comp.compare(currentElement, previousElement)) {
                return i;
            }

            previousElement = currentElement;
        }

        return -1;
    }
    
    /**
     * Reports version 1.0 through the Version_1x0 interface.
     */
    @Override public Float getVersion() {
        return 1.0f;
    }
}
