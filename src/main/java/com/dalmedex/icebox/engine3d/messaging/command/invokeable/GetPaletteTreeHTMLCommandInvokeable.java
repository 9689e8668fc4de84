package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.icereality.IceRealityManager;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetPaletteTreeHTMLCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "GET_PALETTE_TREE_HTML";

	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		// The static field is read at call time, so the reply carries whatever HTML it holds then.
		outputs.putString("H", IceRealityManager.productPaletteHTML);
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
