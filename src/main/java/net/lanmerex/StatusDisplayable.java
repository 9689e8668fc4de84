package net.lanmerex;

/**
 * Tells a progress bar where to show the status windows.
 */
public interface StatusDisplayable
{
    /**
     * Screen coordinates where the status windows should be centered.
     */
    int getWindowCenterX();
    int getWindowCenterY();
}
