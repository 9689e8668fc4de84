/*
 * A palette stamp for a typical stored as an ICE file. Its Solution is kept behind a
 * SoftReference, so the loaded content can be reclaimed by the garbage collector and rebuilt on
 * demand. The synchronized load reads the file into the Solution with undo turned off, attaches
 * the icon, resolves an UNKNOWN or LOAD_AND_CHECK instawall mode, and re-solves. getSolution wraps
 * load and marks the stamp unloadable after any failure, and getInstawallMode forces a load when a
 * check is requested.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Queue;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadITEStamp;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadStampInterface;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.ImagePool;

import org.apache.log4j.Logger;

public class ITEStampImple extends Stamp{
	private final static Logger logger = Logger.getLogger(ITEStampImple.class);
	private final File iconPath;
	private SoftReference<Solution> solution;
	private boolean loaded;
	private boolean loadable;
	private boolean userTypical;
	private InstawallMode instawallMode;
	
	/**
	 * Creates an unloaded stamp whose placeholder Solution carries only the icon's absolute path;
	 * iconPath must not be null, because its path is read here.
	 */
	public ITEStampImple( 
							String stampName, 
							String description,
							double sortVal, 
							Queue<String> path,
							File iconPath,
							File xmlPath,
							boolean isUserTypical,
							InstawallMode instawallMode )
	{
		super(xmlPath, stampName, description, sortVal, path);
		this.iconPath = iconPath;
		loaded = false;
		loadable = true;
		this.userTypical = isUserTypical;
		this.instawallMode = instawallMode;
		Solution tempStyle = new Solution( stampName, description, Solution.typeObjectByName( "SolutionType" ) );
		tempStyle.setTypicalSolutionImagePath(this.iconPath.getAbsolutePath());
		this.solution = new SoftReference<Solution>(tempStyle);
	}
	
	/**
	 * Wraps an already built Solution and marks the stamp loaded, so no file is read until the
	 * soft reference is cleared.
	 */
	public ITEStampImple( 
							Solution solution,
							String stampName, 
							String description,
							double sortVal, 
							Queue<String> paletteTreePath,
							File iconPath,
							File xmlPath,
							boolean isUserTypical,
							InstawallMode instawallMode )
	{
		super( xmlPath, stampName, description, sortVal, paletteTreePath );
		this.iconPath = iconPath;
		loaded = true;
		loadable = true;
		this.userTypical = isUserTypical;
		this.instawallMode = instawallMode;
		this.solution = new SoftReference<Solution>(solution);
	}



	@Override
	public String toString() 
	{
		
		StringBuilder out = new StringBuilder(super.toString());
		out.append("\nFile: '" + (getFile() == null ? "null" : getFile().getAbsolutePath()) + "'");
		return out.toString();
	}
	
	@Override
	public boolean delete() {
		// The icon file is deleted only if the XML file delete succeeds, and the result is true
		// only when both deletes succeed.
		return getFile().delete() && iconPath.delete();
	}

	@Override
	public ImageIcon getPanelViewIcon() 
	{
		ImageIcon image = null;
		try {
			 // fall back to a placeholder image when there is no icon path
			 image = ImagePool.getImagePool().getIcon( iconPath != null ? iconPath : new File( "resources/cursors/na.gif"), true );
		} catch (IOException e) {
			logger.warn( "Failed to load image for ITE typical", e );
		}
		return image;
	}
	
	@Override
	public Solution getSolution() throws IOException
	{
		Solution toReturn = null;
		// Any failure from load marks the stamp unloadable before it is rethrown; after that,
		// every call fails with IOException, even if the solution is still cached.
		try {
			toReturn = load();
		} catch (RuntimeException e) {
			loadable = false;
			throw e;
        } catch (IOException e){
			loadable = false;
			throw e;
		}
		if (!loadable)
			throw new IOException("Stamp cannot be loaded due to a previous error. Name[" + getName() + "] Path[" + getPath() + "]");
		return toReturn;
	}
	
	@Override
	public boolean isLoaded() 
	{
		// Becomes false once the garbage collector clears the soft reference, which makes the next
		// load reread the file into a fresh Solution.
		Solution temp = solution.get();
		return temp != null && loaded;
	}

	private synchronized Solution load() throws IOException
	{
		Solution tempSolution = solution.get();
		if (!isLoaded())
		{
			if (tempSolution == null) {
				tempSolution = new Solution(getName(), getDescription(), Solution.typeObjectByName("SolutionType"));
				tempSolution.setTypicalSolutionImagePath(this.iconPath.getAbsolutePath());
			}
			solution = new SoftReference<Solution>(tempSolution);			
			
			// Undo is switched off while the file fills the Solution, and the previous setting is
			// restored on both the error path and the success path.
			final boolean wasUndoOn = UndoManager.isUndoOn();
			UndoManager.setUndoOn(false);
			File file = getFile();
			final int loadStatus = IceFileUtilities.loadICEFile(tempSolution, file, true, null);
			// A non-zero status means failure; its message is looked up by status in the utility's
			// message table, and the file path is appended.
			if (loadStatus != 0) {
				UndoManager.setUndoOn(wasUndoOn);
				throw new IOException(IceFileUtilities.statusMessage[loadStatus] + "[" + (file != null ? file.getAbsolutePath() : "null") + "]");
			}

			tempSolution.setIcon(this.getPanelViewIcon());

			loaded = true;
			// UNKNOWN and LOAD_AND_CHECK are replaced by the mode the loaded solution reports, so
			// each is resolved once per load.
			switch (instawallMode) {
			
				case UNKNOWN:
					instawallMode = this.solution.get().determineInstawallMode();
					break;
				case LOAD_AND_CHECK:
					instawallMode = this.solution.get().determineInstawallMode();
					break;
				default:
					break;
			}
			UndoManager.setUndoOn(wasUndoOn);
			tempSolution.reSolveSolution();
			
		}
		return tempSolution;
	}

	public boolean isUserTypical() {
		return userTypical;
	}
	
	public void setUserTypical(boolean userTypical) {
		this.userTypical = userTypical;
	}

	
	@Override
	public Color getPanelViewColor()
	{
		return !userTypical ? ProductPaletteUtilities.ICE_ITE_COLOR : ProductPaletteUtilities.USER_ITE_COLOR;
	}

	@Override
	public String getPaletteText()
	{
		return getName();
	}

	@Override
	public final boolean isDeleteable() {
		// Only user typicals can be deleted.
		return userTypical;
	}
	
	@Override
	public boolean isITE() {
		return true;
		
	}

	@Override
	public DeadStampInterface getDeadStamp()
	{
		return new DeadITEStamp(getFile(),isDeleteable());
	}
	
	@Override
	public String getErrorText()
	{
		StringBuffer withPath = new StringBuffer();
		if (getFile() != null)
		{
			withPath.append("File: " + getFile().getAbsolutePath() + ", ");
		}
		withPath.append("Tree Path: " + ProductPaletteUtilities.getPathAsString(getPath()));
		withPath.append( ", " + getName() );
		return withPath.toString();
	}

	@Override
	public final InstawallMode getInstawallMode(InstawallMode value) {
		// Loads when not yet loaded and either the stored mode or the requested mode is
		// LOAD_AND_CHECK; an IOException is rethrown unchecked. The stored mode is returned only
		// when loaded or when it is ALWAYS; otherwise the result is NO. For example, an unloaded
		// stamp with mode UNKNOWN that is asked for anything but LOAD_AND_CHECK returns NO.
		if ((this.instawallMode.equals(InstawallMode.LOAD_AND_CHECK)|| value.equals(InstawallMode.LOAD_AND_CHECK)) && !this.isLoaded()){
					try {
						load();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
		}
		return this.isLoaded() || this.instawallMode.equals(InstawallMode.ALWAYS) ? this.instawallMode : InstawallMode.NO;
	}
}
