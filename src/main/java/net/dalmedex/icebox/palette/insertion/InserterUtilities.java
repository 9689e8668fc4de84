package net.dalmedex.icebox.palette.insertion;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Utility for common tasks called by the Inserters when performing parts of the action of inserting
 * a solution.
 *
 */
public class InserterUtilities {
	/**
	 * Searches the solution's children for an InserterListener and, if one is found, lets it
	 * pre-process the solution.
	 */
	public static Solution handlePreProcessInsertSolution(DrawMode drawMode, Solution toInsert){
		// Only the first listener found among the children is consulted; any later ones are never
		// called.
		for (IceEntity entity : toInsert.getChildrenByClass(IceEntity.class, false, true)) {
			if (entity instanceof InserterListener) {
				return ((InserterListener) entity).preProcessInsertSolution(drawMode, toInsert);
			}
		}
		// With no listener the same reference comes back unchanged.
		return toInsert;
	}
}
