/*
 * Opens the non-visible items view for the solution held by the main panel. actionPerformed first
 * looks up the custom catalog item container. It then either opens the legacy
 * CustomCatalogItemEditor or builds a ReportTableLauncher over a NonVisibleReportTableSource. That
 * source lives in static fields shared by every instance and is rebuilt only when the solution
 * changes. The static dispose releases it and clears both fields.
 */
package com.dalmedex.icebox.icecore.nonvisibles.actions;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.reportTable.NonVisibleReportTableSource;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainer;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainerFilter;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.CustomCatalogItemEditor;
import com.dalmedex.icebox.icecore.reporttable.ui.actions.ReportTableLauncher;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class LaunchCatalogItemsSummaryAction extends IceAction {

    public static Logger logger = Logger.getLogger(LaunchCatalogItemsSummaryAction.class);
    /**
     * Selects the legacy editor path in actionPerformed. It defaults to false, and the deprecated
     * one-argument constructor leaves it false.
     */
    private boolean launchOldEditor = false;

    public LaunchCatalogItemsSummaryAction() {
        this(false, "Non-visible Items...");
    }

    public LaunchCatalogItemsSummaryAction(boolean launchOldEditor, String name) {
        super(name, null);
        this.launchOldEditor = launchOldEditor;
    }

    @Deprecated
    public LaunchCatalogItemsSummaryAction(String name) {
        super(name, null);
    }

    /**
     * Shared by every instance of this action. It is created from the Solution most recently passed
     * to getTableSource.
     */
    private static NonVisibleReportTableSource nonVisibleTableSource = null;
    private static Solution nonVisibleTableSolution = null;

    /**
     * Does nothing when no source is cached. Otherwise it disposes the source and forgets the
     * solution too, so the next getTableSource call builds a fresh one.
     */
    public static void dispose() {
        if (nonVisibleTableSource != null) {
            nonVisibleTableSource.dispose();
            nonVisibleTableSource = null;
            nonVisibleTableSolution = null;
        }
    }

    /**
     * Later calls return the cached source while they pass the same Solution; a different Solution
     * gets a new source.
     */
    private NonVisibleReportTableSource getTableSource(Solution s) {
        // Compares by identity, so a different Solution object always forces a rebuild, even an
        // equal one. The old source is disposed before its replacement is created.
        if (nonVisibleTableSource == null || nonVisibleTableSolution != s) {
            dispose();
            nonVisibleTableSource = new NonVisibleReportTableSource(s);
            nonVisibleTableSolution = s;
        }

        return nonVisibleTableSource;
    }

    @Override
    public void actionPerformed(AppView appView) {
        logger.info("Executing action: " + this.getActionInfo());

        createContainer();

        IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();

        Solution s = mainPanel.getSolution();

        // The legacy path returns before any table source is requested, so the cached source is
        // left as it was.
        if (launchOldEditor) {
            CustomCatalogItemEditor.showEditor(appView);
            return;
        } else {

            NonVisibleReportTableSource tableSource = getTableSource(s);
            // The folder name is appended straight onto Path.ICE_SHEET_CONFIGURATIONS with no
            // separator added, so that value is relied on to end with one.
            File reportProperties = new File(Path.ICE_SHEET_CONFIGURATIONS + "core", "nonVisibleReport.properties");
            ReportTableLauncher launcher = new ReportTableLauncher("Non-Visible Items", reportProperties,
                    mainPanel.getMainFrame(), s, tableSource);
            launcher.launch();
        }
    }

    // Looks up the container; adding it to the solution is currently switched off
    private void createContainer() {
        boolean addContainer = false;
        CustomCatalogItemContainer container = getCatalogItemContainer();

        if (addContainer) {
            IceBoxApp.getMainPanel().getSolution().addToTree(container);
        }
    }

    /**
     * Returns the first child of the solution accepted by CustomCatalogItemContainerFilter, cast
     * to the container type, or null when nothing matches.
     */
    private CustomCatalogItemContainer getCatalogItemContainer() {
        Iterable<? extends IceEntity> searchItems = NodeAspectUtilities.getFilteredChildren(IceBoxApp.getMainPanel()
                .getSolution(), new CustomCatalogItemContainerFilter());
        for (Iterator<? extends IceEntity> iter = searchItems.iterator(); iter.hasNext();) {
            // Returns on the first iteration, so later matches are never looked at.
            return (CustomCatalogItemContainer) iter.next();

        }

        return null;
    }
}
