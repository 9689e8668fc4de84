package net.dalmedex.ui.gl;

import javax.media.opengl.GL;

import net.dalmedex.audio.MutableAudio;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.images.GLTexture;

/**
 * The viewer's HUD: play, pause and stop of the camera path, the sound button, the bookmark
 * annotation and the depth-of-field controls. It keeps what is shown and the play state; the GL
 * drawing is the renderer's part (none here).
 */
public class IvHud extends UIFloatingHud
{
	/** Whether a HUD control is being dragged with the mouse. */
	public static boolean dragging = false;

	private static IvHud availableInstance = null;

	private final int width;
	private final int height;
	private final MutableAudio mutableAudio;
	private final IvHudRefreshListener listener;
	private boolean visible = false;
	private boolean showdofui = false;
	private BookmarkScene dofBookmark = null;
	private GLTexture annotation = null;
	private boolean annotationAtBottom = false;
	/** 0 stopped, 1 paused, 2 playing. */
	private int playState = 0;
	private float dragX;
	private float dragY;

	public IvHud(int width, int height, MutableAudio mutableAudio, IvHudRefreshListener listener)
	{
		this.width = width;
		this.height = height;
		this.mutableAudio = mutableAudio;
		this.listener = listener;
		availableInstance = this;
	}

	public static IvHud getAvailableInstance()
	{
		return availableInstance;
	}

	public void show()
	{
		visible = true;
		if (listener != null)
		{
			listener.hudRefreshState(true);
		}
	}

	public void hide()
	{
		visible = false;
		if (listener != null)
		{
			listener.hudRefreshState(false);
		}
	}

	public boolean isVisible()
	{
		return visible;
	}

	public MutableAudio getMutableAudio()
	{
		return mutableAudio;
	}

	/**
	 * @param state 0 stopped, 1 paused, 2 playing
	 */
	public void updateButtonStates(int state)
	{
		playState = state;
	}

	public int getPlayState()
	{
		return playState;
	}

	public boolean isShowdofui()
	{
		return showdofui;
	}

	/**
	 * Shows the depth-of-field controls, for the bookmark's settings (null: the view's).
	 */
	public void showDOFUI(BookmarkScene bookmark)
	{
		dofBookmark = bookmark;
		showdofui = true;
		if (listener != null)
		{
			listener.hudRefreshState(true);
		}
	}

	public void hideDOFUI()
	{
		showdofui = false;
		dofBookmark = null;
	}

	/**
	 * Brings the depth-of-field controls of the available HUD up to date.
	 */
	public static void refreshDOFUI()
	{
		IvHud hud = availableInstance;
		if (hud != null && hud.showdofui)
		{
			hud.showDOFUI(hud.dofBookmark);
		}
	}

	public void updateDimensions()
	{
	}

	public void updateFovUIControls()
	{
	}

	public void showThisAnnotationTexture(GLTexture texture)
	{
		annotation = texture;
	}

	public void hideAnnotation()
	{
		annotation = null;
	}

	public boolean isShowingAnnotation()
	{
		return annotation != null;
	}

	public void setAnnotationAtBottom()
	{
		annotationAtBottom = true;
	}

	public void updateBookMarkAnnotationTextures(GL gl)
	{
	}

	/**
	 * @return whether an annotation is shown
	 */
	public boolean drawAnnotation(GL gl)
	{
		return annotation != null;
	}

	public void draw(GL gl, Object context, boolean visible)
	{
		if (visible)
		{
			draw(gl, context);
		}
	}

	/**
	 * Moves the dragged control with the mouse, within the canvas.
	 */
	public static void handleDragging(int x, int y, int canvasWidth, int canvasHeight)
	{
		IvHud hud = availableInstance;
		if (hud != null && dragging)
		{
			hud.dragX = Math.max(0, Math.min(canvasWidth, x));
			hud.dragY = Math.max(0, Math.min(canvasHeight, y));
		}
	}

	public static void releaseCurrentlyDraggedUI()
	{
		dragging = false;
	}
}
