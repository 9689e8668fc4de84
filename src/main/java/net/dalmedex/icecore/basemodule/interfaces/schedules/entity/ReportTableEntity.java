/*
 * Base class for report tables that rebuild themselves whenever the solution's data model changes.
 * Joining a main solution registers the entity as a data model listener. Each change event then
 * makes dataModelChanged pass getTableToUse to the subclass's compileTable. Destroying the entity
 * first removes the listener and marks the solution for redraw, then runs the parent teardown.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules.entity;

import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.interfaces.schedules.ITable;

public abstract class ReportTableEntity extends TableEntity implements ReportDataModelListener
{
	private int listenerId;

	public ReportTableEntity(String customerName, String customerDescription, TypeObject type, OptionObject currentOption, Point3fWithUndo initialLocation)
	{
		super(customerName, customerDescription, type, currentOption, initialLocation);
	}

	public ReportTableEntity(String entityName, String customerDescription, TypeObject type, OptionObject currentOption)
	{
		super(entityName, customerDescription, type, currentOption);
	}

	public ReportTableEntity(String string, TypeObject typeObject, OptionObject cutOption)
	{
		super(string, typeObject, cutOption);
	}

	public ReportTableEntity(String name, TypeObject type)
	{
		super(name, type);
	}

	public void addToSolution(Solution solution)
	{
		super.addToSolution(solution);
		// Only a main solution gets the listener, so a table added to any other solution is not
		// recompiled on change events.
		if (solution.isMainSolution())
		{
			addMeToDataModelListenerCollection();
		}
	}

	public void addMeToDataModelListenerCollection()
	{
		Solution solution = getSolution();
		// With no solution yet there is nothing to register with, and the call does nothing. The
		// same null check guards removal.
		if (solution != null)
		{
			solution.addDataModelListener(this);
		}
	}

	public void removeMeFromDataModelListenerCollection()
	{
		Solution solution = getSolution();
		if (solution != null)
		{
			solution.removeDataModelListener(this);
			solution.setDirtyForSolutionRedraw();
		}
	}

	public void destroy()
	{
		// Removal runs before super.destroy, so getSolution is read before the parent teardown
		// runs.
		removeMeFromDataModelListenerCollection();
		super.destroy();
	}

	@Override
	protected abstract ITable createTable();

	protected abstract void compileTable(ITable tableForViewBox);

	@Override
	public int getCompilationPriority() {
		return 5;
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent event)
	{
		// Each event recompiles the whole table, whatever changed.
		compileTable(getTableToUse());
	}

	public void setListenerId(int listenerId)
	{
		this.listenerId = listenerId;
	}

	public int getListenerId()
	{
		return listenerId;
	}

	@Override
	public int getStage() {
		return 3;
	}

	@Override
	public String getDefaultLayerName(){
		return "Manufacture Info";
	}
	
	@Override
	protected boolean needUserTag1OTFAttribute(){
		return false;
	}
}
