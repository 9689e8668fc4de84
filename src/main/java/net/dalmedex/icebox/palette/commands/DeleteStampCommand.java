/*
 * A palette command that removes one or more stamps from the palette tree, each found by a queue
 * of path names, then fires library-changed events.
 */
package net.dalmedex.icebox.palette.commands;

import java.util.Queue;

import net.dalmedex.icebox.palette.CoreFrameFactory;

import org.apache.log4j.Logger;

public class DeleteStampCommand extends PaletteCommand {
	private static final Logger logger = Logger.getLogger(DeleteStampCommand.class);
	private final Queue<String>[] paths;
	public DeleteStampCommand(Queue<String>... paths) {
		this.paths = paths;
	}
	@Override
	protected void preCommand() {
		if(logger.isInfoEnabled())
			logger.info("Pre Delete Stamp Command on Stamp");
	}

	@Override
	protected boolean doAction() {
		boolean sucess = true;
		for(Queue<String> op: paths) {
			// After the first failure, && short-circuits and the remaining paths are not tried.
			// With three paths where the second fails, the third is skipped and the result is
			// false.
			sucess = sucess && palette.removeFromTree(op, true);
		}
		// Fired even when a removal failed or no paths were given.
		CoreFrameFactory.fireLibraryChangedEvents();
		
		return sucess;	
	}

	@Override
	protected void postCommand(boolean actionSuccessful) {
		if(logger.isInfoEnabled())
			logger.info("Post Delete Stamp Command on Stamp");
	}

}
