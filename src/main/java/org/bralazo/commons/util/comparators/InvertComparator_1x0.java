/*
 * Reverses another comparator by negating each result of the wrapped comparator, so ascending
 * order becomes descending; of is shorthand for the constructor.
 */
package org.bralazo.commons.util.comparators;

import java.util.Comparator;

import org.bralazo.commons.patterns.version.Version_1x0;

public class InvertComparator_1x0<T> implements Comparator<T>, Version_1x0<Float>{

	Comparator<T> decorateable = null;
	
	public static <T> InvertComparator_1x0<T> of(Comparator<T> c){
		return new InvertComparator_1x0<T>(c);
	}
	
	public InvertComparator_1x0(Comparator<T> decorateable) {
		this.decorateable = decorateable;
	}
	
	@Override
	public int compare(T o1, T o2) {
		// A wrapped result of 3 becomes -3, and 0 stays 0, so elements that were equal stay equal.
		return 0 - decorateable.compare(o1,o2);
	}
	
	@Override
	public Float getVersion() {
		return 1.0f;
	}
}
