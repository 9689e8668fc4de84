/*
 * Represents a named folder node of the product palette tree that carries an ISF type, a default
 * draw mode and its own instawall setting. The three constructors chain so that only the last one
 * calls the superclass and stores the values. Deletion checks and stamp removal walk a Swing tree
 * node's children, dispatching on each child's PaletteNode user object and recursing into nested
 * categories. Display methods give the tree and panel views shared folder icons and a black
 * colour.
 */
package net.dalmedex.icebox.palette;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Queue;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.DrawMode;
import net.dalmedex.icebox.palette.commands.DeleteStampCommand;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.observable.CategoryObservation;
import net.dalmedex.icebox.palette.observable.PaletteObservation;
import net.dalmedex.icebox.palette.ui.ProductPalettePanelDisplayable;
import net.dalmedex.icebox.palette.ui.ProductPaletteTreeDisplayable;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Category extends PaletteNode implements ProductPaletteTreeDisplayable,
                                                     ProductPalettePanelDisplayable {

    private String name;
    private DrawMode defaultDrawMode = DrawMode.NONE;
    /**
     * Must stay above the icon fields: static fields are initialized in textual order, and getIcon
     * logs through this logger when loading fails, so placing it below them would leave it null at
     * that moment.
     */
    private static final Logger logger  = Logger.getLogger(Category.class);
    private InstawallMode instawallMode = InstawallMode.UNKNOWN;
            
    private ProductPaletteUtilities.ISF_TYPE isfType;
    /**
     * Loaded once for the whole class; if the image pool throws IOException the field stays null
     * and every category gets a null icon.
     */
    private static final Icon OPEN_FOLDER_ICON = getIcon(Path.PATH_PRODUCT_PALETTE_OPEN_FOLDER_SMALL_PNG);
    private static final Icon CLOSED_FOLDER_ICON = getIcon(Path.PATH_PRODUCT_PALETTE_CLOSE_FOLDER_SMALL_PNG);

    private static Icon getIcon(String iconPath) {
        Icon icon = null;
        try {
            icon = ImagePool.getImagePool().getIcon(iconPath, true);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        return icon;
    }

    /**
     * Passes sorted, ISF_TYPE.NONE and DrawMode.NONE on to the next constructor.
     */
    public Category(Queue<String> path,
            String nodeName, boolean sorted) {
        this(path, nodeName, sorted, ProductPaletteUtilities.ISF_TYPE.NONE);
    }

    public Category(Queue<String> path, String nodeName, boolean sorted,
            ProductPaletteUtilities.ISF_TYPE isfType) {
        // Passes sorted, isfType and DrawMode.NONE on to the full constructor.
        this(path, nodeName, sorted, isfType, DrawMode.NONE);
    }
    
    public Category(Queue<String> path, String nodeName, boolean sorted,
            ProductPaletteUtilities.ISF_TYPE isfType, DrawMode drawMode) {
        super(path, sorted);
        name = nodeName;
        this.isfType = isfType;
        this.defaultDrawMode = drawMode;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name; //Show the name of this node in the tree view.
    }

    @Override
    public String getPaletteText() {
        return name;
    }

    public ProductPaletteUtilities.ISF_TYPE getISFType() {
        return isfType;
    }

    public void setISFType(ProductPaletteUtilities.ISF_TYPE newISFType) {
        this.isfType = newISFType;
    }

    public DrawMode getDefaultDrawMode() {
        return defaultDrawMode;
    }

    public void setDefaultDrawMode(DrawMode defaultDrawMode) {
        this.defaultDrawMode = defaultDrawMode;
    }

    @Override
    final public PaletteNodeType getNodeType() {
        return PaletteNodeType.CATEGORY_NODE;
    }
    
    @Override
    public boolean isDeleteable(){
    	return true;
    }
    
    /**
     * Returns true for a null node or one without children; otherwise asks each child's
     * PaletteNode user object in turn, so nested categories recurse, and stops at the first child
     * that refuses, returning false. Every child's user object must be a PaletteNode or the cast
     * fails.
     */
    @Override
    public boolean isDeleteable(DefaultMutableTreeNode dmTreeNode){
    	boolean bRet = true;
    	if (dmTreeNode != null){
    		DefaultMutableTreeNode child = null;
    		PaletteNode palNode = null;
        	for (int i=0; i<dmTreeNode.getChildCount(); i++){
        		child = (DefaultMutableTreeNode)dmTreeNode.getChildAt(i);
        		palNode = (PaletteNode) child.getUserObject();
        		bRet = palNode.isDeleteable(child);
        		if (!bRet)
            		break;
        	}                        	
    	}
    	    		
    	return bRet;
    }
    
    @Override
    public boolean isEditable(){
    	return false;
    }
    
    /**
     * Runs a DeleteStampCommand for each stamp beneath the given node, descending into child
     * categories; a stamp whose full path is null is skipped. The node must not be null, since its
     * child count is read directly.
     */
    public boolean deleteStampChildren(DefaultMutableTreeNode dmTreeNode) {
        boolean bRet = false;
        DefaultMutableTreeNode child = null;
        PaletteNode palNode = null;

        for (int i = 0; i < dmTreeNode.getChildCount(); i++){
            child = (DefaultMutableTreeNode)dmTreeNode.getChildAt(i);
            palNode = (PaletteNode)child.getUserObject();
            if (palNode.isStamp()) {
                Queue<String> path = ((Stamp)palNode).getFullPath();
                if (path != null) {
                    // Removes the head of the stamp's path queue before the queue is handed to the
                    // command.
                    path.poll();
                    DeleteStampCommand deleteStampCommand =
                        new DeleteStampCommand(path);
                    deleteStampCommand.execute();
                }
            } else if (palNode.isCategory()) {
                ((Category)palNode).deleteStampChildren(child);
            }
        }
        return bRet;
    }

    /**
     * A category whose own mode is NO stays NO whatever the parent says. Otherwise a known parent
     * mode overrides it, and only an UNKNOWN parent lets the category's own mode through; for
     * example, own YES under parent ALWAYS gives ALWAYS, while own YES under parent UNKNOWN gives
     * YES.
     */
    public final InstawallMode getInstawallMode(InstawallMode parentMode) {
        if (instawallMode.equals(InstawallMode.NO)) return instawallMode;
        switch (parentMode) {
        case LOAD_AND_CHECK:
            return InstawallMode.LOAD_AND_CHECK;
        case UNKNOWN:
            return instawallMode;
        case YES:
            return InstawallMode.YES;
        case ALWAYS:
            return InstawallMode.ALWAYS;
        case NO:
            return InstawallMode.NO;
        }
        // Reached only when parentMode is a constant that the switch does not list.
        throw new IllegalStateException("Unhandled InstawallMode" + ((parentMode != null) ? parentMode.name() : "null"));
    }
    public void setInstawallMode(InstawallMode newMode) {
        instawallMode = newMode;
    }
    @Override
    public PaletteObservation getPaletteObservation(PaletteObservation.Crud type) {
        return new CategoryObservation(null, this, type);
    }

    @Override
    public Icon getTreeViewClosedIcon() {
        return CLOSED_FOLDER_ICON;
    }

    @Override
    public Color getTreeViewColor() {
        return Color.BLACK;
    }

    @Override
    public Icon getTreeViewIcon() {
        // Open folder for the expanded state; the collapsed and leaf states both use the closed
        // folder, so a category drawn as a leaf looks like a collapsed one.
        return OPEN_FOLDER_ICON;
    }

    @Override
    public Icon getTreeViewLeafIcon() {
        return CLOSED_FOLDER_ICON;
    }

    @Override
    public Color getPanelViewColor() {
        return Color.BLACK;
    }

    @Override
    public ImageIcon getPanelViewIcon() {
        ImageIcon iiRet = null;
        try {
            iiRet = ImagePool.getImagePool().getIcon(new File(Path.PATH_PRODUCT_PALETTE_OPEN_FOLDER_LARGE_PNG),
                    true);
            // A missing image is turned into an IOException so both kinds of failure reach the
            // same crash handler; if that handler returns, null is returned.
            if (iiRet == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            IceExceptionHandler
                .handleCrash("Standard Icon is not available it is unclear what has gone wrong",
                             e);
        }
        return iiRet;

    }

	@Override
	public void createAttributes(Element element) {
		super.createAttributes(element);
		// Set after the superclass attributes, so this value replaces any type attribute written
		// there.
		element.setAttribute("type","category");
	}

}
