// Stand-in for the outside library commonSense.math.linear: hands the work on to JAMA.
package commonSense.math.linear;

/**
 *   SpecialMatrices (stand-in): matrices derived from a data matrix.
 */
public class SpecialMatrices
{
    /**
     * Gets the sums of squares and cross-products of the columns of <code>x</code>.
     * @param x         data, one case a row
     * @return          X'X
     */
    public static Matrix SSCP(Matrix x)
    {
        return new Matrix(x.transpose().times(x).getArray());
    }
}
