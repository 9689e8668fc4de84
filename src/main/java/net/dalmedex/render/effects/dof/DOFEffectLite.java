package net.dalmedex.render.effects.dof;

import javax.media.opengl.GL;

import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.effects.Effect;

/**
 * Depth of field: blurs what lies away from the focal plane. This class keeps the effect's state
 * (on or off, focal distance, aperture and the fade in or out when it is switched) and advances
 * the fade once per drawn frame. The drawing itself is left to the renderer, which here is the
 * stand-in renderer: drawEffect and drawGuide issue no GL calls.
 */
public class DOFEffectLite extends Effect
{
	/**
	 * What the effect is animating: nothing (it stays as it is), a fade in after being switched
	 * on, or a fade out after being switched off.
	 */
	public enum DOFAnimateType
	{
		KEEP_ON_NO_ANIMATION,
		FADE_IN,
		FADE_OUT
	}

	/** Seconds a fade in or out takes. */
	private static final float FADE_SECONDS = 0.5f;

	private final boolean fboAvailable;
	private final int numGuideRings;
	private DOFEffectSettings settings = new DOFEffectSettings();
	private DOFAnimateType animate = DOFAnimateType.KEEP_ON_NO_ANIMATION;
	/** 0 no blur .. 1 full blur; follows the fades. */
	private float strength = 0.0f;
	private long lastFrameNanos = -1;
	private boolean guideVisible = false;

	/**
	 * @param useGuide whether the frame buffer objects the effect renders through are available
	 * @param numGuideRings rings of the focus guide drawn while the focus is adjusted (0 none)
	 */
	public DOFEffectLite(boolean useGuide, int numGuideRings)
	{
		this.fboAvailable = useGuide;
		this.numGuideRings = numGuideRings;
	}

	public void setDOFEffectSettings(DOFEffectSettings settings)
	{
		if (settings != null)
		{
			this.settings = settings;
			strength = settings.isDofEnabled() ? 1.0f : 0.0f;
		}
	}

	/**
	 * On while switched on or still fading out.
	 */
	@Override
	public boolean isEnabled()
	{
		return settings.isDofEnabled() || animate == DOFAnimateType.FADE_OUT;
	}

	public boolean isUnderlyingFBOTechnologyOK()
	{
		return fboAvailable;
	}

	/**
	 * The effect can only be offered where frame buffer objects are available.
	 */
	public boolean isUsuable()
	{
		return fboAvailable;
	}

	public boolean isGuideVisible()
	{
		return guideVisible && numGuideRings > 0;
	}

	public void setGuideVisible(boolean guideVisible)
	{
		this.guideVisible = guideVisible;
	}

	/**
	 * Switching starts a fade in or out; nothing happens when the state does not change.
	 */
	public void setIsEnabled(boolean enable)
	{
		if (enable == settings.isDofEnabled())
		{
			return;
		}
		settings.setDofEnabled(enable);
		lastFrameNanos = -1;
		setAnimate(enable ? DOFAnimateType.FADE_IN : DOFAnimateType.FADE_OUT);
	}

	protected void setAnimate(DOFAnimateType animate)
	{
		this.animate = animate;
	}

	public float getFocalDistance()
	{
		return settings.getFocusPlaneDepth();
	}

	public void setFocalDistance(float focalDist)
	{
		settings.setFocusPlaneDepth(focalDist);
	}

	public float getShallowDeepFactor()
	{
		return settings.getShallowDeepFactor();
	}

	public void setShallowDeepFactor(float shallowDeepFactor)
	{
		settings.setShallowDeepFactor(shallowDeepFactor);
	}

	/**
	 * The current blur strength, 0..1, following the fades.
	 */
	public float getStrength()
	{
		return strength;
	}

	/**
	 * Advances a running fade by the time since the last frame; when the fade is complete the
	 * effect stops animating.
	 */
	public void drawEffect(GL gl, int width, int height, float z)
	{
		long now = System.nanoTime();
		float seconds = lastFrameNanos < 0 ? 0.0f : (now - lastFrameNanos) * 1.0e-9f;
		lastFrameNanos = now;
		if (animate == DOFAnimateType.FADE_IN)
		{
			strength = Math.min(1.0f, strength + seconds / FADE_SECONDS);
			if (strength >= 1.0f)
			{
				setAnimate(DOFAnimateType.KEEP_ON_NO_ANIMATION);
			}
		}
		else if (animate == DOFAnimateType.FADE_OUT)
		{
			strength = Math.max(0.0f, strength - seconds / FADE_SECONDS);
			if (strength <= 0.0f)
			{
				setAnimate(DOFAnimateType.KEEP_ON_NO_ANIMATION);
			}
		}
	}

	/**
	 * The focus guide (rings at the focal distance in front of the camera) is the renderer's to
	 * draw; nothing is drawn here.
	 */
	public void drawGuide(GL gl, Camera camera, float z)
	{
	}
}
