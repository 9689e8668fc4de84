/*
 * Empties the application's in-memory asset state in one step. It clears the caches for 3D views,
 * geometry colours, models, images, appearances, files, bookmarks, backgrounds and music, and then
 * every cache held in CacheRegistry. It then tells the scene graph transmitter that the solution
 * was cleared and drops the 2D previews. Finally it marks the solution's children dirty and fires
 * model events, so listeners rebuild from the emptied caches.
 */
package com.dalmedex.icebox.icecore.commands;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.audio.MusicDialog;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.memory.CacheRegistry;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.xith.MemorySensitiveGroup;

public class ClearAssetsCommand extends Command {

	/**
	 * Holds no state of its own; the undoable flag goes straight to Command.
	 */
	public ClearAssetsCommand(CommandInterator src, boolean undoable) {
		super(src, undoable);
		
	}
	
	@Override
	protected boolean doAction() throws CommandException{
		
		IceApp.clearAssestsForAllApps();
		
		ControlView3D.clearCaches();
		ControlView3D.emptyScheduledScreenshotsQueue();
		
		Utility3D.clearGeometryColorsTransMap();
		
		Solution.cleanUp3DModels();
		
		Utility3D.clearAseFileCache();
		
		AssetCache.clearAll();
        ImagePool.clearAll();
		
		Ice3dAppearance.clearAllCaches();
		
		MemorySensitiveGroup.resetFlags();

		Resource.clearFileCache();
		ControlView3D.clearBookmarks();
		BackgroundsDialog.resetAndUpdate();
		MusicDialog.clearBackgroundMusic();
		
		//clear all the registered caches
		CacheRegistry.clearRegisteredCaches();
		
		SceneGraphTransmitter.clearedSolution();
		
		IceBoxApp.getMainPanel().getRender2D().destroyPreviews();
		
		// Children are flagged dirty before the events go out, so the events carry the dirtied
		// state.
		super.solution.setChildrenDirty();
		super.solution.fireModelEvents();
		
		// Reports success unconditionally; no result of the clear calls is checked.
		return true;
	}
}
