/*
 * Shows the image file picked in a file chooser, shrunk to fit the preferred size. As a property
 * change listener it reloads the thumbnail when the selected file changes and clears it when the
 * directory changes. load reads the file with ImageIO and returns null for directories, unreadable
 * files and non-images. paintComponent draws the thumbnail centred.
 */
package net.dalmedex.common.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

/**
 * A file chooser accessory that shows the selected image scaled to fit its size. It is added to
 * the chooser as accessory and as property change listener.
 */
public class IceFileChooserImagePreview extends JComponent implements PropertyChangeListener
{
	private static Logger logger = Logger.getLogger(IceFileChooserImagePreview.class);

	private Image thumbnail = null;

	public IceFileChooserImagePreview(Dimension size)
	{
		setPreferredSize(size);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		String property = e.getPropertyName();
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property))
		{
			thumbnail = null;
			repaint();
		}
		else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property))
		{
			File file = (File) e.getNewValue();
			thumbnail = load(file);
			repaint();
		}
	}

	private Image load(File file)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		try
		{
			BufferedImage image = ImageIO.read(file);
			if (image == null)
			{
				return null;
			}
			Dimension size = getPreferredSize();
			// The smaller ratio makes both sides fit. For example, an 800x200 image in a 200x100
			// box gives min(0.25, 0.5) = 0.25, so 200x50.
			double scale = Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight());
			// Images that already fit are shown at their own size, not enlarged.
			if (scale >= 1.0)
			{
				return image;
			}
			// The floor of one pixel keeps very thin images from scaling to zero width or height.
			int width = Math.max(1, (int) (image.getWidth() * scale));
			int height = Math.max(1, (int) (image.getHeight() * scale));
			return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		}
		catch (IOException e)
		{
			logger.debug("No preview for " + file, e);
			return null;
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (thumbnail != null)
		{
			int x = (getWidth() - thumbnail.getWidth(null)) / 2;
			int y = (getHeight() - thumbnail.getHeight(null)) / 2;
			// The offsets are clamped to 0 so that a thumbnail larger than the component starts at
			// its top-left corner.
			g.drawImage(thumbnail, Math.max(0, x), Math.max(0, y), this);
		}
	}
}
