package TimeSeries;

import static org.junit.Assert.*;

import DataStructures.DataInstance;
import DataStructures.DataSet;
import DataStructures.FeaturePoint;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests Distorsion.DistortTransformationField with generated fields and with fields read from a folder.
 */
public class DistorsionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static DataSet MakeDataSet(double[] labels, int length)
	{
		DataSet dataSet = new DataSet();
		for (int i = 0; i < labels.length; i++)
		{
			DataInstance instance = new DataInstance();
			instance.target = labels[i];
			for (int t = 0; t < length; t++)
				instance.features.add(new FeaturePoint(Math.sin(0.3 * t + i) + 0.1 * t));
			dataSet.instances.add(instance);
		}
		dataSet.numFeatures = length;
		dataSet.ReadNominalTargets();
		return dataSet;
	}

	private static double[] Values(DataInstance instance)
	{
		return instance.features.stream().mapToDouble(p -> p.value).toArray();
	}

	@Test
	public void GeneratedFieldsKeepSizeAndLabelsAndLeaveOriginalUnchanged() throws Exception
	{
		DataSet original = MakeDataSet(new double[] { 1, 2, 1 }, 60);
		double[][] before = original.instances.stream().map(DistorsionTest::Values).toArray(double[][]::new);
		TransformationFieldsGenerator.getInstance().transformationScale = 0.5;

		DataSet distorted = Distorsion.getInstance().DistortTransformationField(original, new File(folder.getRoot(), "absent").getPath());

		assertNotSame(original, distorted);
		assertEquals(original.GetNumInstances(), distorted.GetNumInstances());
		assertEquals(original.numFeatures, distorted.numFeatures);
		assertEquals(original.nominalLabels, distorted.nominalLabels);
		for (int i = 0; i < original.GetNumInstances(); i++)
		{
			assertEquals(original.instances.get(i).target, distorted.instances.get(i).target, 0);
			assertEquals(60, distorted.instances.get(i).features.size());
			assertFalse(Arrays.equals(before[i], Values(distorted.instances.get(i))));
			assertArrayEquals(before[i], Values(original.instances.get(i)), 0);
		}
	}

	@Test
	public void FolderFieldsAreAppliedInTurn() throws Exception
	{
		Files.write(folder.newFile("fields.txt").toPath(), Arrays.asList("1,1,1,1,1", "", "0, 0, 0, 0.5"));
		DataSet ramps = new DataSet();
		for (int i = 0; i < 3; i++)
		{
			DataInstance ramp = new DataInstance();
			ramp.target = i;
			for (int t = 0; t < 5; t++)
				ramp.features.add(new FeaturePoint(t == 2 && i == 2 ? Double.NaN : t));
			ramps.instances.add(ramp);
		}
		ramps.numFeatures = 5;

		DataSet distorted = Distorsion.getInstance().DistortTransformationField(ramps, folder.getRoot().getPath());

		assertArrayEquals(new double[] { 1, 2, 3, 4, 4 }, Values(distorted.instances.get(0)), 1e-12);
		assertArrayEquals(new double[] { 0, 1, 2, 3.5, 4 }, Values(distorted.instances.get(1)), 1e-12);
		// the second field is held at 0.5 past its end; the third series takes the first field again
		// and its missing point 2, read at t = 1, stays missing
		assertArrayEquals(new double[] { 1, Double.NaN, 3, 4, 4 }, Values(distorted.instances.get(2)), 1e-12);
		assertEquals(FeaturePoint.PointStatus.MISSING, distorted.instances.get(2).features.get(1).status);
	}
}
