/*
 * A placeholder stamp for a palette entry whose solution could not be used. It never loads,
 * returns no solution, is drawn in the error color with a not-available icon, and cannot be
 * inserted. Deleting it, and deciding whether it may be deleted, are handed to the
 * DeadStampInterface given to the constructor.
 */
package net.dalmedex.icebox.palette.brokers.stamps.corrupt;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Queue;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.insertion.CancelInserter;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class BlankStampImple extends Stamp {
	private static Logger logger = Logger.getLogger(BlankStampImple.class);
	private DeadStampInterface deadStamp;
	public BlankStampImple(	File solutionFile, String stampID, String name, double openIndex, Queue<String> path, DeadStampInterface deadStamp) {
		super(solutionFile, stampID, name, openIndex, path);
		this.deadStamp = deadStamp;
	}
	@Override
	public boolean delete() {
		// The result depends entirely on the wrapped dead stamp, for example whether a file
		// removal succeeded.
		return deadStamp.delete();
	}
	@Override
	public boolean isDeleteable() {
		return deadStamp.isDeletable();
	}
	@Override
	public Solution getSolution() throws IOException {
		return null;
	}
	@Override
	public String getPaletteToolTipText() {
		return getDescription();
	}
	
	@Override
	public DeadStampInterface getDeadStamp() {
		// Returns null rather than a dead stamp; the wrapped one is reached only through delete
		// and isDeleteable.
		return null;
	}
	@Override
	public String getErrorText() {
		return "";
	}
	
	@Override
	public Inserter stampSelected(DrawMode defaultDrawMode) throws IOException {
		// Whatever defaultDrawMode is passed, selection gets a CancelInserter that offers only
		// DrawMode.NONE.
		return new CancelInserter(new DrawMode[]{DrawMode.NONE});
		}
	
	@Override
	public boolean isLoaded() {
		return false;
	}
	@Override
	public final InstawallMode getInstawallMode(InstawallMode preferredMode) {
		return InstawallMode.NO;
	}
	@Override
	public Color getPanelViewColor() {
		return ProductPaletteUtilities.ERROR_STAMP_COLOR;
	}
	@Override
	public ImageIcon getPanelViewIcon() {
		ImageIcon i = null;
		try {
			// The icon is looked up again on each call. On an IOException the failure is logged at
			// debug level and null is returned.
			i = ImagePool.getImagePool().getIcon(new File(Path.PATH_IMAGES_ICONS_NOT_AVAILABLE), true);
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		}
		return i;
	}
}
