/*
 * Ties grip tweaking to IceGripTweakerAspect and GripTweakerInvocation. It also turns a grip drag
 * into a Command, which is queued on the ICE event queue and then executed on the command console.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class GripTweakerCommand extends AbstractTweakerCommand<GripTweakerData>
{

	public GripTweakerCommand(Long id) {
		super(id);
	}

	/**
	 * Accepts every client, whatever its id or type.
	 */
	@Override
	protected boolean isInterestedIn(long uniqueId, String type)
	{
		//TODO check if it is interested in the selected entity only
		return true;
	}

	@Override
	protected Class<? extends IceTweakerAspect<GripTweakerData>> getTweakerAspectClass()
	{
		return IceGripTweakerAspect.class;
	}

	@Override
	protected TweakerCommandInvocation<GripTweakerData> createTweakerInvocation(TweakerOperation tweakerOperation, long clientId)
	{
		return new GripTweakerInvocation(tweakerOperation,clientId);
	}

	/**
	 * Runs nothing directly: the resize happens later, when the queued task schedules the command
	 * on the console.
	 */
	public void gripMoved(final float dist, final String name, final long uniqueId)
    {
        Command command = new Command(TweakerManager.getInstance().getSolution(), true){

            @Override
            protected boolean doAction() throws CommandException {
            	boolean result = false;
                // The entity is looked up by id in the command's solution only when the command
                // runs; a missing entity leaves the result false.
                final IceEntity entity = NodeAspectUtilities.findEntityById(solution, uniqueId);
                if(entity != null) {
                    final IceGripTweakerAspect gripTweakerAspect = entity.findAspect(IceGripTweakerAspect.class);
                    if(gripTweakerAspect != null) {
                        gripTweakerAspect.handleGripResize(name, dist);
                        // Set whenever the aspect exists, even if handleGripResize found no grip
                        // with that name, so the solve below still runs.
                        result = true;
                    }
                }
                if (result == true){
	                // The model is re-solved and events are fired only after a resize was
	                // attempted.
	                getSolution().solve();
	                getSolution().fireModelEvents();
                }
                return result;
            }

        };
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Resize Grip") {

			@Override
			public void executeTask()
			{
				command.scheduleExecute(CommandModule.getIceConsole());
				
			}
		});
    }
	
}
