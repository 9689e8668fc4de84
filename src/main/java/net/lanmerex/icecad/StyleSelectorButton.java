package net.lanmerex.icecad;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.custom.CatalogItemEditor;
import net.lanmerex.icelib.custom.NonVisibleItemContainer;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.utilities.VectorUtilities;

/**
 * A toggle button showing a solution's icon and id, used to pick a style.
 */
public class StyleSelectorButton extends JToggleButton implements MouseListener, CadStyleSelectorButton {
	/**
	 * Set once in the constructor; the id, icon and any NonVisibleItemContainer are all read from
	 * it.
	 */
	private VisibleSolutionInterface solInterface;
    public AppView view;
    public static int BUTTON_WIDTH = 130;
    public static int BUTTON_HEIGHT = 130;

	/**
     * Constructs a new StyleSelectorButton instance.
     * @param s The solution used to display the icon and text
     * @param view The AppView parent for this style selector
     */
    public StyleSelectorButton(VisibleSolutionInterface s, AppView view) {
    	super();
    	this.view = view;
    	solInterface = s;
        // The icon, description and id are read once here, so later changes to the solution do not
        // update the button.
        setIcon( solInterface.getIcon() );
        // need this minimum sizes for the buttons to be displayed horizontally
        this.setPreferredSize(new Dimension(BUTTON_WIDTH,BUTTON_HEIGHT) );
        this.setMinimumSize(new Dimension(BUTTON_WIDTH,BUTTON_HEIGHT));
        setToolTipText( solInterface.getDescription() );
        setText( solInterface.getId() );
        setVerticalTextPosition(AbstractButton.BOTTOM);
        setHorizontalTextPosition(AbstractButton.CENTER);
        this.addMouseListener(this);
    }

    public void mouseReleased(final MouseEvent e) {

    }

    /**
     * Runs on every mouse button. Only a solution holding a NonVisibleItemContainer adds a catalog
     * item to the current solution.
     */
    public void mouseClicked(final MouseEvent e) {
    	/** Handle the adding of a nonVisible catalog item **/
    	NonVisibleItemContainer nvic_s = solInterface.getFirstChildByClass(NonVisibleItemContainer.class, true);
    	if(nvic_s != null && e.getID() == MouseEvent.MOUSE_CLICKED){
    		addNonVisibleCatalogItem(nvic_s);
    	}

    	if ( !solInterface.isSolution()) {
    		TreePath path = new TreePath(solInterface.getPath());
    	}
    }

    /**
     * Returns the product name for this button.
     * @return The product name displayed in the button.
     */
    public String getSolutionName(){
        return solInterface.getId();
    }
    /**
     * Selects every typeable entity in the solution structure and opens
     * the attribute explorer on them.
     */
    private void editDefaults() {
		Vector tweakers = new Vector();
		for (Iterator iter = solInterface.getBreadthFirstEnumerationIterator(); iter.hasNext();) {
			EntityObject entity = (EntityObject) iter.next();
			if ( entity instanceof TypeableEntity ) {
				TypeableEntity drawPiece = (TypeableEntity) entity;
				drawPiece.setSelected(true);
				if ( !VectorUtilities.vectorContains(tweakers, drawPiece)) {
					tweakers.add(drawPiece);
				}
			}
		}
		AttributeExplorer.invoke(tweakers, null);
	}

    public void mousePressed(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

	/**
	 * Solutions that are neither a solution nor a DumbSolution only move the tree selection and
	 * return, so they never become the line style.
	 */
	public void handleButtonSelect(StyleSelector selector) {

		if ( !solInterface.isSolution() && !(solInterface instanceof DumbSolution)) {
			JTree worldSolutionsTree = selector.getWorldSolutionTree();
			TreePath path = worldSolutionsTree.getSelectionPath();
			// The selector gets the selection as it was, which can still be null here.
			selector.setSelectionPath(path);
			selector.rebuildContents((DefaultMutableTreeNode) solInterface);
			// With nothing selected, the search for this button's child starts at the tree root.
			if (path == null) {
				path = new TreePath( (DefaultMutableTreeNode) worldSolutionsTree.getModel().getRoot());
			}
			// Descends to the first child whose text equals this button's text. If none matches,
			// the selection stays on the parent.
			for (Enumeration children = ((TreeNode) path.getLastPathComponent()).children(); children.hasMoreElements();){
				TreeNode namedNode = (TreeNode) children.nextElement();
				if (namedNode.toString().equals(getText())){
					path = path.pathByAddingChild(namedNode);
					break;
				}
			}
			worldSolutionsTree.setSelectionPath(path);
			worldSolutionsTree.expandPath(worldSolutionsTree.getSelectionPath());
			return;
		}
		// A LazySolution is loaded on demand. A corrupt one leaves the current line style
		// unchanged.
		if(solInterface instanceof LazySolution){
			LazySolution lazySolution = (LazySolution)solInterface;
			if(!lazySolution.isLoaded()){
				lazySolution.load();
			}
			if(lazySolution.isCorrupt()){
				return;
			}
		}
		ILineStyleUser lineStyleUser = selector.getILineStyleUser();
		lineStyleUser.setILineStyle(getSolutionName());
		lineStyleUser.setStampableSolution(solInterface);
		lineStyleUser.setCurrentStyleImage(getIcon());
		selector.refreshStatusPanel();
	}

	/** Adds the non visible catalog item **/
	private void addNonVisibleCatalogItem(NonVisibleItemContainer nvic_s) {
		CatalogItemEditor.addCatalogItem(IceApp.getCurrentSolution(), nvic_s);
	}
}
