/*
 * Wraps a collection of OptionObject instances for transfer under one flavor. getTransferData
 * returns the stored collection itself, typed as a collection so callers need no cast.
 */
package net.lanmerex.icelib.ui.dataEditor.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Collection;

import net.lanmerex.icelib.main.OptionObject;

/**
 * This class provides a Transferable object
 * which represents the data for a collection of OptionObject objects.
 * 
 */
public class OptionObjectCollectionTransferable implements Transferable
{

	/**
	 * The representation class is OptionObject even though the payload is a collection;
	 * isDataFlavorSupported matches on that class alone, so any OptionObject-based flavor is
	 * accepted.
	 */
	public static final DataFlavor OBJECT_OBJECT_COLLECTION = new DataFlavor(OptionObject.class, "Option Object Collection");

	DataFlavor[] flavors = { OBJECT_OBJECT_COLLECTION };
	private Collection<OptionObject> options;

	public OptionObjectCollectionTransferable(Collection<OptionObject> options)
	{
		this.options = options;
	}

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.getRepresentationClass() == OptionObject.class;
	}

	public synchronized Collection<OptionObject> getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (isDataFlavorSupported(flavor))
			return options;
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
