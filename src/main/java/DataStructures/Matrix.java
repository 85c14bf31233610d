package DataStructures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of doubles: the values or the labels of a dataset's series, one row a series, appended
 * in the order they are loaded (the GUI loads train before test).
 */
public class Matrix
{
	private final List<double[]> rows = new ArrayList<double[]>();

	// One row a series, numFeatures wide; a missing or absent point is NaN
	public void LoadDatasetFeatures(DataSet dataSet, boolean isTest)
	{
		for (DataInstance instance : dataSet.instances)
		{
			// A series shorter than numFeatures is padded with NaN, the same as a missing point,
			// so all rows are equally wide.
			double[] row = new double[dataSet.numFeatures];
			Arrays.fill(row, Double.NaN);
			for (int j = 0; j < instance.features.size(); j++)
				if (instance.features.get(j).status == FeaturePoint.PointStatus.PRESENT)
					row[j] = instance.features.get(j).value;
			rows.add(row);
		}
	}

	// One row a series, holding its label
	public void LoadDatasetLabels(DataSet dataSet, boolean isTest)
	{
		// Rows are appended, so row i here matches row i of the features only if both matrices
		// load the same datasets in the same order.
		for (DataInstance instance : dataSet.instances)
			rows.add(new double[] { instance.target });
	}

	public double get(int row, int column)
	{
		return rows.get(row)[column];
	}

	public int getDimColumns()
	{
		int columns = 0;
		// The widest row; 0 when there are no rows.
		for (double[] row : rows)
			columns = Math.max(columns, row.length);
		return columns;
	}
}
