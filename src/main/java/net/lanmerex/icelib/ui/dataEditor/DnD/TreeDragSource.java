/*
 * Starts drags from a JTree's selection and keeps the drag cursor under its own control. The
 * constructor registers this object as both gesture listener and source listener, so
 * dragGestureRecognized builds a Transferable from the selected nodes and startDrag routes later
 * enter, over and exit events back here. Those handlers show a no-drop cursor unless
 * GenericTableModel.isDnDGestureAllowed or dragCursorEnabled is true.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.utilities.NoDuplicateVector;

public class TreeDragSource implements DragSourceListener, DragGestureListener
{
	DragSource source;
	private Cursor defaultCursor = DragSource.DefaultMoveDrop;
	DragGestureRecognizer recognizer;
	Transferable transferable;
	DefaultMutableTreeNode oldNode;
	JTree sourceTree;
	
	/**
	 * This value indicates if the drag cursor 
	 * is shown even when DnD gestures are
	 * not allowed.
	 */
	protected boolean dragCursorEnabled;

	public TreeDragSource(JTree jTree, int actions)
	{
		this.sourceTree = jTree;
		// The returned context's updateCurrentCursor does nothing, so drop-action changes never
		// override the cursor set by dragEnter, dragOver and dragExit.
		source = new DragSource()
		{
			protected DragSourceContext createDragSourceContext(DragGestureEvent dge, Cursor c, Image dragImage,
																Point offset, Transferable trans, DragSourceListener dsl)
			{
				return new DragSourceContext(dge, c, dragImage, offset, trans, dsl)
				{
					protected void updateCurrentCursor(int x, int y, int w)
					{
					}
				};
			}
		};

		source.addDragSourceListener(this);
		// Gestures on the tree itself are recognized for the given actions; DnDTree passes
		// copy-or-move.
		recognizer = source.createDefaultDragGestureRecognizer(this.sourceTree, actions, this);
		
		dragCursorEnabled = false;
	}

	public void dragGestureRecognized(DragGestureEvent e)
	{
		TreePath[] selections = this.sourceTree.getSelectionPaths();
		if (selections != null && selections.length > 0)
		{
			// The first selected node decides which kind of Transferable is built; the other
			// selections only contribute when that kind is a vector of user objects.
			DefaultMutableTreeNode path = (DefaultMutableTreeNode) selections[0].getLastPathComponent();
			Object templateObject = path.getUserObject();	
			if(templateObject != null){
				if (templateObject instanceof DragAndDroppable)
				{
					// A DragAndDroppable user object supplies its own Transferable, and the rest
					// of the selection is ignored.
					transferable = ((DragAndDroppable) templateObject).getTransferable();
					source.startDrag(e, defaultCursor, transferable, this);
				}
				else if (templateObject instanceof DataEditorViewable)
				{
					Vector<DataEditorViewable> nodes = new Vector<DataEditorViewable>();
					// Every selected node's user object is cast to DataEditorViewable, so the
					// selection is expected to hold only that type.
					for (int i = 0; i < selections.length; i++)
						nodes.add((DataEditorViewable) ((DefaultMutableTreeNode) selections[i].getLastPathComponent()).getUserObject());
					transferable = new DataEditorViewableTransferableTreeNode(nodes);
					source.startDrag(e, defaultCursor, transferable, this);
				}
				else if (templateObject instanceof SIFImportable){
					Vector<SIFImportable> nodes = new Vector<SIFImportable>();
					for (int i = 0; i < selections.length; i++)
						nodes.add((SIFImportable) ((DefaultMutableTreeNode) selections[i].getLastPathComponent()).getUserObject());
					transferable = new SIFImportableTransferableTreeNode(nodes);
					source.startDrag(e, defaultCursor, transferable, this);
				}else
					System.err.println("Draged object is not any recognized drag types");
			}
			else if(path instanceof DragAndDroppable){
				transferable = ((DragAndDroppable) path).getTransferable();
				source.startDrag(e, defaultCursor, transferable, this);			
			}else{
				// from node
				NoDuplicateVector<SIFImportable> nodes = new NoDuplicateVector<SIFImportable>();
				// With no user object, each selected node's whole subtree is walked depth-first
				// and every SIFImportable user object found is collected; for example, a folder
				// node with no user object and two SIFImportable leaves yields a vector of two.
				for (int i = 0; i < selections.length; i++){
					DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) selections[i].getLastPathComponent();					
					Enumeration<?> enume = treenode.depthFirstEnumeration();
					while(enume.hasMoreElements()) {
						Object sifhandler = ((DefaultMutableTreeNode) enume.nextElement()).getUserObject();
						if(sifhandler != null && sifhandler instanceof SIFImportable) nodes.add((SIFImportable)sifhandler);
					}
				}
				// No drag starts when the walk finds nothing, so selecting a folder holding no
				// SIFImportable does nothing.
				if(nodes.size() > 0){
					transferable = new SIFImportableTransferableTreeNode(nodes);
					source.startDrag(e, defaultCursor, transferable, this);
				}
			}
		}
	}
	
	/**
	 * Enables the drag cursor to be displayed
	 * even when DnD gestures are not allowed.
	 * 
	 * @param dragCursorEnabled
	 */
	public void setDragCursorEnabled(boolean dragCursorEnabled)
	{
		this.dragCursorEnabled = dragCursorEnabled;
	}

	public void dragEnter(DragSourceDragEvent dsde)
	{
		// The same rule is applied on enter, over and exit: with isDnDGestureAllowed false and
		// dragCursorEnabled false the link-no-drop cursor shows, and turning either on brings back
		// the move-drop cursor.
		if (!GenericTableModel.isDnDGestureAllowed && !dragCursorEnabled)
			dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
		else
			dsde.getDragSourceContext().setCursor(defaultCursor);

	}

	public void dragExit(DragSourceEvent dse)
	{
		if (!GenericTableModel.isDnDGestureAllowed && !dragCursorEnabled)
			dse.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
		else
			dse.getDragSourceContext().setCursor(defaultCursor);
	}

	public void dragOver(DragSourceDragEvent dsde)
	{
		if (!GenericTableModel.isDnDGestureAllowed && !dragCursorEnabled)
			dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkNoDrop);
		else
			dsde.getDragSourceContext().setCursor(defaultCursor);
	}

	/**
	 * Nothing happens after the drop, so the source tree is left unchanged whatever action the
	 * target took.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde)
	{
	}

	public void dropActionChanged(DragSourceDragEvent dsde)
	{
	}
}
