/*
 * Loads a macro set from an XML file named by a property, broadcasts its buttons to remote clients
 * and runs macros on request. update unmarshals the file with JAXB into currentMacroSet and passes
 * it to the PopulateMacroButtonsCommandInvoker obtained from the service. createInvokeableFor
 * builds an ExecuteMacroCommandInvokeable, which looks up a macro in currentMacroSet and calls
 * scheduleMacro. For that reason, update must have loaded a set before an execute message is
 * handled. scheduleMacro queues a command that runs the macro's actions in order and solves when
 * the macro asks for it.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro;

import com.dalmedex.icebox.remote.iceremote.components.AbstractICERemoteComponent;
import com.dalmedex.icebox.remote.iceremote.components.macro.messaging.invokeable.ExecuteMacroCommandInvokeable;
import com.dalmedex.icebox.remote.iceremote.components.macro.messaging.invoker.PopulateMacroButtonsCommandInvoker;
import com.dalmedex.icebox.remote.iceremote.components.macro.xml.AbstractAction;
import com.dalmedex.icebox.remote.iceremote.components.macro.xml.Macro;
import com.dalmedex.icebox.remote.iceremote.components.macro.xml.RemoteControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class RemoteControlComponent extends AbstractICERemoteComponent {

	/**
	 * Stays null until an update unmarshals successfully; shared with
	 * ExecuteMacroCommandInvokeable through getCurrentMacroSet.
	 */
	private RemoteControl currentMacroSet;

	@Override
	public MessageCreateable createInvokeableFor(String type) {
		// Any type other than the execute-macro type yields null.
		MessageCreateable messageCreateable = null;

		if (ExecuteMacroCommandInvokeable.TYPE.equals(type)) {
			messageCreateable = new ExecuteMacroCommandInvokeable(this);
		}

		return messageCreateable;
	}

	@Override
	public void update(Solution solution) {
		// The file path comes from the "remotecontrol.macrofile" property in the debug resource
		// bundle.
		final File macrosXMLFile = new File(
				IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE, "remotecontrol.macrofile"));

		// If it does not exist, we cannot load macros.
		if (!macrosXMLFile.exists()) {
			// A missing file leaves currentMacroSet as it was, which is null before the first
			// successful load.
			return;
		}

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(RemoteControl.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			// If unmarshalling throws, this assignment never happens and the previous set stays in
			// place.
			currentMacroSet = (RemoteControl) unmarshaller.unmarshal(macrosXMLFile);
			if (currentMacroSet != null) {

				PopulateMacroButtonsCommandInvoker populateMacroButtonsCommand = getService()
						.getCommand(PopulateMacroButtonsCommandInvoker.class);
				populateMacroButtonsCommand.populateMacroButtons(currentMacroSet);
			}

		} catch (CommandInvokeException e) {
			// Failures are printed, not rethrown. An invoke failure occurs after the new set was
			// already stored, so later execute messages still use it.
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	public RemoteControl getCurrentMacroSet() {
		return currentMacroSet;
	}

	@Override
	public List<BroadcastCommandInvoker> registerInvokers() {
		List<BroadcastCommandInvoker> invokers = new ArrayList<BroadcastCommandInvoker>();

		// The buttons invoker is the only one this component registers.
		invokers.add(new PopulateMacroButtonsCommandInvoker());

		return invokers;
	}

	public void scheduleMacro(final Macro macro) {

		System.out.println("Scheduling macro: " + macro.getId());

		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

			@Override
			public void executeTask() {
				// The current solution is fetched when the queued task runs, not when the macro is
				// scheduled.
				new Command(IceBoxApp.getCurrentSolution(), true) {
					@Override
					protected boolean doAction() throws CommandException {

						// Actions run one after another in list order inside a single command.
						for (AbstractAction action : macro.getActions()) {
							System.out.println("Executing action: " + action.getClass());
							action.execute();
						}

						// Only macros flagged as needing it are solved and have model events fired
						// afterwards.
						if (macro.isSolveRequired()) {
							// Solve and fire model events.
							getSolution().solve();
							getSolution().fireModelEvents();
						}

						return true;
					}
				}.scheduleExecute(CommandModule.getIceConsole());
			}
		});
	}

}
