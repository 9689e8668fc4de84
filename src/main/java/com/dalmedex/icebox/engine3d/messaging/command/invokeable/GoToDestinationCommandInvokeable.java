/*
 * Handles GO_TO_DESTINATION by reading a destination id ("DI") and a go-to type index ("GT"). On
 * the ICE event queue it then finds the VR destination with that unique id and runs the go-to
 * action on it. The lookup runs under the solution's read lock, which is released before the
 * action runs.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.Collection;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GoToDestinationCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "GO_TO_DESTINATION";
	
	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		final long destinationId = inputs.getLong("DI");
		final int goToTypeIndex = inputs.getInt("GT");
		// The ordinal is mapped on the messaging thread, so an index outside the enum's range
		// throws ArrayIndexOutOfBoundsException from invoke before anything is scheduled.
		final GoToVRDestinationAction.GoToVRDestinationType goToVRDestinationType = GoToVRDestinationAction.GoToVRDestinationType.values()[goToTypeIndex];
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("go to dest")
		{
			@Override
			public void executeTask()
			{
				// Stays null when no destination matches, and null is then passed to the action as
				// is.
				VRDestination destination = null;
				
				Solution solution = IceBoxApp.getCurrentSolution();
				try
				{
					solution.getReadLock();
					Iterable<VRDestination> vrDestinations = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(VRDestination.class), 1);
					for(VRDestination vrDestination : vrDestinations)
					{
						IceIdAspect iceIdAspect = vrDestination.getAspect(IceIdAspect.class);
						long uniqueId = iceIdAspect.getUniqueId();
						if(uniqueId == destinationId)
						{
							destination = vrDestination;
							break;
						}
					}
				}
				finally
				{
					// Released in finally, so a failure while iterating does not leave the lock
					// held; the action below runs only after the release.
					solution.releaseReadLock();
				}
				
				GoToVRDestinationAction.executeGoToVRDestinationAction(IceBoxApp.getCurrentSolution(), destination, goToVRDestinationType);
			}
		});
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
