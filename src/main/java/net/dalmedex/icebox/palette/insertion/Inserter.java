package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * Base class for inserting a solution into the canvas by inserting it in the render2d.
 * 
 * Extending classes create objects that can utilize specific functions and purposes
 * of the render2d in order to temporarily begin interaction with 2d stamping.
 */
public abstract class Inserter {
	private DrawMode[] enabledDrawModes;
	
	public Inserter(DrawMode[] enabledDrawModes){
		this.enabledDrawModes = enabledDrawModes;
	}
	
	public abstract void insert(Solution toInsert, Render2D render2D);
	
	/**
	 * Uses the main panel's Render2D, so the main panel must already exist when this is called.
	 */
	public void insert(Solution toInsert){
		Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
		insert(toInsert, render2D);
	}
	
	public abstract DrawMode getSelectedDrawMode();
	
	/**
	 * Returns the stored array itself, so changing it changes this inserter's modes.
	 */
	public DrawMode[] getEnabledDrawModes(){
		return enabledDrawModes;
	}
}
