package DataStructures;

/**
 * One point of a time series: its value and whether it is present or missing.
 */
public class FeaturePoint
{
	public enum PointStatus { PRESENT, MISSING }

	public double value;
	public PointStatus status;

	// A value that is not a number loads as a missing point
	public FeaturePoint(double value)
	{
		this.value = value;
		// NaN is the only marker of a missing point, and the value stays NaN.
		this.status = Double.isNaN(value) ? PointStatus.MISSING : PointStatus.PRESENT;
	}
}
