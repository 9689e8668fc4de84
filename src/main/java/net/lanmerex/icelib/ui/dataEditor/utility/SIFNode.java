package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DnD.DragAndDroppable;

/**
 * Node contract for the SIF tree. SIFFilterer casts SIFNode roots to DefaultMutableTreeNode, so
 * implementations must extend it. Rendering and clicks are delegated here.
 */
public interface SIFNode extends DragAndDroppable
{
	/**
	 * 
	 * Provide draw instructions as you see fit, but remember to return a component you wish to have painted. Most often you will just want to return the result of
	 * <code>super.getTreeCellRendererComponent(treein, value, sel, expanded, leaf, row, hasFocus);</code>
	 * 
	 * @param tree
	 * @param draw
	 *            The result of the <code>super.getTreeCellRenderer(...)</code> method.
	 * @param sel
	 * @param expanded
	 * @param leaf
	 * @param row
	 * @param hasFocus
	 * @return The draw unless you choose to return another component in place of it.
	 */
	public Component render(JTree tree, Component draw, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus);

	/**
	 * 
	 * @param source
	 *            The grand source of the mouse event as decided by the tree. Can be cast to a <code>JTree</code>
	 */
	public void mouseClicked(MouseEvent source);

	/**
	 * Appends this node's output to buff. SIFFilterer passes EXCEL_FORMAT, which is false, as
	 * excel.
	 */
	public void write(StringBuffer buff, boolean excel);

	public int getPNCount();

	public boolean hasAllEntitiesInSolution();
	
	public void setEntitiesSelected();
	
	public Enumeration depthFirstEnumeration();

	public void collectOptions(Collection<OptionObject> objects);
	
	public boolean someOptionsAreUnused();
	
	public void writeUnsedOptions(StringBuffer buff, boolean excel);
	
	public boolean someOptionsAreNotFound();
	
	public void writeNotFoundOptions(StringBuffer buff, boolean excel);
	
	public Vector<SIFNode> getChildren();
	
	public String getLine();
	
	public boolean someOptionsAreFound();
	
	public void writeFoundOptions(StringBuffer buff, boolean excel);
	
	public int getOptionsFoundPNCount();
	
	public int getOptionsNotFoundPNCount();
	
	public void generateColumnsForTreeView(Vector<String> columnData);
	
}
