package net.lanmerex.icelib.ui.attribute.explorer.ui.category;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JTextField;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

/**
 * PropertyBoxTextField -- This text field used when the user wants to pick a
 * custom value for their combo value dragged property box.
 */
public class PropertyBoxTextField extends JTextField implements WindowListener {

    private EntityDetailsPanel panel = null;

    public PropertyBoxTextField(EntityDetailsPanel panel) {
        super(null, null, 0);
        this.panel = panel;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent e) {
        // on close, the entered value is validated and applied to the
        // attribute of the selection
        final Attribute attribute = panel.getAttribute();
        String val = getText();

        if (attribute != null) {
            val = attribute.convertValueBasedOnMeasurementUnit(val);
        }

        final PossibleValue newSelection = new PossibleValue(val);

        if (panel.validateAgainstOldValue(newSelection) && !getText().equals("")) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply") {
                @Override
                public void executeTask() {
                    panel.applyAttributeChanges(newSelection);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent
     * )
     */
    public void windowActivated(WindowEvent arg0) {}

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent arg0) {}

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent
     * )
     */
    public void windowDeactivated(WindowEvent arg0) {}

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent
     * )
     */
    public void windowDeiconified(WindowEvent arg0) {}

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent
     * )
     */
    public void windowIconified(WindowEvent arg0) {}

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent arg0) {}

}
