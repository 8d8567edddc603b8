package kim.io.file;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringJoiner;

/**
 *   Class ReadDataFile: reads a text file
 */
public class ReadDataFile
{
    /**<H2>Method getData()</H2>
     * Reads the whole file <code>fileName</code>
     * @param fileName	name of the file
     * @return		its lines joined by "\n"
     * @throws java.io.FileNotFoundException	if the file is not there
     * @throws IOException	on any other read error
     */
    public static String getData(String fileName) throws IOException
    {
        try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
        {
            StringJoiner data = new StringJoiner("\n");
            for (String line = in.readLine(); line != null; line = in.readLine())
                data.add(line);
            return data.toString();
        }
    } // end getData
}
