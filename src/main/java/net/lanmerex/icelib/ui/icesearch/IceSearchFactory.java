/*
 * Supplies the Ice find bar, find panel and find dialog through one lazily created factory
 * instance. showFindBar adds the shared find bar to the toolbar of a JXFrame window, creating the
 * toolbar when absent, and binds the bar to the target. showFindDialog reuses the IceJXDialog that
 * already hosts the shared find panel when its owner matches the component's window. Otherwise it
 * builds a new dialog around the panel. Both paths set the component's match.highlighter client
 * property, pass the searchable to the shared control and install a find remover.
 */
package net.lanmerex.icelib.ui.icesearch;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXFindPanel;
import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXRootPane;
import org.jdesktop.swingx.SearchFactory;
import org.jdesktop.swingx.Searchable;

public class IceSearchFactory extends SearchFactory {
    
	private static IceSearchFactory	iceSearchFactory;
	
	/**
	 * Created on the first call and returned on every later one.
	 */
	public static IceSearchFactory getInstance(){
		if(iceSearchFactory == null){
			iceSearchFactory = new IceSearchFactory();
		}
		return iceSearchFactory;
	}
	
	 public void showFindBar(JComponent target, Searchable searchable) {

	        if (target == null) return;
	 
	        // The first call fetches the shared bar; later calls release it from its previous
	        // place before it is added again.
	        if (findBar == null) {
	            findBar = getSharedFindBar();
	        } else {
	        	releaseFindBar();
	        }
     
	        Window window = SwingUtilities.getWindowAncestor(target);
	        // Only JXFrame windows get the bar in a toolbar; for other windows placement is
	        // skipped, but the bar is still bound and made visible below.
	        if (window instanceof JXFrame) {
		            JXRootPane root = ((JXFrame) window).getRootPaneExt();
		            JToolBar bar = root.getToolBar();
		            if (bar == null) {
		            	bar = new JToolBar();
		            	root.setToolBar(bar);
		            	System.out.println("ToolBar is null");
		            }
		            bar.add(findBar);
		            bar.revalidate();
		            window.repaint();
		            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(findBar);
	        }
	    
	        
	        lastFindBarTarget = target;
	        findBar.setLocale(target.getLocale());
	        target.putClientProperty("match.highlighter", Boolean.TRUE);
	        getSharedFindBar().setSearchable(searchable);
	        installFindRemover(target, findBar);
	        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(findBar);
	        findBar.setVisible(true);
	    }
	
	
	    /**
	     * Creates and returns a new FindBar instance. This implementation 
	     * returns an IceJXFindBar.
	     * 
	     * @return a properly configured and inited JXFindControl.
	     */
	    @Override
		public JXFindBar createFindBar() {
	        return new IceJXFindBar();
	    }

	    /**
	     * Creates and returns a new FindPanel instance. This implementation 
	     * returns an IceJXFindPanel.
	     * 
	     * @return a properly configured and inited JXFindPanel.
	     */
	    @Override
		public JXFindPanel createFindPanel() {
	        return new IceJXFindPanel();
	    }
	
	    /**
	     * Shows the shared JXFindDialog.
	     * 
	     * @param dialogOwnerComponent the dialog's owner/parent component. May be null.
	     * @param searchable the Searchable to operate on or null if not known
	     */
	    @Override
		public void showFindDialog(JComponent dialogOwnerComponent, Searchable searchable) {

	        Window ancestor = null;
	        if (dialogOwnerComponent != null) {
	            dialogOwnerComponent.putClientProperty("match.highlighter",
	                    Boolean.FALSE);
	            ancestor = SwingUtilities.getWindowAncestor(dialogOwnerComponent);
	        }
	        
	        IceJXDialog dialog = getDialogForSharedFilePanel();
	         
	        Point p = null;
	        // A new dialog is built when none hosts the panel or its owner is another window; with
	        // a null owner component the ancestor stays null, so no existing dialog matches and
	        // each call builds one on the JOptionPane root frame.
	        if (dialog == null || !dialog.getOwner().equals(ancestor)) {
	        	// The returned location, when present, opens the new dialog where the panel was
	        	// before; otherwise the dialog is placed relative to the ancestor.
	        	p = hideSharedFindPanel();
	            if (ancestor instanceof Frame) {
	                dialog = new IceJXDialog((Frame)ancestor, getSharedFindPanel());
	            } else if (ancestor instanceof Dialog) {
	                dialog = new IceJXDialog((Dialog)ancestor, getSharedFindPanel());
	            } else {
	                dialog = new IceJXDialog(JOptionPane.getRootFrame(), getSharedFindPanel());
	            }
	            
	            // The title is the panel's name, which IceJXFindPanel sets to the search title
	            // followed by /Replace.
	            dialog.setTitle(getSharedFindPanel().getName());
	            dialog.pack();
	            if (p == null) {
	                dialog.setLocationRelativeTo(ancestor);
	            } else {
	                dialog.setLocation(p);
	            }
	            
	        } else {
	            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(dialog);
	            
	        }
	         getSharedFindPanel().setSearchable(searchable);
	        installFindRemover(dialogOwnerComponent, dialog);
	        dialog.setVisible(true);
	    }
	    
	    /**
	     * Finds the dialog by walking up from the shared find panel; null when there is no panel
	     * yet or its window is not an IceJXDialog.
	     */
	    private IceJXDialog getDialogForSharedFilePanel() {
	        if (findPanel == null) {
	            return null;
	        }
	        Window window = SwingUtilities.getWindowAncestor(findPanel);
	        return (window instanceof IceJXDialog) ? (IceJXDialog) window : null;
	    }

}
