/*
 * Ties a set of entities in a solution to the cells that display them. Clicking any cell calls
 * setEntitiesSelected, which updates the entity selection and queues a select command.
 * selectionChanged derives the row's selection state from its entities and pushes it into every
 * cell. Rows sort through compareTo, which reads the criteria list and the current criterion;
 * setCompareCriteriaVector and setCurrentCompareObject must set these beforehand.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.awt.event.MouseEvent;
import java.util.Vector;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheetRow;
import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;
import net.lanmerex.utilities.NoDuplicateVector;

import org.apache.log4j.Logger;

public class IceBasicWorksheetRow implements IceWorksheetRow, Comparable {

	protected Solution solution;
	protected Vector<EntityObject> entities;
	private boolean ascending = true;
	private Vector<CriteriaObject> compareCriteriaVector;
	private CriteriaObject currentCriteriaObject;
	private static Logger logger = Logger.getLogger(IceBasicWorksheetRow.class);
	private Vector<IceBasicWorksheetCell> cells = new Vector<IceBasicWorksheetCell>();
	
	public IceBasicWorksheetRow(Solution solution, Vector<EntityObject> entities) {
		super();
		this.solution = solution;
		this.entities = entities;
	}

	@Override
	public Vector<IceBasicWorksheetCell> getCells()
	{
		return cells;
	}
	
	public void addCell(IceBasicWorksheetCell cell)
	{
		cells.add(cell);
	}
	
	public void setEntitiesSelected(MouseEvent e) {
		// Without Ctrl, the existing selection and picked entities are cleared first, so a plain
		// click replaces the selection and a Ctrl-click adds to it.
		if (!e.isControlDown()) {
			solution.unSelectAll();
			solution.clearPickedEntities();
		}
		solution.setOverLappingEntities(new NoDuplicateVector<>());
		for (EntityObject entity: entities) {
			entity.handleWorksheetSelection();
		}
		// The select command runs later on the event queue, after every entity of the row has
		// handled its selection.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				CommandModule.getInstance().executeSelectCommand(solution, 5);
			} });
	}
	
	/**
	 * All FULL entities give FULL; any mix of selected and unselected, or any PARTIAL entity,
	 * gives PARTIAL; otherwise the result is NONE. For example, FULL plus NONE gives PARTIAL, and
	 * a null or empty vector gives NONE.
	 */
	public static IceWorksheetRowSelectionState determineSelectionState(Vector<EntityObject> entities)
	{
		if (entities != null) {
			boolean atLeastOneSelected = false;
			boolean atLeastOneUnSelected = false;
			for (EntityObject entity: entities) {
				IceWorksheetRowSelectionState entitySelectionState =
					entity.getSelectionStateForWorksheet();
				if (entitySelectionState == IceWorksheetRowSelectionState.PARTIAL) {
					atLeastOneSelected = true;
					atLeastOneUnSelected = true;
				}
				else if (entitySelectionState == IceWorksheetRowSelectionState.FULL) {
					atLeastOneSelected = true;
				}
				else {
					atLeastOneUnSelected = true;
				}
			}
			if (atLeastOneSelected && !atLeastOneUnSelected) {
				return IceWorksheetRowSelectionState.FULL;
			}
			else if (atLeastOneSelected && atLeastOneUnSelected) {
				return IceWorksheetRowSelectionState.PARTIAL;
			}
		}
		return IceWorksheetRowSelectionState.NONE;
	}
	
	public void selectionChanged()
	{
		IceWorksheetRowSelectionState state = determineSelectionState(entities);
		for (IceBasicWorksheetCell cell: cells) {
			cell.setSelectionState(state);
		}
	}
	
	@Override
	public int compareTo(Object arg0) {
		IceBasicWorksheetCell cell;
		IceBasicWorksheetCell nextCell;
		IceBasicWorksheetRow nextRow;
		// Both compare fields must be set before sorting, since this line runs outside the try.
		// Criteria are applied in list order up to the last position of the current criterion, so
		// criteria after it are ignored.
		int lastIndexToCompare = compareCriteriaVector.lastIndexOf(currentCriteriaObject);
		int sortResult = 0;
		try {
			// try to cast the arg0 to IceBasicWorksheetRow
			for (int index=0;index<=lastIndexToCompare;index++){
				nextRow = (IceBasicWorksheetRow)arg0;
				// pick the cells of both rows at the criteria's column
				cell = this.getCells().elementAt(compareCriteriaVector.elementAt(index).getIndex());
				// Each criterion's getIndex selects the same cell position in both rows.
				nextCell = nextRow.getCells().elementAt(compareCriteriaVector.elementAt(index).getIndex());
				// check to see if they are comparable
				if (cell instanceof Comparable) {
					// compare the current row w/ the next row
					if (compareCriteriaVector.elementAt(index).getAscendingFlag()){
						// Ascending compares this row's cell to the other row's cell; descending
						// swaps them, which reverses the order.
						sortResult = ((Comparable)cell).compareTo(nextCell);
					}
					else{
						sortResult = ((Comparable)nextCell).compareTo(cell);
					}
				}
				// if we are not dealing with multiple criteria
	    		if (lastIndexToCompare == 0){
	    			// With a single criterion, the result is returned whatever its value.
	    			return sortResult;
	    		}
				// if this result is not equal, return this as the result
				if(sortResult != 0){
					// The first criterion that tells the rows apart decides, and ties fall through
					// to the next one. Example: with criteria [name ascending, index descending]
					// and the current one at position 1, equal names move on and the indexes are
					// compared in reverse.
					return sortResult;
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a failed cast of arg0, are printed, and the last result reached
			// is returned.
			e.printStackTrace();
		}
		// if we are searching through multiple criteria, then make sure we return this
		// this number if all comparisions were found to be equal to each other
		return sortResult;
	}
	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.report.worksheet.main.IceWorksheetRow#setCurrentCompareObject(net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject)
	 */
	@Override
	public void setCurrentCompareObject(CriteriaObject currentCriteriaObject) {
		this.currentCriteriaObject = currentCriteriaObject;
	}
	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.report.worksheet.main.IceWorksheetRow#setCompareCriteriaVector(java.util.Vector)
	 */
	@Override
	public void setCompareCriteriaVector(
			Vector<CriteriaObject> compareCriteriaVector) {
		this.compareCriteriaVector = compareCriteriaVector;
	}
}
