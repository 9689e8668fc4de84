/*
 * Receives one CAD document's COM events and owns the command thread that sends commands to it.
 * The constructor starts that thread, registers with ICadHub and then subscribes to the document's
 * events; beginClose undoes the last two through destroy. Most callbacks only log and return 0,
 * while beginLisp watches for two startup markers that trigger the setup of Lisp functions, line
 * types and spline type. linkToNewDocument moves a listener to another document, with the
 * relinking flag holding back Lisp forwarding meanwhile.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.IAcadLayer;
import jcw.AutoCAD.IAcadPopupMenu;
import jcw.AutoCAD.IAcadSelectionSet;
import jcw.AutoCAD._DAcadDocumentEvents;

import net.lanmerex.icecad.lisp.LispFunction;
import net.lanmerex.icecad.lisp.LispFunctions;

import org.apache.log4j.Logger;

public abstract class ICadDocumentListener 
implements _DAcadDocumentEvents
{
	// Logger
	private static Logger logger = Logger.getLogger(ICadDocumentListener.class);
	
	
	protected ICadHub cadHub;
	protected AcadDocument cadDoc;
	
	//Command thread for our document
	protected IceCommandThread iceCommandThread = null;
	
	protected boolean listenerAdded = false; // use this to make sure we don't add 2 listeners
	
	/**
	 * Replaced only through setLispFunctions; initLisp binds it to the current cadDoc at startup,
	 * not when relinking.
	 */
	protected LispFunctions lispFunctions = new LispFunctions();

	protected boolean relinking = false; // To see if we're just re-linking the CAD Doc, so we don't repeat code.
	
	/**
	 * The thread is started directly here, so a later getCommandThread finds it and returns the
	 * same one; events are subscribed only after the hub knows this listener.
	 */
	public ICadDocumentListener(ICadHub cadHub, AcadDocument cadDoc)
	{
		this.cadHub = cadHub;
		this.cadDoc = cadDoc;
		
		// start the command thread for our document
		iceCommandThread = new IceCommandThread(cadDoc, this);
		Thread cThread = new Thread(iceCommandThread);
		cThread.setName("IceCommandThread");
		cThread.start();
		
		cadHub.addDocumentListener(this);
		addListener();
	}
	
	/** init the callable lisp functions for this cad document */
	protected void initLispFunctions()
	{
		try
		{
			// Lisp functions are bound first, then line types loaded, then the spline command
			// queued on the command thread, where its trailing space ends the input; an exception
			// from initLisp skips the later steps and is only printed.
			lispFunctions.initLisp(cadDoc, this);
			loadLineTypes();
			
			// set the SPLINETYPE to quadratic b-spline
			getCommandThread().sendCommand("SPLINETYPE 5 ");
			
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,50)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * @return reference to the ICadHub
	 */
	public ICadHub getCadHub()
	{
		return cadHub;
	}
	/**
	 * @return reference to the AcadDocument for this document listener
	 */
	public AcadDocument getACadDocument()
	{
		return cadDoc;
	}
	
	public void setLispFunctions(LispFunctions lispFunctions)
	{
		this.lispFunctions = lispFunctions;
	}
	public LispFunctions getLispFunctions()
	{
		return lispFunctions;
	}
	
	/**
	 * _DAcadDocumentEvents implementation
	 * 
	 * The following are the methods that are part of _DAcadDocumentEvents
	 * You may implement any of these. See code for _DAcadDocumentEvents.class
	 */
	
	public int beginSave(String fileName)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SAVE", logger);
		return 0;
	}
	public int endSave(String fileName)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END SAVE", logger);
		return 0;
	}
	
	public int beginCommand(String commandName)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN COMMAND *" + commandName + "*", logger);
		return 0;
	}
	
	public int endCommand(String commandName)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END COMMAND *" + commandName + "*", logger);
		return 0;
	}
	
	public int beginLisp(String command)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN LISP " + command, logger);

		// Markers are matched case-insensitively against the whole text; both run startUp even
		// while relinking, and any other Lisp text is forwarded only when not relinking.
		if(command.equalsIgnoreCase("(defun c:icestartupdwgload nil nil)"))
		{
			startUp(true);
		}
		else if(command.equalsIgnoreCase("(defun c:icestartupnodwgload nil nil)"))
		{
			startUp(false);
		}
		else if(!relinking)
		{
			lispFunctions.beginLisp(command);
		}
		
		return 0;
	}
	
	
	/**
	 * This base version runs the Lisp setup whatever freshStart is; an override that does not
	 * reach this method skips that setup.
	 */
	protected void startUp(boolean freshStart)
	{
		initLispFunctions();
	}
	
	public int endLisp()
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END LISP ", logger);
		return 0;
	}
	public int lispCancelled()
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> LISP CANCELED ", logger);
		return 0;
	}
	
	public int selectionChanged()
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> SELECTION CHANGED ", logger);
		return 0;
	}
	
	public int activate()
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> ACTIVATE ", logger);
		return 0;
	}
	
	public int deactivate()
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> DEACTIVATE ", logger);
		return 0;
	}
	
	public int beginRightClick(Variant x)
	{
		try
		{
			ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN RIGHT CLICK ", logger);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,167)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
		
		
		return 0;
	}
	
	public int beginShortcutMenuDefault(IAcadPopupMenu[] m)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SHORTCUT MENU DEFAULT ", logger);
		return 0;
	}
	
	public int beginShortcutMenuEdit(IAcadPopupMenu[] m, IAcadSelectionSet[] o)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SHORTCUT MENU EDIT ", logger);
		return 0;
	}
	
	public int beginShortcutMenuCommand(IAcadPopupMenu[] m, String command)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SHORTCUT MENU COMMAND ", logger);
		return 0;
	}
	
	public int beginShortcutMenuGrip(IAcadPopupMenu[] m)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SHORTCUT MENU GRIP ", logger);
		return 0;
	}
	
	public int beginShortcutMenuOsnap(IAcadPopupMenu[] m)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN SHORTCUT MENU OSNAP ", logger);
		return 0;
	}
	
	public int endShortcutMenu(IAcadPopupMenu[] m)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END SHORTCUT MENU ", logger);
		return 0;
	}
	
	public int beginDoubleClick(Variant x)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN DOUBLE CLICK ", logger);
		return 0;
	}
	public int objectAdded(IDispatch object)
	{	
		ICadHub.printDebug("[" + getDocumentListenerName() + "]-> OBJECT ADDED ", logger);
		return 0;
	}
	
	public int objectErased(int erased)
	{	
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> OBJECT ERASED " + erased, logger);
		return 0;
	}
	
	public int objectModified(IDispatch object)
	{	
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> OBJECT MODIFIED ", logger);
		return 0;
	}
	
	public int beginPlot(String plot)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN PLOT ", logger);
		return 0;
	}
	
	public int endPlot(String plot)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> END PLOT ", logger);
		return 0;
	}
	
	public int windowMovedOrResized(int hwnd, boolean resized)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> WINDOW MOVED AND RESIZED ", logger);
		return 0;
	}
	
	public int layoutSwitched(String name)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> LAYOUT SWITCHED ", logger);
		return 0;
	}
	
	public int windowChanged(int windowID)
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> WINDOW CHANGED ", logger);
		return 0;
	}
	
	public int beginClose()
	{	
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN CLOSE ", logger);
		// Closing the drawing detaches this listener from COM events and removes it from ICadHub
		// through destroy; the command thread is left running.
		destroy();
		return 0;
	}
	
	public int getID()
	{
		// The identity is the document's window handle, so it changes when linkToNewDocument swaps
		// cadDoc.
		return getID(cadDoc);
	}
	
	/**
	 * Returns the window id of cadDoc.
	 * @param document the AcadDoc for its window ID.
	 * @return the winows id of cadDoc.
	 */
	public static int getID(AcadDocument document)
	{
		try
		{
			// Any exception from getHWND is printed and -1 returned, so callers must treat -1 as
			// no window.
			return document.getHWND();
		} 
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,298)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
		ICadHub.printDebug("Document not open. Returning -1 for id", logger);
		return -1;
	}

	public int beginDocClose(boolean disableCancel[])
	{
		ICadHub.printDebug("[" + getDocumentListenerName() + "] -> BEGIN DOC CLOSE ", logger);
		return 0;
	}
	
	
	
	
	/** Methods to enable(addListener) and disable(removeListener) the Com Listener */

	public void addListener()
	{
		// The guard makes repeated calls harmless; the flag is set only after the COM call
		// succeeds, so a failed attach can be tried again.
		if(!listenerAdded)
		{
			try
			{
				cadDoc.add_DAcadDocumentEventsListener(this);
				listenerAdded = true;
			} 
			catch (ComJniException e)
			{
				e.printStackTrace();
			}
		}
	}
	public void removeListener()
	{
		// The flag is cleared only on a successful detach, so after a failure listenerAdded stays
		// true.
		if (listenerAdded)
		{
			try
			{
				cadDoc.remove_DAcadDocumentEventsListener(this);
				listenerAdded = false;
			} 
			catch (ComJniException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the document to front and to have focus.
	 */
	public void grabFocus()
	{
		try
		{
			ICadWinAPICalls.switchToThisWindow(cadDoc.getHWND());
		} 
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,354)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void addLispFunction(LispFunction f)
	{
		lispFunctions.addLispFunction(f);
	}
	
	
	public abstract String getDocumentListenerName(); /** For debugging purposes */
	
	
	/**
	 * Destroy this document listener.
	 */
	public void destroy()
	{
		// Events are detached before the hub entry is removed; removeDocumentListener gets
		// getID(), which is -1 if the handle cannot be read.
		removeListener();
		cadHub.removeDocumentListener(getID());
	}
	
	/**
	 * Allows us to switch out our cadDoc so we can re-use ICadDocumentListeners.
	 * @param cadDoc the AcadDocument to switch to
	 */
	public void linkToNewDocument(AcadDocument cadDoc)
	{
		try
		{
			// The flag covers the whole swap and is cleared in finally, so beginLisp holds back
			// ordinary Lisp text during it and resumes even if a step throws.
			relinking  = true;
			
			// change the AcadDocument
			removeListener();
			// cadDoc must be replaced before getCommandThread runs, because the new thread is
			// built from this field.
			this.cadDoc = cadDoc;
			// The command thread sends to the document it was made with, so it is stopped and a
			// new one is started for the new document.
			if(iceCommandThread != null)
			{
				iceCommandThread.setAlive(false);
				iceCommandThread = null;
			}
			// Seeing the null field, getCommandThread starts a thread bound to the new cadDoc.
			getCommandThread();
			cadHub.addDocumentListener(this);
			addListener();
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,391)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			relinking  = false;
		}
	}
	public static void swapListeners(ICadDocumentListener newDocListener, ICadDocumentListener oldDocListener)
	{
		// The new listener's document is saved first because linkToNewDocument overwrites cadDoc;
		// without it, oldDocListener would be linked back to its own document. With A on doc1 and
		// B on doc2, swapListeners(A, B) leaves A on doc2 and B on doc1.
		AcadDocument newDoc = newDocListener.getACadDocument();
		newDocListener.linkToNewDocument(oldDocListener.getACadDocument());
		oldDocListener.linkToNewDocument(newDoc);
	}
	
	/**
	 * Loads the default set of line types from the ACAD file.
	 */
	private void loadLineTypes()
	{
		try
		{
			ICadHub.printDebug("Loading line types...", logger);
		    // Catching Error as well keeps any failure here from reaching initLispFunctions, so
		    // the spline command is still sent afterwards.
		    cadDoc.getLinetypes().load("Hidden", "acadiso.lin");
		}
		catch (ComJniException e)
		{
			ICadHub.printDebug("Exception caught while loading line types, already defined!!!", logger);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadDocumentListener.java,425)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the IceCommandThread for this document.
	 * @return the IceCommandThread for this document.
	 */
	public IceCommandThread getCommandThread()
	{
		// Lazily creates and starts a named thread bound to the current cadDoc; linkToNewDocument
		// relies on this null check to replace the thread.
		if(iceCommandThread == null)
		{
			iceCommandThread = new IceCommandThread(cadDoc, this);
			Thread cThread = new Thread(iceCommandThread);
			cThread.setName("IceCommandThread");
			cThread.start();
		}
		return iceCommandThread;
	}
	/**
	 * Base hooks with no default layer and no update work; subclasses may override both.
	 */
	public IAcadLayer getDefaultLayer(){return null;}
	public void updateDefaultLayer(){};
}
