/*
 * Shuts down the attribute explorer when its window is closing and ignores every other window
 * event. On closing it tears down the main frame. Then, if the frame's build solution has at least
 * one selected entity and the non-visible item editor exists, it hands that editor the solution
 * and a modified clone of its current item's entity, and closes the editor's properties. Finally
 * it records a "closeAttributeExplorer" user action when recording is on.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.NonVisibleItemEditor;

import org.apache.log4j.Logger;

public class AttributeExplorerMainFrameStateListener implements WindowListener
{
    private static Logger                 logger = Logger.getLogger(AttributeExplorerMainFrameStateListener.class);
    private AttributeExplorerMainFrame    mainFrame;

    public AttributeExplorerMainFrameStateListener(AttributeExplorerMainFrame mainFrame)
    {
        this.mainFrame = mainFrame;
    }

    @Override
    public void windowActivated(WindowEvent event)
    {
    }

    @Override
    public void windowClosed(WindowEvent event)
    {
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        logger.info("Attribute Explorer is closing");

        if (mainFrame != null)
        {
            mainFrame.destroyMainFrame();
        }

        Solution aSol = mainFrame != null ? mainFrame.getBuildSolution() : null;

        if (aSol != null && aSol.getSelectedEntities().size() >= 1 && NonVisibleItemEditor.getInstance() != null)
        {
            // The entity is cloned so that modifyCurrentOption and handleCatalogPart run on a
            // copy, which is then passed to refresh, rather than on the editor item's entity
            // itself.
            TypeableEntity cloned = (TypeableEntity) NonVisibleItemEditor.getInstance().getItem().getEntity().clone();

            // Sync and modify the current selected option
            cloned.modifyCurrentOption();
            cloned.handleCatalogPart();

            NonVisibleItemEditor.getInstance().refresh(aSol, cloned);
            NonVisibleItemEditor.getInstance().closeProperties();
        }
        if (UserActionManager.shouldRecord())
        {
            UserActionManager.record("closeAttributeExplorer");
        }
    }

    @Override
    public void windowDeactivated(WindowEvent event)
    {
    }

    @Override
    public void windowDeiconified(WindowEvent event)
    {
    }

    @Override
    public void windowIconified(WindowEvent event)
    {
    }

    @Override
    public void windowOpened(WindowEvent event)
    {
    }

}
