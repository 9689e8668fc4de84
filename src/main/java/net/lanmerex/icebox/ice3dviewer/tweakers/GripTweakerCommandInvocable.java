/*
 * Routes create, update and delete commands to one local GripTweakerToolSet held in a shared
 * field. create builds, initializes and registers the tool set, then reports it through the
 * GripTweakerAction. update forwards data to it, and delete cleans it up and unregisters it. Calls
 * must begin with create, since update throws when no tool set exists.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.GripTweakerAction;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerData;
import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;

import java.util.Set;

public class GripTweakerCommandInvocable implements GripTweakerCommandInvoker
{
	private final LocalClientTweakerManager clientTweakerManager;
	/**
	 * Null until create and again after delete; only one is held whatever toolSetId is passed.
	 */
	private GripTweakerToolSet toolSet;

	public GripTweakerCommandInvocable(LocalClientTweakerManager clientTweakerManager)
	{
		this.clientTweakerManager = clientTweakerManager;
	}

	@Override
	public void create(long toolSetId, long dataId, Set<GripTweakerData> data)
	{
		// A repeated create while one exists is ignored along with its data.
		if (toolSet == null)
		{
			toolSet = new GripTweakerToolSet();
			toolSet.init(dataId, data, clientTweakerManager);
			clientTweakerManager.registerToolSet(toolSet);
			// Reports the tool set's own id, not the toolSetId argument.
			clientTweakerManager.getTweakerAction(GripTweakerAction.class)
					.created(clientTweakerManager.getClientId(), toolSet.getId());
		}
	}

	@Override
	public void update(long toolSetId, long originDataId, Set<GripTweakerData> data)
	{
		if (toolSet != null)
		{
			toolSet.processMessage(data, clientTweakerManager);
		}
		else
		{
			throw new IllegalStateException("TweakerToolSet by id " + toolSetId + " does not exist.");
		}
	}

	@Override
	public void delete(long toolSetId, long originDataId, Set<GripTweakerData> data)
	{
		// A delete with no tool set does nothing.
		if (toolSet != null)
		{
			toolSet.cleanUp();
			clientTweakerManager.removeToolSet(toolSet);
			toolSet = null;
		}
	}
}
