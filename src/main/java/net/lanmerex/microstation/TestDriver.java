package net.lanmerex.microstation;

/**
 * Title: TestDriver
 * Description: Opens the MicroStation popup window.
 */

public class TestDriver
{
    public static void main(String[] args)
    {
        // The constructor shows the window itself. Closing it exits the process.
        new Popup();
    }
}
