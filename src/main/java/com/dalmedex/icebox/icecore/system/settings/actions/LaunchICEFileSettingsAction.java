/*
 * A menu action that opens a settings dialog for the current solution. actionPerformed creates the
 * dialog first and passes its callback into an ICEFileSettings built around the solution. It then
 * assembles the category list: the file's own categories, then the plugin categories, then one
 * left-over category filled from the property and finish editor attributes. All gathering happens
 * on the calling thread, and only the dialog launch is queued onto the Swing event thread.
 */
package com.dalmedex.icebox.icecore.system.settings.actions;

import com.dalmedex.icebox.icecore.system.settings.constants.ICEFileSettings;
import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsCategory;
import com.dalmedex.icebox.icecore.system.settings.plugin.IceFileSettingsAdapter;
import com.dalmedex.icebox.icecore.system.settings.plugin.IceSettingsCategoryDefinition;
import com.dalmedex.icebox.icecore.system.settings.ui.CategorizedSettingsDialog;
import com.dalmedex.icebox.icecore.system.settings.ui.IceSettingsCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.plugin.PluginManager;

import org.apache.log4j.Logger;

public class LaunchICEFileSettingsAction extends IceAction {
    public static Logger logger = Logger.getLogger(LaunchICEFileSettingsAction.class);


    public LaunchICEFileSettingsAction() {
        super("Current File Settings...", null);
    }

    @Override
    public void actionPerformed(AppView view) {
        logger.info("Executing action: " + getActionInfo());
        IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
        final JFrame mainFrame = mainPanel.getMainFrame();
        final Solution solution = mainPanel.getSolution();
        final CategorizedSettingsDialog dialog = new CategorizedSettingsDialog(mainFrame, "Current File Settings", solution, 200, 200);
        // The dialog must exist before ICEFileSettings because the settings object is constructed
        // with the dialog's callback.
        final IceSettingsCallback callback = dialog.getCallback();
        final ICEFileSettings iceFileSettings = new ICEFileSettings(solution, callback);
        // The list is complete before launch is queued, so the dialog never sees a partly built
        // category list.
        final List<ICESettingsCategory> allCategoriesList = getAllFileSettings(solution, iceFileSettings);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The main frame is looked up again at run time rather than reusing the captured
                // mainFrame.
                dialog.launch(IceBoxApp.getMainPanel().getMainFrame(), allCategoriesList);
            }
        });
    }

    /**
     * The result has a fixed order: own categories, then sorted plugin categories, then one
     * left-over category last. For example, 3 own and 2 plugin categories give 6 entries, with the
     * left-over category at index 5.
     */
    public List<ICESettingsCategory> getAllFileSettings(Solution solution, ICEFileSettings iceFileSettings) {
        List<ICESettingsCategory> categories = new ArrayList<ICESettingsCategory>();
        List<ICESettingsCategory> settings = iceFileSettings.getSettings();
        List<ICESettingsCategory> plugins = getPluginSettings(iceFileSettings);
        categories.addAll(settings);
        categories.addAll(plugins);
        // The left-over category is built only after the other categories are gathered. It
        // receives the list so far, which holds the own and plugin categories but not itself.
        categories.add(handleMisfitSettings(solution, iceFileSettings, categories));
        return categories;
    }

    // Gathers the property and finish editor attributes into the left-over category
    public ICESettingsCategory handleMisfitSettings(Solution solution, ICEFileSettings iceFileSettings, List<ICESettingsCategory> currentCategories) {
        ICESettingsCategory leftOverCategory = iceFileSettings.createLeftOverCategory();
        Collection propertyEditorAttributes = solution.getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR);
        Collection finishEditorAttributes = solution.getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
        // Both attribute collections feed the same left-over category, with the property editor
        // attributes handled before the finish editor ones.
        iceFileSettings.handleMisfitSolutionAttributes(propertyEditorAttributes, leftOverCategory, currentCategories);
        iceFileSettings.handleMisfitSolutionAttributes(finishEditorAttributes, leftOverCategory, currentCategories);
        return leftOverCategory;
    }

    /**
     * The method visits every file settings adapter from the plugin manager and passes one shared
     * list to ICEFileSettings for each adapter. Adapters with null category definitions are
     * skipped, and having no adapters yields an empty list.
     */
    public List<ICESettingsCategory> getPluginSettings(ICEFileSettings iceFileSettings) {
        List<ICESettingsCategory> categories = new ArrayList<ICESettingsCategory>();
        Collection<IceFileSettingsAdapter> settingsAdapters = PluginManager.getMenusCustomizer().getIceFileSettingsAdapters();
        for(IceFileSettingsAdapter adapter : settingsAdapters) {
            IceSettingsCategoryDefinition categoryDefinitions = adapter.getCategoryDefinitions();
            if(categoryDefinitions != null) {
                iceFileSettings.handlePluginSettingDefintion(categoryDefinitions, categories, adapter);
            }
        }
        // Sorting uses the categories' natural ordering, so plugin categories are ordered among
        // themselves only. They still come after the file's own categories.
        Collections.sort(categories);
        return categories;
    }
}
