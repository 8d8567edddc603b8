/*
 * Drives MVEWrap end to end without a user: private fields are read and a private method invoked
 * through reflection, and buttons are clicked by calling their listener directly. One test writes
 * the brain data as a labelled file, runs it with file output and parses the saved report; another
 * captures the console report of main with the argument "test"; a third checks that ReadDataFile
 * reports a missing file.
 */
package kim.bin.stats.mve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kim.io.file.ReadDataFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Needs a display: run under xvfb-run, as the README says.
class MVEWrapTest
{
    private static final int[] DINOSAURS = {6, 16, 25};

    /**
     * Looks the name up on MVEWrap only; pass null for a static field such as testData.
     */
    private static Object field(Object o, String name) throws Exception
    {
        Field f = MVEWrap.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Calls only the first listener, on the calling thread, so the handler has finished when this
     * returns.
     */
    private static void click(Button b)
    {
        b.getActionListeners()[0].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    // Weight of each case (one-based) in a report's table, -1 where missing; the label column is optional.
    private static int[] weights(String report, int n)
    {
        // Index is the one-based case number, so slot 0 stays -1; for a row "  16
        // animal16_a_label_of_thirty_chars 0 ..." the regex takes 16 and 0, giving w[16] = 0.
        int[] w = new int[n + 1];
        Arrays.fill(w, -1);
        Matcher m = Pattern.compile("(?m)^\\s+(\\d+)\\s+(?:animal\\S+\\s+)?([01])\\s").matcher(report);
        while (m.find())
            w[Integer.parseInt(m.group(1))] = Integer.parseInt(m.group(2));
        return w;
    }

    @AfterEach
    void closeWindows()
    {
        // Disposes every frame so no window outlives its test.
        for (Frame f : Frame.getFrames())
            f.dispose();
    }

    @Test
    void runOnALabelledFileSavesTheReport(@TempDir Path dir) throws Exception
    {
        double[][] brain = (double[][]) field(null, "testData");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < brain.length; i++)
            text.append("animal" + (i + 1) + (i == 15 ? "_a_label_of_thirty_chars" : "") + "\t" + brain[i][0] + " " + brain[i][1] + "\r\n");
        Path data = Files.writeString(dir.resolve("brain.txt"), text);

        MVEWrap wrap = new MVEWrap();
        Button run = (Button) field(wrap, "run");
        // Only checks that running with no data does not throw.
        click(run);  // before any read: nothing to run
        Method readData = MVEWrap.class.getDeclaredMethod("readData", String.class);
        readData.setAccessible(true);
        assertTrue((Boolean) readData.invoke(wrap, data.toString()));
        // The saved report's name is taken from fileName, here giving brain.txt.out beside the
        // data.
        Field fileName = MVEWrap.class.getDeclaredField("fileName");
        fileName.setAccessible(true);
        fileName.set(wrap, data.toString());  // as openFile() sets it
        wrap.dataRead = true;
        ((Checkbox) field(wrap, "containsLabels")).setState(true);
        ((Checkbox) field(wrap, "fileOutput")).setState(true);
        click(run);

        String report = Files.readString(dir.resolve("brain.txt.out"));
        assertTrue(Pattern.compile("Case Label +Weight +MD +MD\\^2 +ROBMD +ROBMD\\^2").matcher(report).find());
        assertTrue(Pattern.compile("(?m)^  16   animal16_a_label_of_thirty_chars +0 ").matcher(report).find());
        int[] w = weights(report, 28);
        // Four cases get weight 0 here: the three in DINOSAURS and case 14.
        for (int i = 1; i <= 28; i++)
            assertEquals(i == 6 || i == 14 || i == 16 || i == 25 ? 0 : 1, w[i], "case " + i);
    }

    @Test
    void testStartReportsTheBrainData() throws Exception
    {
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush sends every println to the buffer; the finally block restores System.out even
        // if main throws.
        System.setOut(new PrintStream(captured, true));
        try
        {
            MVEWrap.main(new String[] {"test"});
        }
        finally
        {
            System.setOut(console);
        }
        String report = captured.toString();
        assertTrue(report.contains("Brain and weight data"));
        // One-based numbers of the best subsample of p + 1 = 3 cases.
        assertTrue(report.contains("The best subsample consisted of the cases:\n  1  22  28"));
        assertTrue(report.contains("Number of points with non-zero weight: 24"));
        int[] w = weights(report, 28);
        for (int i : DINOSAURS)
            assertEquals(0, w[i], "case " + i);
    }

    @Test
    void missingFileIsNotFound(@TempDir Path dir)
    {
        assertThrows(FileNotFoundException.class,
            () -> ReadDataFile.getData(dir.resolve("none.txt").toString()));
    }
}
