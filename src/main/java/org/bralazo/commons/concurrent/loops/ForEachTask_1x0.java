package org.bralazo.commons.concurrent.loops;

/**
 * This interface is the base for all for-each statements and only needed by the 
 * <code>Parallel_1x0</code> class. This class is the parallel for-each 
 * look-a-like implementation and so methods like 
 * <code>Paralle_1x0.ForEach(Collection collection, ForEachTask_1x0 task)</code>
 * expecting a mutable implementation of the {@link ForEachTask_1x0} interface.
 *    
 * <p>This is an sample code <pre> 
 * 
 * ForEachTask_1x0<Image> mirrorImg = new ForEachTask_1x0<Image>() {
 * 
 *  public void iteration(Image element) {
 *   mirror element
 *   }
 * }; 
 * 
 * this loop parallel iterates all elements in the images array and calls the 
 * iteration method for every element
 * Parallel_1x0.ForEach(images,mirrorImg);
 * </pre>
 * 
 * That is the parallel implementation of this sequential program
 * <pre>
 * for(Image image : images){
 *  mirror image;
 * }
 * </pre>
 * 
 * <b>Note: You can cancel the loop by <code>Loop_1x0.cancel method. But make sure
 * that your code looks periodically at the state of the loop.</b></p>
 * 
 */
public interface ForEachTask_1x0<E> {


  /**
   * This method will be called for every element and the iteration code
   * must be put in this method.
   */
  void iteration(E element);

}
