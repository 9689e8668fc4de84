/*
 * Holds the undo and redo stacks of turns and moves work between them. Undoables reach the current
 * turn through addUndoable. performUndo replays the newest undo turn while tempTargetStack points
 * at the redo stack, so the turn opened for the replay lands there; performRedo does the reverse.
 * Each push trims the target stack to undoStackSize plus one turns.
 */
package net.lanmerex.icelib.undo;

import java.util.Iterator;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;

public class UndoManager
{
	public static final double MAX_UNDO_MEMORY_USAGE = .7;
	private Solution currentSolution;
	private static UndoManager stackObj;
	private Stack undoStack = new Stack();

	private Stack redoStack = new Stack();

	// this is the target stack for all results.
	private Stack tempTargetStack;

	// in number of turns
	private static int undoStackSize = 1;

	DefaultMutableTreeNode undoTree;
	DefaultMutableTreeNode redoTree;
	UndoDebugFrame parentFrame;
	private boolean isUndoPurgeEnabled = false;
	private static boolean isUndoEnabled = Boolean.valueOf(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
			"load.isUndoEnabled"));
	private static boolean isUndoOn = false;
	public static boolean enableDetailDebug = Boolean.valueOf(IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE,
			"debug.enableUndoDetailDebug"));
	public static boolean printDebugToConsole = false;
	public static boolean printTimeDebug = false;

	private UndoManager()
	{
		initUndoManager();
	}

	public static UndoManager getInstance(Solution solution)
	{
		if (stackObj == null)
			stackObj = new UndoManager();

		// A null solution leaves the current one unchanged, so callers that only need the manager
		// pass null.
		if ((solution != null) && (stackObj.getCurrentSolution() != solution)) stackObj.setCurrentSolution(solution);

		return stackObj;
	}

	public void clearUndoManager()
	{
		initUndoManager();
		refreshGUI();
	}

	private void initUndoManager()
	{
		clearUndoStack();
		clearRedoStack();
		tempTargetStack = undoStack;// initialize the undoStack.
		undoTree = new DefaultMutableTreeNode("Undo Turn");
		redoTree = new DefaultMutableTreeNode("Redo Turn");
	}

	public void performUndo()
	{
		// Dropping an empty top turn first makes the pop below take the newest turn that actually
		// holds events.
		closeTurn(undoStack);

		if (!undoStack.empty()) {
			// Redirected before startNewTurn so the fresh turn is pushed onto the redo stack. It
			// is restored right after the flush so that normal work records to the undo stack
			// again.
			tempTargetStack = redoStack; // push the results to the redo stack.
			TurnManager.getInstance().startNewTurn(null);
			((Turn) undoStack.pop()).flush();
			tempTargetStack = undoStack;
		}

		refreshGUI();
	}

	public void performRedo()
	{
		closeTurn(redoStack);

		if (!redoStack.empty()) {
			// tempTargetStack still points at the undo stack here, so the turn opened for the
			// replay goes there and the redo itself becomes undoable.
			TurnManager.getInstance().startNewTurn(null);
			((Turn) redoStack.pop()).flush();
		}

		refreshGUI();
	}

	/**
	 * This call actually adds the undoable to the current turn in the turn manager.
	 * @param undoable
	 */
	public void addUndoable(Undoable undoable)
	{
		if (isUndoOn)
			TurnManager.getInstance().getCurrentTurn().addEvent(undoable);
	}

	/**
	 * Calling this add will add a turn object to a turn stack. 
	 * 
	 * @param turn
	 */
	public void addToStack(Turn turn)
	{

		// If we have to add data to the stack but it has exceeded its size... Remove the first turn.
		if (tempTargetStack.size() >= (getUndoStackSize() + 1)) ((Turn) tempTargetStack.remove(0)).cleanup();
		// The check above removes at most one turn, the oldest, at index 0. With undoStackSize 1,
		// pushing onto a stack of two turns drops one and leaves two.
		tempTargetStack.push(turn);
		refreshGUI();

	}

	public void purgeMemory()
	{
	}

	public void clearRedoStack()
	{
		Turn currentTurn = null;
		for (Iterator it = redoStack.iterator(); it.hasNext();) {
			currentTurn = (Turn) it.next();
			currentTurn.cleanup();
		}
		redoStack.clear();
		refreshGUI();
	}

	public void clearUndoStack()
	{
		Turn currentTurn = null;
		for (Iterator it = undoStack.iterator(); it.hasNext();) {
			currentTurn = (Turn) it.next();
			currentTurn.cleanup();
		}
		redoStack.clear();
		undoStack.clear();
		refreshGUI();
	}

	public void closeTurn(Stack stack)
	{
		// Clearing the current turn too means the next startNewTurn builds a new turn instead of
		// reusing the one just discarded.
		if (!stack.isEmpty() && (((Turn) stack.peek()).isEmpty())) {
			((Turn) stack.pop()).cleanup();
			TurnManager.getInstance().clearCurrentTurn();
		}
	}

	private JComponent initPanel(DefaultMutableTreeNode root, Stack stack, String title)
	{
		root.removeAllChildren();

		// build undo tree
		for (Iterator it = stack.iterator(); it.hasNext();)
			root.add(((Turn) it.next()).getTree());

		// create the tree by passing in the root node
		JTree tree = new JTree(root);

		// getRowCount is read on each pass, so rows revealed by expanding a turn are expanded as
		// well, and every level ends up open.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);

		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(new TitledBorder(title));

		return scrollPane;
	}

	public void setParentFrame(UndoDebugFrame frame)
	{
		parentFrame = frame;
	}

	public JComponent getRedoGUI()
	{
		return initPanel(redoTree, redoStack, "REDO STACK");
	}

	public JComponent getUndoGUI()
	{
		return initPanel(undoTree, undoStack, "UNDO STACK");
	}

	public void refreshGUI()
	{
		if (parentFrame != null) parentFrame.ourRefresh();
	}

	public static void setUndoOn(boolean b)
	{
		if (isUndoEnabled) {
			isUndoOn = b;
		} else {
			isUndoOn = false;
		}
	}

	public static boolean isUndoOn()
	{
		return isUndoOn;
	}

	public static void setUndoEnabled(boolean b)
	{
		isUndoEnabled = b;
		// Enabling opens a turn for new work. Disabling empties both stacks and points new turns
		// back at the undo stack.
		if (isUndoEnabled) TurnManager.getInstance().startNewTurn(null);
		else
			getInstance(null).initUndoManager();
	}

	public static boolean isUndoEnabled()
	{
		return isUndoEnabled;
	}

	public int getUndoStackSize()
	{
		return undoStackSize;
	}

	public void setUndoStackSize(int undoStackSize)
	{
		UndoManager.undoStackSize = undoStackSize;
	}

	public Solution getCurrentSolution()
	{
		return currentSolution;
	}

	public void setCurrentSolution(Solution currentSolution)
	{
		this.currentSolution = currentSolution;
	}

	public boolean hasUndoTurns()
	{
		if (undoStack.isEmpty()) return false;

		// A lone turn may just be the open current turn, so it counts only if it holds events; two
		// or more turns always report true.
		if (undoStack.size() != 1) return true;

		// Now lets make sure there is an event to undo.
		return !((Turn) undoStack.get(0)).isEmpty();
	}

	public boolean hasRedoTurns()
	{
		return !redoStack.isEmpty();
	}

	public void setUndoPurgeEnabled(boolean b)
	{
		isUndoPurgeEnabled = b;
	}

	public boolean isUndoPurgeEnabled()
	{
		return isUndoPurgeEnabled;
	}

	public static boolean isUndoAllowed(Turn turn)
	{
		// Allowed only on the command queue thread or a registered command thread, with undo both
		// enabled and on, and for a turn other than the current one.
		if ((!CommandQueue.isCommandQueueThread() && !IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread()))
				|| (!isUndoEnabled() || !isUndoOn() || (turn == TurnManager.getInstance().getCurrentTurn())))
			return false;
		return true;
	}
}
