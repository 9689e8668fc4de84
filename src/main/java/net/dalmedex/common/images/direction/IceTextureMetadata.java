/*
 * Reads the grain direction of a texture image from a text entry in the image's standard metadata
 * tree. loadIceTextureMetadata opens an image stream and takes the first reader ImageIO offers for
 * it. It reads the metadata of image 0 in the standard format, findText searches that tree for a
 * TextEntry with the matching keyword, and GrainDirection.parse turns the entry's value into a
 * direction. Any failed step (no file, no reader, no standard format, no entry, an unknown value,
 * an IOException) gives null, so the loader never returns metadata with a null direction.
 */
package net.dalmedex.common.images.direction;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ICE's own metadata of a texture image: the grain direction kept as a text entry with the
 * keyword {@link #GRAIN_DIRECTION_KEYWORD} in the image file.
 */
public class IceTextureMetadata
{
	private static Logger logger = Logger.getLogger(IceTextureMetadata.class);

	public static final String GRAIN_DIRECTION_KEYWORD = "IceGrainDirection";

	private final GrainDirection direction;

	public IceTextureMetadata(GrainDirection direction)
	{
		this.direction = direction;
	}

	public GrainDirection getDirection()
	{
		return direction;
	}

	/**
	 * Reads the ICE metadata of the image file, or returns null when the file carries none or can
	 * not be read.
	 */
	public static IceTextureMetadata loadIceTextureMetadata(File file)
	{
		if (file == null || !file.isFile())
		{
			return null;
		}
		ImageInputStream in = null;
		try
		{
			in = ImageIO.createImageInputStream(file);
			if (in == null)
			{
				return null;
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
			{
				return null;
			}
			ImageReader reader = readers.next();
			try
			{
				// The last argument, ignoreMetadata false, keeps the reader from skipping the
				// metadata that getImageMetadata needs.
				reader.setInput(in, true, false);
				IIOMetadata metadata = reader.getImageMetadata(0);
				if (metadata == null || !metadata.isStandardMetadataFormatSupported())
				{
					return null;
				}
				Node root = metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
				String value = findText(root, GRAIN_DIRECTION_KEYWORD);
				GrainDirection direction = GrainDirection.parse(value);
				return direction == null ? null : new IceTextureMetadata(direction);
			}
			finally
			{
				// Disposes the reader on every path once it is taken, the early null return
				// included; the stream is closed in the outer finally.
				reader.dispose();
			}
		}
		catch (IOException e)
		{
			logger.debug("Could not read the metadata of " + file, e);
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					logger.debug("Could not close " + file, e);
				}
			}
		}
	}

	/**
	 * Depth first, checking a node before its children, so the first match in document order wins;
	 * e.g. a TextEntry with keyword IceGrainDirection and value "east-west" yields "east-west",
	 * which parse maps to EAST_WEST.
	 */
	private static String findText(Node node, String keyword)
	{
		if ("TextEntry".equals(node.getNodeName()))
		{
			NamedNodeMap attributes = node.getAttributes();
			Node key = attributes.getNamedItem("keyword");
			Node value = attributes.getNamedItem("value");
			if (key != null && value != null && keyword.equals(key.getNodeValue()))
			{
				return value.getNodeValue();
			}
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String found = findText(child, keyword);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
