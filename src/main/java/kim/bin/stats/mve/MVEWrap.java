package kim.bin.stats.mve;

import commonSense.math.linear.EigenvalueDecomposition;
import commonSense.math.linear.Matrix;
import commonSense.math.linear.SpecialMatrices;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import kim.awt.canvas.TextCanvas;
import kim.awt.dialog.WarningDialog;
import kim.io.file.ReadDataFile;
import kim.stats.mve.MVE;
import kim.util.GridBag;

/**
 *   Application MVEWrap (Minimum Volume Ellipsoid Wrap)
 */
public class MVEWrap extends Frame
{

    private static double version = 1.0;    // version

    private int maxN = 2000;  // max N of items
    private int maxRan = 100000; // max N of random orderings
    private int minRan = 1; // min N of random orderings
    private int bootstrapNum = 1000;

    private String headerString = "MVE for JAVA v. " + version +
            " :     Minimum Volume Ellipsoid algorithm\n \n" +
            "Copyright \u00a9 2004 Pat Example\n" +
            "See the general GNU license for details (http://www.gnu.org/licenses/gpl.html)\n" +
            "----------------------------------------------------------------------------------------------\n " +
            "\nFirst column can contain case labels, remaining colums are considered data, tab separated.\n" +
            "When the program encounters incorrect input, it will throw an error message to the console!";

    private TextCanvas header, fileSum, output;

    private ScrollPane pane = new ScrollPane();
    private Panel panel = new Panel();   // for scroll-pane

    private Button input = new Button("Select file for analysis");
    private Button run = new Button("Run!");
    private Checkbox fileOutput = new Checkbox("Save output to file");
    private Checkbox containsLabels = new Checkbox("First column contain labels");

    private String fileName; // For fileHandling
    private String fileSumString = ""; // summary
    private String outputString = ""; // output

    private String rawData = ""; // input

    private PrintStream out = null;
    boolean sandBox; // detects sandbox

    private String[] labels = null; // for labels

    private double[][] dataArray = null;
    Matrix data = null;   // Matrix containing data
    static boolean verbose = false; // if true, additional output will be given
    boolean label = false;
    int labelLength = 0;

    boolean dataRead = false; // Holds whether data is read in

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**<H2><b>Constructor MVEWrap</b></H2>
     * Constructs instans of main frame.
     */
    public MVEWrap()
    {
        header = new TextCanvas(headerString, 550, 140); // canvas containing text info

        fileSum = new TextCanvas(fileSumString, 550, 80);    // canvas containing file info
        Font f = new Font("Monospaced", Font.PLAIN, 12);
        output = new TextCanvas(outputString, 650, 350); // canvas containing output
        output.setFont(f);
        pane.setSize(670, 370); // scrollbar setup
        pane.add(panel.add(output));
        // Each scroll arrow step moves 100 pixels.
        pane.getVAdjustable().setUnitIncrement(100);

        setLayout(new GridBagLayout()); // layout setup

        GridBag.constrain(this, header, 0, 0, 4, 1);
        GridBag.constrain(this, input, 0, 1, 1, 1);
        GridBag.constrain(this, fileOutput, 2, 1, 1, 1);
        GridBag.constrain(this, containsLabels, 2, 3, 1, 1);
        GridBag.constrain(this, fileSum, 0, 4, 4, 1);
        GridBag.constrain(this, run, 3, 1, 1, 1);
        GridBag.constrain(this, pane, 0, 7, 4, 1);

        sandBox = false;

        // Reading a system property throws SecurityException when running under a restrictive
        // security manager. That is taken as a sandbox, so input comes from a dialog and disk
        // output is hidden.
        try  // test if untrusted
        {
            System.getProperty("user.name");
        }
        catch (SecurityException se)
        {
            sandBox = true;
            input.setLabel("Get input dialog for data");
            fileOutput.setVisible(false); // can't write output to disk
        }

        // add window and button listeners
        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e) { System.exit(0); }

        });

        input.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) // read in data
            {
                inputData();
            }

        });

        run.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                 // Data is re-parsed on every Run while a read has succeeded, so toggling the
                 // labels box takes effect without reloading.
                 if (dataRead)
                     getData();
                 // data stays null until a read parses, so Run does nothing before that.
                 if (data != null)
                     run(data);
            } // end actionPerformed

        });
    } // end constructor

    /**<H2>Constructor MVEWrap</H2>
     * Constructs instans of wrapper with default file test.
     * @param baseMatrix	data contained in matrix
     */
    public MVEWrap(Matrix baseMatrix)
    {
        this();
        outputString = " Testing with a default file with know output\n";
        outputString = outputString +
            " #######################################################################\n " +
            "#############  file brainlog.mve  (= sample output file) : ############\n " +
            "#######################################################################\n"
            + "\n  Minimum Volume Ellipsoid\n\n" +
            "  Brain and weight data (January 8, 1990).\n" ;
        run(baseMatrix);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**<H2>Method inputData()</H2>
     * Read in data apply for matrix
     */
    private void inputData()
    {
        // Cleared first so a failed read keeps Run from parsing a null rawData. Run then reuses
        // the last parsed matrix.
        dataRead = false;
        if (sandBox)
        {
            InputDialog id = new InputDialog(this);
            id.show();
            rawData = id.getData();
            id.dispose();
            dataRead = true;
        }
        else
            dataRead = readData(openFile());
        if (dataRead)  // if no errors:
        {
            // Counts non-empty newline-separated lines, used only for the summary text.
            int n = new StringTokenizer(rawData, "\n").countTokens();
            if (sandBox)
               fileSumString = " \nFound " + n + " cases in the input";
            else
            {
               fileSumString = " \nFound " + n + " cases in the input file: " + fileName;
               // The output path is the input path with ".out" appended, matching what run writes.
               fileSumString = fileSumString + " \nOutput file (if checked): " + fileName + ".out";
            }
            fileSum.setString(fileSumString);
            fileSum.repaint();
        } // end if
    } // end inputData()

    /**<H2>Method openFile()</H2>
     * Open file dialog
     * @return		filename (plus directory) open file
     */
    private String openFile()
    {
        FileDialog fd = new FileDialog(this, "Open file for RMA!");
        fd.show();
        this.fileName = fd.getDirectory() + fd.getFile();
        return fileName;
    } // end openFile

    /**<H2>Method readData()</H2>
     * Reads data from string <code>fileName</code>
     * @param		fileName name of input file
     * @return		true if ok, used for readDataFile
     */
    private boolean readData(String fileName)
    {
        try
        {
            rawData = ReadDataFile.getData(fileName);
            return true;
        }
        catch (FileNotFoundException fnfe)
        {
            rawData = null;
            WarningDialog wd = new WarningDialog(this, "File not found", "File not found error!");
            wd.show();
            return false;
        }
        catch (IOException ioe)
        {
            rawData = null;
            WarningDialog wd = new WarningDialog(this, "Error reading file", "Error reading file!");
            wd.show();
            return false;
        }

    } // end readData

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**<H2>Method run()</H2>
     * Main body for all calculations for the application
     * @param		baseMatrix	matrix containing data
     */
    public void run(Matrix baseMatrix)
    {
        String outputString = getOutput(baseMatrix);
        this.outputString = ""; // so the next report starts without this one or its banner

            // The output also goes to the console, whether or not it is saved to a file.
            System.out.println(outputString);

        // set size of canvas

        StringTokenizer lines = new StringTokenizer(outputString, "\n");
        int lineCount = lines.countTokens();
        FontMetrics fm = getFontMetrics(output.getFont());
        int maxWidth = 0;
        for (int x = 0; x < lineCount; x++)
            maxWidth = Math.max(maxWidth, fm.stringWidth(lines.nextToken()));
        // Height allows 15 pixels per line plus 50. Example: 100 lines give 1550 pixels. Width is
        // the widest line in the output font.
        output.setSize(maxWidth, 50 + lineCount * 15);
        pane.doLayout(); // get new dimensions for canvas

        output.setString(outputString); // set data in canvas and repaint
        output.repaint();

        // if checked, write output to disk
        if (fileOutput.getState())
        {
           String outputFileName = fileName + ".out";
           try
           {
              // Any existing output file is overwritten. Failures are only printed to the console.
              out = new PrintStream(new FileOutputStream(outputFileName));
              System.out.println(outputFileName);
              if ( out != null )
              {
                  out.println(outputString);
                  out.close();
              }
           } // end try
           catch (Exception e)
           {
              System.out.println(e.toString());
           } // end catch
        } // end if
    } // end run()

     /**<H2><u><code>getOutput</code></u>()</H2>
     *  Gets selected resampling output
     * @param		baseMatrix	matrix containing data
     * @return          string of output
     */
    private String getOutput(Matrix baseMatrix)
    {
        MVE mve = new MVE(baseMatrix, false);

        int nvar,n,nhalf,nsel;

        nvar = baseMatrix.getColumnDimension();
        n = baseMatrix.getRowDimension();
        nsel = nvar + 1;
        // Integer division. Example: 28 cases and 2 variables give (28+2+1)/2 = 15 cases per
        // ellipsoid and 3 per subsample.
        nhalf = (n + nvar + 1)/2;

        // Appends to outputString, so a banner set by the test constructor heads the report.
        outputString = outputString + "\nNumber of variables in the input file: " + nvar;
        outputString = outputString + "\nThe data set contains " + n + " cases; ";
        outputString = outputString + "subsamples contain " + nsel + " cases; ";
        outputString = outputString + "ellipsoids contain " + nhalf + " cases.";
        outputString = outputString + "\nNumber of replications = " + mve.noReplications();
        outputString = outputString + "\n \nSSCP matrix:\n";
        outputString = outputString + SpecialMatrices.SSCP(baseMatrix).toSquareString("  ");

        outputString = outputString + " \nSample mean:";
        double[] nonRobustMeans = mve.getMeans(0);
        for (int i = 0; i < nvar; i++)
            outputString = outputString + "\n  " + i + "  " + nonRobustMeans[i];

        outputString = outputString + "\n \nSample covariance matrix:\n";
        outputString = outputString + mve.getMatrix(0, 5).toSquareString("  ");

        outputString = outputString + " \nSample correlation matrix:\n";
        outputString  = outputString + mve.getMatrix(0, 15).toSquareString("  ");

        outputString = outputString + " \nNumber of singular subsamples was " + mve.singularCount();

        outputString = outputString + " \n \nThe best subsample consisted of the cases:\n";
        int[] inbest = mve.getBestSubset();
        // Indices from getBestSubset are zero-based and printed one-based. Exactly nsel entries
        // are read.
        for (int j=0; j<nsel; j++)
          outputString = outputString + "  " + (inbest[j]+1);

        outputString = outputString + "\n \nLocation of the best subsample:";
        double[] bestMeans = mve.getMeans(1);
        for (int i = 0; i < nvar; i++)
            outputString = outputString + "\n  " + i + "  " + bestMeans[i];

        outputString = outputString + "\n \nCovariance matrix of the best subsample:\n";
        outputString = outputString + mve.getMatrix(1, 5).toSquareString("  ");

        outputString = outputString + " \nIts inverse:\n";
        outputString = outputString + mve.getMatrix(1, 10).toSquareString("  ");

        outputString = outputString + " \nMedian Mahalanobis distance (m2): " + mve.getMedianDistance();

        outputString = outputString + "\n \nMedian covariance matrix (m2Cj):\n";
        outputString = outputString + mve.getMatrix(2, 5).toSquareString("  ");

        outputString = outputString + " \nIts inverse:\n";
        outputString = outputString + mve.getMatrix(2, 10).toSquareString("  ");

        outputString = outputString + " \nCorrection factor c(n,p) = " + mve.getCorrection();

        outputString = outputString + "\n \nInflated Covariance matrix (C(X)):\n";
        outputString = outputString + mve.getMatrix(3, 5).toSquareString("  ");

        outputString = outputString + " \nObservations with weights computed with "
          + "97.50 percentage point: " + mve.getCutoff() + "\n ";

        double[] nonRobustDist = mve.getDistances(0);
        double[] robustDist = mve.getDistances(4);
        int[] distIn = mve.getOutliers();

        if (label)
        {
            // The buffer holds a newline plus 50 spaces and labelLength more, so the inserts shifted
            // by labelLength stay inside it, and index 0 is the newline. Each insert
            // must start past the end of the text inserted before it, or fields run together. A
            // wide field pushes later columns right rather than being cut.
            StringBuffer line = new StringBuffer("\n                                                  " + " ".repeat(labelLength));
            line.insert(3, "Case");
            line.insert(8, "Label");
            // Columns after the label shift right by labelLength, so the longest label cannot
            // overlap the Weight column.
            line.insert(14+labelLength, "Weight");
            line.insert(24+labelLength, "MD");
            line.insert(34+labelLength, "MD^2");
            line.insert(44+labelLength, "ROBMD");
            line.insert(54+labelLength, "ROBMD^2");

            outputString = outputString + line.toString();
            for (int i=0; i<n; i++)
            {
                // Row fields use the same labelLength offset as the header so values sit under
                // their titles.
                line = new StringBuffer("\n                                                  " + " ".repeat(labelLength));
                // Cases are numbered from 1 here, matching the best-subset listing.
                line.insert(3, i+1);
                // Needs one label per row of baseMatrix, filled by getData when the labels box is
                // checked.
                line.insert(8, labels[i]);
                line.insert(16+labelLength, distIn[i]);
                line.insert(21+labelLength, toScientific(Math.sqrt(nonRobustDist[i]), 3, 3));
                line.insert(31+labelLength, toScientific(nonRobustDist[i], 3, 3));
                line.insert(41+labelLength, toScientific(Math.sqrt(robustDist[i]), 3, 3));
                line.insert(51+labelLength, toScientific(robustDist[i], 3, 3));
                outputString = outputString + line.toString();
            } // end for
        } // end if
        else
        {
            StringBuffer line = new StringBuffer("\n                                                  ");
            line.insert(3, "Case");
            line.insert(9, "Weight");
            line.insert(19, "MD");
            line.insert(29, "MD^2");
            line.insert(39, "ROBMD");
            line.insert(49, "ROBMD^2");

            outputString = outputString + line.toString();
            for (int i=0; i<n; i++)
            {
                line = new StringBuffer("\n                                                  ");
                line.insert(3, i+1);
                line.insert(11, distIn[i]);
                line.insert(16, toScientific(Math.sqrt(nonRobustDist[i]), 3, 3));
                line.insert(26, toScientific(nonRobustDist[i], 3, 3));
                line.insert(36, toScientific(Math.sqrt(robustDist[i]), 3, 3));
                line.insert(46, toScientific(robustDist[i], 3, 3));
                outputString = outputString + line.toString();
            } // end for
        } // end else

        // Cases with non-zero weight are all rows minus those MVE counts as outliers.
        outputString = outputString + "\nNumber of points with non-zero weight: "
          + (baseMatrix.getRowDimension() - mve.outlierCount());

        outputString = outputString + "\n \nWeighted mean:";
        double[] robustMeans = mve.getMeans(4);
        for (int i = 0; i < nvar; i++)
            outputString = outputString + "\n  " + i + "  " + robustMeans[i];


        outputString = outputString + " \n \nWeighted covariance matrix:\n";
        outputString = outputString + mve.getMatrix(4, 5).toSquareString("  ");

        outputString = outputString + " \nEigenvalues of weighted covariance matrix:";
        double[] eigen = (new EigenvalueDecomposition(mve.getMatrix(4, 5))).getRealEigenvalues();

        // eigenvalues listed from largest to smallest
        for (int i = 0; i < nvar; i++)
            outputString = outputString + "\n  " + i + "  " + eigen[nvar - 1 - i];

        outputString = outputString + " \n \nWeighted cerrelation matrix:\n";
        outputString = outputString + mve.getMatrix(4, 15).toSquareString("  ");

        return outputString;

    } // end getOutput

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Gets data into <code>data</code> object
     */
    private void getData()
    {
        label = containsLabels.getState();
        // Splitting on both '\r' and '\n' lets files with CRLF line ends parse without empty rows.
        // Blank lines are skipped.
        StringTokenizer lines = new StringTokenizer(rawData, "\n\r");
        int n = lines.countTokens();
        labels = new String[n];
        dataArray = null;
        int y = 0;
        try
        {
            for (int x = 0; x < n; x++)
            {
                // Tabs and spaces both separate cells, so a label cannot contain a space. Runs of
                // separators count as one.
                StringTokenizer cells = new StringTokenizer(lines.nextToken(), "\t ");
                if (dataArray == null)
                    dataArray = new double[n][label ? cells.countTokens()-1 : cells.countTokens()];
                y = 0;
                if (label)
                {
                    labels[x] = cells.nextToken();
                    // labelLength only grows, so it is at least the length of the longest label
                    // read so far.
                    labelLength = Math.max(labelLength, labels[x].length());
                } // end if
                while (cells.hasMoreTokens())
                {
                    // Parses with Double's syntax. A bad cell jumps to the warning below, and no
                    // Matrix is built, so Run computes nothing on partly read data.
                    dataArray[x][y] = Double.parseDouble(cells.nextToken());
                    y++;
                } // end while
            } // end for
        } // end try
        catch (NumberFormatException NFE)
        {
            WarningDialog   wd = new WarningDialog(this, "Not an valid number", "Datafile contains invalid number, please correct!");
            wd.show();
            dataArray = null;
        } // end catch
        // No rows (empty input) or a bad cell leave data null.
        data = dataArray == null ? null : new Matrix(dataArray);
    } // end getData()

 /**
 *  <code>toScientific</code>() method truncates a double <code>num</code> to scientific notation with
 *  <code>round</code> decimals, in a string of <code>length</code> length.
 *  <p>It doesn't even try to display large numbers (> e+3) in scientific notation.
 * @param num       double containing data to be formatted
 * @param round     integer specifying number of decimals
 * @param length    integer specifying length of returned String
 */
public String toScientific(double num, int round, int length)
        {
        // The 1e-7 nudge stops values such as 1000, whose base-10 logarithm can come out as
        // 2.9999999, from truncating one power too low. The int cast truncates toward zero, which
        // is why magnitudes below 1 need the decrement that follows.
        int power = (int)(0.0000001 + Math.log(Math.abs(num))/Math.log(10));
        // Example: 0.05 gives a logarithm of -1.301, which casts to -1 and is decremented to -2,
        // so fraction becomes 5.0.
        if (Math.abs(num) < 1)
          power--;
        double fraction = num / Math.pow(10,power);

        String value;

        // Every power of -2 or more prints the rounded plain value, so only magnitudes below about
        // 0.01 reach scientific notation. Example: 0.00123 has power -3 and prints as 1.23e-3.
        if (power >= 3)
           value = "" + round(num, round);
        else if (power >= 2)
           value = "" + round(num, round);
        else if (power >= 0)
           value = "" + round(num, round);
        else if (power >= -1)
           value = "" + round(num, round);
        else if (power >= -2)
           value = "" + round(num, round);
        else
           value = "" + round(fraction, round) + "e" + (power>0 ? "+" : "") + power;

        // pad in front so the integer part fills <code>length</code> characters
        String s = "";
        // Left-pads so the text before the last '.' is length characters wide. Example: length 3
        // and value "12.346" get one space, giving " 12.346". An integer part wider than length
        // gets no padding.
        for (int x=0;x < length - (value.substring(0,value.lastIndexOf("."))).length(); x++)
          s = s + " ";
        String v = s + value;
        // Missing counts the dot, and the loop runs missing+1 times, so the dot and decimals fill
        // round+1 characters. Example: round 3 and ".5" append two spaces, while ".346" appends
        // none. This keeps the table columns aligned.
        int missing = round - (v.substring(v.lastIndexOf("."),v.length())).length();
        for (int x=0;x<=missing;x++)
          v = v + " ";
        return v;

        } // end toScientific

/**
 *  Utility method to round number <code>value</code> to
 *  <code>decimalPlace</code> decimal places.
 * @param value    value to round
 * @param decimalPlace   number of decimals
 * @return          rounded value
 */
  public double round(double value, int decimalPlace)
      {
      double power_of_ten = 1;
      while (decimalPlace-- > 0)
        power_of_ten *= 10.0;
      // Scales by 10^decimalPlace, rounds half up, and scales back. Example: round(2.34567, 3)
      // goes through 2345.67 to 2346 and returns 2.346. A decimalPlace of zero or less rounds to a
      // whole number.
      return Math.round(value * power_of_ten) / power_of_ten;
      } // end round

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**<H3>Method main()</H3>
     * Runs application in command line
     */
    public static void main(String args[])
    {

        System.out.println("Starting App");

        MVEWrap f = args.length > 0 && args[0].equals("test") ? new MVEWrap(new Matrix(testData)) : new MVEWrap();
        f.setTitle("MVE for JAVA v. " + version + " :     Minimum Volume Ellipsoid");
        f.setSize(700, 700);
        // The left edge is placed at half of the screen width minus 600. The top is fixed at 10
        // pixels.
        f.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - 600) / 2, 10);
        f.show();
    }

    private static double[][] testData = {
    {0.1303338, 0.9084851}, {2.667453, 2.62634},
    {1.560265, 2.077368}, {1.441852, 2.060698},
    {0.01703332, 0.7403627}, {4.068186, 1.69897},
    {3.406029, 3.663041}, {2.272074, 2.622214},
    {2.716838, 2.816241}, {1.0, 2.060698},
    {0.5185139, 1.40824}, {2.723456, 2.832509},
    {2.31597, 2.608526}, {1.792392, 3.120574},
    {3.823083, 3.756788}, {3.973128, 1.845098},
    {0.8325089, 2.252853}, {1.544068, 1.748188},
    {-0.9208187, 0.0}, {-1.638272, -0.39794},
    {0.39794, 1.082785}, {1.744293, 2.243038},
    {2.0, 2.1959}, {1.717338, 2.643453},
    {4.939519, 2.188928}, {-0.552842, 0.2787536},
    {-0.9136401, 0.4771213}, {2.283301, 2.255272}};
}
