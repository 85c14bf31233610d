package TimeSeries;

import java.util.Random;

/**
 * Makes smooth random transformation fields: for a series of a given length, a time displacement
 * per point, cosine-interpolated between a few evenly spaced random control points.
 * The displacement amplitude is at most transformationScale times a tenth of the series length.
 */
public class TransformationFieldsGenerator
{
	private static final TransformationFieldsGenerator instance = new TransformationFieldsGenerator();
	private static final int NUM_CONTROL_POINTS = 5;
	private static final double MAX_LENGTH_FRACTION = 0.1;

	public double transformationScale = 1.0;
	/**
	 * Unseeded, so the fields differ on every run.
	 */
	private final Random random = new Random();

	private TransformationFieldsGenerator() {}

	public static TransformationFieldsGenerator getInstance()
	{
		return instance;
	}

	// One displacement (in points) a point, in [-amplitude, amplitude]
	public double[] GenerateField(int length)
	{
		// Example: length 100 with scale 1 allows up to 10 points of displacement.
		double amplitude = transformationScale * MAX_LENGTH_FRACTION * length;
		double[] control = new double[NUM_CONTROL_POINTS];
		for (int k = 0; k < NUM_CONTROL_POINTS; k++)
			control[k] = amplitude * (2 * random.nextDouble() - 1);

		double[] field = new double[length];
		for (int t = 0; t < length; t++)
		{
			// Maps t onto [0, 4]. Using max(1, …) avoids dividing by zero when length is 1, where
			// u is 0.
			double u = t * (NUM_CONTROL_POINTS - 1.0) / Math.max(1, length - 1);
			// Clamped so the last point (u = 4) uses the last segment with w = 1 and lands on the
			// last control point.
			int k = Math.min((int) u, NUM_CONTROL_POINTS - 2);
			// The cosine weight goes 0 to 1 with zero slope at both ends, so the field is smooth
			// at the control points and stays between them.
			double w = (1 - Math.cos(Math.PI * (u - k))) / 2;
			field[t] = (1 - w) * control[k] + w * control[k + 1];
		}
		return field;
	}
}
