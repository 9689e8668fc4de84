package net.lanmerex.iceconsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * <p>Title: ICE Console</p>
 * <p>Description: Command input facility for ICE Box.</p>
 */
public class IceConsole extends JPanel {
	/** logger */
	private static Logger logger = Logger.getLogger(IceConsole.class);

	private CommandModule commandModule;
	private CommandParser parser;

	private JFrame mainFrame;

  //GUI Components
	private OutputPanel outputPanel;
	private InputPanel inputPanel;
	private JScrollPane outScrollPane;
	private JPopupMenu popup;

  //Menu
	private JMenuBar mainMenuBar;
	private JMenu recentCommandsMenu;
	private JMenu macroMenu;
	private JMenu recentCommandsPopupMenu;
	private JMenu macroPopupMenu;

  //InputText
	private Solution solution;
	private String lastInput = "";
	private boolean doneInput = false;

	/**
	 * Pending input tokens. The parser pushes them in reverse, so pops return them in typed order;
	 * getLastInput pops one at a time.
	 */
	private Stack inputStack = new Stack();

	/**
	 * Decides what Enter does: COMMAND runs the line through the parser, the other two push it
	 * onto the input stack for a running command.
	 */
	public final static int COMMAND = 0, NORMAL_STRING = 1, POINT_STRING = 2;
	private int inputType = COMMAND;

	/**
	 * History lists, oldest first, without duplicates. Each position runs from 0 to size; size
	 * means past the newest entry with the field cleared, so the first Up shows the newest.
	 */
	private Vector commandsVector = new Vector();
	private Vector pointsVector = new Vector();
	private Vector stringsVector = new Vector();

	//Current Order
	private int currentCommandPosition = 0;
	private int currentPointPosition = 0;
	private int currentStringPosition = 0;

  //ToolBar
	private JToolBar toolBar;
	private JButton openButton;
	private JButton saveButton;
	private JButton closeButton;

	private JButton clearHistoryButton;
	private JButton clearOutputButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton cancelButton;

  //Macro
	private IceMacro iceMacro;
	private boolean recordMacro = false;

	private AbstractAction saveAction = new AbstractAction("Save") {
		public void actionPerformed(ActionEvent evt) {
    }
  };
  //open action has same effect with save action.
	private AbstractAction openAction = new AbstractAction("Open") {
		public void actionPerformed(ActionEvent evt) {
    }
  };

	private AbstractAction closeAction = new AbstractAction("Close") {
		public void actionPerformed(ActionEvent evt) {
			mainFrame.setVisible(false);
    }
  };

	private AbstractAction commandActionAdapter = new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
			// A recent-command item always cancels and echoes "- Cancel", then runs its own text
			// through the parser directly, bypassing handleFinishInput, so inputType and the
			// empty-line repeat do not apply. The 300 ms sleep runs on the Swing event thread and
			// blocks the UI for that time.
			handleEscapeInput();
			try {
				Thread.sleep(300);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			String menuText = ((AbstractButton)evt.getSource()).getText();
			outputPanel.append(menuText);
			parser.executeCommand(menuText);
			inputPanel.clearInputTextField();
			inputPanel.requestFocus();
		}
	};

  //Edit Actions
	private AbstractAction copyAction = new AbstractAction("Copy") {
		public void actionPerformed(ActionEvent evt) {
			outputPanel.copy();
			inputPanel.requestFocus();
    }
  };

	private AbstractAction pasteAction = new AbstractAction("Paste") {
		public void actionPerformed(ActionEvent evt) {
			inputPanel.paste();
    }
  };

	private AbstractAction cancelAction = new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent evt) {
			handleEscapeInput();
    }
  };

	private AbstractAction clearOutputAction = new AbstractAction("Clear Output") {
		public void actionPerformed(ActionEvent evt) {
			outputPanel.clearOutput();
    }
  };

	private AbstractAction clearHistoryAction = new AbstractAction("Clear History") {
		public void actionPerformed(ActionEvent evt) {
			// Positions reset to 0, which equals the size of the emptied lists.
			commandsVector.clear();
			pointsVector.clear();
			stringsVector.clear();
			currentCommandPosition = 0;
			currentPointPosition = 0;
			currentStringPosition = 0;
			updateRecentCommandsSubMenu();
    }
  };

	protected MouseAdapter mouseAdapter = new MouseAdapter() {
		public void mouseReleased(MouseEvent evt) {
			Object object = evt.getSource();
			if ( (evt.getButton() == MouseEvent.BUTTON3) && (object instanceof Component)) {
				popup.show( (Component) object, evt.getX(), evt.getY());
			}
    }
  };

	protected KeyAdapter keyAdaptor = new KeyAdapter() {
		public void keyReleased(KeyEvent evt) {
			int key = evt.getKeyCode();
			if (key == KeyEvent.VK_ENTER) {
				// Enter is handled on key release, with the text trimmed first.
				handleFinishInput(inputPanel.getInputTextField().trim());
			}
			else if (key == KeyEvent.VK_ESCAPE) {
				handleEscapeInput();
			}
			else if (key == KeyEvent.VK_UP) {
				handleUpKey();
			}
			else if (key == KeyEvent.VK_DOWN) {
				handleDownKey();
			}
			else if (key == KeyEvent.VK_PAGE_UP) {
				handlePageUpKey();
			}
			else if (key == KeyEvent.VK_PAGE_DOWN) {
				handlePageDownKey();
			}
    }
  };

  //Tool Bar
	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
    }
  };

  //Macro
	private AbstractAction recordMacroAction = new AbstractAction("Record") {
		public void actionPerformed(ActionEvent evt) {
			// Recording starts only if an IceMacro instance is returned; Record and Stop are then
			// toggled so only one is enabled.
			iceMacro = IceMacro.getInstance(IceConsole.this, false);
			if (iceMacro != null) {
				recordMacro = true;
				setEnabled(false);
				stopMacroAction.setEnabled(true);
			}
    }
  };

	private AbstractAction stopMacroAction = new AbstractAction("Stop") {
		public void actionPerformed(ActionEvent evt) {
			if (iceMacro != null) {
				iceMacro.stopRecord();
				iceMacro = null;
				recordMacro = false;
				setEnabled(false);
				recordMacroAction.setEnabled(true);
			}
    }
  };

	private AbstractAction playbackMacroAction = new AbstractAction("PlayBack") {
		public void actionPerformed(ActionEvent evt) {
			iceMacro = IceMacro.getInstance(IceConsole.this, true);
			// Playback runs on its own thread because waitCommandDone polls until each command
			// finishes, which would freeze the Swing event thread.
			new Thread(playBackMacroRunnable, "IceConsole.PlayBackMacroAction").start();
    }
  };

	private Runnable playBackMacroRunnable = new Runnable() {
		public void run() {
			if (iceMacro != null) {
				String commandLine = iceMacro.readNextCommandLine();
				Command command = null;
				while (commandLine != null) {
					// Each line runs as if typed and entered. After the command reports done,
					// COMMAND mode is forced so the next line is parsed as a command even if the
					// previous one left a prompt open.
					command = handleFinishInput(commandLine);
					waitCommandDone(command);
					setInputType(COMMAND);
					commandLine = iceMacro.readNextCommandLine();
				}
				iceMacro = null;
			}
    }
  };

	/**
	 * Construct function
	 *
	 * @param commandModule CommandModule : command module instance
	 * @param solution Solution : solution instance
	 */
	public IceConsole(CommandModule commandModule, Solution solution) {
		this(800, 600); //Default size.
		this.commandModule = commandModule;
		this.solution = solution;
		// solution must not be null: its id goes into the frame title.
		mainFrame.setTitle("ICE Console - " + solution.getId());
	}

	/**
	 * Construct function
	 *
	 * @param width int : width of GUI
	 * @param height int : height of GUI
	 */
	public IceConsole(int width, int height) {
		//Init GUI
		initGUI(width, height);
		//Init Menu
		initMainMenu();
		//Init ToolBar
		initToolBar();
		//Init PopupMenu
		initPopupMenu();
		//Init Parser
		initParser();
	}

	/**
	 * Init parser
	 */
	private void initParser() {
		parser = CommandParser.getParser(commandModule, this);
	}

	/**
	 * Init GUI instance fo console
	 *
	 * @param width int : window width
	 * @param height int : window height
	 */
	private void initGUI(int width, int height) {
		// This must run before the menu, toolbar and popup setup: they use mainFrame, the
		// BorderLayout and the panels created here.
		outputPanel = new OutputPanel(this);

		//Create Input Panel
		inputPanel = new InputPanel(this);

		//Create Scroll Pane, and add outputPanel.
		outScrollPane = new JScrollPane();
		outScrollPane.getViewport().add(outputPanel);

		//Set Layout
		this.setSize(width, height);
		this.setLayout(new BorderLayout());
		this.add(outScrollPane, BorderLayout.CENTER);
		this.add(inputPanel, BorderLayout.SOUTH);

		//Creat Main Frame
		mainFrame = new JFrame("ICE Console");
		mainFrame.getContentPane().add(this, BorderLayout.CENTER);
		mainFrame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		mainFrame.setSize(width, height);
		// The frame stays hidden until setVisible(true) is called on the console.
		mainFrame.setVisible(false);
	}

	/**
	 * Update the outputPanel and output a string
	 *
	 * @param string String : input string
	 */
	public void updateOutput(String string) {
		outputPanel.append(string);
	}

	/**
	 * Update Commands Collection for up, down facility
	 * if exist, put it to the end, when up/down, easy get.
	 *
	 * @param string String : input text
	 */
	public void updateLastCommandsCollection(String string) {
		// A repeated command moves to the end instead of being added twice: [A, B, C] plus B gives
		// [A, C, B], position 3. Only this list rebuilds the Recent Commands menus.
		if (!commandsVector.contains(string)) {
			commandsVector.add(string);
		}
		else {
			commandsVector.remove(string);
			commandsVector.add(string);
		}
		currentCommandPosition = commandsVector.size();
		updateRecentCommandsSubMenu();
	}

	/**
	 * Update points Collection for up, down facility
	 * if exist, put it to the end, when up/down, easy get.
	 *
	 * @param string String : input text
	 */
	public void updateLastPointsCollection(String string) {
		// Same move-to-end rule as the command history, without menu updates.
		if (!pointsVector.contains(string)) {
			pointsVector.add(string);
		}
		else {
			pointsVector.remove(string);
			pointsVector.add(string);
		}
		currentPointPosition = pointsVector.size();
	}

	/**
	 * Update String Collection for up, down facility
	 * if exist, put it to the end, when up/down, easy get.
	 *
	 * @param string String : input text
	 */
	public void updateLastStringsCollection(String string) {
		if (!stringsVector.contains(string)) {
			stringsVector.add(string);
		}
		else {
			stringsVector.remove(string);
			stringsVector.add(string);
		}
		currentStringPosition = stringsVector.size();
	}

	/**
	 * Set Input Label
	 *
	 * @param labelString String : label string
	 */
	public void setInputLabel(String labelString) {
		inputPanel.setLabelText(labelString);
	}

	/**
	 * Get Input Panel
	 *
	 * @return InputPanel : input Panel
	 */
	public InputPanel getInputPanel() {
		return inputPanel;
	}

	/**
	 * set Input Panel
	 *
	 * @param inputPanel InputPanel : input Panel
	 */
	public void setInputPanel(InputPanel inputPanel) {
		this.inputPanel = inputPanel;
	}

	/**
	 * get Output Panel
	 *
	 * @return OutputPanel : output Panel
	 */
	public OutputPanel getOutputPanel() {
		return outputPanel;
	}

	/**
	 * set Output Panel
	 *
	 * @param outputPanel OutputPanel : output Panel
	 */
	public void setOutputPanel(OutputPanel outputPanel) {
		this.outputPanel = outputPanel;
	}

	/**
	 * get command module
	 *
	 * @return CommandModule : command module
	 */
	public CommandModule getCommandModule() {
		return commandModule;
	}

	/**
	 * set command module
	 *
	 * @param commandModule CommandModule : command module
	 */
	public void setCommandModule(CommandModule commandModule) {
		this.commandModule = commandModule;
	}

	/**
	 * get last input
	 *
	 * @return String : last input
	 */
	public String getLastInput() {
		// With an empty stack the previously stored value is returned again, so repeated calls can
		// return the same text.
		if (!inputStack.empty()) {
			lastInput = (String) inputStack.pop();
		}
		return lastInput;
	}

	/**
	 * set last inout
	 *
	 * @param lastInput String : last input string
	 */
	public void setLastInput(String lastInput) {
		this.lastInput = lastInput;
	}

	/**
	 * push an extra input string to a stack
	 *
	 * @param string String : input string
	 */
	public void pushExtraInput(String string) {
		inputStack.push(string);
	}

	/**
	 * get the input content in string
	 *
	 * @return String : input content
	 */
	public String peekExtraInput() {
		// Null when nothing is pending.
		if (hasExtraInput()) {
			return (String) inputStack.peek();
		}
		else {
			return null;
		}
	}

	/**
	 * whether has extra input that need to handle
	 *
	 * @return boolean : return true if we have extra inputs, otherwise false
	 */
	public boolean hasExtraInput() {
		return ! (inputStack.empty());
	}

	/**
	 * get output solution
	 *
	 * @return Solution : solution
	 */
	public Solution getSolution() {
		return solution;
	}

	/**
	 * whether the user has done the input
	 *
	 * @return boolean : return true if done input
	 */
	public boolean isDoneInput() {
		return doneInput;
	}

	/**
	 * reset done input flag to false
	 */
	public void resetDoneInput() {
		doneInput = false;
	}

	/**
	 * set done input flag
	 *
	 * @param doneInput boolean : done input flag
	 */
	public void setDoneInput(boolean doneInput) {
		this.doneInput = doneInput;
	}

	/**
	 * Finish Input, will be called when user hit enter or more likely a commmand
	 * get excuted
	 *
	 * @param lastInput String : final input content
	 * @return Command : The command that this text represents
	 */
	private Command handleFinishInput(String lastInput) {
		Command command = null;
		this.lastInput = lastInput;
		// An empty Enter in command mode repeats the newest command in the history.
		if (this.lastInput.length() == 0 && inputType == COMMAND &&
			commandsVector.size() > 0) {
			this.lastInput = (String) commandsVector.lastElement();
		}
		//Update last input & current position
		outputPanel.append("- " + this.lastInput);
		if (inputType == COMMAND) {
			command = parser.executeCommand(this.lastInput);
		}
		else {
			// Outside command mode the line becomes pending tokens for the running command. An
			// empty line is still pushed, as one empty token.
			parser.pushToStack(this.lastInput);
		}
		inputPanel.clearInputTextField();
		// Set after the tokens are pushed, so anything polling isDoneInput finds them already on
		// the stack.
		doneInput = true;
		return command;
	}

	/**
	 * Procedure to handle escape key, cancel what the user has done
	 */
	private void handleEscapeInput() {
		//Update Output
		String outputString = "- Cancel";
		outputPanel.append(outputString);
		// While the input stack is empty, getLastInput now returns "- Cancel". The stack and
		// inputType are left unchanged.
		lastInput = outputString;
		inputPanel.clearInputTextField();
		doneInput = true;
		//Set current position
		currentCommandPosition = commandsVector.size();
	}

	/**
	 * Procedure to handle up key. The result is to get the last input to change, or history
	 */
	private void handleUpKey() {
		//Get input type: point or string or command
		switch (inputType) {
		case IceConsole.COMMAND:
			currentCommandPosition = previousInput(currentCommandPosition, commandsVector);
			break;
		case IceConsole.NORMAL_STRING:
			currentStringPosition = previousInput(currentStringPosition, stringsVector);
			break;
		case IceConsole.POINT_STRING:
			currentPointPosition = previousInput(currentPointPosition, pointsVector);
			break;
		default:
			logger.trace("IceConsole.handleUpKey(), Unknown inputType: " + inputType);
		}
	}

	/**
	 * Procedure to handle down key. The result is to get the last input to change, or history
	 */
	private void handleDownKey() {
		//Get input type: point or string or command
		switch (inputType) {
		case IceConsole.COMMAND:
			currentCommandPosition = nextInput(currentCommandPosition, commandsVector);
			break;
		case IceConsole.NORMAL_STRING:
			currentStringPosition = nextInput(currentStringPosition, stringsVector);
			break;
		case IceConsole.POINT_STRING:
			currentPointPosition = nextInput(currentPointPosition, pointsVector);
			break;
		default:
			logger.trace("IceConsole.handleUpKey(), Unknown inputType: " + inputType);
		}
	}

	/**
	 * Procedure to handle pageUp key.
	 */
	private void handlePageUpKey() {
		outputPanel.pageUp();
	}

	/**
	 * Procedure to handle pageDown key.
	 */
	private void handlePageDownKey() {
		outputPanel.pageDown();
	}

	/**
	 * Procedure to handle the "previous" function.
	 *
	 * @param currentPosition int : current position in the collection
	 * @param collection Vector : collection
	 * @return int : current position
	 */
	private int previousInput(int currentPosition, Vector collection) {
		// Stops at the oldest entry; at position 0, Up leaves the field as is.
		if (currentPosition > 0) {
			currentPosition--;
			inputPanel.setInputTextField((String) collection.get(currentPosition));
		}
		return currentPosition;
	}

	/**
	 * Procedure to handle the "next" function.
	 *
	 * @param currentPosition int : current position in the collection
	 * @param collection Vector : collection
	 * @return int : current position
	 */
	private int nextInput(int currentPosition, Vector collection) {
		// Past the newest entry the position becomes size and the field is cleared. With size 3,
		// Down from 2 gives 3; with an empty list the position stays 0.
		if (currentPosition < collection.size() - 1) {
			currentPosition++;
			inputPanel.setInputTextField((String) collection.get(currentPosition));
		}
		else {
			currentPosition = collection.size();
			inputPanel.clearInputTextField();
		}
		return currentPosition;
	}

	/**
	 * get input type <br>
	 *   1. COMMAND <br>
	 *   2. NORMAL_STRING <br>
	 *   3. POINT_STRING
	 *
	 * @return int : input type
	 */
	public int getInputType() {
		return inputType;
	}

	/**
	 * set input type <br>
	 *   1. COMMAND <br>
	 *   2. NORMAL_STRING <br>
	 *   3. POINT_STRING
	 *
	 * @param inputType int : input type
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * finish command exeuction, reset input type to command
	 *
	 * @param needPushToStack boolean : whether to clear the pending input stack
	 */
	public void finishCommand(boolean needPushToStack) {
		setInputLabel("Command: ");
		setInputType(COMMAND);
		if (needPushToStack) {
			inputStack.clear();
		}
	}

	/**
	 * <p>Description: Overide Component.setVisible </p>
	 * @param isVisible boolean : whether need show console
	 */
	public void setVisible(boolean isVisible) {
		// The panel lives in its own frame, so showing or hiding the console does both. Close
		// hides only the frame.
		super.setVisible(isVisible);
		mainFrame.setVisible(isVisible);
	}

	/**
	 * Create, add Main Menu
	 */
	private void initMainMenu() {
		mainMenuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(openAction);
  		fileMenu.add(saveAction);
  		fileMenu.addSeparator();
  		fileMenu.add(closeAction);

		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		recentCommandsMenu = new JMenu("Recent Commands");
		editMenu.add(recentCommandsMenu);
		macroMenu = new JMenu("Macro...");
		macroMenu.add(recordMacroAction);
		macroMenu.add(stopMacroAction);
		macroMenu.add(playbackMacroAction);
		editMenu.add(macroMenu);
		editMenu.addSeparator();
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.addSeparator();
		editMenu.add(clearOutputAction);
		editMenu.add(clearHistoryAction);

		mainMenuBar.add(fileMenu);
		mainMenuBar.add(editMenu);

		stopMacroAction.setEnabled(false);

		mainFrame.setJMenuBar(mainMenuBar);
	}

	/**
	 * Create Toolbar
	 */
	private void initToolBar() {
		initButtons();
		toolBar = new javax.swing.JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(openButton);
  		toolBar.add(saveButton);
  		toolBar.add(closeButton);
		toolBar.addSeparator();
		toolBar.add(copyButton);
		toolBar.add(pasteButton);
		toolBar.add(cancelButton);
		toolBar.addSeparator();
		toolBar.add(clearOutputButton);
		toolBar.add(clearHistoryButton);
		this.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Create ToolBar buttons
	 */
	private void initButtons() {
		openButton = createToolbarButton("Open", IconConstants.OPEN_ICON, openAction);
  		saveButton = createToolbarButton("Save", IconConstants.SAVE_ICON, saveAction);
  		closeButton = createToolbarButton("Close", null, closeAction);
		copyButton = createToolbarButton("Copy", IconConstants.COPY_ICON, copyAction);
		pasteButton = createToolbarButton("Paste", IconConstants.PASTE_ICON, pasteAction);
		cancelButton = createToolbarButton("Cancel", null, cancelAction);
		clearOutputButton = createToolbarButton("Output", IconConstants.ERASE_ICON, clearOutputAction);
		clearHistoryButton = createToolbarButton("History", IconConstants.ERASE_ICON, clearHistoryAction);
	}

	/**
	 * Create tool bar button
	 *
	 * @param componentName String : component name
	 * @param componentIcon Icon : component icon
	 * @param componentAction Action : component action
	 * @return JButton : button
	 */
	public JButton createToolbarButton(String componentName, Icon componentIcon, Action componentAction) {
		JButton button = GuiUtilities.createJButton(componentName, componentName, componentAction);
		button.setIcon(componentIcon);
		button.addActionListener(actionListener);
		return button;
	}

	/**
	 * Create and add popup menu
	 */
	private void initPopupMenu() {
		// This static setting makes every JPopupMenu created afterwards in the application
		// heavyweight, not just this one, so popups can appear over heavyweight AWT components.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		popup = new JPopupMenu();
		recentCommandsPopupMenu = new JMenu("Recent Commands");
		macroPopupMenu = new JMenu("Macro...");
		macroPopupMenu.add(recordMacroAction);
		macroPopupMenu.add(stopMacroAction);
		macroPopupMenu.add(playbackMacroAction);

		popup.add(recentCommandsPopupMenu);
		popup.addSeparator();
		popup.add(macroPopupMenu);
		popup.addSeparator();
		popup.add(copyAction);
		popup.add(pasteAction);
		popup.addSeparator();
		popup.add(clearOutputAction);
		popup.add(clearHistoryAction);

		this.addMouseListener(mouseAdapter);
	}

	/**
	 * update menu items for recent commands
	 */
	private void updateRecentCommandsSubMenu() {
		updateRecentCommandsSubMenu(recentCommandsMenu);
		updateRecentCommandsSubMenu(recentCommandsPopupMenu);
	}

	/**
	 * update the very menu item, clear and add
	 *
	 * @param menu JMenu : menu that need updaing
	 */
	private void updateRecentCommandsSubMenu(JMenu menu) {
		// Each menu gets its own new items, since a Swing component can belong to only one parent.
		// Items are added newest first.
		menu.removeAll();
		JMenuItem[] subMenuItems = createRecentCommandMenuItems();
		for (int i = subMenuItems.length - 1; i >= 0; i--) {
			menu.add(subMenuItems[i]);
		}
	}

	/**
	 * need to be updated, should only update the latest. or ....
	 *
	 * @return JMenuItem[] : updated menu items
	 */
	private JMenuItem[] createRecentCommandMenuItems() {
		JMenuItem[] subMenuItems = null;
		subMenuItems = new JMenuItem[commandsVector.size()];
		for (int i = 0; i < commandsVector.size(); i++) {
			String command = (String) commandsVector.get(i);
			JMenuItem subMenuItem = new JMenuItem(command);
			subMenuItem.addActionListener(commandActionAdapter);
			subMenuItems[i] = subMenuItem;
		}
		return subMenuItems;
	}

	/**
	 * Get iceMacro instance
	 *
	 * @return IceMacro : ice macro instance
	 */
	public IceMacro getIceMacro() {
		return iceMacro;
	}

	/**
	 * set ice macro instance
	 *
	 * @param iceMacro IceMacro : ice macro instance
	 */
	public void setIceMacro(IceMacro iceMacro) {
		this.iceMacro = iceMacro;
	}

	/**
	 * record commands
	 *
	 * @param command String : command string
	 */
	public void recordCommand(String command) {
		if (recordMacro && iceMacro != null) {
			iceMacro.writeCommand(command);
		}
	}

	/**
	 * wait for command execution
	 *
	 * @param command Command : command instance which need to be excuted
	 */
	private void waitCommandDone(Command command) {
		// Null means the line was unknown or its command could not be created, so there is nothing
		// to wait for. There is no timeout: the loop polls every 50 ms until the command reports
		// done.
		if (command != null) { //Operation can be cancelled, so need to check
			while (!command.isCommandDone()) {
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
