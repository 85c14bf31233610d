package DataStructures;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * A set of labelled time series read from UCR-style text files: each non-empty line is one
 * series, its class label first, then its values, separated by commas or whitespace.
 */
public class DataSet
{
	public List<DataInstance> instances = new ArrayList<DataInstance>();
	// the length of the longest series
	public int numFeatures;
	// the distinct labels, ascending, filled by ReadNominalTargets
	public List<Double> nominalLabels = new ArrayList<Double>();

	public void LoadDataSetFile(File file) throws IOException
	{
		for (String line : Files.readAllLines(file.toPath()))
		{
			// Splits the trimmed line on runs of commas and whitespace; a blank line gives a
			// single empty field, which is skipped below.
			String[] fields = line.trim().split("[,\\s]+");
			if (fields[0].isEmpty()) continue;

			DataInstance instance = new DataInstance();
			// Unlike the values, a label that is not a number throws NumberFormatException and
			// ends the load.
			instance.target = Double.parseDouble(fields[0]);
			for (int i = 1; i < fields.length; i++)
				instance.features.add(new FeaturePoint(ParseValue(fields[i])));

			instances.add(instance);
			// numFeatures only grows, so after several files it is the longest series of all of
			// them.
			numFeatures = Math.max(numFeatures, instance.features.size());
		}
		// Recomputed over every instance loaded so far, not only this file's.
		ReadNominalTargets();
	}

	// Loads every file of the folder, in name order
	public void LoadDataSetFolder(File folder) throws IOException
	{
		File[] files = folder.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return file.isFile();
			}
		});
		// listFiles gives no order; sorting by path makes the instance order repeatable.
		Arrays.sort(files);
		for (File file : files)
			LoadDataSetFile(file);
	}

	private static double ParseValue(String field)
	{
		// A field that is not a number becomes NaN, which FeaturePoint marks missing.
		try { return Double.parseDouble(field); }
		catch (NumberFormatException e) { return Double.NaN; }
	}

	public void ReadNominalTargets()
	{
		// The TreeSet drops duplicate labels and sorts them, so a label's index is its rank among
		// the distinct labels.
		TreeSet<Double> labels = new TreeSet<Double>();
		for (DataInstance instance : instances)
			labels.add(instance.target);
		nominalLabels = new ArrayList<Double>(labels);
	}

	public ArrayList<Double> GetnominalLabels()
	{
		// Recomputes first, so instances added straight to the list are counted; the caller gets a
		// copy.
		ReadNominalTargets();
		return new ArrayList<Double>(nominalLabels);
	}

	// A new dataset of the series with the given label, keeping numFeatures
	public DataSet FilterByLabel(double label)
	{
		DataSet filtered = new DataSet();
		filtered.numFeatures = numFeatures;
		// The instances are shared, not copied: changing their points, e.g. by normalizing, shows
		// in both datasets.
		for (DataInstance instance : instances)
			if (instance.target == label)
				filtered.instances.add(instance);
		filtered.ReadNominalTargets();
		return filtered;
	}

	public int GetNumInstances()
	{
		return instances.size();
	}

	// Each series to mean 0 and standard deviation 1, over its present points
	public void NormalizeDatasetInstances()
	{
		for (DataInstance instance : instances)
		{
			double sum = 0, sumSquares = 0;
			int n = 0;
			for (FeaturePoint p : instance.features)
				if (p.status == FeaturePoint.PointStatus.PRESENT) { sum += p.value; sumSquares += p.value * p.value; n++; }
			// A series with no present point is left as it is rather than dividing by zero.
			if (n == 0) continue;

			double mean = sum / n;
			// The variance is the mean of squares minus the squared mean, clamped at 0 because
			// rounding can make it slightly negative.
			double std = Math.sqrt(Math.max(0, sumSquares / n - mean * mean));
			for (FeaturePoint p : instance.features)
				if (p.status == FeaturePoint.PointStatus.PRESENT)
					p.value = std > 0 ? (p.value - mean) / std : p.value - mean;
		}
	}
}
