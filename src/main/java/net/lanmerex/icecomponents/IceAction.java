/*
 * Base for a command that can appear in three kinds of menus: a Swing JMenu on an IceBox main
 * panel, an AutoCAD popup menu driven through COM with a matching LispFunction, and an IceCad
 * popup menu container. Subclasses supply actionPerformed(AppView), and each menu path ends there
 * with its own view. Per-panel Swing actions are cached in actionMap and per-document menu items
 * with their lisp functions in lispMap, so setText and setEnabled can reach views built earlier,
 * and destroyView drops a view's entry. Box clicks are queued on ICEEventQueue, while CAD calls
 * run on the calling thread with that thread registered in IceCommandThreadRegistry.
 */
package net.lanmerex.icecomponents;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jcw.AutoCAD.AcadPopupMenu;
import jcw.AutoCAD.AcadPopupMenuItem;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecad.lisp.LispFunction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuContainer;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenuItem;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;

import org.apache.log4j.Logger;

public abstract class IceAction implements IceSubMenuJoinable
{
    
    private static Logger logger = Logger.getLogger(IceAction.class);
	protected String boxText;
	// could be different for internal tasks that have longer names
	protected String cadText;
	protected String cadMacro;
	// may not be a macro
	protected ImageIcon icon;
	protected KeyStroke hotKeyValue = null;
	
	/**
	 * Characters that compileCADMacro replaces with '_' when deriving a command name.
	 */
	private static char[] invalidCadMacroChars = new char[]{' ', '\t', '(', ')','.'};
	
	protected Map<IceBoxMainPanel, AbstractAction> actionMap = new HashMap<IceBoxMainPanel, AbstractAction>();
	
	/**
	 * Keyed by document listener: the menu item is kept so setText can relabel it, the lisp
	 * function so repeat populateView calls reuse it.
	 */
	protected Map<ICadIceDocumentListener, Pair<AcadPopupMenuItem, LispFunction>> lispMap = new HashMap<ICadIceDocumentListener, Pair<AcadPopupMenuItem, LispFunction>>();
	
	public IceAction(String boxText, KeyStroke hotKey)
	{
		// Uses the box text as the CAD label too and derives the macro from it.
		this(boxText, boxText, compileCADMacro(boxText), hotKey);
	}
	
	public IceAction(String boxText, String cadText, KeyStroke hotKey)
	{
		this(boxText, cadText, compileCADMacro(cadText), hotKey);
	}
	
	public IceAction(String boxText, String cadText, String cadMacro, KeyStroke hotKey)
	{
		this.boxText = boxText;
		this.cadText = cadText;
		this.cadMacro = cadMacro;
		this.hotKeyValue = hotKey;
	}
	
	public void setText(String boxText)
	{
		// The CAD label follows the box text, but cadMacro is not rebuilt, so existing menu items
		// keep invoking the same command name.
		this.boxText = boxText;
		this.cadText = boxText;
		// change text in any boxMainPanelActions associated with this action
		for(AbstractAction a: this.actionMap.values()) {
			a.putValue(AbstractAction.NAME, this.boxText);
		}
		for(Pair<AcadPopupMenuItem, LispFunction> p: this.lispMap.values()) {
			try{
			// A failed COM relabel is swallowed so the remaining items are still updated.
			p.first.setLabel(this.cadText);
			}catch(ComJniException cje) {
				// the menu item may no longer be available
			}
			}
	}
	
	public void setIcon(ImageIcon img)
	{
		this.icon = img;
	}
	
	public ImageIcon getIcon()
	{
		return icon;
	}
	
	/**
	 * Icon to be used to initialize the view
	 * @return the initial icon, or null if there is none
	 */
	public Icon getInitialIcon()
	{
		return null;
	}
	
	public abstract void actionPerformed(AppView view);
	public void boxActionPerformed(final IceBoxMainPanel panel){
		// The main panel is passed straight through as the AppView.
		actionPerformed(panel);
	}
	public void cadActionPerformed(final ICadIceDocumentListener docListener){
		actionPerformed(docListener);
	}
        public void cadDotNetActionPerformed(final IceCadIceApp docListener){
		actionPerformed(docListener.getIceCadAppView());
	}
	
	
    public static String compileCADMacro(String stuff)
    {
        // Each listed character becomes '_' and the result gets an ICE_ prefix: "Zoom (All)"
        // becomes "ICE_Zoom__All_". A null argument throws NullPointerException at replace.
        String text = stuff;
        for (int i = 0; i < invalidCadMacroChars.length; i++)
        {
            text = text.replace(invalidCadMacroChars[i], '_');
        }

        return "ICE_" + text;
    }
	
	public void populateView(JMenu menu, final IceBoxMainPanel mainPanel)
	{
		if (isVisible())
		{
			// Post-increments the panel's rebuild counter so each added item advances the
			// menu-rebuild progress.
			IceProgressManager.updateProgressStatus(mainPanel.boxMenuRebuildStatus++, IceProgressManager.ICEProgressStatusOwnerID.BOX_MENU_REBUILD);

			AbstractAction action = getIceBoxMainPanelAction(mainPanel);

			// The cached per-panel action is shared, so renaming or disabling it affects this
			// item.
			JMenuItem item = new JMenuItem(action);

			if (hotKeyValue != null)
			{
				item.setAccelerator(hotKeyValue);
			}
			// An icon set with setIcon wins over getInitialIcon.
			if (icon != null)
			{
				item.setIcon(icon);
			}
			else if (getInitialIcon() != null)
			{
				item.setIcon(getInitialIcon());
			}
			menu.add(item);
		}
	}
	
	public AbstractAction getIceBoxMainPanelAction(final IceBoxMainPanel mainPanel) {
		// One action is created lazily per panel; its handler reads boxText at click time, so a
		// later setText also changes the queued task name.
		AbstractAction a = actionMap.get(mainPanel);
		if(a==null) {
			a = new AbstractAction(boxText){
				public void actionPerformed(ActionEvent e)
				{
					IceAction.this.boxMainPanelActionPerformed(mainPanel, IceAction.this.boxText);
				}};
			actionMap.put(mainPanel, a);
		}
		return a;
	}
	public AbstractAction getIceSwingAction(final AppView a){
		// A fresh IceSwingAction on every call; it is not stored in actionMap, so setText and
		// setEnabled do not reach it.
		return new IceSwingAction(boxText, this, a);
	}
        
	protected void boxMainPanelActionPerformed(final IceBoxMainPanel mainPanel, String boxText)
	{
		// The click only schedules the work on ICEEventQueue, named by the box text, instead of
		// running the action inside the Swing event handler.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(boxText)
		{
			public void executeTask()
			{
				IceAction.this.boxActionPerformed(mainPanel);
			}


			@Override
			public boolean allowStaticTimer()
			{
				// Subclasses can refuse static progress timer intervals by overriding
				// actionAllowsStaticTimer.
				return IceAction.this.actionAllowsStaticTimer();
			}
		});
	}
	
	/**
	 * Initialize the Cad View
	 */
	public void populateView(AcadPopupMenu cadParentMenu, final ICadIceDocumentListener docListener) throws Exception
	{
		if (isVisible())
		{
			IceProgressManager.updateProgressStatus(docListener.cadMenuRebuildStatus++, IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
			// Appends at position count + 1; the space after the macro ends the command as Enter
			// would in an AutoCAD menu macro.
			AcadPopupMenuItem item = cadParentMenu.addMenuItem(new Variant(cadParentMenu.getCount() + 1), cadText, cadMacro + " ");

			LispFunction lispFunction = getLispFunction(docListener);
			docListener.addLispFunction(lispFunction);
			
			// Repeating this for the same listener reuses the lisp function but adds another menu
			// item, and the map then keeps only the newest item.
			lispMap.put(docListener, new Pair<AcadPopupMenuItem, LispFunction>(item, lispFunction));
		}
	}
	
	
	/**
	 * Initialize the Cad View
	 */
	public void populateView( IceCadPopupMenuContainer container) 
	{
		if (isVisible())
                {
                    createIceCadPopupMenuMember(container);
                }
	}
        
        protected void createIceCadPopupMenuMember( IceCadPopupMenuContainer container){
            // The new item is not stored here, so setText and destroyView do not touch it.
            new IceCadPopupMenuItem<IceAction>(container, cadText, IceAction.this, cadMacro,  getAcadCommandFlags());
        }
        
        protected Set<AcadCommandFlags> getAcadCommandFlags(){
            // A new set on each call holding Modal and UsePickSet; subclasses override to change
            // how the command is registered.
            Set<AcadCommandFlags> flags = new HashSet<AcadCommandFlags>();
            flags.add( AcadCommandFlags.Modal );
            flags.add( AcadCommandFlags.UsePickSet );
            return flags;
        }
    	
	protected LispFunction getLispFunction(final ICadIceDocumentListener docListener)
	{
		Pair<AcadPopupMenuItem, LispFunction> p = lispMap.get(docListener);
		// Reuses the function already recorded for this listener so one document does not get a
		// second one.
		if(p!=null) {
			return p.second;
		}
		LispFunction lispFunction = new LispFunction(cadMacro)
		{
			public void actionPerformed()
			{
                try{
                    // The thread is registered only while the action runs and is unregistered in
                    // finally, even when the action throws.
                    IceCommandThreadRegistry.registerThread(Thread.currentThread());
                    IceAction.this.cadActionPerformed(docListener);
                }finally{
                    IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
                }
			}
		};
		
		return lispFunction;
	}

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Enables or disables the box action belonging to the given solution
	 * @param enabled
	 * @param soln
	 */
	public void setEnabled(boolean enabled, Solution soln) {
		
			// Only the first panel found showing the same solution object is changed; CAD menu
			// items are unaffected.
			AbstractAction action = getBoxAction(soln);
			if(action!=null) {
				action.setEnabled(enabled);
			}
		
	}
	
	/**
	 * Finds the box action of the main panel showing the given solution
	 * @param soln
	 * @return the matching action, or null if there is none
	 */
	private AbstractAction getBoxAction(Solution soln) {
		// Iterates HashMap keys, so when several panels share one solution it is unspecified which
		// matches; a null key is skipped.
		for(IceBoxMainPanel ibmp: actionMap.keySet()) {
			if(ibmp!=null) {
				if(ibmp.getSolution()==soln) {
					return actionMap.get(ibmp);
				}
			}
		}
		return null;
	}

	public int getCountOfMenusItems(AppView view)
	{
		// Mirrors populateView, which adds exactly one item when visible.
		return isVisible()?1:0;
	}

	public String getCadMacro() {
		return cadMacro;
	}
	
	public String getCadText() {
		return cadText;
	}

	public String getBoxText() {
		return boxText;
	}

	public void destroyView(final IceBoxMainPanel mainPanel)
	{
            // Drops only the cached action; the menu item holding it is not removed here.
            actionMap.remove(mainPanel);
	}

	public void destroyView(final ICadIceDocumentListener docListener)
	{
		// Forgets the pair so setText stops relabelling that document's item; the COM menu item
		// itself is left as is.
		lispMap.remove(docListener);
	}
	
	public String getActionInfo(){
		
		StringBuilder sb = new StringBuilder();
		sb.append("IceAction :: IceBoxName:" + boxText);
		sb.append(" CAD Name:" + cadText);
		
		return sb.toString();
		
	}
        
        /**
         * Indicates that it is acceptable to apply static progress bar intervals.
         * The default behavior is to return true.
         * 
         * @return
         *      Returns true if static progress bar intervals may be applied
         */
        protected boolean actionAllowsStaticTimer()
        {
            return true;
        }
}
