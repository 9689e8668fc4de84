/*
 * Packages a vector of SIFImportable objects for a drag under the single flavor SIF_IMPORTABLE.
 * TreeDragSource builds it both from directly selected SIFImportable nodes and from ones gathered
 * out of selected subtrees, and getTransferData returns that vector as given.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import net.lanmerex.icelib.dataimport.SIFImportable;

/**
 * This class provides a Transferable object
 * which represents the data for a SIFImportable object.
 * 
 */
public class SIFImportableTransferableTreeNode implements Transferable
{
	public static final DataFlavor SIF_IMPORTABLE = new DataFlavor(SIFImportable.class, "SIFImportable");

	DataFlavor[] flavors = { SIF_IMPORTABLE };
	Vector<SIFImportable> nodes;

	public SIFImportableTransferableTreeNode(Vector<SIFImportable> nodes)
	{
		this.nodes = nodes;
	}

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Matches on representation class only, so a flavor with another name but the same class
		// is still served.
		return flavor.getRepresentationClass() == SIFImportable.class;
	}

	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (isDataFlavorSupported(flavor))
			return nodes;
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
