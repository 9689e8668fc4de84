/*
 * Turns an ICE Catalog into a flat array of palette nodes. load builds a folder path from the
 * catalog file's location and the catalog name, and adds a version information node when the
 * catalog has one. It then walks each table-of-contents section recursively, making one catalog
 * stamp per part item, and each stamp keeps its own copy of the current path. A progress window
 * counts parts as they load. A null catalog is logged and yields an empty array.
 */
package net.dalmedex.icebox.palette.brokers;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.TableOfContents;
import net.dalmedex.icebox.palette.Information;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.CatalogStampImple;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

/**
 * 
 * Description: Responsible for producing CatalogStamps from an ICE Catalog object.
 * 
 */
public class CatalogStampBroker
{
	private static final Logger logger = Logger.getLogger(CatalogStampBroker.class);

	/**
	 * Counts parts across the whole recursive walk and feeds the progress bar. It is reset only
	 * after a successful load, so the next load starts again at zero.
	 */
	private int progressCount = 0;
	/**
	 * 
	 * Creates Catalog stamps and places them into a stamp container
	 * containing all the Catalog stamps in the Catalog.
	 * 
	 * @param catalog
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public PaletteNode[] load(final Catalog catalog, final File catalogFile)
	{
		List<PaletteNode> stamps = new LinkedList<PaletteNode>();

		try
		{
			validate(catalog);
			IceProgressManager.startProgressStatus("Loading " + catalog.getName() + " Catalog...",
				catalog.getTableOfContentsParts().size(), IceProgressManager.ICEProgressStatusOwnerID.CATALOG_STAMP_BROKER);

			Stack path = new Stack();
			// The stack is filled root-first with every name segment of the file's path. Then the
			// catalog name is added and the first segment is dropped. For example, /a/cat.xml with
			// catalog X gives ["", a, cat.xml, X], which becomes [a, cat.xml, X].
			convertPathToStack(catalogFile, path);
			path.add(catalog.getName());		
			path.removeElementAt(0);
			addVersion(catalog, stamps, path);

			for (TableOfContents contents : catalog.getTableOfContents())
				createStamps(catalog, contents, stamps, path);
			
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CATALOG_STAMP_BROKER);
			progressCount = 0;

		}
		catch (InvalidStampException e)
		{
			ProductPaletteUtilities.logTypicalLoadException(null, "Catalog parameter is null. Catalog location is: " + catalogFile.getAbsolutePath(), e);
		}

		// Nodes come back in creation order: the version entry first, then the stamps in
		// depth-first section order.
		return stamps.toArray(new PaletteNode[0]);
	}
	
	private void convertPathToStack(File catalogFile, Stack<String> stack)
	{
		if (catalogFile.getParentFile() != null)
			convertPathToStack(catalogFile.getParentFile(), stack);
		stack.add(catalogFile.getName());
		
	}
	private void createStamps(Catalog parent, TableOfContents contents, List<PaletteNode> stampContainer, Stack<String> path)
	{
		// The push here and the pop at the end keep the shared stack equal to the caller's path
		// once recursion returns.
		path.push(contents.getDescription());
		for(TableOfContents.PartItem part : contents.getPartItems())
		{
			IceProgressManager.updateProgressStatus(progressCount++, IceProgressManager.ICEProgressStatusOwnerID.CATALOG_STAMP_BROKER);
			// Each stamp gets its own copy of the path, so later pushes and pops on the shared
			// stack don't change it.
			Queue<String> stampPath = new LinkedList<String>();
			stampPath.addAll(path);
			Stamp catStamp = new CatalogStampImple(part.getPartName(), part.getDescription(),
				0.0, stampPath, parent);
			stampContainer.add(catStamp);
		}
		for(TableOfContents child : contents.getChildren())
			createStamps(parent, child, stampContainer, path);
		path.pop();
	}
	
	private void validate(Catalog catalog) throws InvalidStampException
	{
		if (catalog == null)
			throw new InvalidStampException("Catalog is null");
	}
	private void addVersion(Catalog catalog, List<PaletteNode> stampContainer, Stack<String> path)
	{
		if (catalog.hasProductVersion())
		{
			String desc = "VERSION: " + catalog.getProductVersion();
			Queue<String> versionPath = new LinkedList<String>();
			versionPath.addAll(path);
			Information information = new Information(versionPath, desc);
			stampContainer.add(information);
		}
	}
}
