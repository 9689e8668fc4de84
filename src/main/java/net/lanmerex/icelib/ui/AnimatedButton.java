/*
 * A JButton that paints its own shapes before the look-and-feel painting: an optional square fill,
 * then a rounded outline and an optional rounded fill in the hover or selected colour. The button
 * registers itself as its own mouse listener, so entering and leaving set a hover flag and
 * repaint, and paintComponent reads that flag. Setters change colours and flags without
 * repainting.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import net.lanmerex.icebox.IceBoxConstants;

/**
 * A button with some animations. It responds to mouse over and shows itself
 * selected.
 */

public class AnimatedButton extends JButton implements MouseListener
{
	private static final long serialVersionUID = 2288745199104434590L;
	private Color mouseOverColor = Color.LIGHT_GRAY;
	/**
	 * Null skips the square background fill in paintComponent.
	 */
	private Color fillColor = Color.WHITE;
	private Color selectedColor = Color.CYAN;
	/**
	 * Set by mouseEntered, mouseExited and setIsMouseOver; in paintComponent the hover colour wins
	 * over the selected colour.
	 */
	private boolean isMouseOver = false;
	/**
	 * Read only through isAntiAlias; paintComponent sets antialiasing on whatever this flag holds.
	 */
	private boolean antiAlias = false;
	/**
	 * When true, paintComponent covers the whole button with a rounded fill after drawing the
	 * outline.
	 */
	private boolean fillBackground = true;
	
	public AnimatedButton()
	{
		super();
		addMouseListener(this);
	}

	public AnimatedButton(String content, Icon img, Color mouseOverColor)
	{
		super(content, img);
		this.mouseOverColor = mouseOverColor;
		addMouseListener(this);
	}

	public AnimatedButton(Action action, Color mouseOverColor)
	{
		super(action);
		this.mouseOverColor = mouseOverColor;
		addMouseListener(this);
	}

	public AnimatedButton(String content, Color mouseOverColor)
	{
		super(content);
		this.mouseOverColor = mouseOverColor;
		addMouseListener(this);
	}

	public AnimatedButton(String content, Color mouseOverColor, Color fillColor)
	{
		super(content);
		this.mouseOverColor = mouseOverColor;
		this.fillColor = fillColor;
		addMouseListener(this);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		if(isEnabled())
		{
			if(fillColor!= null)
			{
				g2.setColor(fillColor);
				g2.fillRect(0,0, getWidth(), getHeight());
			}
			
			// If the button is neither hovered nor selected, the outline and rounded fill use the
			// colour left in g2, which is fillColor when that is non-null.
			if(isMouseOver)
			{
				g2.setColor(mouseOverColor);
			}
			else if(isSelected())
			{	
				g2.setColor(selectedColor);
			}
				
			g2.setStroke(IceBoxConstants.BASIC_STROKE);
			// Inset 3 pixels on each side with 30-pixel corner arcs; on a 100x40 button the
			// outline spans 94x34 starting at (3,3).
			g2.drawRoundRect(3, 3, getWidth() - 6 , getHeight() - 6, 30, 30);
			
			if(fillBackground)
			{
				// Uses the same colour as the outline and spans the full bounds, so it covers the
				// outline's area.
				g2.fillRoundRect(0,0, getWidth(), getHeight(), 30, 30);
			}
		}

		// The UI delegate paints after the custom shapes, so anything it draws lands on top of
		// them.
		super.paintComponent(g);
	}

	public void mouseEntered(MouseEvent e)
	{
		isMouseOver = true;
		// repaint makes paintComponent pick up the new hover state.
		repaint();
	}

	public void mouseExited(MouseEvent e)
	{
		isMouseOver = false;
		repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public Color getMouseOverColor()
	{
		return mouseOverColor;
	}

	public void setMouseOverColor(Color mouseOverColor)
	{
		this.mouseOverColor = mouseOverColor;
	}
	
	/**
	 * Does not repaint; the change shows at the next paint.
	 */
	public void setIsMouseOver(boolean isOver)
	{
		isMouseOver = isOver;
	}

	public boolean isAntiAlias()
	{
		return antiAlias;
	}

	public void setAntiAlias(boolean antiAlias)
	{
		this.antiAlias = antiAlias;
	}

	public void setFillBackground(boolean fillBackground)
	{
		this.fillBackground = fillBackground;
	}

	public Color getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
	}

	public Color getSelectedColor()
	{
		return selectedColor;
	}

	public void setSelectedColor(Color selectedColor)
	{
		this.selectedColor = selectedColor;
	}
}
