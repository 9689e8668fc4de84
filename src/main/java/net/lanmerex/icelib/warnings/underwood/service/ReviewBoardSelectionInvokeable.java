package net.lanmerex.icelib.warnings.underwood.service;

import java.util.List;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This class handles the selection of items by using these return values from the remote server.
 */
public class ReviewBoardSelectionInvokeable extends AbstractCommandInvokeable {

    /**
     * This method returns the type of command that is selection.
     * 
     * @return command type This is the string constant for the selection command type.
     */
    @Override
    public String getType() {
        return ReviewBoardConstants.COMMAND_TYPE_SELECT;
    }

    /**
     * This method selects the hosts for the data sent in from the remote server.
     * 
     * @param input
     *            The message data sent in from the remote server.
     * @param output
     *            The output data from this selection. NOT USED.
     */
    @Override
    public void invoke(MessageData input, MessageData output) {
        // A current solution must exist, because it is dereferenced just below.
        Solution currentSolution = IceApp.getCurrentSolution();

        // Clearing the selection first means the result holds only the hosts named in this
        // message, rather than adding them to the previous selection.
        currentSolution.unSelectAll();
        long[] warningHostUniqueIds = input.getLongArray(ReviewBoardConstants.WARNING_HOST_UNIQUE_IDS);
        long[] questionHostUniqueIds = input.getLongArray(ReviewBoardConstants.QUESTION_HOST_UNIQUE_IDS);

        // Select warning hosts
        Iterable<? extends TypeableEntity> warningHostList = ReviewBoardUtilities.getWarningHostsFromUniqueIDs(warningHostUniqueIds);
        for (TypeableEntity host : warningHostList) {
            host.setSelected(true);
        }

        // Select question hosts
        Iterable<TypeableEntity> questionHostList = ReviewBoardUtilities.getQuestionHostsFromUniqueIDs(questionHostUniqueIds);
        for (TypeableEntity host : questionHostList) {
            host.setSelected(true);
        }

        // Selection events are fired once, after both the warning hosts and the question hosts
        // have been marked selected.
        currentSolution.fireSelectionEvents();
    }
}
