package net.lanmerex.icebox.iceoutput.core;

/**
 * Marker interface implemented by output canvases.
 */
public interface IceOutputCanvas
{

}
