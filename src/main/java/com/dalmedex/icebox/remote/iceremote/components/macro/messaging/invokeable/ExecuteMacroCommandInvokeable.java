/*
 * Handles an execute-macro message. It finds the macro in the component's current set whose id
 * equals the message's "ID" and passes it to scheduleMacro.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.messaging.invokeable;

import com.dalmedex.icebox.remote.iceremote.components.macro.RemoteControlComponent;
import com.dalmedex.icebox.remote.iceremote.components.macro.xml.Macro;

import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ExecuteMacroCommandInvokeable extends AbstractCommandInvokeable {

	public static final String TYPE = "Execute Macro";

	private RemoteControlComponent macroExecutor;

	public ExecuteMacroCommandInvokeable(RemoteControlComponent macroExecutor) {
		this.macroExecutor = macroExecutor;
	}

	@Override
	public void invoke(MessageData message, MessageData responseMessage) throws Exception {
		String macroId = message.getString("ID");

		// getCurrentMacroSet is dereferenced directly, so the component's update must have loaded
		// a set first.
		List<Macro> macros = macroExecutor.getCurrentMacroSet().getMacros();

		for (Macro macro : macros) {
			// Only the first matching macro is scheduled. With no match, nothing runs and
			// responseMessage is left untouched.
			if (macro.getId().equals(macroId)) {
				macroExecutor.scheduleMacro(macro);
				break;
			}
		}
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
