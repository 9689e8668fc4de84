package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Runs actions for keys pressed in a component: keys are mapped to actions, and the handler
 * listens to the registered component and every component inside it, so the key works wherever
 * the focus is within it.
 */
public class DefaultKeyHandler extends KeyAdapter
{
	private final Map<Integer, Action> actions = new HashMap<Integer, Action>();

	/**
	 * @param keyCode a KeyEvent.VK_ code
	 * @param action run when the key is pressed; null removes the mapping
	 */
	public void mapKeyAction(int keyCode, Action action)
	{
		if (action == null)
			actions.remove(keyCode);
		else
			actions.put(keyCode, action);
	}

	/**
	 * Listens to keys pressed in the component and in the components it holds now.
	 */
	public void registerComponent(Component component)
	{
		component.removeKeyListener(this);
		component.addKeyListener(this);
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
				registerComponent(child);
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		Action action = actions.get(e.getKeyCode());
		if (action != null && action.isEnabled())
		{
			action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
					String.valueOf(action.getValue(Action.NAME)), e.getWhen(), e.getModifiersEx()));
			e.consume();
		}
	}
}
