package net.dalmedex.ui.gl;

import java.util.ArrayList;

import javax.media.opengl.GL;

import net.dalmedex.icescenegraph.Ice3d;

import org.xith3d.render.OpenGLStatesCache;

/**
 * A HUD of buttons floating over the 3D view. It keeps the buttons, finds the one under the
 * mouse and runs its actions; the GL drawing is the renderer's part (none here).
 */
public class UIFloatingHud
{
	private final ArrayList<UIButton> buttons = new ArrayList<UIButton>();
	private UIButton hovered = null;

	public void add(UIButton button)
	{
		buttons.add(button);
	}

	private static int canvasWidth()
	{
		return Ice3d.ice3dClient != null ? Ice3d.ice3dClient.get3dCanvasWidth() : 640;
	}

	private static int canvasHeight()
	{
		return Ice3d.ice3dClient != null ? Ice3d.ice3dClient.get3dCanvasHeight() : 480;
	}

	/**
	 * Whether a shown, enabled button is under the point; that button's hover action runs.
	 */
	public boolean checkHover(int x, int y)
	{
		hovered = null;
		for (UIButton button : buttons)
		{
			if (!button.isHidden() && button.isEnabled() && button.getBounds() != null && button.getBounds().contains(x, y, canvasWidth(), canvasHeight()))
			{
				hovered = button;
				if (button.hoverAction != null)
				{
					button.hoverAction.doAction();
				}
				return true;
			}
		}
		return false;
	}

	public void checkPressed()
	{
		if (hovered != null)
		{
			hovered.pressed = true;
		}
	}

	/**
	 * Releases a pressed button; its click action runs.
	 */
	public void checkReleased()
	{
		for (UIButton button : buttons)
		{
			if (button.pressed)
			{
				button.pressed = false;
				if (button == hovered && button.clickReleaseAction != null)
				{
					button.clickReleaseAction.doAction();
				}
			}
		}
	}

	public void clearShaders(GL gl, OpenGLStatesCache cache)
	{
	}

	public void initGlDraw(GL gl, OpenGLStatesCache cache)
	{
	}

	public void set2DMode(GL gl, int width, int height)
	{
	}

	/**
	 * Advances the buttons' animations.
	 */
	public void draw(GL gl, Object context)
	{
		for (UIButton button : buttons)
		{
			if (!button.isHidden())
			{
				button.draw(gl, context);
			}
		}
	}
}
