/*
 * Makes a whole title strip act like its collapse arrow: hovering the panel switches the attached
 * button between its colored and gray arrow icon, and clicking anywhere on it fires the button as
 * if pressed, which toggles the pane. Until setCollapseButton is called, every mouse handler does
 * nothing.
 */
package net.lanmerex.icelib.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxConstants;

/**
 * A JPanel that does mouse over behaviour and forwards clicks to its collapse
 * button.
 */
public class CollapsibleTitlePanel extends JPanel implements MouseListener
{
    /**
     * Stays null until setCollapseButton is called, so each mouse handler checks for null first.
     */
    private CollapsibleToggleButton collapseButton;


    public CollapsibleTitlePanel()
    {
        setBackground(IceBoxConstants.CollapsibleTitlePanelBackground);
        addMouseListener(this);
    }


    public CollapsibleToggleButton getCollapseButton()
    {
        return collapseButton;
    }


    public void setCollapseButton(CollapsibleToggleButton collapseButton)
    {
        this.collapseButton = collapseButton;
    }


    public void mouseEntered(MouseEvent e)
    {
        if (getCollapseButton() != null)
        {
            getCollapseButton().updateIcon(true);
            repaint();
        }
    }


    public void mouseExited(MouseEvent e)
    {
        if (getCollapseButton() != null)
        {
            getCollapseButton().updateIcon(false);
            repaint();
        }
    }


    public void mouseClicked(MouseEvent e)
    {
        if (getCollapseButton() != null)
        {
            // doClick runs the button's toggle action first, so the icon refresh that follows
            // reads the pane's new collapsed state.
            getCollapseButton().doClick();
            getCollapseButton().updateIcon(true);
            repaint();
        }
    }


    public void mousePressed(MouseEvent e)
    {
    }


    public void mouseReleased(MouseEvent e)
    {
    }
}
