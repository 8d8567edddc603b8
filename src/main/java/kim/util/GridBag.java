package kim.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

/**
 *   Class GridBag: places components in a container laid out by a GridBagLayout
 */
public class GridBag
{
    /**<H2>Method constrain()</H2>
     * Adds <code>component</code> to <code>container</code> at the given cell and span
     * @param container	container whose layout is a GridBagLayout
     * @param component	component to add
     * @param gridx	column of the cell
     * @param gridy	row of the cell
     * @param gridwidth	number of columns spanned
     * @param gridheight	number of rows spanned
     */
    public static void constrain(Container container, Component component,
                                 int gridx, int gridy, int gridwidth, int gridheight)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        container.add(component, c);
    } // end constrain
}
