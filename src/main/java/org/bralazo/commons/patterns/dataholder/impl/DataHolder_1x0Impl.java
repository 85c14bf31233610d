package org.bralazo.commons.patterns.dataholder.impl;

import org.bralazo.commons.patterns.dataholder.DataHolder_1x0;

/**
 * Simple {@link DataHolder_1x0} storing the data in a field.
 */
public class DataHolder_1x0Impl<T> implements DataHolder_1x0<T> {
	/**
	 * Holds whatever the constructor or setData gave, null included.
	 */
	private T data;

	public DataHolder_1x0Impl(T data) {
		this.data = data;
	}

	@Override
	public T getData() {
		return data;
	}

	@Override
	public void setData(T data) {
		this.data = data;
	}
}
