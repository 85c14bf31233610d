/*
 * Orders values by their natural ordering, passing each comparison to the first value's compareTo,
 * and reports version 1.0.
 */
package org.bralazo.commons.util.comparators;

import java.util.Comparator;

import org.bralazo.commons.patterns.version.Version_1x0;

public class Comparator_1x0<T extends Comparable<T>>  implements Comparator<T>, Version_1x0<Float>{

	@Override
	public int compare(T o1, T o2) {
		return o1.compareTo(o2);
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}

}
