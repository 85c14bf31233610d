package org.bralazo.commons.sort.algorithms;

import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.concurrent.ThreadLocalRandom;

import EDU.oswego.cs.dl.util.concurrent.FJTask;
import EDU.oswego.cs.dl.util.concurrent.FJTaskRunner;
import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

import org.bralazo.commons.concurrent.loops.Parallel_1x0;

/**
 * Parallel in-place quick sort for object and primitive arrays (the end index is exclusive).
 * Partitions larger than listSizeForNewTaskSmall run as {@link FJTask}s on a
 * {@link FJTaskRunnerGroup} (by default {@link Parallel_1x0#getTaskGroup()}); ranges smaller than
 * listSizeForMergeSort are finished by merge sort, shell sort or insertion sort.
 *
 * <p>The pivot is the median of a presorted sample of 15 elements from a range of at least
 * minSizeToSolvePivotWithPresort elements, the median of three ("tree rule") from a range of at
 * least minSizeToSolvePivotWhithTreeRule elements, else the single middle element. Each sample
 * element is taken from its own equal slice of the range, at a random position in ranges of at
 * least minSizeToUseRandomElementToSolvePivot elements and at the slice middle otherwise.</p>
 *
 * <p>The fields only hold these settings, so one instance may serve concurrent sorts once it is
 * configured. float and double values are ordered like {@link java.util.Arrays#sort(double[])}.</p>
 */
public class QuickSortParallel_1x0 {

	/**
	 * Once the sample is sorted, the median of 15 sits at sample index 7.
	 */
	private static final int PRESORT_SAMPLE_SIZE = 15;

	private int minSizeToSolvePivotWhithTreeRule = 20;
	private int minSizeToSolvePivotWithPresort = 1000;
	private int minSizeToUseRandomElementToSolvePivot = 1000;
	private int listSizeForNewTaskSmall = 5000;
	private int listSizeForMergeSort = 1000;
	private int listSizeForShellSort = 20;
	private int listSizeForInsertionSort = 4;

	/**
	 * One array under sort: the algorithms below see only these index based operations. The two
	 * arrays given to cmp are the sorted array or a merge buffer of the same type.
	 */
	private abstract static class Arr {
		final Object a;
		/** first exception thrown by a task of this sort, rethrown to the caller */
		volatile Throwable error;

		Arr(Object a) {
			this.a = a;
		}

		abstract int cmp(Object x, int i, Object y, int j);

		abstract void swap(int i, int j);

		final int cmp(int i, int j) {
			return cmp(a, i, a, j);
		}
	}

	/** Sorts one range; runs on the task group. */
	private final class Task extends FJTask {
		private final Arr arr;
		private final int lo, hi;

		Task(Arr arr, int lo, int hi) {
			this.arr = arr;
			this.lo = lo;
			this.hi = hi;
		}

		public void run() {
			try {
				sortRange(arr, lo, hi);
			} catch (Throwable e) {
				// recorded instead of thrown, so a stolen task still completes and its joiner returns
				arr.error = e;
			}
		}
	}

	public void setMinSizeToSolvePivotWhithTreeRule(int size) {
		minSizeToSolvePivotWhithTreeRule = size;
	}

	public void setMinSizeToSolvePivotWithPresort(int size) {
		minSizeToSolvePivotWithPresort = size;
	}

	public void setMinSizeToUseRandomElementToSolvePivot(int size) {
		minSizeToUseRandomElementToSolvePivot = size;
	}

	public void setListSizeForNewTaskSmall(int size) {
		listSizeForNewTaskSmall = size;
	}

	public void setListSizeForMergeSort(int size) {
		listSizeForMergeSort = size;
	}

	public void setListSizeForShellSort(int size) {
		listSizeForShellSort = size;
	}

	public void setListSizeForInsertionSort(int size) {
		listSizeForInsertionSort = size;
	}

	public <T> void sort(T[] arr, Comparator<? super T> c) {
		sort(arr, 0, arr.length, c, Parallel_1x0.getTaskGroup());
	}

	public <T> void sort(T[] arr, int fromIndex, int toIndex, Comparator<? super T> c) {
		sort(arr, fromIndex, toIndex, c, Parallel_1x0.getTaskGroup());
	}

	@SuppressWarnings("unchecked")
	public <T> void sort(T[] x, int fromIndex, int toIndex, Comparator<? super T> c, FJTaskRunnerGroup group) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return c.compare((T) ((Object[]) p)[i], (T) ((Object[]) q)[j]); }
			void swap(int i, int j) { T t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, group);
	}

	public void sort(byte[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(byte[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Byte.compare(((byte[]) p)[i], ((byte[]) q)[j]); }
			void swap(int i, int j) { byte t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(short[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(short[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Short.compare(((short[]) p)[i], ((short[]) q)[j]); }
			void swap(int i, int j) { short t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(int[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(int[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Integer.compare(((int[]) p)[i], ((int[]) q)[j]); }
			void swap(int i, int j) { int t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(long[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(long[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Long.compare(((long[]) p)[i], ((long[]) q)[j]); }
			void swap(int i, int j) { long t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(float[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(float[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Float.compare(((float[]) p)[i], ((float[]) q)[j]); }
			void swap(int i, int j) { float t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(double[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(double[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Double.compare(((double[]) p)[i], ((double[]) q)[j]); }
			void swap(int i, int j) { double t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	public void sort(char[] arr) {
		sort(arr, 0, arr.length);
	}

	public void sort(char[] x, int fromIndex, int toIndex) {
		run(new Arr(x) {
			int cmp(Object p, int i, Object q, int j) { return Character.compare(((char[]) p)[i], ((char[]) q)[j]); }
			void swap(int i, int j) { char t = x[i]; x[i] = x[j]; x[j] = t; }
		}, fromIndex, toIndex, Parallel_1x0.getTaskGroup());
	}

	/**
	 * Sorts on the calling thread when the range needs no task or when the caller already is a
	 * task runner (waiting there for the group could block that runner), else on the group.
	 */
	private void run(Arr arr, int from, int to, FJTaskRunnerGroup group) {
		Task task = new Task(arr, from, to);
		// A range of at most listSizeForNewTaskSmall never forks, as both its parts are smaller:
		// with the default 5000, each part holds at most 4999 elements.
		if (to - from <= listSizeForNewTaskSmall || Thread.currentThread() instanceof FJTaskRunner) {
			FJTask.invoke(task);
		} else {
			try {
				group.invoke(task);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("interrupted while sorting", e);
			}
		}
		// Read only after the whole sort has returned, so an error from any task of this sort
		// reaches the caller.
		Throwable e = arr.error;
		if (e instanceof Error) {
			throw (Error) e;
		} else if (e != null) {
			throw (RuntimeException) e;
		}
	}

	/** Quick sort step; must run inside a task when a part may be larger than listSizeForNewTaskSmall. */
	private void sortRange(Arr arr, int lo, int hi) {
		// partition needs at least two elements, so the floor of 2 holds even if
		// listSizeForMergeSort is set to 0 or 1.
		if (hi - lo < Math.max(2, listSizeForMergeSort)) {
			sortSmall(arr, lo, hi, null);
			return;
		}
		int p = partition(arr, lo, hi);
		// The pivot at p is already in its final place and belongs to neither part.
		Task left = p - lo > listSizeForNewTaskSmall ? new Task(arr, lo, p) : null;
		Task right = hi - p - 1 > listSizeForNewTaskSmall ? new Task(arr, p + 1, hi) : null;
		if (left != null) {
			left.fork();
		}
		if (right != null) {
			right.fork();
		}
		// Parts not forked are sorted on this thread, while forked ones may be stolen by other
		// runners.
		if (left == null) {
			sortRange(arr, lo, p);
		}
		if (right == null) {
			sortRange(arr, p + 1, hi);
		} else {
			// Joined in reverse fork order: right was forked last, so if no runner stole it, it is
			// still on top of this runner's deque and is run here.
			right.join();
		}
		if (left != null) {
			left.join();
		}
	}

	/** Moves the pivot to its final index p with no greater element before and no smaller one after it. */
	private int partition(Arr arr, int lo, int hi) {
		int n = hi - lo;
		// With the defaults, every partitioned range has at least 1000 elements, so it always
		// takes a random 15-element sample. k never exceeds n.
		int k = Math.min(n, n >= minSizeToSolvePivotWithPresort ? PRESORT_SAMPLE_SIZE
				: n >= minSizeToSolvePivotWhithTreeRule ? 3 : 1);
		boolean random = n >= minSizeToUseRandomElementToSolvePivot;
		int[] sample = new int[k];
		for (int s = 0; s < k; s++) {
			// long arithmetic keeps s * n from overflowing. Since k <= n, every slice holds at
			// least one element, as nextInt needs; e.g. n = 1000 and k = 15 give slices of 66 or
			// 67.
			int sliceStart = (int) ((long) s * n / k), slice = (int) ((long) (s + 1) * n / k) - sliceStart;
			sample[s] = lo + sliceStart + (random ? ThreadLocalRandom.current().nextInt(slice) : slice / 2);
		}
		// insertion sort of the sample elements in their own places, the median lands in the middle
		for (int s = 1; s < k; s++) {
			for (int t = s; t > 0 && arr.cmp(sample[t - 1], sample[t]) > 0; t--) {
				arr.swap(sample[t - 1], sample[t]);
			}
		}
		// The pivot stays at lo during the scans and stops j from running below lo, since cmp(lo,
		// lo) is 0.
		arr.swap(lo, sample[k / 2]);
		// both scans stop at elements equal to the pivot, so equal values split evenly
		int i = lo, j = hi;
		for (;;) {
			// i has no such stop above, so it is bounded at hi - 1.
			while (arr.cmp(++i, lo) < 0 && i < hi - 1) {
			}
			while (arr.cmp(lo, --j) < 0) {
			}
			if (i >= j) {
				break;
			}
			arr.swap(i, j);
		}
		// j ends on an element not greater than the pivot, so moving that element to lo keeps the
		// partition rule.
		arr.swap(lo, j);
		return j;
	}

	/** Insertion, shell or merge sort by size; buf is the merge buffer, created on first need. */
	private void sortSmall(Arr arr, int lo, int hi, Object buf) {
		int n = hi - lo;
		if (n < 2) {
			return;
		}
		if (n < listSizeForShellSort) {
			int h = 1;
			// Gaps follow 1, 4, 13, ...; below listSizeForInsertionSort h stays 1, giving plain
			// insertion sort. E.g. n = 15 gives gaps 13, 4, 1, since h / 3 steps back through the
			// same sequence.
			while (n >= listSizeForInsertionSort && h < n / 3) {
				h = 3 * h + 1;
			}
			for (; h > 0; h /= 3) {
				for (int i = lo + h; i < hi; i++) {
					for (int j = i; j - h >= lo && arr.cmp(j - h, j) > 0; j -= h) {
						arr.swap(j - h, j);
					}
				}
			}
			return;
		}
		if (buf == null) {
			// One buffer of n / 2 serves every level, as no left half below this call is longer;
			// e.g. 499 for n = 999. Its component type matches the array, as arraycopy and cmp
			// need.
			buf = Array.newInstance(arr.a.getClass().getComponentType(), n / 2);
		}
		// The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
		int mid = (lo + hi) >>> 1;
		sortSmall(arr, lo, mid, buf);
		sortSmall(arr, mid, hi, buf);
		// Halves already in order need no merge.
		if (arr.cmp(mid - 1, mid) <= 0) {
			return;
		}
		int len = mid - lo, i = 0, j = mid, k = lo;
		// Only the left half is copied out. Writes at k never overtake j, since j - k = len - i.
		System.arraycopy(arr.a, lo, buf, 0, len);
		while (i < len && j < hi) {
			// On ties the left element goes first, so the merge keeps equal elements in order.
			if (arr.cmp(buf, i, arr.a, j) <= 0) {
				System.arraycopy(buf, i++, arr.a, k++, 1);
			} else {
				System.arraycopy(arr.a, j++, arr.a, k++, 1);
			}
		}
		// Any rest of the right half is already in place.
		System.arraycopy(buf, i, arr.a, k, len - i);
	}
}
