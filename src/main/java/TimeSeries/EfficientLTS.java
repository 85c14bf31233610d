package TimeSeries;

import DataStructures.DataSet;
import DataStructures.Matrix;

import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * BSPCOVER: shapelet candidates from the training series, pruned by their SAX words in a Bloom
 * filter and reduced to a p-cover, then learned as the starting shapelets of a learned-shapelets
 * model (soft-minimum distances, one-against-the-rest logistic regression, SGD).
 */
public class EfficientLTS
{
	// numbers of train and test rows of T and Y (train first), and the series length
	public int ITrain, ITest, Q;
	// the series, z-normalised, and their labels (one column)
	public Matrix T, Y;
	/**
	 * Read by Learn and nothing here sets them. stepRatio and paaRatio are fractions of a
	 * candidate's length, floored, with a minimum of 1.
	 */
	public int alphabetSize, pcover, expectedNumberOfElements, maxIter, slidingWindow_miniunit;
	public double stepRatio, paaRatio, falsePositiveProbability, lambdaW, eta, alpha;
	// the distinct training labels: one logistic model each
	public List<Double> nominalLabels;

	private double[][] series;
	private double[] labels;
	private double[][] shapelets;
	// weights [label][shapelet] and biases [label]
	private double[][] W;
	private double[] W0;
	/**
	 * Fixed seed, so the weight initialisation and the shuffling repeat from run to run.
	 */
	private final Random random = new Random(1);

	// The training rows are read from T and Y; trainSet itself is not needed.
	public void Learn(DataSet trainSet) throws IOException
	{
		// The test rows are copied too, because MCR on the test set reads them from series. Only
		// the first ITrain rows are used for learning.
		series = new double[ITrain + ITest][Q];
		labels = new double[ITrain + ITest];
		for (int i = 0; i < ITrain + ITest; i++)
		{
			for (int j = 0; j < Q; j++)
				series[i][j] = T.get(i, j);
			labels[i] = Y.get(i, 0);
		}
		// Order matters: Candidates and PCover need series and labels filled, and learning starts
		// from the p-cover.
		shapelets = PCover(Candidates());
		LearnShapelets();
		SaveShapelets();
	}

	public double GetMCRTrainSet()
	{
		return MCR(0, ITrain);
	}

	public double ReduceGetMCRTestSet()
	{
		return MCR(ITrain, ITrain + ITest);
	}

	// mean over the train rows of the summed logistic loss of the label models
	public double AccuracyLossTrainSet()
	{
		double loss = 0;
		for (int i = 0; i < ITrain; i++)
		{
			double[] M = SoftMins(i, null);
			for (int c = 0; c < W.length; c++)
			{
				double z = Score(M, c);
				// -log σ(z) for the row's own label model and -log(1 − σ(z)) for the other models.
				loss += Target(i, c) == 1 ? Softplus(-z) : Softplus(z);
			}
		}
		return loss / ITrain;
	}

	// Candidates {series, start, length} whose SAX word, with its length, is new to the filter
	private List<int[]> Candidates()
	{
		// put returns false when the key was probably seen before. False positives also drop some
		// new words, at about falsePositiveProbability while no more than expectedNumberOfElements
		// keys are added.
		BloomFilter<CharSequence> seen = BloomFilter.create(Funnels.stringFunnel(StandardCharsets.UTF_8), expectedNumberOfElements, falsePositiveProbability);
		double[] breakpoints = new double[alphabetSize - 1];
		// The alphabetSize − 1 standard normal quantiles that cut it into equally likely bins; for
		// 4 letters they are about −0.674, 0 and 0.674.
		for (int k = 1; k < alphabetSize; k++)
			breakpoints[k - 1] = InverseNormal((double) k / alphabetSize);

		List<int[]> candidates = new ArrayList<int[]>();
		// At least 1, so the length loop always advances.
		int unit = Math.max(1, slidingWindow_miniunit);
		for (int i = 0; i < ITrain; i++)
			for (int length = unit; length <= Q; length += unit)
				for (int start = 0, step = Math.max(1, (int) (stepRatio * length)); start + length <= Q; start += step)
					if (seen.put(length + ":" + SaxWord(series[i], start, length, breakpoints)))
						candidates.add(new int[] { i, start, length });
		return candidates;
	}

	private String SaxWord(double[] t, int start, int length, double[] breakpoints)
	{
		double sum = 0, sumSquares = 0;
		for (int l = start; l < start + length; l++) { sum += t[l]; sumSquares += t[l] * t[l]; }
		double mean = sum / length, std = Math.sqrt(Math.max(0, sumSquares / length - mean * mean));
		// A flat window would divide by nearly 0; with std 1 it is only centred.
		if (std < 1e-8) std = 1;

		// Example: length 20 and paaRatio 0.25 give 5 segments of 4 points.
		int segments = Math.max(1, (int) (paaRatio * length));
		StringBuilder word = new StringBuilder();
		for (int s = 0; s < segments; s++)
		{
			// Integer division spreads the points evenly: length 10 in 3 segments gives [0,3),
			// [3,6) and [6,10).
			int from = start + s * length / segments, to = start + (s + 1) * length / segments;
			double paa = 0;
			for (int l = from; l < to; l++) paa += t[l];
			paa = (paa / (to - from) - mean) / std;
			int symbol = 0;
			while (symbol < breakpoints.length && paa > breakpoints[symbol]) symbol++;
			word.append((char) ('a' + symbol));
		}
		return word.toString();
	}

	// Acklam's rational approximation of the standard normal quantile, for 0 < p < 1
	private static double InverseNormal(double p)
	{
		double[] a = { -3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02, 1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00 };
		double[] b = { -5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02, 6.680131188771972e+01, -1.328068155288572e+01 };
		double[] c = { -7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00, -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00 };
		double[] d = { 7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00, 3.754408661907416e+00 };
		// The upper half follows by symmetry, so only the lower tail and the central region are
		// computed.
		if (p > 0.5) return -InverseNormal(1 - p);
		if (p < 0.02425)
		{
			double q = Math.sqrt(-2 * Math.log(p));
			return (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5]) / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
		}
		double q = p - 0.5, r = q * q;
		return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
	}

	// The candidates that cover most first, each kept if it adds cover, until every training
	// series is covered pcover times
	private double[][] PCover(List<int[]> candidates)
	{
		List<int[]> covers = new ArrayList<int[]>();
		// Each candidate's cover is computed once up front; each call scans every training series
		// at every offset.
		for (int x = 0; x < candidates.size(); x++) covers.add(Covered(candidates.get(x)));
		Integer[] order = new Integer[candidates.size()];
		for (int x = 0; x < order.length; x++) order[x] = x;
		Arrays.sort(order, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer x, Integer y)
			{
				// Sorted by the number of series covered, most first. Arrays.sort on objects is
				// stable, so ties keep scan order.
				return covers.get(y).length - covers.get(x).length;
			}
		});

		int[] count = new int[ITrain];
		int uncovered = ITrain;
		List<double[]> kept = new ArrayList<double[]>();
		// Stops as soon as every series has reached pcover. With pcover 0 no candidate adds cover
		// and none is kept.
		for (int x = 0; x < order.length && uncovered > 0; x++)
		{
			boolean adds = false;
			for (int i : covers.get(order[x]))
				if (count[i] < pcover)
				{
					adds = true;
					// uncovered drops exactly once per series, when its count reaches pcover.
					if (++count[i] == pcover) uncovered--;
				}
			int[] c = candidates.get(order[x]);
			// A copy, so learning changes the shapelet and not the training series.
			if (adds) kept.add(Arrays.copyOfRange(series[c[0]], c[1], c[1] + c[2]));
		}
		return kept.toArray(new double[0][]);
	}

	// The training series of the candidate's class nearer to it than any series of another class
	private int[] Covered(int[] c)
	{
		double label = labels[c[0]], radius = Double.POSITIVE_INFINITY;
		// The radius is the least distance to any series of another class, passed as a bound so
		// scans can stop early. It stays infinite when every training series has the candidate's
		// label.
		for (int i = 0; i < ITrain; i++)
			if (labels[i] != label) radius = Distance(c, i, radius);
		int[] covered = new int[ITrain];
		int n = 0;
		for (int i = 0; i < ITrain; i++)
			if (labels[i] == label && Distance(c, i, radius) < radius) covered[n++] = i;
		return Arrays.copyOf(covered, n);
	}

	// The least squared distance of the candidate to series i over all offsets, or bound if none
	// is below it (abandoning early)
	private double Distance(int[] c, int i, double bound)
	{
		double[] s = series[c[0]], t = series[i];
		double best = bound;
		for (int j = 0; j + c[2] <= Q; j++)
		{
			double d = 0;
			// Stops summing once d reaches best; that partial d is never taken.
			for (int l = 0; l < c[2] && d < best; l++) { double e = s[c[1] + l] - t[j + l]; d += e * e; }
			// A squared distance that is not divided by the length, unlike D in SoftMins. It is
			// compared only with other distances of the same candidate.
			if (d < best) best = d;
		}
		return best;
	}

	private void LearnShapelets()
	{
		int C = nominalLabels.size(), K = shapelets.length;
		W = new double[C][K];
		W0 = new double[C];
		for (double[] w : W)
			for (int k = 0; k < K; k++) w[k] = 0.01 * random.nextGaussian();

		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < ITrain; i++) rows.add(i);
		double[][] dM = new double[K][];
		// One slot per offset of shapelet k; SoftMins overwrites it for each row.
		for (int k = 0; k < K; k++) dM[k] = new double[Q - shapelets[k].length + 1];

		for (int iter = 0; iter < maxIter; iter++)
		{
			Collections.shuffle(rows, random);
			for (int i : rows)
			{
				double[] M = SoftMins(i, dM);
				double[] err = new double[C];
				// err = y − σ(z), the negative gradient of the logistic loss with respect to z.
				for (int c = 0; c < C; c++) err[c] = Target(i, c) - Sigmoid(Score(M, c));

				// the shapelets, through the soft-min, with the weights before this step
				for (int k = 0; k < K; k++)
				{
					double dLdM = 0;
					for (int c = 0; c < C; c++) dLdM -= err[c] * W[c][k];
					double[] s = shapelets[k], grad = new double[s.length];
					for (int j = 0; j < dM[k].length; j++)
					{
						// Chain rule: dD_j/ds_l = 2(s_l − x_{j+l}) / L, scaled by dM_k/dD_j.
						double g = dLdM * dM[k][j] * 2 / s.length;
						for (int l = 0; l < s.length; l++) grad[l] += g * (s[l] - series[i][j + l]);
					}
					// Updated in place. M for this row was computed before, so the weight step
					// below uses the old shapelets' M.
					for (int l = 0; l < s.length; l++) s[l] -= eta * grad[l];
				}
				for (int c = 0; c < C; c++)
				{
					// L2 penalty on W only, spread as lambdaW/ITrain over the rows of a pass; the
					// biases are not penalised.
					for (int k = 0; k < K; k++) W[c][k] -= eta * (-err[c] * M[k] + 2 * lambdaW / ITrain * W[c][k]);
					W0[c] += eta * err[c];
				}
			}
		}
	}

	// The soft-minimum distance of row i to each shapelet; if dM is given, fills dM[k][j] with
	// the derivative of M_k by D_j
	private double[] SoftMins(int i, double[][] dM)
	{
		double[] M = new double[shapelets.length];
		for (int k = 0; k < shapelets.length; k++)
		{
			double[] s = shapelets[k], D = new double[Q - s.length + 1], E = new double[D.length];
			double shift = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < D.length; j++)
			{
				for (int l = 0; l < s.length; l++) { double e = series[i][j + l] - s[l]; D[j] += e * e; }
				D[j] /= s.length;
				// Subtracting the largest exponent keeps every exponent ≤ 0, so exp cannot
				// overflow. This cancels in M.
				shift = Math.max(shift, alpha * D[j]);
			}
			double sumE = 0, sumDE = 0;
			for (int j = 0; j < D.length; j++) { E[j] = Math.exp(alpha * D[j] - shift); sumE += E[j]; sumDE += D[j] * E[j]; }
			// The mean of D weighted by e^(alpha·D). It tends to the least D_j as alpha goes to
			// minus infinity. Example: D = (1, 3) and alpha = −1 give M ≈ 1.24.
			M[k] = sumDE / sumE;
			if (dM != null)
				for (int j = 0; j < D.length; j++) dM[k][j] = E[j] * (1 + alpha * (D[j] - M[k])) / sumE;
		}
		return M;
	}

	private double Score(double[] M, int c)
	{
		double z = W0[c];
		for (int k = 0; k < M.length; k++) z += W[c][k] * M[k];
		return z;
	}

	private double Target(int i, int c)
	{
		// Exact double equality; labels parsed from the same text compare equal.
		return labels[i] == nominalLabels.get(c) ? 1 : 0;
	}

	private static double Sigmoid(double z)
	{
		return 1 / (1 + Math.exp(-z));
	}

	// log(1 + e^z), stably
	private static double Softplus(double z)
	{
		// z = 1000 gives 1000 + log1p(e^−1000) = 1000 instead of overflowing exp.
		return Math.max(z, 0) + Math.log1p(Math.exp(-Math.abs(z)));
	}

	// The share of rows from..to-1 whose highest-scoring label is not their label
	private double MCR(int from, int to)
	{
		int errors = 0;
		for (int i = from; i < to; i++)
		{
			double[] M = SoftMins(i, null);
			int best = 0;
			for (int c = 1; c < W.length; c++)
				if (Score(M, c) > Score(M, best)) best = c;
			if (labels[i] != nominalLabels.get(best)) errors++;
		}
		return (double) errors / (to - from);
	}

	private void SaveShapelets() throws IOException
	{
		// A fixed path under the working directory, overwritten by each Learn.
		Path file = Paths.get(System.getProperty("user.dir"), "shapelets", "shapelet-original.txt");
		Files.createDirectories(file.getParent());
		List<String> lines = new ArrayList<String>();
		for (double[] s : shapelets)
		{
			StringBuilder line = new StringBuilder();
			for (int k = 0; k < s.length; k++)
				line.append(k == 0 ? "" : ",").append(Double.toString(s[k]));
			lines.add(line.toString());
		}
		Files.write(file, lines);
	}
}
