/*
 * Draws a 400x20 undecorated, always-on-top status strip for a CAD document and keeps it in step
 * with progress callbacks. Each callback folds a collection of progress states into one message
 * and a bar width, stores them in fields and asks for a repaint. paint rebuilds the strip
 * off-screen: text and bar go first in black into a transparent layer that is blurred into a soft
 * shadow, then in colour on top. A style icon, once set, is pre-rendered into a 16x16 buffer that
 * later paints reuse.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Document Listener status display
 */
public class ICadDocumentGUI extends JFrame 
implements MouseMotionListener, FocusListener, 
StatusGuiInterface, MouseListener
{
	/**
	 * Full bar width in pixels; updateProgress scales summed progress into 0..370, and since the
	 * bar starts at x=23 a full bar ends at x=393, inside the 400-pixel window.
	 */
	private static final int MAX_PROGRESS_GOAL = 370;
	
	private int mouseX = 0;
	private int mouseY = 0;
	
	// references to win api
	private int cadDocumentHWND = -1;
	
	// menu items
	private JMenuBar menuBar = null;
	private JMenu fileMenu = null;
	
	private ICadIceDocumentListener docListener = null;
	
	// The IceProgressManager status display interface details
	private boolean drawProgressBar = false;
	private int progressGoal = 0;
	private int currentProgress = 0;
	private String message = null;
	
	// fonts and colors
	private Color statusColor = IceBoxConstants.ICE_BLUE;
	private Font statusFont = new Font("Verdana", Font.PLAIN, 9);
	private GradientPaint gradient1 = new GradientPaint(0, 5, new Color(1f, 1f, 0f),
															0, 0, new Color(0.65f, 0.65f, 0f), true);
	private GradientPaint gradient2 = new GradientPaint(0, 0, new Color(0.2f, 0.2f, 0.8f),
														MAX_PROGRESS_GOAL, 0, new Color(0.6f, 0.6f, 1f), true);
	
	// buffer image
	private ConvolveOp cop = null;
	private BufferedImage mainBuffer = new BufferedImage(400, 20, BufferedImage.TYPE_INT_RGB);
	private BufferedImage windowBackground = new BufferedImage(400, 20, BufferedImage.TYPE_INT_ARGB);
	private BufferedImage windowBackgroundCleaner = new BufferedImage(400, 20, BufferedImage.TYPE_INT_ARGB);
	private BufferedImage windowBackgroundConvoluted = new BufferedImage(400, 20, BufferedImage.TYPE_INT_ARGB);
	private BufferedImage currentStyleImageBig = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
	private BufferedImage currentStyleImageSmall = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	private Graphics2D windowBackgroundGraphics = (Graphics2D) windowBackground.getGraphics();
	private Graphics2D windowBackgroundConvolutedGraphics = (Graphics2D) windowBackgroundConvoluted.getGraphics();
	private Graphics2D mainBufferGraphics = (Graphics2D) mainBuffer.getGraphics();
	private Composite clearComposite = AlphaComposite.getInstance(AlphaComposite.CLEAR);
	private Composite hLComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	private Composite defaultComposite = windowBackgroundGraphics.getComposite();
	
	// backgroud image
	private static Image background = Toolkit.getDefaultToolkit().createImage(Path.ICE_CAD + "CADIcons/InDocGUI.png");
	private Image libraryIcon = null;
	
	// boolean flags
	private boolean highlightLibrary = false;
	private boolean showTools = false;
	private boolean showStyle = false;
	
	// positions of the images
	private Rectangle libraryIconBounds = new Rectangle(24, 2, 16, 16);
	
	// style icon
	private Icon styleIcon = null;
	
	// consoleProgress
	private ICadProgressBar consoleProgress = null;
	
	// Logger
	private static Logger logger = Logger.getLogger(ICadDocumentGUI.class);
	
	/**
	 * Constructor
	 */
	public ICadDocumentGUI(int cadDocHWND, ICadProgressBar consoleProgress)
	{
		// set the icon image
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.ICE_2D_ICONS+"iceCadIcon.png"));
		
		this.consoleProgress = consoleProgress;
		this.cadDocumentHWND = cadDocHWND;
		setSize(400, 20);
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		addMouseMotionListener(this);
		addFocusListener(this);
		addMouseListener(this);
		setAlwaysOnTop(true);
		setVisible(true);
	
		// A 5x5 Kernel reads the first 25 values, each 1/25 here, so each pixel becomes the mean
		// of its 5x5 neighbourhood, a box blur that softens the black shadow layer.
		float[] matrix = new float[400];
		  for (int i = 0; i < 25; i++) 
			  matrix[i] = 1.0f / 25f;
		  Kernel kernel = new Kernel(5, 5, matrix);
		  cop = new ConvolveOp(kernel);
	
		// From here this frame receives status callbacks, but docListener stays null until
		// setDocListener; paintBuffer absorbs that case by catching the exception from the style
		// line.
		IceProgressManager.addStatusListener(this);
		repaint();
	}
	
	public void paint(Graphics g)
	{
		// The strip is composed in mainBuffer and then copied with one drawImage, so the window
		// never shows a half-drawn frame.
		paintBuffer(mainBufferGraphics);
		try 
		{
			g.drawImage(mainBuffer, 0, 0, null);
		}	
		catch(NullPointerException e)
		{
			logger.warn("Error occured painting the progress bar. "+e.getMessage());
		}
	}
	
	/**
	 * Stuff to make pretty
	 * @param g
	 */
	private void paintBuffer(Graphics2D g)
	{
        // Both shadow layers are wiped to full transparency before the default composite is
        // restored; without the wipe, shadows from earlier paints would pile up.
        windowBackgroundGraphics.setComposite(clearComposite);
        windowBackgroundGraphics.fillRect(0, 0, 400, 20);
		windowBackgroundConvolutedGraphics.setComposite(clearComposite);
        windowBackgroundConvolutedGraphics.fillRect(0, 0, 400, 20);
        windowBackgroundGraphics.setComposite(defaultComposite);
        windowBackgroundConvolutedGraphics.setComposite(defaultComposite);
        g.drawImage(background, 0, 0, null);
        g.setColor(Color.BLACK);
        try
        {
	        // Order matters: the black pass fills windowBackground, the blur copies it into
	        // windowBackgroundConvoluted, and the foreground pass draws that copy 2 pixels right
	        // and down before the coloured text. If the style line throws in the first pass, only
	        // the background image shows for that paint.
	        drawProgressBar(windowBackgroundGraphics, true);
	        cop.filter(windowBackground, windowBackgroundConvoluted);
	        drawProgressBar(g, false);
        }
        catch(NullPointerException npe)
        {
        	// The document listener may not be initialized.
        }
	}
	
	/**
	 * Both passes share these positions: message at (24,11), a 2-pixel-high bar at (23,13) as wide
	 * as currentProgress, and the style line only when neither bar nor message is shown.
	 */
	private void drawProgressBar(Graphics2D g, boolean inBackground)
	{
		g.setFont(statusFont);
		if(inBackground)
		{
	        if(drawProgressBar)
	        {
	        	g.setColor(Color.BLACK);
	        	g.fillRect(23, 13, currentProgress, 2);
	        }
	        if(message != null)
	        	g.drawString(message, 24, 11);
	        // The style line needs message == null, but updateProgress always stores a string,
	        // even an empty one, so it shows only until the first status callback.
	        if(!drawProgressBar && message == null && showStyle)
	        {
	        	g.fillRect(370, 1, 16, 16);
	        	g.drawString("Current Style: " + docListener.getCurrentStyle(), 20, 13);
	        }
		}
		else
		{
			g.drawImage(windowBackgroundConvoluted, 2, 2, null);
	        if(drawProgressBar)
	        {
	    		g.setColor(IceBoxConstants.ICE_BLUE);
	    		g.fillRect(23, 13, currentProgress, 2);
	        }
	        g.setColor(Color.YELLOW);
			if(message != null)
	    		g.drawString(message, 24, 11);
	        if(!drawProgressBar && message == null && showStyle)
	        {
	        	g.drawImage(currentStyleImageSmall, 370, 1, null);
	        	g.drawString("Current Style: " + docListener.getCurrentStyle(), 20, 13);
	        }
		}
	}
	
	/**
	 * MouseMotionListener
	 */
	public void mouseDragged(MouseEvent e)
	{	
	}
	
	public void mouseMoved(MouseEvent e)
	{
		e.getX();
		e.getY();
		repaint();
	}
	
	/**
	 * FocusListener
	 */
	public void focusGained(FocusEvent e)
	{
		// Focus landing on the strip is passed on to the native CAD document window whose handle
		// the constructor received.
		ICadWinAPICalls.switchToThisWindow(cadDocumentHWND);
	}
	
	public void focusLost(FocusEvent e)
	{
	}
	
	public void setDocListener(ICadIceDocumentListener docListener)
	{
		this.docListener = docListener;
	}
	public ICadIceDocumentListener getDocListener()
	{
		return docListener;
	}
	
	
	/**
	 * StatusGuiInterface
	 */
	public void displayMessage(Collection<ICEProgressState> logEntries)
	{
		updateProgress(logEntries);
	}
	public void startProgress(Collection<ICEProgressState> logEntries)
	{
		// The flag is set before the shared update so the repaint that ends it already shows the
		// bar; endStatusDisplay clears it the same way but keeps the message.
		drawProgressBar = true;
		updateProgress(logEntries);
	}
	public void updateProgress(Collection<ICEProgressState> logEntries)
	{
		StringBuilder messageBuffer = new StringBuilder();
		int totalGoal = 0;
		int totalCurrent = 0;
		int index = 0;
		// Join the messages and sum the goals and current values.
		for(ICEProgressState logEntry : logEntries)
		{
			// Only the last entry gets an empty separator, so messages A and B join as "A, B".
			String seperator = (index == logEntries.size() - 1) ? "" : ", ";
			messageBuffer.append(logEntry.getMessage() + seperator);
			totalGoal += logEntry.getGoal();
			totalCurrent += logEntry.getCurrent();
			index++;
		}
		// Scale the current progress to the width of the progress bar.
		float percent = ((totalGoal == 0) ? (float)MAX_PROGRESS_GOAL : (float)MAX_PROGRESS_GOAL/(float)totalGoal);
		int updatedCurrent = (int)(percent*totalCurrent);
		// Clamp to the max progress goal.
		if(updatedCurrent > MAX_PROGRESS_GOAL)
		{
			updatedCurrent = MAX_PROGRESS_GOAL;
		}
		message = messageBuffer.toString();
		progressGoal = totalGoal;
		currentProgress = updatedCurrent;
		repaint();
	}
	public void endStatusDisplay(Collection<ICEProgressState> logEntries)
	{
		drawProgressBar = false;
		updateProgress(logEntries);
	}
	
	/**
	 * MouseListener
	 */
	public void mouseClicked(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{
	}
	public void mouseReleased(MouseEvent e)
	{
	}
	public void mouseEntered(MouseEvent e)
	{
		repaint();
	}
	public void mouseExited(MouseEvent e)
	{
		repaint();
	}
	
	/**
	 * Set the icon in the display.
	 * @param styleIcon the icon to show
	 */
	public void setStyleIcon(Icon styleIcon)
	{
		this.styleIcon = styleIcon;
		if(this.styleIcon != null)
		{
			showStyle = true;
			Graphics2D big = (Graphics2D)currentStyleImageBig.getGraphics();
			Graphics2D small = (Graphics2D)currentStyleImageSmall.getGraphics();
			// Paint the icon
			big.setComposite(defaultComposite);
			//specifies an area to fill with a color.     
	        big.setColor(java.awt.Color.GRAY);
	        // The gray fill gives the icon an opaque backdrop, so its transparent parts come out
	        // gray rather than showing an earlier icon.
	        big.fillRect(0, 0, 64, 64);
			this.styleIcon.paintIcon(this, big, 0, 0);
			// Scaled for the 16x16 slot at x=370; the CLEAR composite leaves the small buffer
			// transparent whatever colour is set, and the default composite is restored before
			// drawing.
			Image smallIcon = currentStyleImageBig.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
			small.setComposite(clearComposite);
			small.setColor(java.awt.Color.GRAY);
			small.fillRect(0, 0, 16, 16);
			small.setComposite(defaultComposite);
			small.drawImage(smallIcon, 0, 0, null);
		}
		else
		{
			showStyle = false;
		}
		repaint();
	}
	
	/**
	 * Returns the location based on of the ICE doc frame based on the stack trace.
	 * @return the location based on the document menu listener.
	 */
	public Point getLocationOnScreen()
	{
	    // Finds the calling thread's own stack among all live threads so callers further up can be
	    // recognised by class name.
	    Thread cur = Thread.currentThread();
	    StackTraceElement[] stackTraceEle = null;
	    Map<Thread,StackTraceElement[]> liveThreads = Thread.getAllStackTraces();
	    for (Iterator<Thread> i = liveThreads.keySet().iterator(); i.hasNext();)
	    {
	        Thread key = i.next();
	        if(key == cur)
	        {
	            stackTraceEle = liveThreads.get(key);
	            break;
	        }
	    }
		Point point = super.getLocationOnScreen();
		// Starts one strip height, 20 pixels, below the strip's top-left, so a menu placed there
		// opens just under it.
		point.setLocation(point.x, point.y+20);
		/**
		 * See if the location for the document activation menu
		 * needs to be changed. Specifically if the menu pop up is triggered by
		 * a file chooser or an options dialog.
		 */
		for(int index = 0; index < stackTraceEle.length; index++)
		{
			final StackTraceElement element = stackTraceEle[index];
			if(element.getClassName().equalsIgnoreCase("net.dalmedex.common.ui.IceFileChooser"))
			{
				point.setLocation(point.x+100, point.y+205);
				break;
			}
			else if(element.getClassName().equalsIgnoreCase("net.lanmerex.utilities.IceOptionPane"))
			{
				point.setLocation( ICadHub.cadAppCenterX - 200, ICadHub.cadAppCenterY - 10);
				break;
			}
		}
		return point;
	}
	
	public void destroy()
	{
		this.setVisible(false);
	}
}
