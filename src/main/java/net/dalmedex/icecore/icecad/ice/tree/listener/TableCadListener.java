package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableColumnWidthManager;
import net.dalmedex.icecore.icecad.ice.tree.IceCadTableNode;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;

/**
 * Tracks updates to a {@link IceCadTableNode}, including user changes to its column widths.
 */
public class TableCadListener extends AbstractPositionCadListener {

	/**
	 * Column widths are compared against lastCalculatedColumnWidths. That array is read from the
	 * width manager on every update.
	 */
	private final IceCadTableNode tableNode;
	private IceCadTableColumnWidthManager columnWidthManager;

	public TableCadListener(CommandWrapperContainer commandWrapperContainer, TransformableEntity transformableEntity, 
				            IceCadTableNode tableNode) {
		super(commandWrapperContainer, transformableEntity);
		this.tableNode = tableNode;
		this.columnWidthManager = tableNode.getColumnWidthManager();
	}

	@Override
	protected Point3f getCadPosition() {
		return tableNode.getPosition();
	}

	@Override
	protected boolean getSelected() {
		return tableNode.isSelected();
	}
	
	@Override
	protected void processUpdate() {
		// Position and selection handling run first. The column width check comes after.
		super.processUpdate();
		
		Float[] lastCalculatedColumnWidths = columnWidthManager.getColumnWidths();
		Float[] updatedColumnWidths = tableNode.getColumnWidths();
		// A width that differs from the width manager's current value is stored as a user override. The
		// check runs again on every update.
		if(userChangedColumnSize(lastCalculatedColumnWidths, updatedColumnWidths))
			columnWidthManager.setUserColumnWidths(updatedColumnWidths);
	}

	/**
	 * If a user changes a table column size, we need to register it as an override so that
	 * if/when the table needs to resize it uses the user width instead of the auto-calculated width.
	 * @param lastKnownColumnWidths
	 * @param latestColumnWidths
	 */
	private boolean userChangedColumnSize(Float[] lastKnownColumnWidths, Float[] latestColumnWidths) {
		// Arrays of different length count as unchanged, so adding or removing a column never
		// registers an override.
		if(lastKnownColumnWidths.length == latestColumnWidths.length) {
			for(int i=0; i<lastKnownColumnWidths.length; i++) {
				// Each column allows 0.001 of drift. Example: widths {100, 50} against {100,
				// 50.0005} are unchanged, but against {100, 60} they are a change.
				if(!MathUtilities.isSameFloat(lastKnownColumnWidths[i], latestColumnWidths[i], 0.001f)) {
					return true; // user changed column size
				}
			}
		}
		
		return false; // nothing changed
	}

	@Override
	public IceCadCommandWrapper<?> getCopyCommand(EntityObject objectToCopyTo, IceCadEntity uiCopiedFrom) {
		// The cast is unchecked, unlike getPasteDelta, so a non-table node throws
		// ClassCastException here.
		return getCommand(((IceCadTableNode)uiCopiedFrom).getPosition(), objectToCopyTo.getBasePointWorldSpace());
	}

	@Override
	public Point3f getPasteDelta(EntityObject abstractToPaste, IceCadEntity abstractCopied) {
		// Only table nodes have the position this delta is taken from.
		if(!(abstractCopied instanceof IceCadTableNode))
			throw new IllegalArgumentException("Cannot calculate delta from non IceCadTableNode: " + abstractCopied.getClass().getSimpleName());		

		Point3f positionCopied = ((IceCadTableNode) abstractCopied).getPosition();
		Point3f positionToPaste = abstractToPaste.getBasePointWorldSpace();
		Point3f delta = calculateDelta(positionCopied, positionToPaste);
		return delta;
	}

}
