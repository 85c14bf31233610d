package org.bralazo.concurrent;

import org.bralazo.concurrent.synchronizers.Synchronizer_1x3;
import org.bralazo.concurrent.synchronizers.decorators.LegacySynchronizer_1x3;
import org.bralazo.concurrent.synchronizers.impl.FIFOSynchronizer_1x3;

/**
 * Static factory holder; the private constructor keeps it from being instantiated.
 */
public final class Synchronizers_1x3 {
	
	private Synchronizers_1x3(){}
	
	public static <L> FIFOSynchronizer_1x3<L> newFIFOSynchronizer(){
		return new FIFOSynchronizer_1x3<L>();
	}
	
	/**
	 * Wraps s so that the monitor of each non-Unlocked lock object is also held during a
	 * synchronize call.
	 */
	public static <L> LegacySynchronizer_1x3<L> legacySynchronizer(Synchronizer_1x3<L> s){
		return LegacySynchronizer_1x3.of(s);
	}
}
