/*
 * Wraps a list so reads pass straight through while each structural change first asks check
 * whether the fixed strategy permits it; AbstractList routes add(E), clear and iterator removal
 * into add(int, E) and remove(int), so those checks cover them too.
 */
package org.bralazo.collections.lists.decorators;

import java.util.AbstractList;
import java.util.List;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;

/**
 * List decorator which refuses adding and/or removing, as its {@link UnmodifiableStrategy_1x0}
 * says; replacing an element (set) needs the Modifiable strategy.
 */
public class UnmodifiableList_1x0<E> extends AbstractList<E> {
	
	public static <E> UnmodifiableList_1x0<E> of(List<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		return new UnmodifiableList_1x0<E>(decorateable, strategy);
	}
	
	private final List<E>					decorated;
	
	private final UnmodifiableStrategy_1x0	strategy;
	
	public UnmodifiableList_1x0(List<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		this.decorated = decorateable;
		this.strategy = strategy;
	}
	
	/**
	 * Throws unless the operation's own strategy matches or the strategy is Modifiable; with
	 * AddAllowed, add(int, E) passes check(true) while remove(int) gets check(false) and throws.
	 */
	private void check(boolean allowed) {
		if (!allowed && UnmodifiableStrategy_1x0.Modifiable != strategy) {
			throw new UnsupportedOperationException("The list can't be modified this way with the strategy " + strategy);
		}
	}
	
	@Override
	public E get(int index) {
		return decorated.get(index);
	}
	
	@Override
	public int size() {
		return decorated.size();
	}
	
	@Override
	public void add(int index, E element) {
		check(UnmodifiableStrategy_1x0.AddAllowed == strategy);
		decorated.add(index, element);
	}
	
	@Override
	public E set(int index, E element) {
		// No strategy but Modifiable lets a replacement through.
		check(false);
		return decorated.set(index, element);
	}
	
	@Override
	public E remove(int index) {
		check(UnmodifiableStrategy_1x0.RemoveAllowed == strategy);
		return decorated.remove(index);
	}
}
