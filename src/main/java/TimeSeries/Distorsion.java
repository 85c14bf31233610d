package TimeSeries;

import DataStructures.DataInstance;
import DataStructures.DataSet;
import DataStructures.FeaturePoint;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Distorts time series in time: each series is resampled at t + field(t), with the
 * transformation fields read from a folder or, when it holds none, made by the
 * TransformationFieldsGenerator.
 */
public class Distorsion
{
	/**
	 * One shared instance; the class keeps no state between calls.
	 */
	private static final Distorsion instance = new Distorsion();

	private Distorsion() {}

	public static Distorsion getInstance()
	{
		return instance;
	}

	// A new dataset of the distorted series, same labels and numFeatures; the given one is unchanged.
	// Fields from the folder's files (one a line, comma separated displacements in points, used
	// as they are) go to the series in turn, cycling; a field shorter than its series is held at its last value.
	public DataSet DistortTransformationField(DataSet dataSet, String folder) throws IOException
	{
		List<double[]> fields = LoadFields(new File(folder));

		DataSet distorted = new DataSet();
		distorted.numFeatures = dataSet.numFeatures;
		for (int i = 0; i < dataSet.instances.size(); i++)
		{
			DataInstance instance = dataSet.instances.get(i);
			// With no fields on disk, each series gets a fresh random field, so results change
			// from run to run.
			double[] field = fields.isEmpty()
				? TransformationFieldsGenerator.getInstance().GenerateField(instance.features.size())
				: fields.get(i % fields.size());
			// Resample builds new instances and points, so the input dataset is left as it was.
			distorted.instances.add(Resample(instance, field));
		}
		distorted.ReadNominalTargets();
		return distorted;
	}

	// The fields of every file of the folder, in name order; none if the folder does not exist
	private static List<double[]> LoadFields(File folder) throws IOException
	{
		List<double[]> fields = new ArrayList<double[]>();
		File[] files = folder.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return file.isFile();
			}
		});
		// listFiles returns null when the folder does not exist or is not a directory.
		if (files == null) return fields;
		Arrays.sort(files);
		for (File file : files)
			for (String line : Files.readAllLines(file.toPath()))
				if (!line.trim().isEmpty())
				{
					// Spaces around the commas are allowed; a value that is not a number throws
					// here.
					String[] values = line.trim().split("\\s*,\\s*");
					double[] field = new double[values.length];
					for (int i = 0; i < values.length; i++)
						field[i] = Double.parseDouble(values[i]);
					fields.add(field);
				}
		return fields;
	}

	// Linear interpolation at t + field(t), held within the series' ends; a missing (NaN) neighbour gives a missing point
	private static DataInstance Resample(DataInstance instance, double[] field)
	{
		DataInstance resampled = new DataInstance();
		resampled.target = instance.target;
		int n = instance.features.size();
		for (int t = 0; t < n; t++)
		{
			// The source position is clamped to [0, n-1], and the field index is held at its last
			// entry. Example: n = 10, t = 8, displacement 3.5 gives 11.5, which is clamped to 9.
			double s = Math.max(0, Math.min(n - 1, t + field[Math.min(t, field.length - 1)]));
			int i0 = (int) s;
			double f = s - i0;
			double value = instance.features.get(i0).value;
			// The f > 0 test keeps index i0 + 1 in range, since at s = n - 1 f is 0. Example: s =
			// 2.25 gives 0.75·x[2] + 0.25·x[3].
			if (f > 0) value = (1 - f) * value + f * instance.features.get(i0 + 1).value;
			resampled.features.add(new FeaturePoint(value));
		}
		return resampled;
	}
}
