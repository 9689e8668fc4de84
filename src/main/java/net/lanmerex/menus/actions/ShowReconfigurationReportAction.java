package net.lanmerex.menus.actions;

import java.io.File;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.reconfiguration.ReconfigurationReport;

import org.apache.log4j.Logger;

/**
 * Title: ShowReconfigurationReportAction
 * Description: An action that compiles the selected report, saves it as a SIF file and
 * processes that file as a reconfiguration report. Only visible in the cost view.
 */
public class ShowReconfigurationReportAction extends IceAction {

    public static Logger logger = Logger.getLogger(ShowReconfigurationReportAction.class);

    private int reportType;

    public ShowReconfigurationReportAction(String label, KeyStroke keyStroke, int reportType) {
        super(label, keyStroke);
        this.reportType = reportType;
    }

    /**
     * The method that performs the action.
     */
    public void actionPerformed(AppView appView) {
        logger.info( "Executing action: " + getActionInfo() );

        Report report = appView.getSolution().getReport(reportType);

        // Falls back to building an uncompiled report when the solution holds none of this type.
        if (report == null) {
            report = appView.getSolution().buildUnCompiledReport(reportType);
        }

        // The report is compiled every time, including one the solution already held.
        report.compile();

        // The relative path resolves against the working directory, and every run overwrites the
        // same file.
        File file = new File("temp.sif");
        report.saveToSIF(file, false);

        // create a ReconfigurationReport
        try {
            // Any failure is only logged and printed, and the action then returns normally.
            ReconfigurationReport.processSIFFile(file);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Menus.java,1830)[" + e.getClass() + "]: "
                    + e.getMessage());
            logger.fatal("Automatically Generated Exception Log(Menus.java,1823): " + e.getMessage(), e);
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Checks if this action is visible
     */
    public boolean isVisible() {
        // Shown only when the base action is visible and the cost view is active.
        return super.isVisible() && IceBoxConfiguration.isCostView();
    }
}
