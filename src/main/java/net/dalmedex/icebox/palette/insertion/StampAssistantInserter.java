package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Inserter that wraps around a StampAssistant object to handle proper insert in the canvas.
 * 
 * Here we just use the finished product of the Stamp-Assistant and use it accordingly.
 */
public class StampAssistantInserter extends Inserter {
	private StampAssistant stampAssistant;
	private DrawMode selectedDrawMode;
	
	/**
	 * The selected mode is whatever the factory chose, unlike the other inserters, which each
	 * return a fixed mode.
	 */
	public StampAssistantInserter(DrawMode[] enabledDrawModes, DrawMode selectedDrawMode, StampAssistant stampAssistant){
		super(enabledDrawModes);
		this.stampAssistant = stampAssistant;
		this.selectedDrawMode = selectedDrawMode;
	}
	
	@Override
	public DrawMode getSelectedDrawMode() {
		return selectedDrawMode;
	}
	@Override
	public void insert(Solution toInsert, Render2D render2D) {
		// The assistant already holds its result and applies it to the canvas, so the solution
		// argument plays no part.
		stampAssistant.applyStampAssistant(render2D);
	}
	
	public StampAssistant getStampAssistant(){
		return stampAssistant;
	}
}
