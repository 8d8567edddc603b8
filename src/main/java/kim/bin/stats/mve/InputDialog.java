package kim.bin.stats.mve;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *   Class InputDialog: a modal dialog where data are pasted or typed, in the format of a data file
 */
public class InputDialog extends Dialog
{
    private TextArea text = new TextArea(20, 60);

    /**<H2>Constructor InputDialog</H2>
     * Constructs the dialog; OK hides it.
     * @param owner	frame owning the dialog
     */
    public InputDialog(Frame owner)
    {
        super(owner, "Paste or type data", true);
        Button ok = new Button("OK");
        Panel buttons = new Panel();
        buttons.add(ok);
        add(text, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        ok.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) { setVisible(false); }

        });
        pack();
        setLocationRelativeTo(owner);
    } // end constructor

    /**<H2>Method getData()</H2>
     * @return		the text pasted or typed
     */
    public String getData()
    {
        return text.getText();
    }
}
