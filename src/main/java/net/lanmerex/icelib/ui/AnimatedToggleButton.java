/*
 * A JToggleButton that paints a hover fill, a selected fill or an unselected outline beneath the
 * look-and-feel painting, with rounded or square fills chosen by drawOval. It listens to its own
 * mouse events to track hover and repaint, and paintComponent combines that hover flag with the
 * selection state and the colour fields. Antialiasing is applied only when antiAlias is set, and a
 * runtime failure in the delegate's painting is printed instead of propagating.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A toggle button with some animations. It responds to mouse over and shows
 * itself selected.
 */

public class AnimatedToggleButton extends JToggleButton implements MouseListener
{
	private static final long serialVersionUID = -1533966541789800194L;
	private boolean isMouseOver = false;
	private Color mouseOverColor = Color.LIGHT_GRAY;
	private boolean drawOval = true;
	private boolean antiAlias = false;
	/**
	 * Null by default; used only for the outline of an enabled button that is neither hovered nor
	 * selected.
	 */
	private Color unselectedColor = null;
	private Color selectedColor = Color.CYAN;
	
	public AnimatedToggleButton()
	{
		super();
		// Turning off focus painting keeps a focus rectangle from being drawn over the custom
		// shapes.
		setFocusPainted(false);
		addMouseListener(this);
		setFocusPainted(false);
	}

	public AnimatedToggleButton(String content, Icon img, Color mouseOverColor)
	{
		super(content, img);
		this.mouseOverColor = mouseOverColor;
		addMouseListener(this);
		setFocusPainted(false);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		if(isAntiAlias())g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		if(isEnabled())
		{	
			// Hover takes precedence, so a selected button under the mouse shows mouseOverColor.
			if(isMouseOver)
			{
				g2.setColor(mouseOverColor);
				// True gives a rectangle with 30-pixel corner arcs; false gives a plain rectangle.
				if(drawOval)
				{
					g2.fillRoundRect(0, 0, getWidth(), getHeight(), 30, 30);
				}
				else
				{
					g2.fillRect(0, 0, getWidth(), getHeight());
				}
			}
			else if(isSelected())
			{	
				g2.setColor(selectedColor);
				if(drawOval)
				{
					g2.fillRoundRect(0, 0, getWidth(), getHeight(), 30, 30);
				}
				else
				{
					g2.fillRect(0, 0, getWidth(), getHeight());
				}
			}
			else
			{
				g2.setColor(unselectedColor);
				// Width and height minus one keep the right and bottom edges inside the component;
				// a 60x20 button gets an outline from (0,0) to (59,19).
				g2.drawRoundRect(0, 0, getWidth()-1, getHeight()-1, 30, 30);
			}
		}
		
			// A RuntimeException from the UI delegate is printed and swallowed, so the custom
			// shapes stay drawn and painting returns normally.
			try
			{
				super.paintComponent(g);
			}
			catch (RuntimeException e) 
			{
				e.printStackTrace();
			}
		

	}

	public void mouseEntered(MouseEvent e)
	{
		isMouseOver = true;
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
	
	public void setIsMouseOver(boolean isOver)
	{
		isMouseOver = isOver;
	}
	
	public boolean isDrawOval()
	{
		return drawOval;
	}

	public void setDrawOval(boolean drawOval)
	{
		this.drawOval = drawOval;
	}

	public boolean isAntiAlias()
	{
		return antiAlias;
	}

	public void setAntiAlias(boolean antiAlias)
	{
		this.antiAlias = antiAlias;
	}

	public Color getUnselectedColor()
	{
		return unselectedColor;
	}

	public void setUnselectedColor(Color unselectedColor)
	{
		this.unselectedColor = unselectedColor;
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
