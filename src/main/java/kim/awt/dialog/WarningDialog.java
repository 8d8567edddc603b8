package kim.awt.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *   Class WarningDialog: a modal dialog showing a message with an OK button
 */
public class WarningDialog extends Dialog
{
    /**<H2>Constructor WarningDialog</H2>
     * Constructs the dialog; <code>show()</code> returns once OK is pressed or the window closed.
     * @param owner	frame owning the dialog
     * @param title	title of the dialog
     * @param message	message shown
     */
    public WarningDialog(Frame owner, String title, String message)
    {
        super(owner, title, true);
        Button ok = new Button("OK");
        Panel buttons = new Panel();
        buttons.add(ok);
        add(new Label(message, Label.CENTER), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        ok.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) { dispose(); }

        });
        addWindowListener(new WindowAdapter()
        {

            public void windowClosing(WindowEvent e) { dispose(); }

        });
        pack();
        setLocationRelativeTo(owner);
    } // end constructor
}
