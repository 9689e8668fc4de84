package net.dalmedex.icebox.palette;

import java.util.LinkedList;
import java.util.Queue;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.observable.PaletteObservation;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
*
* This class constitutes a single node in the product palette tree.
* It holds data about the node, and is used to represent the categories or
* stamps in the tree.
*
*/
public abstract class PaletteNode{
    private static Logger logger = Logger.getLogger(PaletteNode.class);

    private boolean isVisible = true;
    private boolean locked;
    private final Queue<String> path;

    /**
     * New nodes start visible and unlocked.
     */
    public PaletteNode( Queue<String> path ) {
        this( path, false );
    }

    public PaletteNode( Queue<String> path, boolean isLocked ) {
        this.locked = isLocked;
        // The queue is stored as given, not copied, so later changes by the caller show through
        // getPath.
        this.path = path;
    }


    /**
     * The path lists only the ancestors, not this node. Callers get a copy, so they may consume it
     * as PaletteTree.getNode does.
     */
    public final Queue<String> getPath(){
        Queue<String> copyOfPath = new LinkedList<String>();
        copyOfPath.addAll( path );
        return copyOfPath;
    }

    /**
     * This is the ancestor path plus the node's own name, e.g. [Root, Walls] with name Door gives
     * [Root, Walls, Door].
     */
    public final Queue<String> getFullPath(){
        Queue<String> copyFullPath = getPath();
        copyFullPath.add( getName() );
        return copyFullPath;
    }

    public boolean isLocked(){
        return locked;
    }

    public void setLocked( boolean isLocked ){
        this.locked = isLocked;
    }

    /**
     * @return Whether this node should be visible to external views of the palette.
     */
    public boolean isVisible(){
        return isVisible;
    }

    /**
     * @param isVisible Whether this node should be visible to external views of the palette
     */
    public void setVisible( boolean isVisible ){
        this.isVisible = isVisible;
    }

    public abstract String getPaletteText();

    public String getPaletteToolTipText(){
        return getPaletteText();
    }

    public abstract PaletteNodeType getNodeType();

    public boolean isCategory(){
        return getNodeType() == PaletteNodeType.CATEGORY_NODE;
    }

    public boolean isStamp() {
        return getNodeType() == PaletteNodeType.STAMP_NODE;
    }

    public abstract boolean isDeleteable();

    public abstract boolean isDeleteable( DefaultMutableTreeNode node );

    public abstract boolean isEditable();

    public abstract String getName();

    public PaletteObservation getPaletteObservation( PaletteObservation.Crud crud ){
        return new PaletteObservation( crud );
    }

    abstract public InstawallMode getInstawallMode( InstawallMode assumedContents );

    /**
     * Writes only the name; subclasses may add further attributes.
     */
    public void createAttributes( Element xmlElement ){
        xmlElement.setAttribute("name", getName());
    }

    public boolean shouldPopulateInChooser(){ return true; }

}
