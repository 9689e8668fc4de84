/*
 * Table model that fills itself from a report's '|'-separated CSV text. The text is built and
 * parsed on the calling thread, and the resulting headings and rows are handed to a Runnable that
 * swaps them into the model on the Swing event thread. Columns titled "Placeholder" are dropped
 * from both the headings and the rows. setReport, reloadFull and setCommentsVisible all lead to
 * reload, and a full reload also fires a structure change.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.filter.CSVFilter;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.Pair;

public class CSVReportTableModel
extends DefaultTableModel
implements Reloadable
{
    Report report = null;
    CSVFilter filter = null;
    /**
     * Passed to ImportCSVFactory when parsing, so changing it changes which content the rows
     * contain.
     */
    private boolean commentsVisible = false;

    public CSVReportTableModel(CSVFilter filter)
    {
        this.filter = filter;
    }

    @Override
    public void reloadFull()
    {
        reload(true);
    }

    public void setReport(Report report)
    {
        this.report = report;
        reloadFull();
    }

    @Override
    public void reload()
    {
        reload(false);
    }

    /**
     * The data is gathered now and applied later through invokeLater, so the table changes only
     * after the current event finishes. With no report the Runnable receives null and only fires
     * change events.
     */
    public void reload(boolean fullRebuild)
    {
        Pair<Vector<String>, Vector<Vector<String>>> model = getDataModel();
        SwingUtilities.invokeLater(new UpdateModelThread(model,
            fullRebuild));
    }

    @SuppressWarnings("unchecked")
    private Pair<Vector<String>, Vector<Vector<String>>> getDataModel()
    {
        if (report != null)
        {
            /*
             * Builds the report's CSV text under the solution's read lock,
             * then splits it into headings and rows.
             */
            String csvData = "";

            // The lock is taken before the try and released in finally, so it is released even
            // when building the text throws. In that case the error is printed and the empty text
            // is parsed instead.
            report.getSolution().getReadLock();
            try
            {
                csvData = report.getCSVReportFormat(-1, filter, '|');
            }
            catch (Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(CSVReportTableModel.java,53)[" + ex.getClass()
                        + "]: " + ex.getMessage());
                System.out.println("Error in CSVReportTable.reload: ");
                ex.printStackTrace();
            }
            finally
            {
                report.getSolution().releaseReadLock();
            }

            ImportCSVFactory icf = new ImportCSVFactory(csvData, commentsVisible);

            Vector<String> allColumnHeadings = icf.getAllColumnTitles();
            Vector<String> filteredHeadings =
                    filterColumnHeadings(allColumnHeadings);
            // Each parsed row is a map from heading to value; the raw cast relies on
            // ImportCSVFactory returning rows in that form.
            Vector<HashMap<String, String>> dataModel =
                    (Vector) icf.getAllRows();

            Vector<Vector<String>> tableModel =
                    new Vector<Vector<String>>();
            for (HashMap<String, String> row : dataModel)
            {
                // Rows are built against the unfiltered headings, so each value is looked up under
                // its own heading before placeholders are skipped.
                tableModel.add(getTableRow(allColumnHeadings, row));
            }
            return new Pair<Vector<String>, Vector<Vector<String>>>(filteredHeadings,
                    tableModel);
        }

        return null;
    }

    /**
     * Produces values in heading order and skips "Placeholder", so each row lines up with the
     * output of filterColumnHeadings. For example, headings [A, Placeholder, B] with row {A=1,
     * B=2} give [1, 2] under the headings [A, B]. A heading missing from the row gives null.
     */
    private Vector<String> getTableRow(Vector<String> allHeadings,
            HashMap<String, String> rowDataHash)
    {
        Vector<String> tableRow = new Vector<String>();
        for (String column : allHeadings)
        {
            if (!"Placeholder".equals(column))
            {
                tableRow.add(rowDataHash.get(column));
            }
        }
        return tableRow;
    }

    /**
     * Hiding placeholder columns
     */
    private Vector<String> filterColumnHeadings(Vector<String> allColumnHeadings)
    {
        Vector<String> filteredHeadings = new Vector<String>();
        for (String column : allColumnHeadings)
        {
            if (!"Placeholder".equals(column))
            {
                filteredHeadings.add(column);
            }
        }
        return filteredHeadings;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Always false, so the table is read-only.
        return false;
    }

    public void setCommentsVisible(boolean comments)
    {
        // Only a real change of the flag triggers a reload, and that reload is partial.
        if (commentsVisible != comments)
        {
            this.commentsVisible = comments;
            reload();
        }
    }

    public boolean areCommentsVisible()
    {
        return commentsVisible;
    }

    /******************************************
     * INNER CLASS
     * UpdateModelThread
     *******************************************/

    class UpdateModelThread
    implements Runnable
    {
        /**
         * Null when the model had no report at reload time.
         */
        Pair<Vector<String>, Vector<Vector<String>>> model;
        boolean fullRebuild;

        public UpdateModelThread(
                Pair<Vector<String>, Vector<Vector<String>>> model,
                boolean fullRebuild)
        {
            this.model = model;
            this.fullRebuild = fullRebuild;
        }

        public void run()
        {
            reloadData();
        }

        /**
         * Replaces the columnIdentifiers and dataVector fields inherited from DefaultTableModel
         * directly. A change in the column count forces a structure change even on a partial
         * reload, for example when 5 columns become 6. The same count with different names fires
         * only a data change.
         */
        private void reloadData()
        {
            // Copied into a local, so forcing a full rebuild here does not change the field.
            boolean fullRebuild = this.fullRebuild;
            if (model != null)
            {
                int size = columnIdentifiers.size();
                columnIdentifiers = model.first;
                int newSize = columnIdentifiers.size();

                dataVector.clear();
                for (Vector<String> row : model.second)
                {
                    dataVector.add(row);
                }
                if (size != newSize)
                {
                    fullRebuild = true;
                }
            }

            if (fullRebuild)
            {
                fireTableStructureChanged();
            }
            fireTableDataChanged();
        }
    }
}
