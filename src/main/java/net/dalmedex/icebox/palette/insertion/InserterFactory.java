package net.dalmedex.icebox.palette.insertion;

import com.dalmedex.icebox.icecore.nonvisibles.palette.CustomCatalogItemInserter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Factory for instantiating a particular Inserter based on characteristics
 * known about the solution.
 */
public class InserterFactory {
	
	/**
	 * Create the proper Inserter object for the Solution and best mode of insertion into the render2d,
	 * the best mode of insertion is determined from the intersection of the solutions possible draw modes
	 * for insertion and the draw mode preference of the canvas when the insertion is happening.
	 * 
	 * @param insertingSolution to be inserted.  The attributes and definition of the insertingSolution
	 * is used to determine the correct Inserter object.
	 * @param preferredMode which is the preference of the Render2D when an insertion is attempted.
	 * @return Inserter object designed to handle the Insertion state of the Render2D.
	 */
	public static Inserter getInserter(Solution insertingSolution, DrawMode preferredMode){
		if (insertingSolution != null) {
			DrawMode[] allModes = insertingSolution.getInsertionTypes();
			// The first insertion type is the default, so a solution must offer at least one mode
			// or this indexing throws.
			DrawMode chosenInsertMode = allModes[0];
			// The preferred mode wins only when the solution allows it; otherwise the default
			// stands.
			for (DrawMode modeOption : allModes) {
				if (modeOption == preferredMode) {
					chosenInsertMode = preferredMode;
				}
			}

			StampAssistant stampAssistant = null;
			// Without a main panel no stamp assistant is consulted and the inserter follows the
			// mode alone.
			if (IceBoxApp.getMainPanel() != null) {
				stampAssistant = IceBoxApp.getMainPanel().getRender2D().cleanupStampAssistant(insertingSolution, chosenInsertMode);
			}
			// A stamp assistant takes precedence over every mode.
			if (stampAssistant != null) {
				return new StampAssistantInserter(allModes, chosenInsertMode, stampAssistant);
			} else if (chosenInsertMode == DrawMode.STAMP) {
				return new StampInserter(allModes);
			} else if (chosenInsertMode == DrawMode.DRAW) {
				return new DrawInserter(allModes);
			} else if (chosenInsertMode == DrawMode.NON_VISIBLE) {
				return new CustomCatalogItemInserter(allModes);
			} else if (chosenInsertMode == DrawMode.CUSTOM_CATALOG_ITEM){
				return new CustomCatalogItemInserter(allModes);
			} else {
				throw new IllegalArgumentException("Draw Mode: "+chosenInsertMode+", is an unhandled Insertion type.");
			}
		} 
		// A null solution yields an inserter whose insert only cancels the current insertion.
		return new CancelInserter(new DrawMode[]{DrawMode.NONE});
	}
}
