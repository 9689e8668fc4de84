package net.dalmedex.icebox.palette;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;

/**
 * Assists with command generation while a polyline is drawn: it receives the points
 * appended to the polyline, is terminated with a command interator, and receives
 * the solution from IceCad.
 */
public interface PolylineStampAssistant {

    void append( Point3f targetPoint );

    void terminate( CommandInterator commandInjector );

    void setSolutionFromIceCad( Solution gridSolution );
    
}
