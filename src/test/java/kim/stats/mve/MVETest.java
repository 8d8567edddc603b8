/*
 * Checks MVE on small data sets built in code: a tight cluster with three far cases, a 12 by 3
 * set, and a set of repeated rows. Since the seed is fixed, each run draws the same subsamples, so
 * exact values can be asserted.
 */
package kim.stats.mve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Jama.Matrix;

import org.junit.jupiter.api.Test;

class MVETest
{
    // A 4 by 5 grid of cases near the origin, then three cases far away.
    private static commonSense.math.linear.Matrix clusterWithOutliers()
    {
        // Cluster x runs over i % 4 plus 0.1*(i % 3), y over i / 4 plus 0.05*(i % 2).
        double[][] x = new double[23][];
        for (int i = 0; i < 20; i++)
            x[i] = new double[] {i % 4 + 0.1 * (i % 3), i / 4 + 0.05 * (i % 2)};
        x[20] = new double[] {50, 50};
        x[21] = new double[] {-40, 60};
        x[22] = new double[] {60, -30};
        return new commonSense.math.linear.Matrix(x);
    }

    @Test
    void outliersGetWeightZeroAndTheClusterOne()
    {
        MVE mve = new MVE(clusterWithOutliers(), false);
        int[] expected = new int[23];
        for (int i = 0; i < 20; i++)
            expected[i] = 1;
        assertArrayEquals(expected, mve.getOutliers());
        assertEquals(3, mve.outlierCount());
        // Mean of i % 4 over 0..19 is 1.5; i % 3 is 1 seven times and 2 six times, summing to 19,
        // so 0.1*19/20 is added.
        assertEquals(1.5 + 0.1 * 19 / 20, mve.getMeans(4)[0], 1e-12);
    }

    @Test
    void inverseInvertsTheCovarianceOfEveryEstimate()
    {
        MVE mve = new MVE(clusterWithOutliers(), false);
        for (int k = 0; k < 5; k++)
        {
            // The commonSense Matrix extends JAMA's, so JAMA's times, minus and identity apply to
            // it.
            Matrix product = mve.getMatrix(k, 10).times(mve.getMatrix(k, 5));
            assertTrue(product.minus(Matrix.identity(2, 2)).normInf() < 1e-9, "estimate " + k);
            // Correlation diagonal is c11 / sqrt(c11*c11) = 1.
            assertEquals(1.0, mve.getMatrix(k, 15).get(1, 1), 1e-12);
        }
    }

    @Test
    void cutoffAndCorrectionFollowNAndP()
    {
        double[][] x = new double[12][3];
        for (int i = 0; i < 12; i++)
            x[i] = new double[] {i, (i * 7) % 12, (i * i) % 5};
        MVE mve = new MVE(new commonSense.math.linear.Matrix(x), false);
        // With n = 12 and p = 3, n - p = 9 gives the correction, and the best subset holds p + 1 =
        // 4 cases.
        assertEquals(9.348404, mve.getCutoff(), 1e-6);  // chi-square, 3 df, 0.975
        assertEquals(Math.pow(1 + 15.0 / 9, 2), mve.getCorrection(), 1e-12);
        assertEquals(4, mve.getBestSubset().length);
    }

    @Test
    void repeatedRowsMakeSingularSubsamples()
    {
        double[][] x = new double[18][];
        // Six distinct rows, each three times, so any subsample of three holding a repeated row is
        // singular.
        for (int i = 0; i < 18; i++)
            x[i] = new double[] {i % 6, (i % 6) * (i % 6) % 7};
        MVE mve = new MVE(new commonSense.math.linear.Matrix(x), false);
        assertTrue(mve.singularCount() > 0);
        assertTrue(mve.singularCount() < mve.noReplications());
        assertTrue(mve.getMedianDistance() > 0);
    }
}
