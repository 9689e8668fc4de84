package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * Default implementation that provides for users to select entities.
 */
public class DefaultSelectionProvisoryAspect implements IceSelectionProvisoryAspect,
		IceAspectInitialization {

	/** Host entity for this aspect. */
	private IceEntity hostEntity;
	/** Indication of whether this entity is selected. */
	private boolean selected;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#assignHost(com.dalmedex.icebox
	 * .icecore.entity.IceEntity)
	 */
	public void assignHost(IceEntity node) {
		hostEntity = node;
	}

	/**
	 * @return the hostEntity.
	 */
	protected IceEntity getHostEntity() {
		return hostEntity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	public void initialize() {
		// no op
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect#isSelected()
	 */
	public boolean isSelected() {
		return selected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect#setSelected
	 * (boolean)
	 */
	public void setSelected(boolean isSelected) {
		// Setting the current value again does nothing, so the solution is never notified twice.
		if (selected != isSelected) {
			selected = isSelected;

			// The flag changes even when no solution is found, and the solution's selection is
			// then not updated.
			Solution solution = NodeAspectUtilities.getSolution(hostEntity);

			if (solution != null) {
				if (isSelected) {
					solution.addSelectedIceEntity(hostEntity);
				} else {

					solution.removeSelectedIceEntity(hostEntity);
				}
			}
		}
	}

}
