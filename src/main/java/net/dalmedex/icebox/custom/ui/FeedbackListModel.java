/*
 * Keeps one ValidationInfo per Validatable as the rows of a Swing list, and revalidates a text
 * field on each key release or a spinner on each change. Each validation replaces that component's
 * entry, fires the list event that matches the change, and then tells every ValidationListener
 * whether any entry is still an ERROR.
 */
package net.dalmedex.icebox.custom.ui;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalmedex.icebox.custom.itemeditor.ui.events.ValidationListener;

public class FeedbackListModel extends AbstractListModel {

	private static final long serialVersionUID = -7450147225111861168L;
	/**
	 * Insertion order gives the row indices, and re-putting an existing key keeps its row.
	 */
	private LinkedHashMap<Validatable, ValidationInfo> feedback;
	private Map<Validatable, Color> defaultColors;
	private Set<ValidationListener> validationListeners;
	
	public FeedbackListModel() {
		feedback = new LinkedHashMap<Validatable, ValidationInfo>();
		defaultColors = new HashMap<Validatable, Color>();
		validationListeners = new HashSet<ValidationListener>();
	}
	
	/**
	 * Entries with a null value are skipped, so only a stored ERROR makes this true.
	 */
	private boolean containsFailures() {
		boolean result = false;
		for (Validatable v : feedback.keySet()) {
			ValidationInfo vi = feedback.get(v);
			if (vi != null && 
					vi.getValidity() == ValidationInfo.VALIDITY.ERROR) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Tracks whether the input of the validatable's component is valid or not
	 * @param validatable
	 */
	public void addValidator(final Validatable validatable) {
		// Only JTextField and JSpinner get a listener, so any other component is validated only
		// when validate is called directly.
		final JComponent component = validatable.getComponent();
		defaultColors.put(validatable, component.getBackground());
		if (component instanceof JTextField) {
			component.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent ke) {
					validate(validatable, validatable.getValue());
				}
			});
		} else if (component instanceof JSpinner) {
			((JSpinner)component).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					validate(validatable, validatable.getValue());
				}
			});
		}
	}
	
	public void addValidationListener(ValidationListener validationListener) {
		validationListeners.add(validationListener);
	}
	
	/**
	 * Revalidates the components state and invokes the UI if needed
	 * @param validatable
	 * @param newValue
	 * @return Returns true if validation is successful
 	 */
	public boolean validate(Validatable validatable, String newValue) {
		// Only PASS counts as success; any other validity returns false.
		ValidationInfo validationInfo = validatable.validate(newValue);
		postValidate(validatable, validationInfo);
		return validationInfo.getValidity()==ValidationInfo.VALIDITY.PASS;
	}
	
	/**
	 * The first validation of a component appends a row and fires an add event at its new index.
	 * For example, with three entries the new one lands at index 3. A later validation keeps its
	 * index and fires a contents-changed event.
	 */
	private void postValidate(Validatable validatable, ValidationInfo validationInfo) {
		int index = -1;
		boolean added = !feedback.containsKey(validatable);
		if ((index = position(validatable)) >= 0) {
			if (feedback.containsKey(validatable)) { // update
				if (feedback.get(validatable) == null) {
					this.fireIntervalRemoved(this, index, index);
				} else {
					this.fireContentsChanged(this, index, index);
				}
			}
		}

		feedback.put(validatable, validationInfo);
		if (added) { // insert
			index = position(validatable);
			this.fireIntervalAdded(this, index, index);
		}
		
		// Listeners are told after every validation, even when the overall result has not changed.
		notifyValidationListeners(!containsFailures());
	}
	
	private void notifyValidationListeners(boolean valid) {
		for (ValidationListener vl : validationListeners) {
			vl.validate(valid);
		}
	}
	
	@Override
	public int getSize() {
		return feedback.size();
	}

	@Override
	public Object getElementAt(int index) {
		// This walks the keys linearly and returns the ValidationInfo, not the Validatable. For
		// example, index 2 with three entries skips two keys and returns the third entry's info,
		// while an out-of-range or negative index gives null.
		Iterator i = feedback.keySet().iterator();
		while (i.hasNext() && index > 0) {
			i.next();
			index--;
		}
		return index == 0 && i.hasNext() ? feedback.get(i.next()) : null;
	}
 
	/**
	 * This compares keys by identity and returns -1 when the validatable is not present.
	 */
	private int position(Validatable validatable) {
		int index = 0;
		Iterator i = feedback.keySet().iterator();
		while (i.hasNext()) {
			if (i.next() == validatable) {
				return index < feedback.keySet().size() ? index
						: -1;
			}
			
			index++;
		}

		return index < feedback.keySet().size() ? index : -1;
	}
}
