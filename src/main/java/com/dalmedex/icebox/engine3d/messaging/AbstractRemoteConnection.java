/*
 * Base for both connection ends, giving each one a new factory that turns incoming message types
 * into command invokeables.
 */
package com.dalmedex.icebox.engine3d.messaging;

import net.dalmedex.icecore.namedpipe.messaging.MessageCreatableFactory;

public abstract class AbstractRemoteConnection implements RemoteConnection
{

	protected MessageCreatableFactory createCreateListener()
	{
		return new SceneGraphTransmitterCreateListener();
	}
}
