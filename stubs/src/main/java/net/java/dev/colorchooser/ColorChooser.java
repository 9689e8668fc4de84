// Stand-in for the colour chooser component (net.java.dev.colorchooser.ColorChooser).
// It does the work with Swing: a small swatch that shows the colour; a click opens the first palette
// (or Swing's colour chooser when there is none), and choosing a colour sets it and tells the action
// listeners.
package net.java.dev.colorchooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class ColorChooser extends JComponent
{
	private static final long serialVersionUID = 1L;

	private Color color;
	private Palette[] palettes = new Palette[0];

	public ColorChooser(Color color)
	{
		this.color = color;
		setPreferredSize(new Dimension(24, 24));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				choose(e);
			}
		});
	}

	public Color getColor()
	{
		return color;
	}

	public void setPalettes(Palette[] palettes)
	{
		this.palettes = palettes.clone();
	}

	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(color == null ? getBackground() : color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	private void choose(MouseEvent e)
	{
		if (palettes.length == 0)
		{
			Color chosen = JColorChooser.showDialog(this, null, color);
			if (chosen != null)
			{
				setChosen(chosen);
			}
			return;
		}
		final Palette palette = palettes[0];
		Dimension size = palette.getSize();
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size.width; x++)
		{
			for (int y = 0; y < size.height; y++)
			{
				image.setRGB(x, y, palette.getColorAt(x, y).getRGB());
			}
		}
		final JPopupMenu popup = new JPopupMenu(palette.getName());
		JLabel swatches = new JLabel(new ImageIcon(image));
		swatches.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent pick)
			{
				popup.setVisible(false);
				setChosen(palette.getColorAt(pick.getX(), pick.getY()));
			}
		});
		popup.add(swatches);
		popup.show(this, e.getX(), e.getY());
	}

	private void setChosen(Color chosen)
	{
		color = chosen;
		repaint();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color");
		for (ActionListener listener : listenerList.getListeners(ActionListener.class))
		{
			listener.actionPerformed(event);
		}
	}
}
