/*
 * A text cell whose value can be edited: a new value is applied to the named attribute of every
 * entity in the row. The change runs through a command scheduled on the solution, which then
 * re-solves and fires model events.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.report.worksheet.main.IceEditableWorksheetCell;

public class IceWorksheetEditableAttributeCell extends IceWorksheetTextCell
	implements IceEditableWorksheetCell	{
	
	private String attKey;
	private Vector<EntityObject> entities;
	private Solution solution;
	
	public IceWorksheetEditableAttributeCell(IceBasicWorksheetRow row, 
			String attKey, String value, Vector<EntityObject> entities, Solution solution){
		super(row, value);
		this.attKey = attKey;
		this.entities = entities;
		this.solution = solution;
	}

	/**
	 * Returns the first entity's attribute value only, since the loop returns on its first pass;
	 * an empty vector gives null.
	 */
	private static String getValue(String attKey, Vector<EntityObject> entities)
	{
		for (Iterator i = entities.iterator(); i.hasNext();) {
			EntityObject entity = (EntityObject)i.next();
			return entity.getAttributeValueAsString(attKey);
		}
		return null;
	}
	
	@Override
	public void setValue(String newValue) {
		// Nothing is changed here; the update happens when the scheduled command's doAction runs.
		new ApplyChangesFromIceWorkSheet(solution,newValue).scheduleExecute(null);
	}
    class ApplyChangesFromIceWorkSheet extends Command
    {
    	String newValue = null;
    	
        public ApplyChangesFromIceWorkSheet(Solution solution, String newValue)
        {
            super(solution, true);
            this.newValue = newValue;
        }
        
        @Override
        protected boolean doAction()
        {
        	// only apply the entered value if it has actually changed
        	if (!newValue.equals(text)) {
				// Entities are updated only when the new value differs from the text this cell was
				// built with; doAction returns true either way.
				for (Iterator i = entities.iterator(); i.hasNext();) {
					EntityObject entity = (EntityObject)i.next();
					entity.applyChangesForAttribute(attKey,newValue);
				}
	            // solve runs once, after every entity has the new value, and only then are model
	            // events fired.
	            solution.solve();
            	solution.fireModelEvents();
        	}
            return true;
        }    	
    }
}
