package net.dalmedex.ui.gl;

import java.awt.image.BufferedImage;

import javax.media.opengl.GL;

import net.dalmedex.ui.gl.event.GLUIAction;
import net.dalmedex.ui.gl.manager.DimensionBounds;

/**
 * A button of a HUD drawn over the 3D view: its bounds, images (normal and pressed), actions,
 * and an opacity that can be animated. Drawing is the renderer's part (none here); the state is
 * kept.
 */
public class UIButton
{
	public GLUIAction clickReleaseAction = null;
	public GLUIAction hoverAction = null;

	private final DimensionBounds bounds;
	private final BufferedImage image;
	private final BufferedImage pressedImage;
	private final String toolTip;
	private float opacity;
	private float targetOpacity;
	private float opacitySpeed = 0;
	private boolean hidden;
	private boolean enabled = true;
	boolean pressed = false;

	/**
	 * @param opacity the starting opacity
	 * @param toolTip may be null
	 */
	public UIButton(DimensionBounds bounds, float opacity, BufferedImage image, BufferedImage pressedImage, String toolTip, boolean hidden)
	{
		this.bounds = bounds;
		this.opacity = opacity;
		this.targetOpacity = opacity;
		this.image = image;
		this.pressedImage = pressedImage;
		this.toolTip = toolTip;
		this.hidden = hidden;
	}

	public DimensionBounds getBounds()
	{
		return bounds;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public float getOpacity()
	{
		return opacity;
	}

	/**
	 * Moves the opacity towards target by speed per drawn frame.
	 */
	public void animateOpacityTo(float target, float speed)
	{
		targetOpacity = target;
		opacitySpeed = Math.abs(speed);
	}

	/**
	 * Advances the opacity animation; the image itself is drawn by the renderer.
	 */
	public void draw(GL gl, Object context)
	{
		if (opacity < targetOpacity)
		{
			opacity = Math.min(targetOpacity, opacity + opacitySpeed);
		}
		else if (opacity > targetOpacity)
		{
			opacity = Math.max(targetOpacity, opacity - opacitySpeed);
		}
	}

	public BufferedImage getCurrentImage()
	{
		return pressed && pressedImage != null ? pressedImage : image;
	}

	public String getToolTip()
	{
		return toolTip;
	}
}
