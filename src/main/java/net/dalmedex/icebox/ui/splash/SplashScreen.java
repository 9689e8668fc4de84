/*
 * Shows a startup splash window that cycles through the images listed in a splashscreen.xml file,
 * fading each one into the next. It draws version text and plugin overlay images on top, with a
 * progress bar along the bottom. startSplash builds a JWindow and creates the single static
 * instance, whose constructor parses the config, lays the panel into the window and starts a
 * background animation thread. The window is then sized from the config-derived static width and
 * height and centered. The thread sets currentImage, nextImage and alpha, which paintComponent
 * reads to blend the two images. endSplash hides the panel and window, which flushes and clears
 * the images and lets the animation loop end.
 */
package net.dalmedex.icebox.ui.splash;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.IceEnvironment;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSplashAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SplashScreen extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Left x offset in pixels for every line of text drawn in paintComponent.
	 */
	private static final int SCREEN_WIDTH_BUFFER = 25;
	
	/**
	 * Window that hosts this panel; it is shown or hidden together with the panel only when it is
	 * also a Component.
	 */
	private RootPaneContainer splashWindow;

	/**
	 * The live splash, set by startSplash and cleared by endSplash; null means no splash is
	 * showing.
	 */
	private static SplashScreen instance = null;

	private ICEProgressBar progressBar = new ICEProgressBar();

	/**
	 * Images in display order; the animation thread reads them under imageLock's read lock, and
	 * destroyImages clears them under its write lock.
	 */
	private Vector<ImageItem> images = new Vector<ImageItem>();
	private List<Image> imageOverlays = new ArrayList<Image>();
	
	/**
	 * Fair lock, so a waiting writer in destroyImages is not starved by repeated reads from the
	 * animation loop.
	 */
	private ReentrantReadWriteLock imageLock = new ReentrantReadWriteLock(true);

	/**
	 * Window size defaults; parseConfigFile may replace them from root attributes and then grow
	 * them to fit the largest image, and startSplash sizes the window from them.
	 */
	private static int width = 1000;
	private static int height = 440;

	private Font titleFont = new Font("Arial", Font.BOLD, 13);
	private Font  versionFont = new Font("Arial", Font.PLAIN, 11);
	private Font expiryWarningFont = new Font("Arial", Font.BOLD, 12);

	private String patentInfoString = "\u00A9 2004-" + IceApp.CURRENT_YEAR_BUILT;
	private String patentPendingString = "Patents Pending";
	private String patentString = patentInfoString + ", " + patentPendingString;
	private String versionString = "Version: "
			+ IceBoxApp.getIceLocationAndVersion();


	/**
	 * Opacity of nextImage, from 0 to 1; the animation thread writes it and paintComponent reads
	 * it.
	 */
	private float alpha;
	private Composite oldComposite;
	private ImageItem currentImage, nextImage;
	private FontMetrics fm;

	private static String configFileName = "splashscreen.xml";
	private static String rootTagName = "splashscreen";
	private static String imagelistTagName = "imagelist";
	private static String imageTagName = "image";

	private static String screenHeightAttName = "height";
	private static String screenWidthAttName = "width";
	private static String fadeintimeAttName = "fadeintime";
	private static String showtimeAttName = "showtime";

	/**
	 * Fade and display times in milliseconds, used when an image element lacks the fadeintime or
	 * showtime attribute.
	 */
	private static final int defaultFadeinTime = 500;
	private static final int defaultShowTime = 4000;

	private int messageLength = 0;
	private String lastMessage = null;

	/**
	 * Construct a splash screen.
	 * 
	 * @param directoryPath
	 *            the folder containing the splashscreen.xml file for this splash
	 *            screen
	 */
	private SplashScreen(String directoryPath, RootPaneContainer splashWindow) {
		super();

		this.splashWindow = splashWindow;
		
		// The config is loaded before the thread starts, because the thread reads the image count
		// only once, when it begins.
		loadSplashScreenInformation(directoryPath);

		Container contentPane = this.splashWindow.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);

		contentPane.add(progressBar, BorderLayout.SOUTH);

		progressBar.setBackground(IceBoxConstants.progressBarBackground);
		progressBar.setBarColor(IceBoxConstants.progressBarColor);
		progressBar.setMessageColor(IceBoxConstants.progressBarMessageColor);

		startThread();
	}

	/**
	 * Load the splash screen from the directory(expects to find splashscreen.xml)
	 * 
	 * @param directoryPath
	 *            the folder to load the splash screen from
	 */
	private void loadSplashScreenInformation(String directoryPath) {
		File directory = new File(directoryPath);

		// A missing directory, or a missing or unreadable config file, leaves the default size and
		// no images, so only the black background and text are drawn.
		if (directory.exists() && directory.isDirectory()) {
			File configFile = new File(directory, configFileName);
			if (configFile.exists() && configFile.isFile()
					&& configFile.canRead()) {
				InputStream stream = null;

				try {
					stream = IceFileUtilities.openStreamToFile(configFile);
					DocumentBuilder documentBuilder = IceApp
							.getDocumentBuilderFactory().newDocumentBuilder();
					Document document = documentBuilder.parse(stream);
					parseConfigFile(directory, document);
					
					// Plugin overlay images are collected only after the config parses without
					// error; null images are skipped.
					for (IceSplashAdapter splashAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceSplashAdapters()) {
						Image image = splashAdapter.getSplashOverlayImage();
						
						if (image != null) imageOverlays.add(image);
					}
				} catch (FileNotFoundException e) {
					IceExceptionHandler
							.handleRecoverableException(
									"Could not create splash screen : Could not find file",
									e);
				} catch (IOException e) {
					IceExceptionHandler
							.handleRecoverableException(
									"Could not create splash screen : Could open input Stream",
									e);
				} catch (ParserConfigurationException e) {
					IceExceptionHandler
							.handleRecoverableException(
									"Could not create splash screen : Could create new DocumentBuilder",
									e);
				} catch (SAXException e) {
					IceExceptionHandler
							.handleRecoverableException(
									"Could not create splash screen : Could not parse input",
									e);
				} finally {
					// The stream is closed whether parsing succeeded or not; a failure to close is
					// reported, not thrown.
					try {
						if (stream != null) {
							stream.close();
						}
					} catch (IOException e) {
						IceExceptionHandler
								.handleRecoverableException(
										"Error while creating splash screen : Could not close file",
										e);
					}
				}
			}
		}
	}

	/**
	 * Parse the configuration file.
	 * 
	 * @param directory
	 *            The directory where the splash screen was located; used to find
	 *            the image files.
	 * @param document
	 *            The configuration file's XML document
	 */
	private void parseConfigFile(File directory, Document document) {

		Element root = document.getDocumentElement();

		// Size attributes are read only when the root tag is splashscreen, but the imagelist is
		// still looked up under any root.
		if (rootTagName.equals(root.getTagName())) {
			width = XmlFileUtilities.getAttributeAsInt(root, screenWidthAttName, width);
			height = XmlFileUtilities.getAttributeAsInt(root, screenHeightAttName, height);
		}

		Node imageList = XmlFileUtilities.findChildNodeByName(imagelistTagName, root);

		if (imageList != null) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			NodeList imageNodes = imageList.getChildNodes();

			for (int i = 0; i < imageNodes.getLength(); i++) {
				Node node = imageNodes.item(i);

				if (imageTagName.equals(node.getNodeName())) {

					String filename = null;
					NodeList children = node.getChildNodes();

					// The file name is taken only when the first child is a text node, so <image
					// showtime="3000">a.png</image> loads a.png from the splash directory with a
					// 500 ms fade.
					if (children.getLength() > 0
							&& children.item(0).getNodeType() == Node.TEXT_NODE)
						filename = children.item(0).getNodeValue();

					if (filename != null) {
						File file = new File(directory, filename);

						if (file.exists() && file.isFile()) {
							// Toolkit.createImage may load the image lazily, so getWidth and
							// getHeight can return -1 until it is loaded; Math.max then keeps the
							// current size.
							Image image = toolkit.createImage(file.getAbsolutePath());

							int fadeinTime = XmlFileUtilities.getAttributeAsInt(node,
									fadeintimeAttName, defaultFadeinTime);
							int showTime = XmlFileUtilities.getAttributeAsInt(node,
									showtimeAttName, defaultShowTime);

							images.add(new ImageItem(image, fadeinTime, showTime));
							// For example, the defaults of 1000x440 and a 1200x400 image give a
							// 1200x440 window.
							width = Math.max(width, image.getWidth(null));
							height = Math.max(height, image.getHeight(null));
						}
					}

				}
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// The hosting window is hidden too, and on hide the images are flushed and cleared so they
		// are not kept after the splash ends.
		setRootPaneContainerVisible(visible);

		if (!visible) destroyImages();
	}

	private void setRootPaneContainerVisible(boolean visible)
	{
		if(splashWindow instanceof Component)
		{
			((Component)splashWindow).setVisible(visible);
		}
	}

	private void destroyImages() {
		// Taking the write lock waits until the animation thread has finished reading the current
		// and next image.
		imageLock.writeLock().lock();

		try {
			for (ImageItem image : images) {
				if (image != null) image.image.flush();
			}

			images.clear();
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(SplashScreen.java,308)["
							+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		} finally {
			imageLock.writeLock().unlock();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics graphics) {
		paintComponent((Graphics2D) graphics);
	}

	/**
	 * Layers, from bottom to top: black fill, current image, next image blended at alpha, text,
	 * and then the plugin overlays.
	 */
	public void paintComponent(Graphics2D graphics) {
		int width = this.getWidth();
		int height = this.getHeight();

		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, width, height);

		if (currentImage != null) {
			graphics.drawImage(currentImage.image, 0, 0, this);
		}

		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// The previous composite is saved so that the text and overlays drawn afterwards are fully
		// opaque.
		oldComposite = graphics.getComposite();
		graphics.setComposite(AlphaComposite
				.getInstance(AlphaComposite.SRC_OVER, alpha));

		if (nextImage != null) {
			graphics.drawImage(nextImage.image, 0, 0, this);
		}

		graphics.setComposite(oldComposite);

		// Draw the version strings at the bottom of the splash screen
		graphics.setFont(titleFont);
		fm = graphics.getFontMetrics();

		// Display which manufacturers are being loaded
		graphics.setFont(versionFont);
		graphics.setColor(IceBoxConstants.SPLASH_TEXT_COLOR);

		String manufacturers = IceApp.getManufacturers();
		// The Loading line appears only when the manufacturer string is not blank; all text
		// baselines are fixed at y 385, 400 and 415.
		if(manufacturers.trim().length() > 0)
		{
			graphics.drawString("Loading " + manufacturers, SCREEN_WIDTH_BUFFER, 385);
		}

		graphics.drawString(versionString, SCREEN_WIDTH_BUFFER, 400);
		graphics.drawString(patentString, SCREEN_WIDTH_BUFFER, 415);

		// Overlays are drawn last at the origin, so they cover everything beneath them.
		for (Image image : imageOverlays) {
			graphics.drawImage(image, 0, 0, this);
		}
	}

	private void startThread() {
		Thread thread = new Thread("Splash Screen") {
			@Override
			public void run() {
				// The image count is captured once; with no images the thread ends at once and the
				// splash shows no pictures.
				int size = images.size();

				if (images == null || size <= 0) {
					return;
				}

				while (isVisible()) {
					// The loop checks visibility again before each image, so hiding the splash
					// stops the cycle after the current sleep or fade.
					for (int index = 0; index < images.size() && isVisible(); index++) {
						imageLock.readLock().lock();
						try {
							currentImage = images.get(index);

							int nextIndex = index + 1;
							// Wraps around so the last image fades into the first; with 3 images,
							// index 2 pairs with index 0.
							if (nextIndex == size) nextIndex = 0;
							nextImage = images.get(nextIndex);
						} catch (ArrayIndexOutOfBoundsException e) {
							if (images.isEmpty()) {
							}

							// Fall back to the first image
							nextImage = images.get(0);
						} finally {
							imageLock.readLock().unlock();
						}

						// Resetting alpha to zero shows the current image alone for its showTime
						// before the next one fades in over it.
						alpha = 0;
						repaint();

						try {
							// An interrupted sleep or fade is ignored, and the loop moves on to
							// the next image.
							sleep(currentImage.showTime);
							fadein(nextImage.fadeInTime);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};

		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	/**
	 * Raises alpha in 20 ms steps, with fadeinTime / 20 steps in all; for 500 ms there are 25
	 * steps, alpha runs 0, 0.04, up to 0.96 and is then set to 1. A fadeinTime under 20 gives zero
	 * steps, so the image appears at once.
	 */
	private void fadein(int fadeinTime) throws InterruptedException {
		int divisions = 20;
		int fadeSteps;
		fadeSteps = fadeinTime / divisions;

		for (int i = 0; i < fadeSteps; i++) {
			alpha = ((float) 1 / fadeSteps) * i;
			repaint();
			Thread.sleep(divisions);
		}
		alpha = 1;
		repaint();
	}

	/**
	 * Start a splash screen on the given parent. When the screen is visible, the
	 * application should load itself and call endSplash() when done.
	 * 
	 * @param directoryPath
	 *            the directory containing the splash screen information for this
	 *            application
	 * @param parentFrame
	 *            the parent frame for the splash screen
	 */
	public static void startSplash(String directoryPath, JFrame parentFrame) {
		// A JWindow has no frame decorations and is owned by parentFrame.
		JWindow dialog = new JWindow(parentFrame);
		
		startSplash(directoryPath, dialog);
		
		// The window is sized after construction, so width and height already include the config
		// values and image sizes.
		dialog.setSize(width, height);
		GuiUtilities.centerOnScreen(dialog);
	}

	/**
	 * Start a splash screen. When the screen is visible, the application should
	 * load itself and call endSplash() when done.
	 * 
	 * @param directoryPath
	 *            the directory containing the splash screen information for this
	 *            application
	 */
	private static void startSplash(String directoryPath, RootPaneContainer splashWindow) {
		instance = new SplashScreen(directoryPath, splashWindow);

		if (instance != null) {

			instance.setVisible(true);
		}
	}

	/**
	 * Stop this splash screen. This hides the screen and frees resources. This
	 * should be called from the application itself after it is loaded.
	 * 
	 */
	public static void endSplash() {
		if (instance != null) {
			// The progress bar is removed from IceProgressManager's status listeners before the
			// splash is hidden.
			IceProgressManager.removeStatusListener(instance.progressBar);
			instance.setVisible(false);
			// Clearing the instance makes repeated calls do nothing and lets a later startSplash
			// create a new splash.
			instance = null;
		}
	}

	public static String getSplashManufacturersString() {
		// Combines the String values found for the load.splashManufacturer setting into one
		// comma-separated string.
		return EnvironmentUtilities.appendStringValues(IceEnvironment.findSettings("load.splashManufacturer", String.class), ",");
	}

	public static String[] getSplashManufacturers() {
		// Splits the combined manufacturer string back into its parts at each comma.
		return EnvironmentUtilities.splitString(getSplashManufacturersString(), ",");
	}
	
	/**
	 * One slideshow entry: the image, how long it takes to fade in, and how long it stays shown,
	 * both in milliseconds.
	 */
	private class ImageItem {
		Image image;
		int fadeInTime;
		int showTime;

		public ImageItem(Image image, int fadeInTime, int showTime) {
			this.image = image;
			this.fadeInTime = fadeInTime;
			this.showTime = showTime;
		}
	}
}
