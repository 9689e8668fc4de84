/*
 * A menu action that opens the application settings dialog over the main frame. The dialog shows
 * the categories already loaded into the user configuration singleton. The categories are read and
 * the dialog is built when the action fires, but showing it is queued onto the Swing event thread.
 */
package com.dalmedex.icebox.icecore.system.settings.actions;

import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsCategory;
import com.dalmedex.icebox.icecore.system.settings.ui.CategorizedSettingsDialog;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;

import org.apache.log4j.Logger;

public class LaunchICEApplicationSettingsAction extends IceAction {
    public static Logger logger = Logger.getLogger(LaunchICEApplicationSettingsAction.class);

    public LaunchICEApplicationSettingsAction() {
        super("Application Settings...", null);
    }

    @Override
    public void actionPerformed(AppView view) {
        final IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
        final JFrame mainFrame = mainPanel.getMainFrame();
        // The list is read once, when the action fires. It is captured by the Runnable below, so
        // it must stay effectively final.
        List<ICESettingsCategory> loadedCategories = UserConfigurationProperties.getInstance().getLoadedCategories();
        final CategorizedSettingsDialog dialog = new CategorizedSettingsDialog(mainFrame, "Application Settings",
                mainPanel.getSolution(), 150, 150);
        logger.info("Executing action: " + getActionInfo());
        // Queuing onto the event dispatch thread means launch runs only after this method returns
        // and after any events already pending.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.launch(mainFrame, loadedCategories);
            }
        });
    }

}
