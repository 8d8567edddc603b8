// Stand-in for the outside library commonSense.math.linear: hands the work on to JAMA.
package commonSense.math.linear;

/**
 *   EigenvalueDecomposition (stand-in): JAMA's; for a symmetric matrix
 *   <code>getRealEigenvalues()</code> gives them in ascending order.
 */
public class EigenvalueDecomposition extends Jama.EigenvalueDecomposition
{
    public EigenvalueDecomposition(Matrix a)
    {
        super(a);
    }
}
