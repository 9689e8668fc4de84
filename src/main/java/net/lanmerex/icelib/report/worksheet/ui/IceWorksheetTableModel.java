/*
 * Adapts an IceWorksheet to a read-only Swing table model. The constructor registers the model as
 * the worksheet's listener, copies the worksheet's column headings into the column identifiers and
 * fills the data rows from the worksheet's rows. Rows keep their given order when the worksheet
 * has no sort criteria; otherwise they take the order of a multi-pass sort over those criteria. A
 * dataChanged call, which the sort dialog also makes after storing new criteria, rebuilds the rows
 * and asks the owning table to redraw, while viewChanged only redraws.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.report.worksheet.listeners.IceWorksheetListener;
import net.lanmerex.icelib.report.worksheet.main.ColumnHeading;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheetRow;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralQuoteWorksheet;
import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;

import org.apache.log4j.Logger;

public class IceWorksheetTableModel extends DefaultTableModel implements IceWorksheetListener{

    public IceWorksheet worksheet;

    private IceWorksheetTable table;

    private static Logger logger = Logger.getLogger(IceWorksheetTableModel.class);

    public IceWorksheetTableModel(IceWorksheetTable table, IceWorksheet worksheet){
        super();
        this.table = table;
        this.worksheet = worksheet;
        worksheet.addWorksheetListener(this);
        initalize(worksheet);
    }

    private void initalize(IceWorksheet worksheet) {
        setupHeadings(worksheet.getColumnHeadings());
        populateTable(worksheet.getRows());
    }

    protected void setupHeadings(Vector<ColumnHeading> headings){
        // Edits the inherited columnIdentifiers vector in place, so this step fires no
        // TableModelEvent by itself. Each heading's toString() becomes the column name that
        // findColumn matches against.
        this.columnIdentifiers.clear();
        this.columnIdentifiers.addAll(headings);
    }

    protected void populateTable(final Vector<? extends IceWorksheetRow> rows){
        Runnable runnable = new Runnable() {
            public void run() {
                // The inherited dataVector is cleared and refilled directly. The sort runs even
                // with no criteria; in that case it only hands the empty criteria vector to the
                // rows, and its array of nulls is ignored.
                dataVector.clear();
                IceWorksheetRow[] myArray = doMultiColumnSort(rows);
                if(worksheet.getSortCriteria().size()==0){
                    for(IceWorksheetRow row: rows){
                        dataVector.add(row.getCells());
                    }
                }
                else{
                    for (int i=0; i < myArray.length; i++){
                        dataVector.add(myArray[i].getCells());
                    }
                }
            }
        };
        // On the event dispatch thread the rebuild runs at once. From any other thread the Thread
        // object only serves as the Runnable given to invokeLater, so the rebuild still runs later
        // on the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            Thread filterThready = new Thread(runnable, "IceWorksheetTableModel.populateTable");
            SwingUtilities.invokeLater(filterThready);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void destroy(){
        worksheet.destroy();
    }

    public void dataChanged(IceWorksheet sheet) {
        populateTable(sheet.getRows());
        table.redraw();
    }

    public void viewChanged(IceWorksheet sheet) {
        table.redraw();
    }

    /**
     * Pairs table columns with headings by position. With 5 columns and 3 headings, the last 2
     * columns keep their current width, and extra headings are ignored.
     */
    public void setupHeadingDefautls(List<TableColumn> tableColumns){
        if(worksheet!=null){
            Iterator<ColumnHeading> headings = worksheet.getColumnHeadings().iterator();
            for(TableColumn column : tableColumns){
                if(headings.hasNext()){
                    ColumnHeading defaultHeading = headings.next();
                    column.setPreferredWidth(defaultHeading.getWidth());
                }
            }
        }
    }

    public void worksheetDestroyed(GeneralQuoteWorksheet worksheet) {
        //not used
    }

    /**
     * The array length comes from the worksheet's row count while the array is filled from values,
     * so both must hold the same rows. Each pass resolves the criterion's column index with
     * findColumn (-1 when no name matches). It then refills the array from values in their given
     * order and sorts it with Arrays.sort, which needs Comparable rows.
     */
    private IceWorksheetRow[] doMultiColumnSort(Vector<? extends IceWorksheetRow> values){
        IceWorksheetRow[] myArray = new IceWorksheetRow[worksheet.getRows().size()];
        
        // Each row pulls the compare criteria from the sheet model to set as a member
        // of the row's class
        for(IceWorksheetRow row: values){
            row.setCompareCriteriaVector(worksheet.getSortCriteria());
        }

        // For each sort criteria pulled from the dialog box, get the column index from the column name
        // and then pass each row the currently being sorted criteria.  Then do the sort on the row array and repeat
        // again with the next highest level of sort priority (first in the vector is always highest)
        for(CriteriaObject sortCriteria: worksheet.getSortCriteria()){
            int i = 0;
            for(IceWorksheetRow row : values){
                sortCriteria.setIndex(this.findColumn(sortCriteria.getColumnHeading()));
                row.setCurrentCompareObject(sortCriteria);
                myArray[i] = row;
                i++;
            }
            Arrays.sort(myArray);
        }
        return myArray;
    }


	public Vector<CriteriaObject> getSortCriteriaVector() {
		return worksheet.getSortCriteria();
	}


	public void updateSortCriteriaVector(Vector<CriteriaObject> sortCriteriaVector) {
		worksheet.setSortCriteria(sortCriteriaVector);
	}
}
