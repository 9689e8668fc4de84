package net.lanmerex.utilities;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.dalmedex.common.config.windows.WindowConfigurable;

import org.apache.log4j.Logger;

/**
 * A JDialog that places itself over its owner when it is shown.
 */
public class IceDialog extends JDialog implements WindowConfigurable
{

	private static Logger logger = Logger.getLogger(IceDialog.class);
	/**
	 * Stays null when no owner was given, in which case locateOverOriginalOwner centers the dialog
	 * on the first screen.
	 */
	private Window dialogOwner = null;
	/**
	 * Nothing in this class clears this flag, so once the dialog is shown with
	 * setVisibleLastLocation it keeps its last position on every later show.
	 */
	private boolean lastLocation = false;

	/**
	 * This is set to true if the location of the dialog has specifically been
	 * set.
	 */
	private boolean locationHasBeenSet = false;

	/**
	 * dumbed down constructor
	 * 
	 */
	public IceDialog()
	{
		super();
		logger.info("Launching IceDialog");
	}

	/**
	 * @param owner
	 * @param modal
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * Don't call this. The graphics configuration is ignored.
	 * 
	 * @param owner
	 * @param title
	 * @param modal
	 * @param graphicsConfiguration
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration graphicsConfiguration)
	{
		super(owner, title, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @param title
	 * @param modal
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @param title
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Dialog owner, String title)
	{
		super(owner, title);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Dialog owner)
	{
		super(owner);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * @param owner
	 * @param modal
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * Don't call this. The graphics configuration is ignored.
	 * 
	 * @param owner
	 * @param title
	 * @param modal
	 * @param graphicsConfiguration
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Frame owner, String title, boolean modal, GraphicsConfiguration graphicsConfiguration)
	{
		super(owner, title, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @param title
	 * @param modal
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @param title
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Frame owner, String title)
	{
		super(owner, title);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @throws java.awt.HeadlessException
	 */
	public IceDialog(Frame owner)
	{
		super(owner);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * @param owner
	 * @param modalityType
	 */
	public IceDialog(Window owner, Dialog.ModalityType modalityType)
	{
		super(owner, modalityType);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * Don't call this. The graphics configuration is ignored.
	 * 
	 * @param owner
	 * @param title
	 * @param modalityType
	 * @param graphicsConfiguration
	 */
	public IceDialog(Window owner, String title, Dialog.ModalityType modalityType, GraphicsConfiguration graphicsConfiguration)
	{
		super(owner, title, modalityType);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * @param owner
	 * @param title
	 * @param modalityType
	 */
	public IceDialog(Window owner, String title, Dialog.ModalityType modalityType)
	{
		super(owner, title, modalityType);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 * @param title
	 */
	public IceDialog(Window owner, String title)
	{
		super(owner, title);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog - title::" + title);
	}

	/**
	 * @param owner
	 */
	public IceDialog(Window owner)
	{
		super(owner);
		if (owner != null)
		{
			dialogOwner = owner;
		}
		logger.info("Launching IceDialog");
	}

	/**
	 * same as setVisible(true/false) except that the last dialog location is
	 * used if visible
	 * 
	 * @param visible
	 *            true/false
	 */
	public void setVisibleLastLocation(boolean visible)
	{
		if (visible)
		{
			lastLocation = true;
		}
		setVisible(visible);
	}

	/*
	 * A modal dialog doesn't return control from setVisible() until it is
	 * closed, so when showing, a separate thread waits until the dialog is
	 * visible and then places it. The dialog itself is shown or hidden on the
	 * event dispatch thread.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			Runnable locator = new Runnable()
			{
				public void run()
				{
					// Checks 150 / 15 = 10 times, about 150 ms in all, then places the dialog even
					// if it has still not become visible.
					int maxTimeToWait = 150;
					int msInterval = 15;
					int loopIndex = 0;
					int maxNumber = (maxTimeToWait / msInterval);

					while (loopIndex < maxNumber)
					{
						try
						{
							Thread.sleep(msInterval);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						if (IceDialog.this.isVisible()) // if it's visible
						// then we're done
							break;
						++loopIndex;

					}

					// Runs on the locator thread, not the event dispatch thread.
					locateOverOriginalOwner();
				}
			};

			Thread dialogLocationThread = new Thread(locator, "DialogLocator");
			dialogLocationThread.start(); // when it's visible, we will try to
			// place it

			logger.info("Setting IceDialog visible:" + getTitle()); // leave
			// log
			// message
		}

		if (SwingUtilities.isEventDispatchThread()) // if we're in the right
		// thread
		{
			// Already on the event thread; for a modal dialog this call blocks until the dialog
			// closes.
			packAndCallSuperSetVisible(b); // we can run this directly
		}
		else if (isModal()) // if you're modal
		{
			try
			{
				// A modal show from another thread waits here until the dialog is closed, just as
				// a direct modal setVisible would.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						packAndCallSuperSetVisible(b);
					}
				}); // use invokeAndWait
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			catch (InvocationTargetException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			// For a non-modal dialog this returns at once, usually before the dialog is on screen.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					packAndCallSuperSetVisible(b);
				}
			}); // call from event thread using InvokeLater()
		}
	}

	private void packAndCallSuperSetVisible(boolean b) // used by all
	// conditional
	// blocks
	{
		if (b)
		{
			// pack() lays out the components, but the size set by the caller is restored
			// afterwards.
			Dimension dimension = getSize(); // preserve our current size
			pack();
			setSize(dimension); // reset our current size
		}

		super.setVisible(b);
	}

	/**
	 * this method will set the location of this dialog.
	 * 
	 * @param x
	 *            value
	 * @param y
	 *            value
	 */
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		// Also set by the locating code itself, so any placement counts as a last location.
		locationHasBeenSet = true;
	}

	/**
	 * This will attempt to center this dialog over the original window that was
	 * opened. If there is no such window the dialog will be centered on the
	 * first screen.
	 * 
	 */
	public void locateOverOriginalOwner()
	{
		// Setting the current location again keeps the dialog where it was last placed.
		if (lastLocation && locationHasBeenSet)
		{
			Point lastLoc = getLocation();
			setLocation(lastLoc);
		}
		else if (dialogOwner != null) // before
		// showing
		// it
		{
			setLocationRelativeTo(dialogOwner); // put the dialog there
			locationHasBeenSet = true;
		}
		else
		{
			GraphicsDevice[] gdArray = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			GraphicsDevice gd = null;
			Rectangle gcRectangle = null;

			if (gdArray[0] != null) // if we have at least one
			// screen
			{
				gd = gdArray[0]; // take the first one
				gcRectangle = gd.getDefaultConfiguration().getBounds(); // get
				// that
				// one's
				// pixel
				// rectangle
				int dialogX = gcRectangle.x + (gcRectangle.width - this.getWidth()) / 2; // center
				// the
				// dialog
				// horizontally
				// on
				// the
				// screen
				int dialogY = gcRectangle.y + (gcRectangle.height - this.getHeight()) / 2; // center
				// the
				// dialog
				// vertically
				// on
				// the
				// screen
				this.setLocation(dialogX, dialogY); // set the dialog at this
				// point
				locationHasBeenSet = true;
			}
		}
	}

	@Override
	public String getConfigurableKey()
	{
		// Subclasses have to override this before they register as a WindowConfigurable; the
		// generic dialog has no key of its own.
		throw new IllegalArgumentException("Generic IceDialogs must override getConfigurableKey() before they may register as a WindowConfigurable");
	}
	
	@Override
	public HashMap<String, String> getCustomProperties()
	{
		// Null here means the dialog has no custom properties to save.
		return null;
	}

	@Override
	public Window getWindow()
	{
		return this;
	}
	
	@Override
	public void applyCustomProperties(Properties customProperties)
	{
		
	}

	@Override
	public String getPropertyFileLocation()
	{
		return "Property_Files/WindowConfiguration.properties";
	}

	@Override
	public void applyDefaultProperties(Window w)
	{
		
	}
}
