package net.dalmedex.finalrender;

import java.util.Map;

/**
 * Told about the events of a final (photo) render.
 */
public interface FinalRenderCallback
{
	public enum EVENT
	{
		RENDER_STARTED,
		RENDER_FINISHED,
		RENDER_FAILED
	}

	/**
	 * @param eventMap details of the event (e.g. "Rendering time" in milliseconds, a Long)
	 */
	public void onRendererEvent(EVENT event, Map<String, Object> eventMap);
}
