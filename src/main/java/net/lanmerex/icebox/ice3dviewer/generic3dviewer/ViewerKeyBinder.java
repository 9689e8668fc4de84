/*
 * Turns key strokes into broadcast messages and records the modifier keys. Subclasses define
 * registerKeyStrokeMappings. It calls registerKeyStrokeMapping, which binds each stroke to a named
 * action. When a bound stroke fires, each MessageData is wrapped in a new Message and broadcast
 * through the viewer. As a KeyListener it copies the Control, Alt and Shift state on every press
 * and release.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class ViewerKeyBinder extends InputBinder implements KeyListener
{
	boolean controlDown = false;
	boolean altDown = false;
	boolean shiftDown = false;

	public ViewerKeyBinder(JComponent parentContainer)
	{
		super(parentContainer);
	}
	
	protected abstract void registerKeyStrokeMappings();
	
	class KeyMessageBindingAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		MessageData[] dataArray;
		KeyMessageBindingAction(MessageData[] dataArray)
		{
			// The action's name is the array's class name, not the map name.
			super(dataArray.getClass().getName());
			this.dataArray = dataArray;
		}
		public void actionPerformed(ActionEvent e)
		{
			// Sends one fresh Message per data item, in array order.
			for (MessageData data : dataArray)
			{
				Message message = new Message();
				message.setMessageData(data);
				viewer.broadcastMessage(message);
			}
		}
	}
	
	public void registerKeyStrokeMapping(String mapName, KeyStroke[] strokes, MessageData[] datas)
	{
		// The viewer must be set before any mapping is made, since the action broadcasts through
		// it.
		if (viewer == null) throw new IllegalStateException("set3dViewer must be called before this method is called.");
		if (datas == null || datas.length == 0)
			throw new IllegalArgumentException("object cannot be null.");
		// WHEN_IN_FOCUSED_WINDOW fires while the component's window has focus, even if the
		// component itself does not.
		InputMap inputMap = parentContainer.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Registering the same mapName again replaces the earlier action for every stroke bound to
		// that name.
		parentContainer.getActionMap().put(mapName, new KeyMessageBindingAction(datas));
		for (KeyStroke stroke : strokes)
			inputMap.put(stroke, mapName);
	}
	
	public void registerKeyStrokeMapping(String mapName, KeyStroke stroke, MessageData data)
	{
		registerKeyStrokeMapping(mapName, new KeyStroke[]{stroke}, new MessageData[]{data});
	}
	
	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e)
	{
		controlDown = e.isControlDown();
		altDown = e.isAltDown();
		shiftDown = e.isShiftDown();
	}

	public void keyReleased(KeyEvent e)
	{
		controlDown = e.isControlDown();
		altDown = e.isAltDown();
		shiftDown = e.isShiftDown();
	}

	public boolean isControlDown()
	{
		return controlDown;
	}

	public boolean isAltDown()
	{
		return altDown;
	}

	public boolean isShiftDown()
	{
		return shiftDown;
	}

}
