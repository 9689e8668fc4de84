package net.lanmerex.icelib.events;

/**
 * Receives plain text to print, with no event object or source.
 */
public interface PrintStreamListener
{

    /**
     * @param string Text to print
     */
    public void print(String string);

}
