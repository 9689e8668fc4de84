/*
 * Contract for a worksurface that sits on an i-line, extending the general worksurface contract.
 * It adds XML saving, checks of a length or width against the current type and depths, lookups of
 * a corner's neighbouring worksurface and of the VCs between two marks, and editing actions such
 * as cut or copy, support reset and deletion that also checks for an i-line split.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public interface ILineWorksurfaceInterface extends WorksurfaceInterface {

	/**
	 * Writes through both the XML writer and the file writer; a write failure surfaces as
	 * IOException.
	 */
	public void writeToXMLFile( XMLWriter writer, PersistentFileManager.FileWriter fw ) throws IOException;
	
	public int getNumberOfEntitiesToSave();
	
	public float[] getPossibleLengths();
	
	public WorksurfaceInterface getNeighborWorksurfaceForCornerWorksurface( Rotation rotation );
	
	public boolean isInvalid();
	
	public boolean isLengthValidForCurrentType( float length );
	
	public boolean isWidthPossibleConsideringCurrentDepths( String width );
	
	/**
	 * given a translated start and end mark absolute positions, find the center line coordinates
	 * of all the VCs in between straight line
	 * 
	 * @param translatedStartPullBack
	 * @param translatedEndPullBack
	 * @return
	 */
	public Collection<Float> getVCsInBetweenStartEndMarks( float translatedStartPullBack, float translatedEndPullBack );
	
	@Override
	public boolean isPanelMounted();

	public void cutOrCopy( GeneralSnapSet justCutSolution, boolean b);
	
	public boolean isFreeStanding();

	public void setDepthGripSelected(boolean b);

	public void deleteAndCheckILineSplit();

	public void resetSupportType();
	
	public boolean isHorizontallyMountedPanelMounted();	
}
