package net.lanmerex.icelib.report.worksheet.ui.columncontrol;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;

import org.apache.log4j.Logger;

/**
 * A suitable listener to be used by this button-Action combi.
 * <ul>
 * <li> registers with the action
 * <li> holds the button by weak reference
 * <li> handles toggle state on property change
 * </ul>
 *
 */
public class IceSheetColumnPropertyChangeListener implements PropertyChangeListener{

    /**
     * Held weakly so a listener left on a long-lived action does not keep a discarded checkbox
     * alive.
     */
    private WeakReference<AbstractButton> buttonRef;
    private static Logger logger = Logger.getLogger(IceSheetColumnPropertyChangeListener.class);
	private IceWorksheet worksheet;

    /**
     * If this button already has a listener on the action, nothing is registered and worksheet
     * stays null. The new instance is then unreferenced.
     */
    public IceSheetColumnPropertyChangeListener(Action action, AbstractButton button, IceWorksheet worksheet) {
        if (shouldAddListener(action, button)) {
        	this.worksheet = worksheet;
            buttonRef =  new WeakReference<AbstractButton>(button);
            action.addPropertyChangeListener(this);
        }
    }

    /**
     * Checks and returns if it is safe to register this
     * listener with the given Action.<p>
     *
     * Implemented to clean-up any stale listeners for
     * garbage collected buttons and to prevent from adding
     * a listener for a button which is currently a listener.
     *
     * @param action the action to register with this listener
     * @param button the button to register with this listener
     * @return true if it's safe to register this listener
     */
    protected synchronized boolean shouldAddListener(Action action, AbstractButton button) {
        // Stale listeners are removed first, so a listener whose button was collected is not
        // counted in the toggling check.
        releasePCLs(action);
        return !isToggling(action, button);
    }

    /**
     * Returns a boolean indicating whether the given button is handled
     * by a listener registered with the action.
     * @param action
     * @param button
     * @return a boolean indicating whether the button is currently registered
     *   with an IceSheetColumnPropertyChangeListener for the action
     */
    protected boolean isToggling(Action action, AbstractButton button) {
        if (!(action instanceof AbstractAction)) return false;
        PropertyChangeListener[] listeners =
            ((AbstractAction) action).getPropertyChangeListeners();
        // getPropertyChangeListeners returns an array, so a listener removing itself in
        // checkReferent does not disturb this loop.
        for (int i = listeners.length -1; i >= 0; i--) {
            if ((listeners[i] instanceof IceSheetColumnPropertyChangeListener) &&
                    ((IceSheetColumnPropertyChangeListener) listeners[i]).isToggling(button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases any registered IceSheetColumnPropertyChangeListener that
     * doesn't know a button anymore.
     *
     */
    protected void releasePCLs(Action action) {
        if (!(action instanceof AbstractAction)) return;
        PropertyChangeListener[] listeners =
            ((AbstractAction) action).getPropertyChangeListeners();
        for (int i = listeners.length -1; i >= 0; i--) {
            if ((listeners[i] instanceof IceSheetColumnPropertyChangeListener)) {
                ((IceSheetColumnPropertyChangeListener) listeners[i]).checkReferent(action);
            }
        }
    }

    /**
     * {@inheritDoc} <p>
     *
     * Implemented to update the registered button's toggle state when
     * the action's "selected" property changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Once the button has been collected, this listener detaches itself from the source action
        // and ignores the event.
        AbstractButton button = checkReferent((Action) evt.getSource());
        if (button == null) return;
        // Only "selected" changes matter. The state is stored on the quote, keyed by worksheet
        // mode and button text, before the button is updated.
        if (evt.getPropertyName().equals("selected")) {
            Boolean selected = (Boolean) evt.getNewValue();
            
            //set the toggle state of the button in the worksheet
            worksheet.getQuote().setColumnToggleState(worksheet.getWorksheetMode(), button.getText(), selected);
            
            button.setSelected(selected.booleanValue());
        }
    }

    
    /**
     * Returns the reference's referent. If null, returns null and releases
     * itself from the action.
     *
     * @param action the action to remove this if the referent has been garbage collected.
     * @return the referent
     */
    protected AbstractButton checkReferent(Action action) {
        AbstractButton button = null;
        if (buttonRef != null) {
            button = buttonRef.get();
        }
        if (button == null) {
            if (action != null)
                action.removePropertyChangeListener(this);
            buttonRef = null;
        }
        return button;
    }

    /**
     * Returns a boolean indicating whether this listener
     * knows the given button - ensures that this listener is
     * still in use.
     * @param button to check reference.
     * @return true if the reference's referent is the same as
     *   the button.
     */
    public boolean isToggling(AbstractButton button) {
        // Passing null means a collected referent only clears buttonRef and never touches an
        // action. The button argument must not be null.
        return button.equals(checkReferent(null));
    }


}
