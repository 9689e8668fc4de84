package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

/**
 * An enumeration for render quality modes.
 */
public enum RenderQuality
{
   /**
    * HIGH is set when the mouse is idle. LOW is set while dragging or using the wheel.
    */
   HIGH,
   LOW;
}
