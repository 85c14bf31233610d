package org.bralazo.commons.generators.iterators;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * With this class you can iterate over all double value in a certail range.
 */
public class InterpolateDoubleStepIterator_1x3 implements Iterator<Double>
{
	/**
	 * end value of the iteration (included)
	 */
	private Double end;

	/**
	 * the delta is quess to to next return value = current + delta
	 */
	private Double delta;

	/**
	 * the last returned value
	 */
	private Double current;

	/**
	 * finished is set to true after all iterationstep are finished.
	 */
	private boolean finished = false;

	/**
	 * values still to return in the steps form; -1 in the delta form, which stops at the end.
	 */
	private int stepsLeft = -1;

	/***
	 * Interpolate in steps over the area since from start to end in given number of steps.
	 * 
	 * @param start
	 *                start value (include)
	 * @param end
	 *                end value (include)
	 * @param steps
	 *                number of steps
	 */
	public InterpolateDoubleStepIterator_1x3(Double start, Double end, int steps)
	{
		// verify the steps paramter
		Preconditions.checkArgument(0 < steps);

		// check if start and end are equal?
		if (start.equals(end))
		{
			// Equal bounds hold a single value, so any other step count is rejected.
			Preconditions.checkArgument(steps == 1, "if start==end -> steps=1");
			init(start, end, 0d);
		}
		// calculate the steps
		else
		{
			// Different bounds need a step for each of them.
			Preconditions.checkArgument(1 < steps, "if start!=end -> steps>1");
			// Steps count both ends, giving steps - 1 gaps. For example, 0 to 1 in 5 steps gives
			// delta 0.25 and the values 0, 0.25, 0.5, 0.75, 1.
			init(start, end, (end - start) / (steps - 1));
		}
		this.stepsLeft = steps;
	}

	/***
	 * Iterate over area since the start to the end
	 * 
	 * @param start
	 *                start value (include)
	 * @param end
	 *                end value (include)
	 * @param delta
	 *                delta value
	 */
	public InterpolateDoubleStepIterator_1x3(Double start, Double end, Double delta)
	{
		// The values are start + k * delta up to end. If end is not on that grid, the last value
		// is the largest one below it.
		init(start, end, delta);
	}

	/***
	 * the initialisation method. Initialiate the iterator over the are since the "start" untile the "end" withe "delta" step.
	 * 
	 * @param start
	 *                startingpoint
	 * @param end
	 *                endpoint
	 * @param delta
	 *                delta to interpolate
	 */
	private void init(Double start, Double end, Double delta)
	{
		// check the paramteres
		// - start and end must not be null
		Preconditions.checkNotNull(start);
		Preconditions.checkNotNull(end);

		if (start.equals(end))
		{
			Preconditions.checkArgument(delta.equals(0d), "if start==end; then the delta should be zero, but was " + delta);
		}
		else
		{
			// Descending ranges are rejected.
			Preconditions.checkArgument(start < end, "start must be smaller then the end!");
			Preconditions.checkArgument(0 < delta, "delta must be bigger then zero!");
		}

		// init the attributes
		this.end = end;
		this.delta = delta;
		// Starting one delta before start lets next() add delta first and still yield start as the
		// first value.
		this.current = start - delta;
	}

	/**
	 * check if there is still any other element
	 * 
	 * @return true if yes, otherwise false.
	 */
	@Override
	public boolean hasNext()
	{
		// did we finished our interation step
		if (this.finished)
		{
			return false;
		}

		// the steps form counts its values; otherwise, is the next incremented value still within end?
		if (0 <= this.stepsLeft ? 0 < this.stepsLeft : this.current + delta <= end)
		{
			return true;
		}
		// next incremented value is out of our allowed values..
		else
		{
			return false;
		}
	}

	/**
	 * The iterator element iterator method.
	 */
	@Override
	public Double next()
	{

		// check if i has next?
		if (!this.hasNext())
		{
			throw new NoSuchElementException("there is no more elemnt to iterate over");
		}

		// check if the delta is equal to zero.. (current = start = end)
		if (this.delta == 0d)
		{
			// A zero delta never moves current past end, so this flag is what ends the
			// single-value case after one element.
			this.finished = true;
		}

		// increas the curren tvalue by the delta; the last of the steps is end itself
		this.current = 0 < this.stepsLeft && --this.stepsLeft == 0 ? this.end : this.current + this.delta;

		// return the current value.
		return this.current;
	}

	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException("remove operation is not supported!");

	}

	@Override
	public String toString()
	{
		return "InterpolateDoulbeIterator_1x2 [end=" + end + ", delta=" + delta + ", current=" + current + ", finished=" + finished + "]";
	}

}
