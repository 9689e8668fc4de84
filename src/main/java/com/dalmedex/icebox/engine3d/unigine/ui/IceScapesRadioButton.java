/*
 * Fixed-size radio button that paints its own face for an IceScapesRadioItem. When selected it
 * shows a light rounded highlight, then draws the item's image framed in an inset box, with the
 * display name centred near the bottom.
 */
package com.dalmedex.icebox.engine3d.unigine.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class IceScapesRadioButton extends JRadioButton {

	private static final long serialVersionUID = 1L;
	private IceScapesRadioItem item = null;
	
	public IceScapesRadioButton(IceScapesRadioItem item, int buttonWidth, int buttonHeight) {
		super();
		Dimension preferredSize = new Dimension(buttonWidth, buttonHeight);
		// Minimum, maximum and preferred sizes are set equal so layouts keep the button at
		// buttonWidth by buttonHeight.
		setMaximumSize(preferredSize);
		
		setMinimumSize(preferredSize);
		setPreferredSize(preferredSize);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setBorderPainted(false);
		setFocusPainted(false);
		this.item = item;
	}
	
	public IceScapesRadioItem getItem() {
		return item;
	}
	
	@Override
	public void repaint() {
		// The parent is repainted instead, which covers the rounded highlight; before the button
		// has a parent nothing is repainted.
		if (getParent() != null) {
			getParent().repaint();
		}
	};
	
	@Override
	public void paint(Graphics arg0) {
		if (isSelected()) {
			int down = 20;
			arg0.setColor(new Color(180, 215, 243));
			arg0.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), down, down);
		}
		
		// getImage must return an ImageIcon or the cast fails; the box is inset 10 px at left, top
		// and right and 25 px at the bottom, leaving room for the label.
		arg0.drawImage(((ImageIcon)item.getImage()).getImage(), 10, 10, this.getWidth() - 20, this.getHeight()- 35, this);
		arg0.setColor(Color.BLACK);
		arg0.drawRect(10, 10, this.getWidth() - 20, this.getHeight()- 35);
		
		Rectangle2D bounds = (arg0.getFontMetrics(arg0.getFont()).getStringBounds(item.getDisplayName(), arg0));
		// x centres the text horizontally, and the baseline sits half the text height above the
		// bottom edge.
		arg0.drawString(item.getDisplayName(), (int) ((this.getWidth()/2) - (bounds.getWidth()/2)), (int) (this.getHeight() - (bounds.getHeight() / 2)));
		arg0.drawString(item.getDisplayName(), (int) ((this.getWidth()/2) - (bounds.getWidth()/2)), (int) (this.getHeight() - (bounds.getHeight() / 2)));
	};
	
	/**
	 * Supplies the label and picture a button shows.
	 */
	public interface IceScapesRadioItem {
		
		public String getDisplayName();
		
		public Icon getImage();
		
	}

}
