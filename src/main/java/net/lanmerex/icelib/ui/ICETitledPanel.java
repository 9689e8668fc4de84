/*
 * Panel framed by a TitledBorder, with an empty title by default; setTitle changes the title only
 * while the border is still a TitledBorder and does nothing otherwise.
 */
package net.lanmerex.icelib.ui;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * JPanel with titled border.
 */
public class ICETitledPanel extends JPanel
{
    private static final long serialVersionUID = -7583190980294373117L;

    public ICETitledPanel()
    {
        setBorder(new TitledBorder(""));
    }
    
    public ICETitledPanel(String title)
    {
        setBorder(new TitledBorder(title));
    }

    public void setTitle(String title)
    {
        Border b = getBorder();
        if (b != null && b instanceof TitledBorder)
        {
            ((TitledBorder) b).setTitle(title);
        }
    }
}
