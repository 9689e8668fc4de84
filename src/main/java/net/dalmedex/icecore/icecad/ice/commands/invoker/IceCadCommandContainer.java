/*
 * Holds one instance of each command invoker, keyed by its class, in a static map that is filled
 * when the class loads. createCommands hands the message service to each invoker's createCommand.
 * getCommand returns the shared instance, which is how other code reaches invokers, for example
 * GetCadSelectedLinesCommand reaching DeleteByHandlesCommand.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

public class IceCadCommandContainer {
	
	/**
	 * The map is static, so every container instance sees the same invokers. Each class maps to
	 * exactly one instance, so any state an invoker holds is shared by all callers. Several
	 * invokers have package-private constructors, which this same-package block can call.
	 */
	private static final Map<Class<? extends CommandInvoker>, CommandInvoker> COMMANDS = new HashMap<Class<? extends CommandInvoker>, CommandInvoker>();
	
	static {
		COMMANDS.put(AutoCADDocumentConnectCommand.class, new AutoCADDocumentConnectCommand());
		COMMANDS.put(StartIceMessageBufferCommand.class, new StartIceMessageBufferCommand());
		COMMANDS.put(StopIceMessageBufferCommand.class, new StopIceMessageBufferCommand());
		COMMANDS.put(InitializeCommand.class, new InitializeCommand());
		COMMANDS.put(DeveloperModeCommand.class, new DeveloperModeCommand());
		COMMANDS.put(GetPointFromCadCommand.class, new GetPointFromCadCommand());
		COMMANDS.put(MenuCheckboxSyncCommand.class, new MenuCheckboxSyncCommand());
		COMMANDS.put(UpdatePaletteCadInvokerCommand.class, new UpdatePaletteCadInvokerCommand());
		COMMANDS.put(EditableToFrontCommand.class, new EditableToFrontCommand());
		COMMANDS.put(GetSelectedBlocksCommand.class, new GetSelectedBlocksCommand());
		COMMANDS.put(GetCadSelectedLinesCommand.class, new GetCadSelectedLinesCommand());
		COMMANDS.put(DeleteByHandlesCommand.class, new DeleteByHandlesCommand());
		COMMANDS.put(PingCommand.class, new PingCommand());
		COMMANDS.put(SelectObjectsCommand.class, new SelectObjectsCommand());
		COMMANDS.put(GetCurrentLayoutCommand.class, new GetCurrentLayoutCommand());
		COMMANDS.put(GetCornerCommand.class, new GetCornerCommand());
		COMMANDS.put(GetNextPointFromCadCommand.class, new GetNextPointFromCadCommand());
		COMMANDS.put(SetAutoCADSpaceCommand.class, new SetAutoCADSpaceCommand());
		COMMANDS.put(SetCurrentLayoutCommand.class, new SetCurrentLayoutCommand());
		COMMANDS.put(GetCurrentUCSCommand.class, new GetCurrentUCSCommand());
		COMMANDS.put(ShowInformationDialogCommand.class, new ShowInformationDialogCommand());
		COMMANDS.put(GetCadMainWindowHandle.class, new GetCadMainWindowHandle());
		COMMANDS.put(SaveCadDataCommand.class, new SaveCadDataCommand());
		COMMANDS.put(LoadCadDataCommand.class, new LoadCadDataCommand());
		COMMANDS.put(CloseIceCadDocumentCommand.class, new CloseIceCadDocumentCommand());
		COMMANDS.put(GetCadSaveLocation.class, new GetCadSaveLocation());
		COMMANDS.put(InitDimStyleForCadCommand.class, new InitDimStyleForCadCommand());
	}
	
	/**
	 * Iterates in HashMap order, so commands are not created in the registration order above. A
	 * MessageException from any invoker stops the loop and leaves the remaining invokers
	 * uncreated.
	 */
	public void createCommands(MessageService<?> ms) throws MessageException {
		for (CommandInvoker commandInvoker : COMMANDS.values()) {
			commandInvoker.createCommand(ms);
		}
	}
	
	/**
	 * The unchecked cast holds because each key is stored with an instance of exactly that class.
	 * Lookup is by exact class, so an unregistered class, or a parent class of a registered one,
	 * yields null.
	 */
	public <T extends CommandInvoker> T getCommand(Class<T> clazz) {
		return (T)COMMANDS.get(clazz);
	}
}
