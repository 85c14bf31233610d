package org.bralazo.commons.concurrent.loops;

/**
 * This interface is the base for all for statements and only needed by the
 * <code>Parallel_1x0</code> class. This class is the parallel for look-a-like
 * implementation and so methods like <code>Paralle_1x0.For(int start, int end,
 * ForTask_1x0 task)</code> expecting a mutable implementation of the {@link ForTask_1x0}
 * interface.
 * 
 * <p>
 * This is an sample code
 * 
 * <pre>
 * ForTask_1x0 printIntegers = new ForTask_1x0() {
 * 
 *  public void iteration(int i) {
 *   System.out.println(i);
 *  }
 * 
 * }; 
 * 
 * this loop parallel prints the given integer value 
 * Parallel_1x0.For(0,10000,printIntegers);
 * </pre>
 * 
 * <b>Note: You can cancel the loop by <code>Loop_1x0.cancel method. But make sure
 * that your code looks periodically at the state of the loop.</b></p>
 */
public interface ForTask_1x0 {

	/**
	 * This method will be called for every value and the iteration code must
	 * be put in this method. Note: The method gets only the current iteration
	 * integer.
	 */
	void iteration(int iteration);

}
