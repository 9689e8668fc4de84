package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.utilities.MathUtilities;

/**
 * Subclasses supply updateUI and choose the component type T that receives the key bindings.
 */
public abstract class TransformAdjustmentActions<T extends JComponent> implements TransformAdjustmentMode {

	/**
	 * Option whose attribute is edited; when null, an enabled adjustment finds no attribute and
	 * only logs to standard error.
	 */
	public OptionObject option;
	/**
	 * Target of the key bindings and the source passed to setAttributeValueFromEditor; when null
	 * no keys are bound, though the action fields can still be invoked directly.
	 */
	public T component;

	/**
	 * Checked on each key press, not at binding time, so toggling it turns the shortcuts on or off
	 * without rebinding; while false the adjust methods still print their name to standard error
	 * but change nothing.
	 */
	public boolean isEnabled = false;
	
	public TransformAdjustmentActions(OptionObject option, T component, boolean isEnabled) {
		this.option = option;
		this.component = component;
		this.isEnabled = isEnabled;
		// Binding works here because field initializers, including each action field below, run
		// before the constructor body, so the ActionMap receives built actions rather than nulls.
		initializeKeyBindings(component);
	}

	/**
	 * Selects which attribute key the adjustments look up; the default targets the SVG_Transform
	 * attribute. Because the lookup happens per keystroke, switching it redirects the next key
	 * press to another attribute.
	 */
	public TRANSFORM_TYPE CURRENT_TRANSFORM_TYPE = TRANSFORM_TYPE.SVG_PLAN_TRANSFORM;

	/**
	 * Units added to or taken from one position component per key press, e.g. x = 3.0 becomes 4.0
	 * forward or 2.0 backward.
	 */
	public float POSITION_INCREMENT = 1f;

	/**
	 * Given in degrees and converted with MathUtilities.convertDegreesIntoRadians on each press
	 * before being added, so the stored rotation components receive radians while this value stays
	 * in degrees.
	 */
	public float ROTATION_INCREMENT = 90f;

	/**
	 * Added to or subtracted from a scale component, not multiplied: 1.0 steps to 1.1, then 1.2
	 * forward, and nothing bounds it, so about ten backward steps from 1.0 reach roughly zero and
	 * further steps go negative.
	 */
	public float SCALE_INCREMENT = 0.1f;
	
	/**
	 * Registers eighteen bindings in two passes of nine, each pairing an InputMap entry from
	 * keystroke to name with an ActionMap entry from the same name to an action; the names must
	 * match exactly or the key does nothing. WHEN_IN_FOCUSED_WINDOW makes them fire while any part
	 * of the component's window has focus, not only the component. Calling it twice on the same
	 * component overwrites the same entries.
	 */
	public void initializeKeyBindings(T component) {

		if (component != null) {
			
			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "Adj_X_Possition");
				component.getActionMap().put("Adj_X_Possition", adj_X_Possition);
			}
			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "Adj_Y_Possition");
				component.getActionMap().put("Adj_Y_Possition", adj_Y_Possition);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "Adj_Z_Possition");
				component.getActionMap().put("Adj_Z_Possition", adj_Z_Possition);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK), "Adj_X_Rotation");
				component.getActionMap().put("Adj_X_Rotation", adj_X_Rotation);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), "Adj_Y_Rotation");
				component.getActionMap().put("Adj_Y_Rotation", adj_Y_Rotation);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "Adj_Z_Rotation");
				component.getActionMap().put("Adj_Z_Rotation", adj_Z_Rotation);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK), "Adj_X_Scale");
				component.getActionMap().put("Adj_X_Scale", adj_X_Scale);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK), "Adj_Y_Scale");
				component.getActionMap().put("Adj_Y_Scale", adj_Y_Scale);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
						.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK), "Adj_Z_Scale");
				component.getActionMap().put("Adj_Z_Scale", adj_Z_Scale);
			}

			// Negative direction bindings

			{
				// Alt with the same letter reaches the same adjust method with the direction
				// reversed; the names carry a _Neg suffix so they do not replace the forward
				// entries in the shared ActionMap.
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK),
						"Adj_X_Possition_Neg");
				component.getActionMap().put("Adj_X_Possition_Neg", adj_X_Possition_Neg);
			}
			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK),
						"Adj_Y_Possition_Neg");
				component.getActionMap().put("Adj_Y_Possition_Neg", adj_Y_Possition_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK),
						"Adj_Z_Possition_Neg");
				component.getActionMap().put("Adj_Z_Possition_Neg", adj_Z_Possition_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK),
						"Adj_X_Rotation_Neg");
				component.getActionMap().put("Adj_X_Rotation_Neg", adj_X_Rotation_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK),
						"Adj_Y_Rotation_Neg");
				component.getActionMap().put("Adj_Y_Rotation_Neg", adj_Y_Rotation_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK),
						"Adj_Z_Rotation_Neg");
				component.getActionMap().put("Adj_Z_Rotation_Neg", adj_Z_Rotation_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK),
						"Adj_X_Scale_Neg");
				component.getActionMap().put("Adj_X_Scale_Neg", adj_X_Scale_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK),
						"Adj_Y_Scale_Neg");
				component.getActionMap().put("Adj_Y_Scale_Neg", adj_Y_Scale_Neg);
			}

			{
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK),
						"Adj_Z_Scale_Neg");
				component.getActionMap().put("Adj_Z_Scale_Neg", adj_Z_Scale_Neg);
			}
			
		}

	}

	/**
	 * Looks up the transform attribute for the current transform type on the
	 * option each time it is needed.
	 */

	private TransformAttribute getAttributeToAdjust() {

		if (option != null) {
			// Returns null when the option is null, lacks the current key, or holds something
			// other than a TransformAttribute under it; callers treat null as attribute not found.
			Attribute ad = option.getAttributeObject(CURRENT_TRANSFORM_TYPE.getAttributeKey());
			if ((ad != null) && (ad instanceof TransformAttribute)) {
				return (TransformAttribute) ad;
			}
		}

		return null;

	}

	/**
	 * ////////////////////////////////////////////////////////////////////////////////
	 * Actions
	 */

	public AbstractAction adj_X_Possition = new AbstractAction("Adjust X Possition") {

		// Each action ignores its event and calls one adjust method; true steps forward, while the
		// matching _Neg action further down passes false.
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXposition(true);
		}

	};

	public AbstractAction adj_Y_Possition = new AbstractAction("Adjust Y Possition") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYposition(true);
		}

	};

	public AbstractAction adj_Z_Possition = new AbstractAction("Adjust Z Possition") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZposition(true);
		}

	};

	public AbstractAction adj_X_Rotation = new AbstractAction("Adjust X Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXRotation(true);
		}

	};

	public AbstractAction adj_Y_Rotation = new AbstractAction("Adjust Y Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYRotation(true);
		}

	};

	public AbstractAction adj_Z_Rotation = new AbstractAction("Adjust Z Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZRotation(true);
		}

	};

	public AbstractAction adj_X_Scale = new AbstractAction("Adjust X Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXScale(true);
		}

	};

	public AbstractAction adj_Y_Scale = new AbstractAction("Adjust Y Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYScale(true);
		}

	};

	public AbstractAction adj_Z_Scale = new AbstractAction("Adjust Z Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZScale(true);
		}

	};

	/**
	 * Shares its display name with the forward action; only the field name and the false argument
	 * tell the two apart.
	 */
	public AbstractAction adj_X_Possition_Neg = new AbstractAction("Adjust X Possition") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXposition(false);
		}

	};

	public AbstractAction adj_Y_Possition_Neg = new AbstractAction("Adjust Y Possition") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYposition(false);
		}

	};

	public AbstractAction adj_Z_Possition_Neg = new AbstractAction("Adjust Z Possition") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZposition(false);
		}

	};

	public AbstractAction adj_X_Rotation_Neg = new AbstractAction("Adjust X Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXRotation(false);
		}

	};

	public AbstractAction adj_Y_Rotation_Neg = new AbstractAction("Adjust Y Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYRotation(false);
		}

	};

	public AbstractAction adj_Z_Rotation_Neg = new AbstractAction("Adjust Z Rotation") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZRotation(false);
		}

	};

	public AbstractAction adj_X_Scale_Neg = new AbstractAction("Adjust X Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjXScale(false);
		}

	};

	public AbstractAction adj_Y_Scale_Neg = new AbstractAction("Adjust Y Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjYScale(false);
		}

	};

	public AbstractAction adj_Z_Scale_Neg = new AbstractAction("Adjust Z Scale") {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			adjZScale(false);
		}

	};

	/**
	 * ////////////////////////////////////////////////////////////////////////////////
	 * Action code
	 */

	private void adjXposition(boolean forward) {
		// Printed on every call, before the enabled check, so disabled presses are still logged.
		System.err.println("Adjust X Possition");

		if (isEnabled) {

			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					// The vector is written back through setPosition after the change, so the
					// attribute is updated whether or not getPosition hands out its own vector.
					Vector3f v = ea.getPosition();
					v.x += POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getPosition();
					v.x -= POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				}
			} else {
				// Reached when the option is null, the key is missing or the value is not a
				// TransformAttribute; nothing is changed and updateUI is not called.
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}
	}

	private void adjYposition(boolean forward) {
		System.err.println("Adjust Y Possition");

		if (isEnabled) {

			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getPosition();
					v.y += POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getPosition();
					v.y -= POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}

	}

	private void adjZposition(boolean forward) {
		System.err.println("Adjust Z Possition");

		if (isEnabled) {

			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getPosition();
					v.z += POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getPosition();
					v.z -= POSITION_INCREMENT;
					ea.setPosition(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}

	}

	private void adjXRotation(boolean forward) {
		System.err.println("Adjust X Rotation");

		if (isEnabled) {
			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getRotation();
					// Each press adds ROTATION_INCREMENT in radians; with the default 90 the X
					// angle turns a quarter turn per press.
					v.x += MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getRotation();
					// Backward subtracts the same amount and no wrapping keeps the angle in a
					// fixed range, so four backward presses from 0 give minus a full turn.
					v.x -= MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}
	}

	private void adjYRotation(boolean forward) {
		System.err.println("Adjust Y Rotation ");

		if (isEnabled) {
			TransformAttribute ea = getAttributeToAdjust();

			if (ea != null) {

				if (forward) {
					Vector3f v = ea.getRotation();
					v.y += MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getRotation();
					v.y -= MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				}

			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}

		}

	}

	private void adjZRotation(boolean forward) {
		System.err.println("Adjust Z Rotaion");

		if (isEnabled) {

			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getRotation();
					v.z += MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getRotation();
					v.z -= MathUtilities.convertDegreesIntoRadians(ROTATION_INCREMENT);
					ea.setRotation(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}

		}

	}

	private void adjXScale(boolean forward) {
		System.err.println("Adjust X Scale");

		if (isEnabled) {
			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getScale();
					v.x += SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getScale();
					// Only this component changes; Y and Z keep their values, so repeated presses
					// make the scale non-uniform.
					v.x -= SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}

	}

	private void adjYScale(boolean forward) {
		System.err.println("Adjust Y Scale");

		if (isEnabled) {
			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getScale();
					v.y += SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getScale();
					v.y -= SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}
		}

	}

	private void adjZScale(boolean forward) {
		System.err.println("Adjust Z Scale");

		if (isEnabled) {

			TransformAttribute ea = getAttributeToAdjust();
			if (ea != null) {
				if (forward) {
					Vector3f v = ea.getScale();
					v.z += SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				} else {
					Vector3f v = ea.getScale();
					v.z -= SCALE_INCREMENT;
					ea.setScale(v);
					updateOptionObject();
				}
			} else {
				System.err.println("Could not find attribute: "
						+ CURRENT_TRANSFORM_TYPE.getAttributeKey() + " on option: " + option);
			}

		}

	}

	/**
	 * ////////////////////////////////////////////////////////////////////////////////
	 * Update the attribute on option and refresh the UI
	 */

	private void updateOptionObject() {

		// Fetches the attribute again rather than taking it as an argument; since the caller just
		// stored the new vector into the attribute looked up the same way, this reaches the same
		// attribute as long as the option and type have not changed in between.
		TransformAttribute ea = getAttributeToAdjust();
		if (ea != null) {
			if (option != null) {

				// Only add the attribute when this option doesn't already own it.
				if (option.getOwnerOption(ea, "null_option") != option) {
					// When getOwnerOption reports some other owner, the attribute is first added
					// to this option under the same key with its current string value; the set
					// below then runs in both cases.
					option.addAttributeFromEditor(ea.getKey(), "null_option", ea.getValueAsString(), null);
				}

				// Set the value on the attribute.
				String val = ea.getValueAsStringForEditor();
				// The editor form of the value is written, with component passed as the source of
				// the change.
				option.setAttributeValueFromEditor(ea.getKey(), "null_option", val, component);
			}
		}

		// Runs after the value is written so the subclass shows the updated value; it is reached
		// even when the attribute or option is null.
		updateUI();
	}

	/**
	 * Update the attribute details on the selected JComponent
	 * 
	 */

	public abstract void updateUI();

	/**
	 * /////////////////////////////////////////////////////////////////////////////
	 * getters and setters
	 */

	public TRANSFORM_TYPE getCURRENT_TRANSFORM_TYPE() {
		return CURRENT_TRANSFORM_TYPE;
	}

	/**
	 * Takes effect on the next key press, since the attribute is looked up per press; passing null
	 * makes the next enabled press throw when getAttributeKey is called on it.
	 */
	public void setCURRENT_TRANSFORM_TYPE(TRANSFORM_TYPE cURRENT_TRANSFORM_TYPE) {
		CURRENT_TRANSFORM_TYPE = cURRENT_TRANSFORM_TYPE;
	}

	/**
	 * The value to increase or decrease each position adjustment by.
	 */
	public float getPOSITION_INCREMENT() {
		return POSITION_INCREMENT;
	}

	/**
	 * Not validated: zero turns presses into no-op writes that still call updateOptionObject, and
	 * a negative value swaps the Ctrl and Alt directions.
	 */
	public void setPOSITION_INCREMENT(float pOSITION_INCREMENT) {
		POSITION_INCREMENT = pOSITION_INCREMENT;
	}

	public float getROTATION_INCREMENT() {
		return ROTATION_INCREMENT;
	}

	/**
	 * Expects degrees, matching the conversion done on each press.
	 */
	public void setROTATION_INCREMENT(float rOTATION_INCREMENT) {
		ROTATION_INCREMENT = rOTATION_INCREMENT;
	}

	public float getSCALE_INCREMENT() {
		return SCALE_INCREMENT;
	}

	public void setSCALE_INCREMENT(float sCALE_INCREMENT) {
		SCALE_INCREMENT = sCALE_INCREMENT;
	}

}
