/*
 * Replies to a WRLD_POS request with a fixed three-float position under key "P", chosen by the
 * caller code in "C".
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetWorldPositionCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "WRLD_POS";

	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception {
		String caller = inputs.getString("C");
		
		// A caller other than "12", "34" or "56", including a missing one, gets the array's zero
		// default (0, 0, 0); "34", for example, gets (0, 10, 5).
		float p[] = new float[3];
		
		if("12".equals(caller)) {
			p[0] = 0;
			p[1] = 5;
			p[2] = 5;
		}
		else if("34".equals(caller)) {
			p[0] = 0;
			p[1] = 10;
			p[2] = 5;
		}
		else if("56".equals(caller)) {
			p[0] = 0;
			p[1] = 15;
			p[2] = 5;
		}
		
		
		outputs.putFloatArray("P", p);
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
