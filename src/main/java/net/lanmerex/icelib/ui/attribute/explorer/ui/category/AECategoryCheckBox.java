/*
 * Shows a category as a label whose icon marks it checked or unchecked, and flips that state on a
 * left click. Each state change goes through setCheckBoxState, which stores the state and picks
 * the matching icon, using the greyed variants while the disabled flag is set. A user toggle then
 * calls the owning CategoryPanel's fireCategoryStateEvents with the category name and the new
 * on/off value. While disabled, clicks are ignored but the state can still be changed in code.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.category;

import java.awt.Font;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.dalmedex.icebox.utilities.Path;

/**
 * Label acting as a two-state check box for a category in the category panel.
 */
public class AECategoryCheckBox extends JLabel implements MouseListener {

    private static final long serialVersionUID = 5450624442585834837L;

    private static final Font AE_FONT = new Font("Verdana", Font.BOLD, 11);

    /**
     * Icons are loaded from image files for each new instance; the "d" variants are shown while
     * the box is disabled.
     */
    private ImageIcon icon0 = new ImageIcon(
            Path.CURSORS_CHECKBOX_IMAGES + "state0.png");

    private ImageIcon icon1 = new ImageIcon(
            Path.CURSORS_CHECKBOX_IMAGES + "state1.png");

    private ImageIcon icon2 = new ImageIcon(
            Path.CURSORS_CHECKBOX_IMAGES + "state2.png");

    private ImageIcon icon0d = new ImageIcon(
            Path.CURSORS_CHECKBOX_IMAGES + "state0_disabled.png");

    private ImageIcon icon1d = new ImageIcon(
            Path.CURSORS_CHECKBOX_IMAGES + "state1_disabled.png");

    public enum State {
        OFF, ON
    }

    protected boolean isDisabled = false;

    private State state;

    String name;

    CategoryPanel panel;

    public AECategoryCheckBox(CategoryPanel panel, String name, State state) {
        // Only the three enabled-state images are checked; a failed load is reported to standard
        // error and construction carries on, so the label may show no icon.
        if (!(icon0.getImageLoadStatus() == MediaTracker.COMPLETE
                && icon1.getImageLoadStatus() == MediaTracker.COMPLETE
                && icon2.getImageLoadStatus() == MediaTracker.COMPLETE)) {
            System.err
                    .println("ERROR [IceCheckBox:<constructor>] Error loading checkbox images");
        }

        this.name = name;
        this.panel = panel;
        // Sets the icon through the same path as later changes; a null state leaves the box
        // without an icon.
        setCheckBoxState(state);
        addMouseListener(this);

        setHorizontalAlignment(SwingConstants.LEFT);
        setFont(AE_FONT);
        setBorder(null);

    }

    /**
     * Swaps between normal and greyed icons for the current state without changing the state; a
     * null state leaves the icon as it is.
     */
    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
        if (state == State.OFF) {
            setIcon(isDisabled ? icon0d : icon0);
        } else if (state == State.ON) {
            setIcon(isDisabled ? icon1d : icon1);
        }
    }

    protected void setCheckBoxState(State state) {
        this.state = state;
        if (state == State.OFF) {
            setIcon(isDisabled ? icon0d : icon0);
        } else if (state == State.ON) {
            setIcon(isDisabled ? icon1d : icon1);
        }
    }

    /**
     * Reports the custom disabled flag instead of Swing's own enabled property, so setEnabled on
     * this label does not change the result.
     */
    public boolean isEnabled() {
        return !isDisabled;
    }

    public void setState(State state) {
        setCheckBoxState(state);
    }

    public State getState() {
        return state;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The box registers itself as its own mouse listener, so the event source is this box; a
        // box whose state is null matches neither branch and does nothing.
        if (!isDisabled && e.getButton() == MouseEvent.BUTTON1) {
            if (((AECategoryCheckBox) e.getSource()).getState() == State.ON) {
                setCheckBoxState(State.OFF);

                // notify listeners that the category was turned off
                panel.fireCategoryStateEvents(name, false);

            } else if (((AECategoryCheckBox) e.getSource()).getState() == State.OFF) {
                setCheckBoxState(State.ON);

                // notify listeners that the category was turned on
                panel.fireCategoryStateEvents(name, true);
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}
}
