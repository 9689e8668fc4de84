/*
 * Palette stamp backed by a catalog part rather than a file. getSolution builds a solution named
 * after the stamp, adds a part created from the catalog, and marks the image as loaded. Until then
 * getPanelViewIcon returns a click-for-picture icon; afterwards it creates the part again to look
 * up a small icon file. The stamp cannot be deleted, never reports itself loaded and always
 * returns the NO instawall mode.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Queue;

import javax.swing.ImageIcon;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadGenericStamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadStampInterface;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public class CatalogStampImple extends Stamp {
	private static final Logger logger = Logger.getLogger(CatalogStampImple.class);
	private final Catalog catalog;
	
	private File iconImage;
	/**
	 * Becomes true only after getSolution has created its part without a MissingTypeException; it
	 * is never reset.
	 */
	private boolean imageLoaded;
	
	public CatalogStampImple(String id, String description, double size, Queue<String> path, Catalog catalog) {
		super(id, description, size, path);
		this.catalog = catalog;
		imageLoaded = false;
		iconImage = null;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("\nCatalog: "+(catalog == null?"null":catalog.getDatabaseName())+"");
		return sb.toString();
	}
	
	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public ImageIcon getPanelViewIcon() {
		if(!imageLoaded) {
			return IconConstants.CLICK_FOR_PICTURE_ICON;
		} 
		
		try {
			BasicCatalogPart dumbie = DumbSolution.createPart(catalog, getName(), false);
			iconImage = Resource.getSmallIconFile(dumbie.getCurrentOption());
			if(iconImage != null) {
				return ImagePool.getImagePool().getIcon(iconImage, true);
			}	
		} catch (MissingTypeException e) {
			IceExceptionHandler.handleCrash("Failed to load catalog part for stamp", e);
		} catch (IOException e) {
			logger.warn("Failed to load catalog part for stamp", e);
		}

		// Reached when no small icon file exists, or after either exception has been handled.
		return IconConstants.IMAGE_NOT_AVAILABLE_ICON;
	}
	
	@Override
	public Solution getSolution() throws IOException {
		// The stamp's name is used for all three naming arguments.
		Solution solution = new Solution(getName(), getName(), getName(), Solution.typeObjectByName("SolutionType"));
		
		try {
			BasicCatalogPart dumbie = DumbSolution.createPart(catalog, getName(), true); 
			imageLoaded = true;
			solution.addEntity(dumbie);
		} catch (MissingTypeException e) {
			IceExceptionHandler.handleCrash("Failed to load catalog part ("+getName()+") for stamp", e);
		}

		return solution;
	}
	
	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public Color getPanelViewColor() {
		return ProductPaletteUtilities.CATALOG_COLOR;
	}

	@Override
	public String getPaletteText() {
		return getName();
	}

	@Override
	public DeadStampInterface getDeadStamp() {
		return new DeadGenericStamp();
	}

	@Override
	public String getErrorText() {
		// Produces "catalogName, stampName", or just the stamp name when there is no catalog.
		StringBuffer sb = new StringBuffer();
		if(catalog != null) {
			sb.append(catalog.getName()+", ");
		}
		sb.append(getName());
		return sb.toString();
	}

	@Override
	public final InstawallMode getInstawallMode(InstawallMode standard) {
		return InstawallMode.NO;
	}

	@Override
	public boolean isCatalogPart() {
		return true;
	}

	public boolean isImageLoaded() {
		return imageLoaded;
	}
}
