package net.lanmerex.iceconsole;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.AddSolutionCommand;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.DeleteCommand;
import net.lanmerex.icelib.main.commandmodules.MoveCommand;
import net.lanmerex.icelib.main.commandmodules.NewCommand;
import net.lanmerex.icelib.main.commandmodules.Pick2DCommand;
import net.lanmerex.icelib.main.commandmodules.SelectCommand;

/**
 * <p>Title: CommandParser</p>
 * <p>Description: Parse text input into a command class.</p>
 */
public class CommandParser {
	private CommandModule commandModule;
	private IceConsole iceConsole;
	private static CommandParser parser;
	private static HashMap commandsHashMap;
	/**
	 * Matches any single "(", ")" or double quote; used only to strip these from a grouped token.
	 */
	private static String sperator = "\\(|\\)|\"";
	private static Pattern preSplitPattern = Pattern.compile(sperator);

	/**
	 * Construct function
	 *
	 * @param commandModule CommandModule : The command module instance.
	 */
	private CommandParser(CommandModule commandModule, IceConsole iceConsole) {
		this.commandModule = commandModule;
		this.iceConsole = iceConsole;
		initCommandHashMap();
	}

	/**
	 * Init the Map used to store all command classes.
	 */
	private void initCommandHashMap() {
		commandsHashMap = new HashMap();
		commandsHashMap.put("MOVE", MoveCommand.class);
		commandsHashMap.put("DELETE", DeleteCommand.class);
		commandsHashMap.put("SELECT", SelectCommand.class);
		commandsHashMap.put("ADD_SOL", AddSolutionCommand.class);
		//If new command added, please add it here.
		commandsHashMap.put("PICK", Pick2DCommand.class);
		commandsHashMap.put("NEW", NewCommand.class);
	}

	/**
	 * Get A CommandParser instance, if there's no instance yet, create one
	 * first.
	 *
	 * @param commandModule CommandModule : The command module instance.
	 * @return CommandParser : The command parser instance.
	 */
	public static CommandParser getParser(CommandModule commandModule, IceConsole iceConsole) {
		// Only the first call's arguments are kept; later calls return the same parser, still
		// bound to the first console.
		if (parser == null) {
			parser = new CommandParser(commandModule, iceConsole);
		}
		return parser;
	}

	/**
	 * Execute entered command text.
	 * 1. find out command class.
	 * 2. create instance
	 * 3. execute using command interate function.
	 *
	 * @param ctrlInput String :
	 * @return Command : The command get executed.
	 */
	public Command executeCommand(String ctrlInput) {
		//Find out command class.
		Command command = null;
		// The lookup also pops the command name off the console's input stack and leaves the
		// remaining tokens pending for the command.
		Class commandClass = findCommandClass(ctrlInput);
		if (commandClass != null) {
			Class[] paraTypes = {Solution.class};
			Object[] paraValues = {iceConsole.getSolution()};
			//Create instance.
			try {
				if (commandClass == SelectCommand.class) {
					// SELECT reuses the instance from CommandModule.getConsoleSelectCommand
					// instead of a new one, flagged as not started from another command.
					command = CommandModule.getConsoleSelectCommand();
					((SelectCommand) command).setStartFromAnotherCommand(false);
				}
				else {
					// Every other command class needs a public constructor taking a Solution. A
					// failure here or while running is printed and swallowed; if construction
					// fails, null is returned.
					command = (Command) commandClass.getConstructor(paraTypes).newInstance(paraValues);
				}
				//Execute using command interface.
				command.doIceConsoleCommand(iceConsole);
			}
			catch (Exception ex) {
				System.out.println("Automatically Generated Exception Log(CommandParser.java,101)[" +
								   ex.getClass() + "]: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		else {
			String ctrlInput2 = "- Unknown Command: " + ctrlInput;
			iceConsole.updateOutput(ctrlInput2);
		}
		return command;
	}

	/**
	 * Parse the srting of command and find the clas that needs to be instantiated.
	 *
	 * @param ctrlInput String : The command text
	 * @return Class : The instance of the command
	 */
	private Class findCommandClass(String ctrlInput) {
		ctrlInput = ctrlInput.trim();
		Vector splitVector = new Vector();
		splitBySperator(splitVector, ctrlInput);
		// Pieces are pushed last first, so the first piece ends on top of the stack. Example: MOVE
		// (0,0) "a b" pops MOVE as the name and leaves "(0,0)" then "\"a b\"" pending.
		for (int i = splitVector.size() - 1; i >= 0; i--) {
			String splitString = ((String) splitVector.get(i)).trim();
			// Whitespace-only pieces between groups are skipped.
			if (splitString.length() > 0) {
				pushToStack(splitString);
			}
		}
		ctrlInput = iceConsole.getLastInput();
		ctrlInput = elimateExtraSperator(ctrlInput); //Elimate extra '"' "()"
		return (Class) commandsHashMap.get(ctrlInput.toUpperCase());
	}

	/**
	 * Remove the '"' "()" if there's any.
	 *
	 * @param str String :
	 * @return String :
	 */
	public static String elimateExtraSperator(String str) {
		// A token starting with "(" or a quote yields its first non-empty piece between
		// separators, so "(PICK)" becomes "PICK". If there is none, the token is returned
		// unchanged.
		if (str.startsWith("(") || str.startsWith("\"")) {
			String[] ss = preSplitPattern.split(str.trim());
			for (int i = 0; i < ss.length; i++) {
				String s = ss[i].trim();
				if (s.length() > 0) {
					str = s;
					break;
				}
			}
		}
		return str;
	}

	/**
	 * Push the strings into the staci. Insure that when poped, it will be the same
	 * as the original.
	 *
	 * @param string String :
	 */
	protected void pushToStack(String string) {
		// Grouped tokens stay whole. Plain text is split on whitespace into at most 100 pieces,
		// the last keeping any remainder, and pushed in reverse so pops return the words in order.
		if (string.startsWith("(") ||
			string.startsWith("\"")) {
			iceConsole.pushExtraInput(string);
		}
		else {
			String[] ss = string.split("\\s+", 100);
			for (int i = ss.length - 1; i >= 0; i--) {
				iceConsole.pushExtraInput(ss[i]);
			}
		}
	}

	/**
	 * Split string into several parts using sperator and push into the vector.
	 *
	 * @param vector Vector :
	 * @param string String :
	 */
	private void splitBySperator(Vector vector, String string) {
		int index1 = string.indexOf("(");
		int index2 = string.indexOf("\"");
		int index;
		String endSperator = null;
		if (index1 == -1 && index2 == -1) {
			vector.add(string.substring(0));
		}
		else {
			// Whichever opener comes first wins. Groups do not nest: a group ends at the first
			// matching closer, so "((a) b)" yields "((a)" and then " b)".
			if ( (index2 != -1 && index1 != -1 && index1 <= index2) ||
				(index1 != -1 && index2 == -1)) {
				index = index1;
				endSperator = ")";
			}
			else {
				index = index2;
				endSperator = "\"";
			}
			if (index != 0) {
				vector.add(string.substring(0, index));
			}
			int index3 = string.indexOf(endSperator, index + 1);
			if (index3 != -1) {
				vector.add(string.substring(index, index3 + 1));
				splitBySperator(vector, string.substring(index3 + 1));
			}
			else {
				// Without a closer, the opener and everything after it are dropped; only the text
				// before it was added.
				System.out.println("Error, Sperator doesn't match. " + string);
			}
		}
	}

}
