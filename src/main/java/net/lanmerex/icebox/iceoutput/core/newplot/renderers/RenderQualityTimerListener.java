package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

/**
 * RenderQualityListeners get notified when they should make 
 * a request to Renderables to re-render in HIGH render quality mode.
 * Listening objects would do this if the timer's run method 
 * completes before it is hit with a cancel().
 */
public interface RenderQualityTimerListener
{
   /**
    * called when the timer elapses without having been canceled.
    */
   void handleEvent();
}
