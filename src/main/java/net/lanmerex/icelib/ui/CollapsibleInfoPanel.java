package net.lanmerex.icelib.ui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A special kind of collapsible panel which uses a "label" for the header, and a description
 * panel for the description.
 */
public class CollapsibleInfoPanel extends CollapsiblePanel
{
    public CollapsibleInfoPanel(String headerName)
    {
        super();
        JLabel myLabel = new JLabel(headerName);
        // Font.PLAIN is 0, so this is plain bold.
        myLabel.setFont(new Font("SansSerif", Font.BOLD + Font.PLAIN, 18));
        this.top = myLabel;
        this.bottom = new JPanel();
        this.bottom.setFont(new Font("SansSerif", Font.PLAIN, 14));
        // top and bottom must be set before buildPanel, which adds them.
        buildPanel();
    }

    public JPanel getInfoPanel()
    {
        return (JPanel) this.bottom;
    }
}
