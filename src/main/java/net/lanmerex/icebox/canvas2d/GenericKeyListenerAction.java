/*
 * Swing action that replays one stored key event. When the action fires, the stored event is sent
 * as a key press to the main panel's Render2D. The ActionEvent it receives is ignored.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * GenericKeyListenerAction extends Swing's AbstractAction.
 *<p>GenericKeyListenerAction forwards its stored KeyEvent to Render2D as a key pressed event.
 */
public class GenericKeyListenerAction extends AbstractAction
{
    KeyEvent keyEvent = null;
    IceBoxMainPanel mainPanel = null;

    public GenericKeyListenerAction(KeyEvent event, IceBoxMainPanel iceBoxMainPanel)
    {
        keyEvent = event;
        mainPanel = iceBoxMainPanel;
    }

    public void actionPerformed(ActionEvent event)
    {
        // Does nothing when it was built with a null panel or event, or when the panel has no
        // Render2D yet.
        if ((mainPanel != null) && (keyEvent != null))
        {
            Render2D render2D = mainPanel.getRender2D();
            if (render2D != null)
                render2D.fireKeyPressedEvents(keyEvent);
        }
    }
}
