/*
 * Handles the CMD_CLEAR_TENSION message. It accepts the question buckets whose row indices the
 * message lists in QUESTION_SELECTED_ROWS. The work is posted to the ICE event queue, and there it
 * runs an AcceptQuestionChangeCommand against the current solution.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.QuestionDataModel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.AcceptQuestionChangeCommand;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ClearTensionInvokeable extends AbstractCommandInvokeable
{
    
    @Override
    public void invoke(final MessageData args, final MessageData response) throws Exception
    {
        // invoke returns as soon as the task is queued, so the response carries nothing about the
        // outcome.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Tension Releaser")
        {
            
            @Override
            public void executeTask()
            {
                Solution soln = IceApp.getCurrentSolution();
                // The model is rebuilt from the solution's current questions, so row indices are
                // resolved against the state at execution time, not at message arrival.
                QuestionDataModel model = new QuestionDataModel(soln.getQuestionsInSolution());
                
                int[] accepts = args.getIntArray("QUESTION_SELECTED_ROWS");
                
                List qbs = new ArrayList();
                for (int qb : accepts)
                {
                    // Indices outside the bucket list are skipped silently. With 3 buckets and
                    // rows [0, 5, -1, 2], only buckets 0 and 2 are accepted. A repeated index adds
                    // the same bucket twice.
                    if (qb >= 0 && qb < model.getQuestionBuckets().size())
                    {
                        qbs.add(model.getQuestionBuckets().get(qb));
                    }
                }
                
                // Runs inside the queued task and blocks that task until the command completes.
                new AcceptQuestionChangeCommand(soln, null, false, true, qbs).scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
        });
    }
    
    @Override
    public String getType()
    {
        return "CMD_CLEAR_TENSION";
    }
    
}
