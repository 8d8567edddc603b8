package kim.awt.canvas;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 *   Class TextCanvas: a canvas that draws a text, one line for each "\n", 15 pixels a line
 */
public class TextCanvas extends Canvas
{
    private String text; // text drawn

    /**<H2>Constructor TextCanvas</H2>
     * Constructs canvas of given size showing <code>text</code>.
     * @param text	text to draw
     * @param width	width in pixels
     * @param height	height in pixels
     */
    public TextCanvas(String text, int width, int height)
    {
        this.text = text;
        setSize(width, height);
    }

    /**<H2>Method setString()</H2>
     * Replaces the text; the caller repaints.
     * @param text	new text
     */
    public void setString(String text)
    {
        this.text = text;
    }

    /**
     * The preferred size is the size the canvas has now, so a ScrollPane scrolls through all of it.
     */
    public Dimension getPreferredSize()
    {
        return getSize();
    }

    public void paint(Graphics g)
    {
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 5, 15 * (i + 1));
    } // end paint
}
