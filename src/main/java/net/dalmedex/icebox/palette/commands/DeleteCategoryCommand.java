/*
 * A palette command that removes a single tree node, with info-level logging before and after the
 * removal.
 */
package net.dalmedex.icebox.palette.commands;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * Simple Command to delete a category or some other container from the palette tree
 *
 */
public class DeleteCategoryCommand extends PaletteCommand {
	private static final Logger logger = Logger.getLogger(DeleteCategoryCommand.class);
	DefaultMutableTreeNode nodeToRemove = null;
	
	
	public DeleteCategoryCommand(DefaultMutableTreeNode nodeToRemove) {
		this.nodeToRemove = nodeToRemove;
	}
	
	@Override
	protected void preCommand() {
		if(logger.isInfoEnabled())
			logger.info("Pre Delete Category Command on Category");
	}

	@Override
	protected boolean doAction() {
		// The palette tree's boolean result is what execute passes on to postCommand.
		return (palette.removeCategoryNodeFromTree(nodeToRemove, true));
	}

	@Override
	protected void postCommand(boolean actionSuccessful) {
		if(logger.isInfoEnabled())
			logger.info("Post Delete Category Command on Category");
	}

}
