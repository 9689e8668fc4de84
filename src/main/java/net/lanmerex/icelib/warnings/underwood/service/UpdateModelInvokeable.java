/*
 * Applies Review Board model changes sent under CMD_UPDATE_MODEL by queuing the work on the ICE
 * event queue, so invoke returns before anything changes and leaves the result empty. The queued
 * task picks exactly one branch, checked in this order: a warning visibility flag, a question
 * visibility flag, clearing notes, or otherwise an edit of one warning's metadata. The note and
 * metadata branches end in refreshSolution, which pushes the current solution to the shared
 * notification server and marks it modified. The two visibility branches only write user
 * configuration.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateModelInvokeable extends AbstractCommandInvokeable {

	@Override
	public String getType() {
		return "CMD_UPDATE_MODEL";
	}

	@Override
	public void invoke(final MessageData args, MessageData result) throws Exception {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				// The same key carries both the warning type as an int, which is mapped to its
				// configuration constant, and the new state as a boolean.
				if (args.containsInt("warning_update_state")) {
					/*
					 * Update the warning visibility state
					 */
					int updateStateKey = args.getInt("warning_update_state");
					boolean state = args.getBoolean("warning_update_state");
					String configKey = WarningType.warningTypeByIntValue(updateStateKey).userConfigurationConstant();
					UserConfigurationProperties.getInstance().setBooleanValue(configKey, state);
				} else if (args.containsBoolean("question_update_state")) {
					/*
					 * Update the question visibility state
					 */
					boolean state = args.getBoolean("question_update_state");
					UserConfigurationProperties.getInstance().setBooleanValue("Question", state);
				} else if (args.containsIntArray("warning_clear_notes")) {
					/*
					 * Clear the notes for a given warning type
					 */
					int[] warningNumbers = args.getIntArray("warning_clear_notes");
					// The second argument is true only when warning_type equals the RED type
					// value.
					int warningTypeKey = args.getInt("warning_type");
					WarningMetaDataManager.instance().clearNotes(warningNumbers, warningTypeKey == WarningType.RED.intValue());
					/*
					 * Update the view
					 */
					refreshSolution();
				} else {
					/*
					 * Update the warning concrete data
					 */
					WarningMetaData request = updateMetaData(args);

					/*
					 * Update the view
					 */
					updateViews(request);
				}
			}
		});
	}

	/**
	 * Looks up the record by number and plugin and edits it in place. warning_update_hidden is
	 * applied only when present, and a null note leaves the note unchanged. Because the empty-note
	 * check runs after the hidden update, a message that hides a RED warning and clears its note
	 * ends with the warning visible.
	 */
	private WarningMetaData updateMetaData(MessageData args) {
		int warningNumber = args.getInt("warning_number");
		String warningPlugin = args.getString("warning_plugin");
		/*
		 * Update the warning concrete data
		 */
		WarningMetaData requestWarningMetaData = WarningMetaDataManager.instance().get(warningNumber, warningPlugin);
		/*
		 * Handle all the various state update instances
		 */
		if (args.containsBoolean("warning_update_hidden")) {
			requestWarningMetaData.setHidden(args.getBoolean("warning_update_hidden"));
		}
		String warningUpdateNote = args.getString("warning_update_note");
		int warningType = args.getInt("warning_type");
		if (warningUpdateNote != null) {
			requestWarningMetaData.setNote(warningUpdateNote);
			/*
			 * If the note was cleared on a RED warning, make the warning visible again.
			 */
			if (warningUpdateNote.isEmpty() && warningType == WarningType.RED.intValue()) {
				requestWarningMetaData.setHidden(false);
			}
		}
		return requestWarningMetaData;
	}

	/**
	 * Reads the record again by the same number and plugin and copies the hidden flag and note
	 * onto it before refreshing.
	 */
	private void updateViews(WarningMetaData request) {
		WarningMetaData warningMetaData = WarningMetaDataManager.instance().get(request.getWarningNumber(), request.getPlugin());
		warningMetaData.setHidden(request.isHidden());
		warningMetaData.setNote(request.getNote());
		refreshSolution();
	}

	/**
	 * Does nothing when the main panel or its solution is missing.
	 */
	protected void refreshSolution() {
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel != null) {
			Solution currentSolution = mainPanel.getSolution();
			if (currentSolution != null) {
				ReviewBoardUtilities.getServer().refresh(currentSolution);
				currentSolution.setIceFileModified(true);
			}
		}
	}
}
