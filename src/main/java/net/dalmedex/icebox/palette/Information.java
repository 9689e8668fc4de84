/*
 * Represents a fixed text entry in the product palette tree that cannot be deleted, edited or
 * instawalled, and shows no icons, only a text colour from the palette utilities. Its text serves
 * as name, palette text and tree label alike.
 */
package net.dalmedex.icebox.palette;

import java.awt.Color;
import java.util.Queue;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.ui.ProductPaletteTreeDisplayable;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

public class Information extends PaletteNode implements ProductPaletteTreeDisplayable {

    private final String INFORMATION_TEXT;

    public Information(Queue<String> path, String nodeText) {
        super(path);
        INFORMATION_TEXT = nodeText;
    }

    /**
     * Returns NO whatever the parent mode, so these entries never take part in instawall.
     */
    @Override
    public InstawallMode getInstawallMode(InstawallMode parentMode) {
        return InstawallMode.NO;
    }

    @Override
    public PaletteNodeType getNodeType() {
        return PaletteNodeType.INFORMATION_NODE;
    }

    @Override
    public String getPaletteText() {
        return INFORMATION_TEXT;
    }

    @Override
    public boolean isDeleteable(){
    	return false;
    }
    
    /**
     * Refuses deletion without looking at the node, so a category holding one of these entries is
     * itself reported as not deletable.
     */
    @Override
    public boolean isDeleteable(DefaultMutableTreeNode dmTreeNode){
    	return false;
    }
        
    @Override
    public boolean isEditable(){
    	return false;
    }

    @Override
    public String toString() {
        return INFORMATION_TEXT;
    }

    @Override
    public String getName() {
        return INFORMATION_TEXT;
    }

    @Override
    public Icon getTreeViewClosedIcon() {
        return null;
    }

    @Override
    public Color getTreeViewColor() {
        return ProductPaletteUtilities.INFORMATION_NODE_COLOR;
    }

    @Override
    public Icon getTreeViewIcon() {
        return null;
    }

    @Override
    public Icon getTreeViewLeafIcon() {
        return null;
    }

}
