package org.bralazo.commons.generators;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * 
 * Generates double steps, from start to end in delta's.
 * To check distance between start/end and delta, please see the constructor documentation!
 */
public class DoubleStepGenerator_1x0 implements
		Generator_1x0<ImmutableSet<Double>>, Version_1x0<Float> {

	ImmutableSet<Double> immutableSet;

	/**
	 * Constructor: this generator will use the number of steps and calculate the delta by it.
	 * 
	 * @param start
	 * @param end
	 * @param steps
	 * @throws IllegalArgumentException
	 */
	public DoubleStepGenerator_1x0(Double start, Double end, int steps)
			throws IllegalArgumentException {
		Preconditions
				.checkNotNull(start,
						"start value can't be null!");
		Preconditions.checkNotNull(end,
				"end value can't be null!");
		// One step holds a single value, so it only fits equal bounds.
		Preconditions.checkArgument(1 < steps || steps == 1 && start.equals(end),
				"steps must be bigger then one, or one if start==end!");
		// Spacing that places steps values evenly from start to end inclusive. For example, 0, 1
		// and 5 steps give delta 0.25 and the values 0, 0.25, 0.5, 0.75, 1.
		Double delta = (end - start)
				/ (steps - 1);
		// LinkedHashSet keeps generation order and silently drops repeated values.
		Set<Double> valuesSet = new LinkedHashSet<>();
		valuesSet.add(start);
		for (int i = 1; i < steps - 1; i++) {
			Double v = start + i * delta;
			valuesSet.add(v);
		}
		// End is added as given rather than computed, so the last value is exactly end.
		valuesSet.add(end);
		immutableSet = ImmutableSet.copyOf(valuesSet);
	}

	/**
	 * Constructor: the max value will enter!
	 * Notice that it throws {@link java.lang.IllegalArgumentException} when the delta can't lead from start towards max, or when no elements are generated.
	 * @param start
	 * @param max
	 * @param delta
	 * @throws IllegalArgumentException
	 */
	public DoubleStepGenerator_1x0(Double start, Double max, Double delta)
			throws IllegalArgumentException {
		// The delta must point from start toward max; otherwise the loop below would never stop.
		Preconditions.checkArgument(
				0 < max - start && 0 < delta || max - start < 0 && delta < 0,
				"the defined parameter can produce invinity in creating of elements!");
		Preconditions.checkNotNull(start,
				"start value can't be null!");
		Preconditions
				.checkNotNull(max, "end value can't be null!");
		Preconditions.checkNotNull(delta,
				"delta value can't be null!");
		Set<Double> valuesSet = new LinkedHashSet<>();
		// Max is inclusive when reached exactly. For example, 0, 1 and 0.5 give 0, 0.5, 1.
		for (Double v = start; 0 < delta ? v <= max : max <= v; v += delta) {
			valuesSet.add(v);
		}
		// Rejects inputs that produce no values.
		Preconditions.checkArgument(!valuesSet.isEmpty(),
				"no elements were generated!");
		immutableSet = ImmutableSet.copyOf(valuesSet);
	}

	/**
	 * Constructor: this generator will take the steps and generate values to go from the <code>start</code>, adding the <code>delta</code> ....
	 * @param steps
	 * @param start
	 * @param delta
	 * @throws IllegalArgumentException if <code>steps</code> is not bigger than zero
	 */
	public DoubleStepGenerator_1x0(int steps, Double start, Double delta)
			throws IllegalArgumentException {
		Preconditions.checkArgument(0 < steps,
				"steps must be bigger then zero!");
		Preconditions
				.checkNotNull(start, "start value can't be null!");
		Preconditions.checkNotNull(delta,
				"delta value can't be null!");
		Set<Double> valuesSet = new LinkedHashSet<>();
		// Produces exactly steps values, starting with start. For example, 3 steps from 1 with
		// delta 2 give 1, 3, 5.
		valuesSet.add(start);
		Double v = start;
		for (int i = 1; i < steps; i++) {
			v += delta;
			valuesSet.add(v);
		}
		immutableSet = ImmutableSet.copyOf(valuesSet);
	}

	/**
	 * Returns the same immutable set on every call; nothing is regenerated.
	 */
	@Override
	public ImmutableSet<Double> generate() {
		return immutableSet;
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}

	@Override
	public String toString() {
		return "DoubleStepGenerator_1x0 [immutableSet=" + immutableSet + "]";
	}
}
