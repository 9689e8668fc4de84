package net.lanmerex.icecad;

import javax.swing.Icon;

import net.lanmerex.icelib.main.VisibleSolutionInterface;

/**
 * Line styles pass through here as instruction-set strings. getILineStyle returns the last one
 * saved so the user can edit it, and setStampableSolution picks which solution the style is
 * stamped into.
 */
public interface ILineStyleUser {

    /**
     * Sets the image to be displayed on the button for the choice of the line style.
     * 
     * @param image -- the image to be set.
     */
    public void setCurrentStyleImage(Icon image);
    
    /**
     * This sets or replaces the linestyle in the solution with the instructionSet you are inputting.
     * @param instructionSet -- the new instructionSet for the linestyle
     */
    public void setILineStyle(String instructionSet);
    
    /**
     * This brings back up the last linestyle that you have
     * in your solution prepared for edit by the user.
     * 
     * @return String representing the last linestyle saved in the solution.
     */
    public String getILineStyle();
    
    public void cancelILine();

    /**
     * This sets or changes the linestyle being stamped in the solution associated
     * with this interface.
     * 
     * @param solution
     */
    public void setStampableSolution(VisibleSolutionInterface solution);
}
