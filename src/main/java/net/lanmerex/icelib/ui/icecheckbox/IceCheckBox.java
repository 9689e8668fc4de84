package net.lanmerex.icelib.ui.icecheckbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.lanmerex.icelib.ui.CommonListItem;
import net.dalmedex.icebox.utilities.Path;

/**
 * This class is used for creating checkboxes with DalmeDex images instead of stock java ones.
 *
 */
public class IceCheckBox
	extends JLabel
	implements MouseListener
{
	/**
	 * Each instance loads its own six icons: three states, each with a disabled variant.
	 */
	private ImageIcon icon0 = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES +  "state0.png");
	private ImageIcon icon1 = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES + "state1.png");
	private ImageIcon icon2 = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES + "state2.png");
	private ImageIcon icon0d = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES+ "state0_disabled.png");
	private ImageIcon icon1d = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES + "state1_disabled.png");
	private ImageIcon icon2d = new ImageIcon(Path.CURSORS_CHECKBOX_IMAGES + "state2_disabled.png");

	private CommonListItem.Inheritance state;
	protected boolean isDisabled = false;

	
	/**
	 * Constructor. Sets the state to not inherited.
	 */
	public IceCheckBox() {
		this(CommonListItem.Inheritance.NOT_INHERITED);
	}

	/**
	 * The box is fixed at 17 by 17 pixels.
	 */
	public IceCheckBox( CommonListItem.Inheritance newState) {
		this.setSize(17,17);
		this.setPreferredSize(new Dimension(17,17));
		setHorizontalAlignment(JLabel.CENTER);

		// INDICATOR has no icon here, so it is stored and shown as NOT_INHERITED.
		if (newState == CommonListItem.Inheritance.INDICATOR) {
			newState = CommonListItem.Inheritance.NOT_INHERITED;
		}

		// Only the enabled icons are checked. A failure is logged and construction continues, so
		// the label may show no image.
		if (icon0.getImageLoadStatus() != MediaTracker.COMPLETE ||
		    icon1.getImageLoadStatus() != MediaTracker.COMPLETE ||
		    icon2.getImageLoadStatus() != MediaTracker.COMPLETE)
			System.err.println("ERROR [IceCheckBox:<constructor>] Error loading checkbox images");

		// isDisabled is still false here, so the enabled icon is chosen.
		setCheckBoxState(newState);
		setBackground(Color.white);
		setForeground(Color.white);
		setBorder(null);
		addMouseListener(this);
	}

	
	/**
	 * Sets the disabled state of the IceCheckbox.  This will allow
	 * for the icon to change in state based on the state of the checkbox
	 * 
	 * @param isDisabled - true if disabled, false otherwise
	 */
	public void setDisabled(boolean isDisabled) {
		// Only the icon is refreshed; state is unchanged. A state outside the three keeps the
		// current icon.
		this.isDisabled = isDisabled;
		
		//Set the icon
		if (state == CommonListItem.Inheritance.NOT_INHERITED) {
			setIcon(this.isDisabled ? icon0d : icon0);
		} else if (state == CommonListItem.Inheritance.INHERITED) {
			setIcon(this.isDisabled ? icon1d : icon1);
		} else if (state == CommonListItem.Inheritance.VARIES) {
			setIcon(this.isDisabled ? icon2d : icon2);
		}
	}
	
	
	/**
	 * Clicks go through this method, not setState, so overrides of setState do not run on a click.
	 */
	protected void setCheckBoxState(CommonListItem.Inheritance state) {
		this.state = state;
		if (state == CommonListItem.Inheritance.NOT_INHERITED) {
			setIcon(isDisabled ? icon0d : icon0);
		} else if (state == CommonListItem.Inheritance.INHERITED) {
			setIcon(isDisabled ? icon1d : icon1);
		} else if (state == CommonListItem.Inheritance.VARIES) {
			setIcon(isDisabled ? icon2d : icon2);
		}
	}
	
	
	/**
	 * Reports the custom flag, which setDisabled sets and JComponent.setEnabled does not.
	 */
	public boolean isEnabled() {
		return !isDisabled;
	}
	
	
	//PUBLIC METHODS
	/**
	 * Sets the state of the checkbox and its icon.
	 * @param newState
	 */
	public void setState(CommonListItem.Inheritance newState) {
		this.setCheckBoxState(newState);
	}
	
	
	public CommonListItem.Inheritance getState() {
		return this.state;
	}

	
	//MOUSE LISTENER METHODS
	public void mouseClicked(MouseEvent e) {
		// Acts only on the left button while enabled. INHERITED and VARIES both become
		// NOT_INHERITED, so a click never produces VARIES.
		if(!isDisabled && e.getButton() == MouseEvent.BUTTON1) {
			if (((IceCheckBox)e.getSource()).getState() == CommonListItem.Inheritance.INHERITED || ((IceCheckBox)e.getSource()).getState() == CommonListItem.Inheritance.VARIES) {
				// Checked to Unchecked
				this.setCheckBoxState(CommonListItem.Inheritance.NOT_INHERITED);
			} else {
				// Unchecked to Checked
				this.setCheckBoxState(CommonListItem.Inheritance.INHERITED);
			}
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
}
