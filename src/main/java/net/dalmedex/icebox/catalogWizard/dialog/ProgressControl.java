/*
 * Creates a ProgressDialog and wires its Close button to dispose it. createDialog must be used to
 * get that wiring, because setDialog stores the dialog but registers no listener.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class ProgressControl implements ActionListener {

    private ProgressDialog dialog;

    private void registerListeners() {
        dialog.getCloseButton().addActionListener(this);
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    /**
     * A dialog passed in here has no close listener, so its Close button does nothing unless wired
     * elsewhere.
     */
    public void setDialog( ProgressDialog dialog ) {
        this.dialog = dialog;
    }

    public void createDialog( String title, JFrame owner ) {
        dialog = new ProgressDialog(title, owner);
        registerListeners();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if (e.getSource() == dialog.getCloseButton()) {
            dialog.dispose();
        }
    }
}
