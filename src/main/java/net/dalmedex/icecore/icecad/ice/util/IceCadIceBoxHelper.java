/*
 * Brings the IceBox window up for the interator's solution. The field looks up a registered
 * IceBoxApp, and the constructor falls back to IceApp.inactiveApp. showIceBox first hides a
 * visible elevation editor and then acts only when no box is running. It either constructs a new
 * IceBoxApp or reactivates the kept one by reattaching listeners and property change types,
 * showing and registering the frame, rebuilding menus and title, and scheduling a model-events
 * command. Both paths then select the CAD button and reset the 2D view.
 */
package net.dalmedex.icecore.icecad.ice.util;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadElevationEditor;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;

public class IceCadIceBoxHelper
{
    /**
     * The field initializer runs before the constructor body, so the fallback below sees its
     * result.
     */
    private IceBoxApp iceBoxApp = (IceBoxApp) IceApp.getIceAppByClass(IceBoxApp.class);
    private final CommandInterator interator;

    public IceCadIceBoxHelper(final CommandInterator interator)
    {
        if (iceBoxApp == null)
        {
            // inactiveApp must be an IceBoxApp or null, or this cast throws.
            iceBoxApp = (IceBoxApp) IceApp.inactiveApp;
        }
        this.interator = interator;
    }

    public void showIceBox()
    {
        if (ICadElevationEditor.getInstance() != null && ICadElevationEditor.getInstance().isVisible())
        {
            ICadElevationEditor.getInstance().setVisible(false);

        }
        if (!IceApp.isBoxRunning())
        {
            if (iceBoxApp == null)
            {
                // With no existing or inactive app, a fresh IceBoxApp is built on the interator's
                // solution.
                iceBoxApp = new IceBoxApp(interator.getSolution(), null, false, true, false, false);
            }
            else
            {
                // Cleared because the kept app is being reactivated.
                IceApp.inactiveApp = null;
                iceBoxApp.getSolution().addDataModelListener(IceBoxApp.getMainPanel().getRender2D());
                iceBoxApp.addPropertyChangedEventTypes();
                IceBoxApp.getMainPanel().addPropertyChangedEventTypes();
                IceBoxApp.getMainPanel().getRender2D().addPropertyChangedEventTypes();
                // A null solution skips the selection listener but the rest of the reactivation
                // still runs.
                if (interator.getSolution() != null)
                {
                    interator.getSolution().addSelectionListener(IceBoxApp.getMainPanel().getRender2D());
                }
                iceBoxApp.getIceFrame().setVisible(true);
                iceBoxApp.getIceFrame().toFront();
                IceApp.iceApps.add(iceBoxApp);
                IceBoxApp.getMainPanel().createBoxMenus();
                IceBoxApp.setTitleOnAllViews(IceBoxApp.getMainPanel().getSolutionID());
                new FireModelEventsCommand(iceBoxApp.getSolution(), true).scheduleExecute(CommandModule.getIceConsole());
            }

            IceBoxMainPanel boxMainPanel = IceBoxApp.getMainPanel();

            // The CAD button may be absent; it is selected only if it exists.
            if (boxMainPanel.getCadButton() != null)
            {
                boxMainPanel.getCadButton().setSelected(true);
            }
            IceBoxApp.getMainPanel().getRender2D().resetView(false);
        }
    }
}
