package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;

/**
 * Solver for one part of an iline. getILineSide tells which side it covers, and getBucketGroup
 * exposes its buckets.
 */
public interface ILineSolver {

	/**
	 * buckets are sub wall friendly. To some extent, we don't do zero base bucket sorting.
	 * after moving item from side A to side B, there may not be items on A. This situation 
	 * must be cleaned. 	 * 
	 */
	
	/**
	 * Set the worksurface start offset, form start to end on side A;
	 * then comes the worksurface.
	 * @param offset
	 */
	public void setStartOffset( float offset ); 
	
	/**
	 * Set the worksurface end offset, form end to start on side A;
	 * then comes the worksurface.
	 * @param offset
	 */
	public void setEndOffset( float offset );
	
	/**
	 * Destroy other solvers' subILines.
	 */
	public void destroySubILines(); 
	
	/**
	 * Add this solver's bucket to its bucket owner (wall) group
	 */
	public void addToBuckets();
	
	public boolean isActive();
	
	/* check if the sub walls need fixing */
	public void validateSubILines();
	
	/**
	 * clean the buckets of this solver
	 */
	public void cleanBuckets();
	
	/* redo sub ILines */
	public void solveSubILines(); 
	
	public boolean willSolve(EntityObject object);
	
	/* return a bucket group which is displayable */
	public BucketGroup getBucketGroup();
	
	/* calculate and clean the offset, 4 inches model differences */
	public boolean isOffsetCleaned();

	/* worksurface, overheads and electrical solvers */
	public void handleHardcodingAndModularity();
	
	/**
	 * remove sticks from the input panel and worksurfaces
	 */
	public void shiftSegmentsToTheRight(float distance);

	public ILineSide getILineSide();

	public void mergeBucketGroups( ILineSolver otherSolver, boolean isBaseToBaseBonusFirst );

	/**
	 * avoid too much overlay of invisible stick and visible blanks
	 */
	public void cleanUpOverlappingBlanks();

} // END interface
