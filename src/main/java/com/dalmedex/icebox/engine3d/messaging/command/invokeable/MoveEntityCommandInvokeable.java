/*
 * Handles MOVE_ENTITY by reading an entity id ("ID") and a 3-float offset ("V"), wrapping the move
 * in a Command and scheduling its execution through the ICE console from the ICE event queue. When
 * the command runs, it finds the entity and converts the offset from meters to inches. It then
 * rotates the offset by the view matrix, shifts the base point, marks the entity modified, solves
 * it and fires model events.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class MoveEntityCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "MOVE_ENTITY";

	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		final long id = inputs.getLong("ID");
		final float[] vec = inputs.getFloatArray("V");
		
		Solution solution = IceBoxApp.getCurrentSolution();
		// The solution is captured when the message arrives, not when the command later runs.
		final Command command = new Command(solution, true)
		{
			@Override
			protected boolean doAction() throws CommandException
			{
				IceEntity iceEntity = NodeAspectUtilities.findChildByUniqueId(solution, id);
				// Returns false with no change when the id matches nothing or the entity is not an
				// EntityObject.
				if (iceEntity instanceof EntityObject)
				{
					EntityObject object = (EntityObject) iceEntity;

					// Move the object
					Point3f movePtf = object.getBasePoint3f();
					Vector3f moveVec = new Vector3f(vec);
					// Uses 39.37008 inches per meter, so an offset of (1, 0, 0) becomes (39.37008,
					// 0, 0) before rotation.
					moveVec.scale(39.37008F); // convert meter to inch!!
					Xith3DViewTransform.getViewMatrix().transform(moveVec);
					// z is flipped after the view rotation, so the flip applies in the rotated
					// frame.
					moveVec.z = -1 * moveVec.z;
					movePtf.add(moveVec);
					// The shifted point is set back explicitly, so the change reaches the object
					// whatever getBasePoint3f returned.
					object.setBasePoint(movePtf);

					ModificationAspectUtilities.setModified(object, true);
					((EntityObject) iceEntity).solve();

					solution.fireModelEvents();
					return true;
				}
				return false;
			}
		};

		ICEEventQueue.scheduleEvent(new IceQueueExecutable("ICEreality MoveEntity")
		{
			@Override
			public void executeTask()
			{
				command.scheduleExecute(CommandModule.getIceConsole());
			}
		});
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
