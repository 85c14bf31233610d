package TimeSeries;

import static org.junit.Assert.*;

import DataStructures.DataInstance;
import DataStructures.DataSet;
import DataStructures.FeaturePoint;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests Distorsion.DistortTransformationField with fields read from a folder.
 */
public class DistorsionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static double[] Values(DataInstance instance)
	{
		return instance.features.stream().mapToDouble(p -> p.value).toArray();
	}

	@Test
	public void folderFieldsAreAppliedInTurn() throws Exception
	{
		// The blank line holds no field, so the second series gets 0, 0, 0, 0.5.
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

		// Each point is read at t plus its field value: t = 0 reads at 1, and t = 4 reads past the
		// end and keeps the last value 4.
		assertArrayEquals(new double[] { 1, 2, 3, 4, 4 }, Values(distorted.instances.get(0)), 1e-12);
		assertArrayEquals(new double[] { 0, 1, 2, 3.5, 4 }, Values(distorted.instances.get(1)), 1e-12);
		// the second field is held at 0.5 past its end; the third series takes the first field again
		// and its missing point 2, read at t = 1, stays missing
		assertArrayEquals(new double[] { 1, Double.NaN, 3, 4, 4 }, Values(distorted.instances.get(2)), 1e-12);
		assertEquals(FeaturePoint.PointStatus.MISSING, distorted.instances.get(2).features.get(1).status);
	}
}
