/*
 * Abstract toggle button for a palette entry that shows an icon above label text and paints its
 * own rounded outline in place of the standard border and fill. Subclasses supply the highlight
 * color and the deletable, stamp and ISF flags. A mouse listener tracks hovering, and the outline
 * switches to the palette color while the pointer is over the button or while it is selected. The
 * unconverted text is kept for lookups and for hashCode.
 */
package net.dalmedex.icebox.palette.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.lanmerex.icebox.IceBoxConstants;

/**
 * This class creates a JToggleButton that displays an Icon for a palette button
 */

@SuppressWarnings("serial")
public abstract class ProductPaletteImageToolButton extends JToggleButton {
	private String rawText;
	
	private boolean isMouseOver = false;
	
	public ProductPaletteImageToolButton(String rawText, String toolTipText, Icon icon) {
		this.rawText = rawText;
		setIcon(icon);
		setToolTipText(toolTipText);
		setFont(new Font("Arial", Font.PLAIN, 10));
		// The shown label swaps underscores for spaces and is wrapped in html tags so Swing
		// renders it as HTML; for example "Cold_Room" displays as "Cold Room".
		setText("<html>" + rawText.replace('_', ' ') + "</html>");
		// This must follow setText because the width is measured from getText(), including the 13
		// tag characters. For "Cold Room", 22 characters times 2.3 gives 50.6, which truncates to
		// a width of 50.
		setButtonSize();
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent mouseevent) {}
			public void mouseReleased(MouseEvent mouseevent) {}
			public void mousePressed(MouseEvent mouseevent) {}
			public void mouseExited(MouseEvent mouseevent) {
				isMouseOver = false;
				repaint();
			}
			public void mouseEntered(MouseEvent mouseevent) {
				isMouseOver = true;
				repaint();
			}});
		// With border, focus and content fill off, the white fill and outline from paintComponent
		// are the only decoration.
		setBorderPainted(false);	
		setFocusPainted(false);
		setContentAreaFilled(false);
	}

	protected void setButtonSize() {

		//width scales with the length of the button text
		setSize(((int)(getText().length()*2.3)), 0);
	}

	public abstract boolean isDeleteable();
	
	public abstract boolean isStampButton();
	
	public abstract boolean isISF();
	
	public String getRawText() {
		return rawText;
	}
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		//a slightly rounded rectangle is drawn around the button to signify that it is a 'button'
		if(isEnabled()){
			g2.setColor(Color.white);
			g2.fillRect(0, 0, getWidth(), getHeight());
			// Otherwise the outline stays white on the white fill, so it only shows on hover or
			// selection.
			if(isMouseOver || isSelected()) {
				g2.setColor(getPaletteColor());
			}
			g2.setStroke(IceBoxConstants.BASIC_STROKE);
			g2.drawRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 30, 30);
		}
		
		// The superclass paints last so the icon and text appear on top of the custom background.
		super.paintComponent(g);
	}
	
	protected abstract Color getPaletteColor();
	
	
	public int hashCode() {
		return getRawText() != null ? getRawText().hashCode() : 0;
	}
}
