package TimeSeries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DataStructures.DataSet;
import DataStructures.Matrix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EfficientLTS set up as the GUI's RunBspcover does, on small two-class datasets.
 */
public class EfficientLTSTest
{
	private static final int Q = 30;
	/**
	 * Learn's shapelets are read from this fixed path under the working directory, outside the
	 * temporary folder.
	 */
	private final Path shapeletFile = Paths.get(System.getProperty("user.dir"), "shapelets", "shapelet-original.txt");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void RemoveShapeletFile() throws IOException
	{
		Files.deleteIfExists(shapeletFile);
		// File.delete removes the folder only once it is empty.
		shapeletFile.getParent().toFile().delete();
	}

	// With identical series per class, one candidate covers its whole class: pcover 1 keeps one
	// shapelet a class. A pcover never reached keeps every covering candidate, but the repeats of
	// the other series are pruned by their SAX words: at most the 17 candidates of one series a
	// class (lengths 6..30 by 6, starting every 3, 6, 9, 12, 15 points: 9 + 4 + 2 + 1 + 1).
	@Test
	public void pCoverStopsAndRepeatsArePruned() throws IOException
	{
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 20; i++)
		{
			// Even rows are class 1, a Gaussian bump at point 15; odd rows are class 2, a sine.
			// All rows of a class are identical.
			StringBuilder line = new StringBuilder(i % 2 == 0 ? "1" : "2");
			for (int j = 0; j < Q; j++)
				line.append(',').append(i % 2 == 0 ? Math.exp(-(j - 15) * (j - 15) / 8.0) : Math.sin(j / 3.0));
			lines.add(line.toString());
		}
		Run(lines, 1);
		assertEquals(2, Files.readAllLines(shapeletFile).size());
		Run(lines, 1000);
		int kept = Files.readAllLines(shapeletFile).size();
		// More than 2 shows that pcover 1000 kept extra candidates; at most 34 shows that the
		// repeats were pruned.
		assertTrue("kept " + kept, kept > 2 && kept <= 2 * 17);
	}

	// The set-up of RunBspcover, with its default parameters, one iteration and the same series
	// to train and test on
	private void Run(List<String> lines, int pcover) throws IOException
	{
		File file = folder.newFile();
		Files.write(file.toPath(), lines);
		DataSet trainSet = new DataSet();
		trainSet.LoadDataSetFile(file);
		DataSet testSet = new DataSet();
		testSet.LoadDataSetFile(file);
		trainSet.NormalizeDatasetInstances();
		testSet.NormalizeDatasetInstances();
		Matrix T = new Matrix();
		T.LoadDatasetFeatures(trainSet, false);
		T.LoadDatasetFeatures(testSet, true);
		Matrix O = new Matrix();
		O.LoadDatasetLabels(trainSet, false);
		O.LoadDatasetLabels(testSet, true);

		EfficientLTS eLTS = new EfficientLTS();
		eLTS.ITrain = trainSet.GetNumInstances();
		eLTS.ITest = testSet.GetNumInstances();
		// Taken from the loaded matrix, 30 points here.
		eLTS.Q = T.getDimColumns();
		eLTS.T = T;
		eLTS.Y = O;
		eLTS.alphabetSize = 4;
		eLTS.stepRatio = 0.5;
		eLTS.paaRatio = 0.5;
		eLTS.pcover = pcover;
		eLTS.falsePositiveProbability = 0.0001;
		eLTS.expectedNumberOfElements = 60000;
		eLTS.maxIter = 1;
		// 0.2 of 30 points gives the minimum window of 6, the shortest length counted above.
		eLTS.slidingWindow_miniunit = (int) (0.2 * T.getDimColumns());
		eLTS.lambdaW = 0.01;
		eLTS.eta = 0.1;
		eLTS.alpha = -25.0;
		trainSet.ReadNominalTargets();
		eLTS.nominalLabels = new ArrayList<Double>(trainSet.nominalLabels);
		eLTS.Learn(trainSet);
	}
}
