package net.lanmerex.menus;

import com.dalmedex.icebox.icecore.iceblender.importing.skp.Skp3dWarehouseCEF;
import com.dalmedex.icebox.icecore.kingmaker.utils.wizard.CreateNewAccessoryItemAction;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icecomponents.IceRootMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icecomponents.OpenRecentFileAction;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icecomponents.box.IceBoxSubMenu;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.main.commandmodules.ResetReportsCommand;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.actions.CreateTypicalAction;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import org.apache.log4j.Logger;

public class Menus {

	public static Logger logger = Logger.getLogger(Menus.class);

	public IceRootMenu rootMenu = new IceRootMenu ( "Ice" ) ;	
	private static IceBoxSubMenu mostRecentFilesMenu = new IceBoxSubMenu( "Recent Files") {		 
		@Override
		public void populateView(IceCadPopupMenuContainer view) {}
	};

	private Collection<AppView> views = new Vector<AppView>();

	/**
	 * One-shot signal: await blocks until the first action event. Later events and later awaits do
	 * not block.
	 */
	private class CompletionListener implements ActionListener {
		private CountDownLatch completed = new CountDownLatch(1);

		@Override
		public void actionPerformed(ActionEvent e) {
			completed.countDown();
		}

		public void await() {
			try {
				completed.await();
			}
			catch(InterruptedException e) {
				logger.error("Instablock command interrupted while waiting for wizard.", e);
				// On interrupt, await returns as if the action had completed, with the thread's
				// interrupt flag set again.
				Thread.currentThread().interrupt(); //Restore interrupted state
			}
		}
	}

	/**
	 * Rebuild the menu bars of all views.
	 */
	public void rebuildAllViews () {
		try {
			ICadIceDocumentListener cadView = getAnICadDocumentListenerView();
			// When any AutoCAD view is registered, only the plugin command is sent, and other
			// registered views are not rebuilt by this call.
			if (cadView != null) {
				//The autocad plugin will rebuild menus itself.
				cadView.getCommandThread().sendCommand("(defun c:icerebuildmenus nil nil) ");
			}
			else {
				rebuildAllViewsFromLispOrMenus();
			}

		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Menus.java,8233)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Rebuild all of the registered views' menus.
	 */
	public void rebuildAllViewsFromLispOrMenus () {
		try {
			// An exception from one view stops the loop, so views after it keep their old menus.
			for ( AppView view : views ) {
				view.rebuildMenus() ;
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(Menus.java,8249)[" + e.getClass() + "]: "
					+ e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}
	/**
	 * Registers a view, unless it is already registered.
	 * @param view - a view that wants to receive updates
	 */
	public void registerView ( AppView view ) {
		if (!views.contains(view)) {
			views.add(view);
		}
	}
	/**
	 * Removes the specified view from the view list.
	 * @param view
	 */
	public void removeView ( AppView view ) {
		// The root menu's view is destroyed before the view leaves the list.
		if (view instanceof IceBoxMainPanel) {
			rootMenu.destroyView((IceBoxMainPanel)view);
		}
		else if (view instanceof ICadIceDocumentListener) {
			rootMenu.destroyView((ICadIceDocumentListener)view);
		}
		this.views.remove(view);
	}

	/**
	 * Gets an autocad document listener, if one exists.
	 * @return an autocad view (null if there are no autocad views)
	 */
	public ICadIceDocumentListener getAnICadDocumentListenerView () {
		// Returns the first matching view in registration order.
		for ( AppView view : this.views ) {
			if ( view instanceof ICadIceDocumentListener ) {
				return (ICadIceDocumentListener)view ;
			}
		}
		return null ;
	}

	//
	// Command Module Helpers
	//

	public static CommandModule getCommandModule(AppView view) {
		return CommandModule.getInstance(view.getSolution());
	}

	//
	// Utils
	// 
	public static void addIceActionToMenu( JPopupMenu menu, IceAction action, IceBoxMainPanel view) {
		if (action.isVisible()) {
			menu.add(action.getIceBoxMainPanelAction(view));
		}
	}

	/**
	 * Gets the properties action v3 if it's visible, otherwise v2 if it's visible, otherwise v1 if it's visible,
	 * otherwise null.
	 */
	public static IceAction getPrimaryPropertiesAction() {
		// Preference order is v3, then v2, then v1.
		if(Menus.getInstance().propertiesV3.isVisible()) {
			return Menus.getInstance().propertiesV3;
		}
		else if(Menus.getInstance().propertiesV2.isVisible()) {
			return Menus.getInstance().propertiesV2;
		}
		else if(Menus.getInstance().propertiesV1.isVisible()) {
			return Menus.getInstance().propertiesV1;
		}
		else {
			return null;
		}
	}

	/**
	 * Gets the finish editor v2 if it's visible, otherwise v3 if it's visible, otherwise null.
	 */
	public static IceAction getPrimaryFinishesAction() {
		// Unlike properties, the older v2 editor is preferred over v3.
		if(Menus.getInstance().finishEditorV2.isVisible()) {
			return Menus.getInstance().finishEditorV2;
		}
		else if(Menus.getInstance().finishEditorV3.isVisible()) {
			return Menus.getInstance().finishEditorV3;
		}
		else {
			return null;
		}
	}


	public static ArrayList<String> recentFilesListVector = new ArrayList<String>() ;

	 // empty action
	 public static IceBoxAction noRecentFilesAction = new IceBoxAction( "No Recent Items", null) {
		 
		@Override
		public void boxActionPerformed(IceBoxMainPanel panel) {
			
		}
	};
	
	public void populateMostRecentItemsList() {
		/*
		  ** populate recent files list
		 */
		File file = new File( Path.MOST_RECENT_FILES_LIST_PATH );
		BufferedReader reader;
		try {
			reader = new BufferedReader( new FileReader( file ) );
			try {
				String line = reader.readLine();
				// Reading stops at end of file or at the first line of zero or one character, so
				// any entries after a blank line are ignored. Successful reads append to the
				// shared static list rather than replacing it.
				while ( line != null && line.length() > 1 ) {
					// Cloud paths are dropped from the list, so they never appear as recent files.
					if ( CloudFileSystemUtilities.isCloudPath(line) ) {
						//not supported
					} else {				
						recentFilesListVector.add( new File( line ).getAbsolutePath() );
					}
					line = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch ( IOException e ) {
			// a missing list file is not logged
			if ( !( e instanceof FileNotFoundException ) )
				logger.debug( "Error reading recent files list. Recent files list will be empty", e );
			// Any read error discards entries already read, leaving an empty list. A missing file
			// reaches here too but is not logged.
			recentFilesListVector = new ArrayList<>();
		}
	}
	
	private static void populateFilesMenuWithMostRecentFiles(JMenu menu) {

		// The count starts at 1, so at most 10 entries are added: after the tenth it reaches 11
		// and the loop breaks.
		int count =1;//stays 1 when no recent file was added
		final int max = 10;
		String createItem = null;
		
		for ( final String s: recentFilesListVector) {
			if (count<=max) {
				OpenRecentFileAction openItem = new OpenRecentFileAction(s, null,  s);
				// With a real menu, items go straight into it. With none, they are queued on the
				// shared submenu instead.
				if(menu!=null)
					openItem.populateView(menu,IceBoxApp.getMainPanel());					
				else
					mostRecentFilesMenu.add(openItem);
				count++;
			}
			else {
				break;
			}
		}
		if (count==1) {
			if(menu!=null) {					
				noRecentFilesAction.populateView(menu,IceBoxApp.getMainPanel());
				// The placeholder is disabled only in the real menu path. The queued copy keeps
				// its current enabled state.
				noRecentFilesAction.setEnabled(false,IceBoxApp.getMainPanel().getSolution());					
			}
			else
				mostRecentFilesMenu.add(noRecentFilesAction);
		}     
	}

	public static void refreshFilesMenu() {
		JMenu menu = mostRecentFilesMenu.getRealMenu();
		// Does nothing until the submenu has a real menu, so calling this early is harmless.
		if(menu!=null) {
			menu.removeAll();
			populateFilesMenuWithMostRecentFiles(menu);
		}
	}
	

	public IceBoxAction createNewCustomAccessoryItem = new CreateNewAccessoryItemAction();

	/**
	 * Populates the entity creation tools for the debug menu.
	 */
	private void populateEntityCreationToolsDebug(IceSubMenu menu) {
		menu.add(createNewCustomAccessoryItem);
		menu.add(new IceBoxAction ( "Create developer typical...", null ) {
			
			@Override
			public void boxActionPerformed(IceBoxMainPanel panel) {
				final CreateTypicalAction typicalAction = new CreateTypicalAction(panel, true);
				// Defers the typical action until the current menu event has finished.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						typicalAction.actionPerformed(null);
					}
				});
			}
		});
	}
	

	//
	// Reports and Elevations
	//

	/**
	 * Schedules a full model fire events command on the ice console.
	 * @param solution
	 */
	public static void fireModelEventsOnCommandThread(Solution solution) {
		new FireModelEventsCommand(solution, true).scheduleExecute(CommandModule.getIceConsole());
	}
	

	public static class RemoveAllReportsAction extends IceAction {
		public RemoveAllReportsAction() {
			super("Remove all reports", null);
		}

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			int result = 1;
			if(view.getSolution().isInventoryReportingActive()) {
				result = GuiUtilities.showConfirmYesNoDialog(view.getMainFrame(),
						" By closing all reports you will not be able  \n to use " + 
								"stock from the Inventories you have imported \n " +
								"Close All Reports ?", "Reconfiguration Warning");
			}
			if(result == 0) {
				new ResetReportsCommand(view.getSolution(), true).scheduleExecute(CommandModule.getIceConsole());
				return;
			}	
		}
	}

	public static class SuspendAllReportsAction extends IceAction {
		public SuspendAllReportsAction() {
			super("Suspend All reports", null);
		}

		@Override
		public void actionPerformed(AppView view) {
			logger.info("Executing action: " + getActionInfo());
			view.getSolution().suspendAllReports();
			fireModelEventsOnCommandThread(view.getSolution());
		}
	}

	public static class SkpWarehouseIceBoxAction extends IceBoxAction {
		
		/**
		 * Shared by all instances, so the warehouse window is created once and then reused.
		 */
		private static Skp3dWarehouseCEF instance = null;
		public static final String TITLE = "Insert model from 3D Warehouse";

		public SkpWarehouseIceBoxAction() {
			super(TITLE, null);
		}

		@Override
		public void boxActionPerformed(IceBoxMainPanel panel) {
			logger.info("Executing action: " + getActionInfo());
			// Opens or brings the warehouse window to front on a separate thread.
			Runnable r = new Runnable() {
				public void run() {
					if (instance == null) {
						instance = Skp3dWarehouseCEF.getInstance();
						instance.openSkp3DWarehouse();
						instance.toFront();
					}
					else if (!instance.isVisible()) {
						instance.toFront();
						instance.setVisible(true);
					}
					else {
						instance.toFront();
					}
				}
			};

			// The window is opened or raised on a new thread, not on the thread that handled the
			// click.
			new Thread(r).start();
		}
	}
}
