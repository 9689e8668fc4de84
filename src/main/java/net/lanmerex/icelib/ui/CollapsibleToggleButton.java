/*
 * Arrow button driven by a collapsible pane's own toggle action, with an icon that shows the
 * pane's state. The arrow points right while the pane is collapsed and down while it is expanded.
 * It is colored under the pointer and gray otherwise.
 */
package net.lanmerex.icelib.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import net.lanmerex.icebox.ice2dViewer.IconConstants;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * Arrow button that toggles a collapsible pane.
 */
public class CollapsibleToggleButton extends JToggleButton implements MouseListener
{
    private JXCollapsiblePane parentPane = null;


    /**
     * Constructor
     *
     * @param parentPane The parent pane that this button is toggling.
     */
    public CollapsibleToggleButton(JXCollapsiblePane parentPane)
    {
        // Takes the pane's "toggle" action from its action map, so pressing the button collapses
        // or expands the pane. setText("") below leaves only the arrow showing.
        super(parentPane.getActionMap().get("toggle"));
        this.parentPane = parentPane;

        addMouseListener(this);

        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setText("");
        updateIcon(false);
    }


    public JXCollapsiblePane getParentPane()
    {
        return parentPane;
    }


    /**
     * Reads isCollapsed at call time, so it must be called again after each toggle to keep the
     * arrow pointing the right way.
     */
    protected void updateIcon(boolean mouseOver)
    {
        if (mouseOver)
        {
            setIcon(getParentPane().isCollapsed() ? IconConstants.RIGHT_COLLAPSIBLE_ARROW_ICON
                    : IconConstants.DOWN_COLLAPSIBLE_ARROW_ICON);
        }
        else
        {
            setIcon(getParentPane().isCollapsed() ? IconConstants.RIGHT_COLLAPSIBLE_ARROW_GRAY_ICON
                    : IconConstants.DOWN_COLLAPSIBLE_ARROW_GRAY_ICON);
        }
    }


    /**
     * Ignores null, so a caller or action that supplies no icon leaves the current arrow in place.
     */
    public void setIcon(Icon defaultIcon)
    {
        if (defaultIcon != null)
        {
            super.setIcon(defaultIcon);
        }
    }


    public void mouseEntered(MouseEvent e)
    {
        updateIcon(true);
        repaint();
    }


    public void mouseExited(MouseEvent e)
    {
    }


    public void mouseClicked(MouseEvent e)
    {
        // The icon is refreshed after the click so the arrow direction follows the toggle while
        // the pointer is still over the button.
        updateIcon(true);
        repaint();
    }


    public void mousePressed(MouseEvent e)
    {
    }


    public void mouseReleased(MouseEvent e)
    {
    }
}
