/*
 * Wraps a sorted map so that put and remove pass through the strategy checks of the parent class,
 * while comparator, firstKey and lastKey read the decorated map directly. subMap, headMap and
 * tailMap each wrap the matching range view of the decorated map in a new instance. That instance
 * reports the strategy of the map it came from, and it refuses any later strategy change of its
 * own.
 */
package org.bralazo.collections.maps.decorators;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;

/**
 * Makes a {@link java.util.SortedMap} unmodifiable.</br>
 */
public class UnmodifiableSortedMap_1x2<K, V> extends UnmodifiableMap_1x0<K, V> implements SortedMap<K, V> {
    /**
     * Creates the instance with the unmodifiable strategy
     */
    public static <K, V> UnmodifiableSortedMap_1x2<K, V> of(SortedMap<K, V> decorateable) {
        return of(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
    }
    
    /**
     * Creates the instance with the given strategy
     */
    public static <K, V> UnmodifiableSortedMap_1x2<K, V> of(SortedMap<K, V> decorateable, UnmodifiableStrategy_1x0 strategy) {
        return new UnmodifiableSortedMap_1x2<K, V>(decorateable, strategy);
    }
    
    /**
     * Creates the instance with the given strategy.
     */
    public UnmodifiableSortedMap_1x2(SortedMap<K, V> decorated, UnmodifiableStrategy_1x0 strategy) {
        super(decorated, strategy);
    }
    
    /**
     * Creates the instance with the unmodifiable strategy.
     */
    public UnmodifiableSortedMap_1x2(SortedMap<K, V> decorateable) {
        super(decorateable);
    }
    
    @Override
    public Comparator<? super K> comparator() {
        // The cast relies on the decorated map being a SortedMap, as both constructors require.
        return((SortedMap<K, V>)decorated).comparator();
    }

    @Override
    public SortedMap<K, V> subMap(K fromKey, K toKey) {
        // The flag stays false while the constructor below runs its own setStrategy call, so that
        // first call goes through and installs the put and remove listeners for the strategy
        // passed in.
        final AtomicBoolean afterConstructor = new AtomicBoolean(false); 
        // SortedMap.subMap returns a view backed by the decorated map, so entries put or removed
        // through either map are seen by the other.
        UnmodifiableSortedMap_1x2<K,V> subMap = new UnmodifiableSortedMap_1x2<K,V>(
                ((SortedMap<K, V>)decorated).subMap(fromKey, toKey),
                getStrategy()) {
                    @Override
                    public UnmodifiableStrategy_1x0 getStrategy() {
                        // Returns the parent's current strategy, so it tracks later changes on the
                        // parent, and the views this sub map makes take that value when they are
                        // created.
                        return UnmodifiableSortedMap_1x2.this.getStrategy();
                    }
                    
                    @Override
                    public void setStrategy(UnmodifiableStrategy_1x0 strategy) {
                        // True only after construction, so every call from outside ends in the
                        // exception.
                        if(afterConstructor.get()) {
                            throw new UnsupportedOperationException("the strategy can't be set from the subMap!");
                        }
                        super.setStrategy(strategy);
                    }
            
        };
        // From here on, setStrategy on the returned map throws.
        afterConstructor.set(true);
        return subMap;
    }

    @Override
    public SortedMap<K, V> headMap(K toKey) {
        // Same pattern as subMap, here over the keys strictly less than toKey.
        final AtomicBoolean afterConstructor = new AtomicBoolean(false); 
        UnmodifiableSortedMap_1x2<K,V> headMap = new UnmodifiableSortedMap_1x2<K,V>(
                ((SortedMap<K, V>)decorated).headMap(toKey),
                getStrategy()) {
                    @Override
                    public UnmodifiableStrategy_1x0 getStrategy() {
                        return UnmodifiableSortedMap_1x2.this.getStrategy();
                    }
                    
                    @Override
                    public void setStrategy(UnmodifiableStrategy_1x0 strategy) {
                        if(afterConstructor.get()) {
                            throw new UnsupportedOperationException("the strategy can't be set from the subMap!");
                        }
                        super.setStrategy(strategy);
                    }
            
        };
        afterConstructor.set(true);
        return headMap;
    }

    @Override
    public SortedMap<K, V> tailMap(K fromKey) {
        // Same pattern as subMap, here over the keys greater than or equal to fromKey.
        final AtomicBoolean afterConstructor = new AtomicBoolean(false); 
        UnmodifiableSortedMap_1x2<K,V> tailMap = new UnmodifiableSortedMap_1x2<K,V>(
                ((SortedMap<K, V>)decorated).tailMap(fromKey),
                getStrategy()) {
                    @Override
                    public UnmodifiableStrategy_1x0 getStrategy() {
                        return UnmodifiableSortedMap_1x2.this.getStrategy();
                    }
                    
                    @Override
                    public void setStrategy(UnmodifiableStrategy_1x0 strategy) {
                        if(afterConstructor.get()) {
                            throw new UnsupportedOperationException("the strategy can't be set from the subMap!");
                        }
                        super.setStrategy(strategy);
                    }
            
        };
        afterConstructor.set(true);
        return tailMap;
    }

    @Override
    public K firstKey() {
        // On an empty map this throws NoSuchElementException, as the SortedMap contract requires.
        return ((SortedMap<K, V>)decorated).firstKey();
    }

    @Override
    public K lastKey() {
        return ((SortedMap<K, V>)decorated).lastKey();
    }
}
