package org.bralazo.commons.patterns.dataholder;

/**
 * An object carrying some data of type T.
 */
public interface DataHolder_1x0<T> {
	/**
	 * Returns the data as last set; it may be null.
	 */
	public T getData();

	public void setData(T data);
}
