package net.lanmerex.icebox.canvas2d;

import com.dalmedex.vfs.file.VirtualFile;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/** Represents a Targa Image */
public class TargaImage
{
	/**
	 * Reads the header, then raw pixel bytes as B, G, R and, for 32-bit images, A. Rows are read
	 * bottom row first.
	 */
	private static Logger logger = Logger.getLogger(TargaImage.class);

	private static final int NO_TRANSPARENCY = 255;

	private static final int FULL_TRANSPARENCY = 0x00;

	private boolean flipChannels = true;

	/** Header Variables */
	private short idLength;//Field 1:  Number of Characters in Identification Field

	private short colorMapType;//Field 2:  Color Map Type

	private short imageType;//Field 3:  Image Type Code

	private int cMapStart;//Field 4: Color Map Origin

	private int cMapLength;//Color Map Length

	private short cMapDepth;//Color Map Depth of a Color Map Entry in bits

	private int xOffset;//Field 5:  X-Origin of Image

	private int yOffset;//Y-Origin of Image

	private int width;//Field 6:  Image Width

	private int height;//Image Height

	private short pixelDepth;//Field 7:  Pixel Depth

	private short imageDescriptor;//Field 8:  Image Descriptor Byte

	//Field #9:  Image ID Field
	//Field #10:  Color Map Data Field
	//Field #11:  Image Data Field

	private DirectColorModel cm;

	public int[] pixels;

	/**
	 * Creates and instance of TargaImage
	 * 
	 * @param file
	 *            The tga file to open
	 */
	public TargaImage(File file)
	{
		try
		{
			open(file);
		}
		catch (IOException e)
		{
			logger.debug("IOException at TargaImage[TargaImage]: Could not open file: " + file);
		}
	}

	public TargaImage(VirtualFile file, boolean flipChannels)
	{
		this.flipChannels = flipChannels;
		try
		{
			open(file.getStream());
		}
		catch (IOException e)
		{
			logger.debug("IOException at TargaImage[TargaImage]: Could not open file: " + file);
		}
	}

	/**
	 * Creates and instance of TargaImage
	 * 
	 * @param file
	 *            The tga file to open
	 */
	public TargaImage(File file, boolean flipChannels)
	{
		this.flipChannels = flipChannels;
		try
		{
			open(file);
		}
		catch (IOException e)
		{
			logger.debug("IOException at TargaImage[TargaImage]: Could not open file: " + file);
		}
	}

	/**
	 * Opens the Targa file and parses the header.
	 * 
	 * @param inFile
	 *            The file to open
	 * @throws IOException
	 */
	private void open(File inFile) throws IOException
	{
		FileInputStream fs = new FileInputStream(inFile);
		open(fs);
	}

	private void open(InputStream is) throws IOException
	{
		int count = 0;
		int r = 0, b = 0, g = 0;
		int a = NO_TRANSPARENCY;

		BufferedInputStream bs = new BufferedInputStream(is, 8192);

		DataInputStream in = new DataInputStream(bs);

		// TGA header fields are little-endian, but DataInputStream reads big-endian, so 16-bit
		// fields go through flipEndian.
		idLength = (short) in.read();
		colorMapType = (short) in.read();
		imageType = (short) in.read();
		cMapStart = flipEndian(in.readShort());
		cMapLength = flipEndian(in.readShort());
		cMapDepth = (short) in.read();
		xOffset = flipEndian(in.readShort());
		yOffset = flipEndian(in.readShort());
		// The mask makes width and height unsigned (0..65535). Without it, a width of 40000 would
		// read as a negative short. The offsets stay signed.
		width = flipEndian(in.readShort()) & 0xffff;
		height = flipEndian(in.readShort()) & 0xffff;
		pixelDepth = (short) in.read();

		// Only depths 24 and 32 get a color model. For other depths cm stays null, but three bytes
		// per pixel are still read.
		if (pixelDepth == 24)
		{
			cm = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
		}
		else if (pixelDepth == 32)
		{			
			if (!flipChannels )
			{
				// Pixels are packed as A, R, G, B from high to low byte. This model instead takes
				// red from the low byte, e.g. 0xFF102030 shows red 0x30 and blue 0x10. With
				// flipChannels the masks match the packing.
				cm = new DirectColorModel(32, 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000);
			}
			else
			{
				cm = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);

			}
		}

		imageDescriptor = (short) in.read();

		//Skip identification Field
		if (idLength > 0)
		{
			bs.skip(idLength);
		}

		// The product is computed as a long before allocation. For example, 65535 x 65535 =
		// 4,294,836,225 exceeds 2,147,483,647 and would overflow as an int. The constructors catch
		// this exception, so pixels stays null.
		if ((long) width * height > Integer.MAX_VALUE)
		{
			is.close();
			throw new IOException("Image dimensions too large: " + width + "x" + height);
		}

		pixels = new int[width * height];

		//parse the image data according to the header
		for (int i = height - 1; i >= 0; i--)
		{
			// The first row in the file fills the last row of the array, turning bottom-up data
			// top-down.
			count = i * width;

			for (int j = 0; j < width; j++)
			{
				// At end of stream read() returns -1, and masking turns it into 255, so truncated
				// data gives 0xFF channels rather than an error.
				b = bs.read() & 0xff;
				g = bs.read() & 0xff;
				r = bs.read() & 0xff;

				if (pixelDepth == 32)
				{
					a = bs.read() & 0xff;
					pixels[count + j] = (a << 24) | (r << 16) | (g << 8) | b;
				}
				else
				{
					// 24-bit pixels carry no alpha, and their color model ignores the top byte.
					pixels[count + j] = (r << 16) | (g << 8) | b;
				}

			}
		}
		is.close();
	}

	/**
	 * Creates an Image from the targa image data.
	 * 
	 * @return
	 */
	public Image getImage()
	{
		// Uses the model and pixels built by open(), so it requires a successful load at depth 24
		// or 32.
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, cm, pixels, 0, width));
	}

	/**
	 * Returns a thumbnail image from the targa file.
	 * 
	 * Size is the longest dimention
	 * 
	 * @param size
	 * @param smooth
	 *            use a smoothing algorithm
	 * @return
	 */
	public Image getThumbnail(int size, boolean smooth)
	{
		// The longer side becomes size, and the other side is scaled to match. For example,
		// 400x200 with size 100 gives 100x50 and a scale of 4.
		Dimension tSize = new Dimension(0, 0);
		int px = 0;
		int r = 0, g = 0, b = 0;
		int ty = 0, tx = 0;
		double scale = 0;

		//No smoothing when the image is not scaled down
		if (width == size && height == size || width < size && height < size)
		{
			smooth = false;
		}

		if (width >= height)
		{
			tSize.width = size;
			tSize.height = Math.round((float) height / width * size);
		}
		else
		{
			tSize.height = size;
			tSize.width = Math.round((float) width / height * size);
		}

		// One scale, taken from the longer side, serves both axes. Rounding of the short side can make
		// its true ratio differ slightly.
		scale = (width >= height) ? (double) width / tSize.width : (double) height / tSize.height;

		int[] tpixels = new int[(tSize.width * tSize.height)];

		if (smooth)
		{
			int[] samples = new int[5];
			int offset = 1;
			for (int y = 0; y < tSize.height; y++)
			{
				ty = (int) (y * scale);
				for (int x = 0; x < tSize.width; x++)
				{
					r = 0;
					g = 0;
					b = 0;

					tx = (int) (x * scale);

					if (width == height)
					{
						offset = 1;
					}
					else
					{
						// Neighbors are one pixel away for square images and two pixels away
						// otherwise.
						offset = 2;
					}

					/* This algorithm samples the four points arround the downsampled area and averages them. */
					samples[2] = pixels[ty * width + tx];
					// The center pixel is a fifth sample. A neighbor outside the image is replaced
					// by the center pixel.
					if (ty - offset < 0)
					{
						samples[0] = samples[2];
					}
					else
					{
						samples[0] = pixels[(ty - offset) * width + tx];
					}
					if (tx - offset < 0)
					{
						samples[1] = samples[2];
					}
					else
					{
						samples[1] = pixels[ty * width + tx - offset];
					}
					if (tx + offset > width - 1)
					{
						samples[3] = samples[2];
					}
					else
					{
						samples[3] = pixels[ty * width + tx + offset];
					}
					if (ty + offset > height - 1)
					{
						samples[4] = samples[2];
					}
					else
					{
						samples[4] = pixels[(ty + offset) * width + tx];
					}

					for (int i = 0; i < samples.length; i++)
					{
						r += ((samples[i] & 0x00FF0000) >>> 16);
						g += ((samples[i] & 0x0000FF00) >>> 8);
						b += (samples[i] & 0x000000FF);
					}
					// Integer division truncates each average, and alpha is forced opaque.
					px = NO_TRANSPARENCY << 24 | (r / samples.length) << 16 | (g / samples.length) << 8
							| (b / samples.length);

					tpixels[(y * tSize.width) + x] = px;
				}
			}
		}
		else
		{
			for (int y = 0; y < tSize.height; y++)
			{
				ty = (int) (y * scale);
				for (int x = 0; x < tSize.width; x++)
				{
					tx = (int) (x * scale);
					// Nearest-sample copy. The 24-bit thumbnail model below drops any alpha.
					px = pixels[ty * width + tx];
					tpixels[(y * tSize.width) + x] = px;
				}
			}
		}

		// The thumbnail always treats bits 16-23 as red, whatever flipChannels is.
		DirectColorModel tcm = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);

		return (Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(tSize.width, tSize.height, tcm, tpixels,
				0, tSize.width)));
	}

	/**
	 * Returns the dimensions of the image.
	 * 
	 * @return The width and height of the image
	 */
	public Dimension getSize()
	{
		return new Dimension(width, height);
	}

	/**
	 * Flips bytes from little endian to big endian.
	 * 
	 * @param s
	 *            The short to flip
	 * @return The flipped value.
	 */
	private short flipEndian(short s)
	{
		int i = s & 0xffff;
		// Swaps the two bytes, e.g. 0x3412 becomes 0x1234.
		int swapped = ((i & 0xff00) >>> 8) | (i & 0x00ff) << 8;
		return (short) swapped;
	}

	/**
	 * The color model is built in open(), so changing this after construction does not affect an
	 * image already read.
	 */
	public void setFlipChannels(boolean flipChannels)
	{
		this.flipChannels = flipChannels;
	}

	/**
	 * Returns null if the file is missing or unreadable. It reads with the default flipChannels,
	 * true, and draws into an ARGB buffer.
	 */
	public static BufferedImage targaToBufferedImage(String fileNamePath)
	{
		BufferedImage ret = null;
		File file = new File(fileNamePath);
		if (file.exists() && file.canRead())
		{
			Image image = new TargaImage(new File(fileNamePath)).getImage();
			ret = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			ret.getGraphics().drawImage(image, 0, 0, null);
		}
		return ret;
	}

}
