package kim.stats.mve;

import commonSense.math.linear.Matrix;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;

/**
 *   Class MVE (Minimum Volume Ellipsoid): robust estimates of location and scatter.
 *   <p>Draws 3000 random subsamples J of p+1 distinct cases, from a fixed seed so that a run
 *   repeats, and keeps the J whose ellipsoid holding h = (n+p+1)/2 cases has the least volume.
 *   Everything is computed in the constructor. The estimates are numbered:
 *   0 classical, 1 the best subsample J, 2 J's mean with m2*C(J), 3 J's mean with
 *   C(X) = c(n,p)*m2*C(J)/chi2(p,0.50), 4 the cases whose weight is 1.
 */
public class MVE
{
    private static final int REPLICATIONS = 3000;  // subsamples drawn
    private static final long SEED = 1;

    private double[][] x;   // data, one case a row
    private int n, p;
    private double[][] means = new double[5][];    // location of each estimate
    private Matrix[] covariances = new Matrix[5];  // scatter of each estimate
    private int[] bestSubset;
    private double medianDistance, correction, cutoff;
    private int[] outliers;
    private int outlierCount = 0, singularCount = 0;

    /**<H2>Constructor MVE</H2>
     * Computes all estimates
     * @param x		data, n cases (rows) of p variables (columns)
     * @param verbose	if true, a line of progress is printed on the console
     */
    public MVE(Matrix x, boolean verbose)
    {
        this.x = x.getArray();
        n = x.getRowDimension();
        p = x.getColumnDimension();
        int h = (n + p + 1) / 2;

        int[] pool = new int[n];
        for (int i = 0; i < n; i++)
            pool[i] = i;
        setEstimate(0, pool, n - 1);

        // Volume is proportional to (m2)^(p/2) * sqrt(det C(J)); its logarithm doubled is compared.
        Random random = new Random(SEED);
        double leastVolume = Double.POSITIVE_INFINITY;
        for (int r = 0; r < REPLICATIONS; r++)
        {
            for (int j = 0; j <= p; j++)  // partial shuffle: p+1 distinct cases
            {
                int k = j + random.nextInt(n - j);
                int t = pool[j];
                pool[j] = pool[k];
                pool[k] = t;
            }
            int[] subset = Arrays.copyOf(pool, p + 1);
            Arrays.sort(subset);
            double[] mean = mean(subset);
            Matrix cov = covariance(subset, mean, p);
            double det = cov.det();
            double diagonal = 1;
            for (int i = 0; i < p; i++)
                diagonal *= cov.get(i, i);
            if (det <= 1e-12 * diagonal)  // singular: det of the correlation matrix is about nil
            {
                singularCount++;
                continue;
            }
            double[] d = distances(mean, cov);
            Arrays.sort(d);
            double volume = p * Math.log(d[h - 1]) + Math.log(det);
            if (volume < leastVolume)
            {
                leastVolume = volume;
                bestSubset = subset;
                medianDistance = d[h - 1];
            }
        } // end for

        setEstimate(1, bestSubset, p);
        means[2] = means[3] = means[1];
        covariances[2] = scaled(covariances[1], medianDistance);
        correction = Math.pow(1 + 15.0 / (n - p), 2);
        covariances[3] = scaled(covariances[1], correction * medianDistance / chiSquare(0.50));
        cutoff = chiSquare(0.975);

        double[] d = getDistances(3);
        outliers = new int[n];
        int[] inliers = new int[n];
        int m = 0;
        for (int i = 0; i < n; i++)
        {
            outliers[i] = d[i] <= cutoff ? 1 : 0;
            if (outliers[i] == 1)
                inliers[m++] = i;
        }
        outlierCount = n - m;
        setEstimate(4, Arrays.copyOf(inliers, m), m - 1);

        if (verbose)
            System.out.println("MVE: " + n + " cases, " + p + " variables, " + REPLICATIONS
                + " replications, " + singularCount + " singular, " + outlierCount + " outliers");
    } // end constructor

    private void setEstimate(int k, int[] cases, int divisor)
    {
        means[k] = mean(cases);
        covariances[k] = covariance(cases, means[k], divisor);
    }

    private double[] mean(int[] cases)
    {
        double[] mean = new double[p];
        for (int c : cases)
            for (int j = 0; j < p; j++)
                mean[j] += x[c][j] / cases.length;
        return mean;
    }

    // Symmetric by construction, so that JAMA treats it as symmetric.
    private Matrix covariance(int[] cases, double[] mean, int divisor)
    {
        double[][] cov = new double[p][p];
        for (int i = 0; i < p; i++)
            for (int j = 0; j <= i; j++)
            {
                double s = 0;
                for (int c : cases)
                    s += (x[c][i] - mean[i]) * (x[c][j] - mean[j]);
                cov[i][j] = cov[j][i] = s / divisor;
            }
        return new Matrix(cov);
    }

    private static Matrix scaled(Matrix a, double factor)
    {
        return new Matrix(a.times(factor).getArray());
    }

    private double chiSquare(double probability)
    {
        return new ChiSquaredDistribution(p).inverseCumulativeProbability(probability);
    }

    // Squared Mahalanobis distance of every case from mean under cov.
    private double[] distances(double[] mean, Matrix cov)
    {
        double[][] inverse = cov.inverse().getArray();
        double[] d = new double[n];
        double[] diff = new double[p];
        for (int c = 0; c < n; c++)
        {
            for (int j = 0; j < p; j++)
                diff[j] = x[c][j] - mean[j];
            for (int i = 0; i < p; i++)
                for (int j = 0; j < p; j++)
                    d[c] += diff[i] * inverse[i][j] * diff[j];
        }
        return d;
    }

    /** @return number of subsamples drawn */
    public int noReplications() { return REPLICATIONS; }

    /** @return number of subsamples whose covariance matrix was singular */
    public int singularCount() { return singularCount; }

    /** @return zero-based row indices of the best subsample */
    public int[] getBestSubset() { return bestSubset; }

    /** @return m2, the h-th smallest squared distance under the best subsample */
    public double getMedianDistance() { return medianDistance; }

    /** @return c(n,p) = (1 + 15/(n-p))^2 */
    public double getCorrection() { return correction; }

    /** @return the 97.5 percentage point of chi-square with p degrees of freedom */
    public double getCutoff() { return cutoff; }

    /**
     * @param k		estimate number
     * @return		its location
     */
    public double[] getMeans(int k) { return means[k]; }

    /**
     * @param k		estimate number
     * @param kind	5 covariance, 10 its inverse, 15 correlation
     * @return		the matrix asked for
     */
    public Matrix getMatrix(int k, int kind)
    {
        if (kind == 10)
            return new Matrix(covariances[k].inverse().getArray());
        if (kind == 15)
        {
            double[][] r = new double[p][p];
            for (int i = 0; i < p; i++)
                for (int j = 0; j < p; j++)
                    r[i][j] = covariances[k].get(i, j)
                        / Math.sqrt(covariances[k].get(i, i) * covariances[k].get(j, j));
            return new Matrix(r);
        }
        return covariances[k];
    }

    /**
     * @param k		estimate number
     * @return		squared Mahalanobis distance of every case under estimate k
     */
    public double[] getDistances(int k) { return distances(means[k], covariances[k]); }

    /** @return per case 1 when its squared distance under estimate 3 is at most the cutoff, else 0 */
    public int[] getOutliers() { return outliers; }

    /** @return number of cases with weight 0 */
    public int outlierCount() { return outlierCount; }
}
