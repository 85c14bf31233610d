/*
 * Compares arbitrary objects by checking that both are non-null and Comparable, then calling
 * compareTo on the first with the second; one shared instance is handed out.
 */
package org.bralazo.commons.util.comparators;

import com.google.common.base.Preconditions;

import java.util.Comparator;

public class ObjectComparator implements Comparator<Object> {

	/**
	 * Holder idiom: the shared instance is built only when getSingelton first reads this field,
	 * under the JVM's class-initialization guarantees.
	 */
	private static class Singelton {
		private static ObjectComparator comparator = new ObjectComparator();
	}

	public static ObjectComparator getSingelton() {
		return Singelton.comparator;
	}

	@Override
	public int compare(Object obj1, Object obj2) throws IllegalArgumentException {
		Preconditions.checkNotNull(obj1, "obj1 can't be null");
		Preconditions.checkNotNull(obj2, "obj2 can't be null");
		Preconditions.checkArgument((obj1 instanceof Comparable), "Object is not compareable:" + obj1.toString());
		Preconditions.checkArgument((obj2 instanceof Comparable), "Object is not compareable:" + obj2.toString());

		return ((Comparable) obj1).compareTo((Comparable) obj2);
	}

}
