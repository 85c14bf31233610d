package DataStructures;

import java.util.ArrayList;
import java.util.List;

/**
 * One time series: its points and its class label.
 */
public class DataInstance
{
	/**
	 * The points in series order; the series of one set may differ in length.
	 */
	public List<FeaturePoint> features = new ArrayList<FeaturePoint>();
	public double target;
}
