// Stand-in for the outside library commonSense.math.linear: a JAMA matrix with the one
// member of that library that the project calls.
package commonSense.math.linear;

/**
 *   Matrix (stand-in): a <code>Jama.Matrix</code> that can print itself row by row.
 */
public class Matrix extends Jama.Matrix
{
    public Matrix(double[][] a)
    {
        super(a);
    }

    /**
     * Gets the matrix as text, one line per row, each entry preceded by <code>sep</code>.
     * @param sep       separator written before each entry
     * @return          the rows, each ended by "\n"
     */
    public String toSquareString(String sep)
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < getRowDimension(); i++)
        {
            for (int j = 0; j < getColumnDimension(); j++)
                s.append(sep).append(get(i, j));
            s.append("\n");
        }
        return s.toString();
    }
}
