/*
 * Packages a vector of DataEditorViewable objects for a drag so a drop target can take them all at
 * once. It offers one flavor, DATA_EDITOR_VIEWABLE, and getTransferData hands back the very vector
 * given to the constructor.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

/**
 * This class provides a Transferable object
 * which represents the data for a DataEditorViewable object.
 * 
 */
public class DataEditorViewableTransferableTreeNode implements Transferable
{
	public static final DataFlavor DATA_EDITOR_VIEWABLE = new DataFlavor(DataEditorViewable.class, "DataEditorViewable");

	DataFlavor[] flavors = { DATA_EDITOR_VIEWABLE };
	Vector<DataEditorViewable> nodes;

	public DataEditorViewableTransferableTreeNode(Vector<DataEditorViewable> nodes)
	{
		this.nodes = nodes;
	}

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Only the representation class is compared, so any flavor built on DataEditorViewable
		// passes, whatever its human-readable name.
		return flavor.getRepresentationClass() == DataEditorViewable.class;
	}

	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (isDataFlavorSupported(flavor))
			return nodes;
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
