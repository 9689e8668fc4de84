package net.lanmerex.icebox.ice3dviewer;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.lanmerex.icelib.custom.CustomItem;

/**
 * The keys of a 3D canvas: they move the camera of the view as the Navigate menu names them, and
 * the items that show the stock ("sap") texture are refreshed through here when it changes.
 */
public class CanvasKeyBindings
{
	private static final Set<CustomItem> sapListeners = Collections.newSetFromMap(new WeakHashMap<CustomItem, Boolean>());

	private final ControlView3D view;

	/**
	 * Binds the keys on the given component and on the view's 3D canvas, which takes the focus
	 * when it is clicked.
	 */
	public CanvasKeyBindings(ControlView3D view, Component canvas)
	{
		this.view = view;
		KeyAdapter keys = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// the keys are Navigate's alone or with Shift: with Ctrl, Alt or Meta they stay the window's (Alt+E opens Edit)
				if (!e.isControlDown() && !e.isAltDown() && !e.isMetaDown() && !e.isAltGraphDown() && handle(e.getKeyCode(), e.isShiftDown(), true))
				{
					e.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				if (handle(e.getKeyCode(), e.isShiftDown(), false))
				{
					e.consume();
				}
			}
		};
		canvas.addKeyListener(keys);
		((Component) view.getCanvas().getPeer().getComponent()).addKeyListener(keys);
	}

	/**
	 * While a key is held its movement stays scheduled, and the view applies it once a frame with
	 * the keyboard's steps. An arrow's release stops its movements with and without Shift.
	 */
	private boolean handle(int keyCode, boolean shift, boolean pressed)
	{
		switch (keyCode)
		{
			case KeyEvent.VK_W:
				hold(pressed, view::scheduleMoveForward, view::unscheduleMoveForward);
				break;
			case KeyEvent.VK_UP:
				hold(pressed && !shift, view::scheduleMoveForward, view::unscheduleMoveForward);
				hold(pressed && shift, view::scheduleLiftUp, view::unscheduleLiftUp);
				break;
			case KeyEvent.VK_S:
				hold(pressed, view::scheduleMoveReverse, view::unscheduleMoveReverse);
				break;
			case KeyEvent.VK_DOWN:
				hold(pressed && !shift, view::scheduleMoveReverse, view::unscheduleMoveReverse);
				hold(pressed && shift, view::scheduleLiftDown, view::unscheduleLiftDown);
				break;
			case KeyEvent.VK_Q:
				hold(pressed, view::scheduleMoveLeft, view::unscheduleMoveLeft);
				break;
			case KeyEvent.VK_LEFT:
				hold(pressed && !shift, view::scheduleMoveLeft, view::unscheduleMoveLeft);
				hold(pressed && shift, view::scheduleRotationLeft, view::unscheduleRotationLeft);
				break;
			case KeyEvent.VK_E:
				hold(pressed, view::scheduleMoveRight, view::unscheduleMoveRight);
				break;
			case KeyEvent.VK_RIGHT:
				hold(pressed && !shift, view::scheduleMoveRight, view::unscheduleMoveRight);
				hold(pressed && shift, view::scheduleRotationRight, view::unscheduleRotationRight);
				break;
			case KeyEvent.VK_A:
				hold(pressed, view::scheduleRotationLeft, view::unscheduleRotationLeft);
				break;
			case KeyEvent.VK_D:
				hold(pressed, view::scheduleRotationRight, view::unscheduleRotationRight);
				break;
			case KeyEvent.VK_PAGE_UP:
				hold(pressed, view::scheduleTiltUp, view::unscheduleTiltUp);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				hold(pressed, view::scheduleTiltDown, view::unscheduleTiltDown);
				break;
			default:
				return false;
		}
		ControlView3D.setNeedToRender();
		return true;
	}

	private void hold(boolean on, Runnable schedule, Runnable unschedule)
	{
		if (on)
		{
			view.setUsingKeyboard(true);
			schedule.run();
		}
		else
		{
			unschedule.run();
			view.setUsingKeyboard(false);
		}
	}

	public static void addSapListener(CustomItem item)
	{
		synchronized (sapListeners)
		{
			sapListeners.add(item);
		}
	}

	/**
	 * Tells every listening item to take the new stock texture.
	 */
	public static void updateSapTextures()
	{
		CustomItem[] items;
		synchronized (sapListeners)
		{
			items = sapListeners.toArray(new CustomItem[0]);
		}
		for (CustomItem item : items)
		{
			item.updateSapTexture();
		}
	}
}
