package net.lanmerex.icebox.ice3dviewer;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.lanmerex.icelib.custom.CustomItem;

/**
 * The keys of a 3D canvas: they move the camera of the view (arrows and page up/down), and the
 * items that show the stock ("sap") texture are refreshed through here when it changes.
 */
public class CanvasKeyBindings
{
	private static final Set<CustomItem> sapListeners = Collections.newSetFromMap(new WeakHashMap<CustomItem, Boolean>());

	private static final float MOVE_STEP = 5.0f;
	private static final float TURN_STEP = 0.05f;

	private final ControlView3D view;

	public CanvasKeyBindings(ControlView3D view, Component canvas)
	{
		this.view = view;
		canvas.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (handle(e.getKeyCode()))
				{
					e.consume();
				}
			}
		});
	}

	private boolean handle(int keyCode)
	{
		if (view == null || view.getCamera() == null)
		{
			return false;
		}
		net.dalmedex.icescenegraph.cameras.Camera camera = view.getCamera();
		switch (keyCode)
		{
			case KeyEvent.VK_UP:
				camera.moveForward(MOVE_STEP);
				break;
			case KeyEvent.VK_DOWN:
				camera.moveBackward(MOVE_STEP);
				break;
			case KeyEvent.VK_LEFT:
				camera.rotateLeft(TURN_STEP);
				break;
			case KeyEvent.VK_RIGHT:
				camera.rotateRight(TURN_STEP);
				break;
			case KeyEvent.VK_PAGE_UP:
				camera.moveUp(MOVE_STEP);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				camera.moveDown(MOVE_STEP);
				break;
			default:
				return false;
		}
		ControlView3D.setNeedToRender();
		return true;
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
