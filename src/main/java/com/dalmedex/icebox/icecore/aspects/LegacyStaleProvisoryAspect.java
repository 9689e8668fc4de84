/*
 * Maps the stale-provisory aspect onto a legacy EntityObject's dirty flags, after assignHost has
 * stored the host. Marking stale calls setDirty for RECURSION and setJustThisDirty otherwise.
 * Clearing always calls setNotDirty on the host and, only for RECURSION, hands the children on to
 * StaleProvisoryAspectUtilities.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.StaleProvisoryAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;

public class LegacyStaleProvisoryAspect implements IceStaleProvisoryAspect, IceAspectInitialization {
	private EntityObject hostEntity;
	
	@Override
	public void assignHost(IceEntity hostEntity) {
		// A null argument also fails instanceof and is rejected here.
		if (!(hostEntity instanceof EntityObject)) {
			throw new IllegalArgumentException(
					"LegacyStaleProvisoryAspect::assignHost is for legacy "
							+ "purposes and required being hosted on an EntityObject or one "
							+ "of its descendants.");
		}
		this.hostEntity = (EntityObject) hostEntity;
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean isStale(int mode) {
		return this.hostEntity.isDirty(mode);
	}
	
	protected EntityObject getHostEntity() {
		return this.hostEntity;
	}

	/**
	 * This mode-specific variant makes the same four-way choice as the overload without a mode,
	 * passing the mode through to each host call and to the children.
	 */
	@Override
	public void setStale(int mode, boolean stale, StaleRecursion recursion) {
		if (stale) {
			if (recursion == StaleRecursion.RECURSION) {
				this.hostEntity.setDirty(mode);
			} else {
				this.hostEntity.setJustThisDirty(mode);
			}
		} else {
			this.hostEntity.setNotDirty(mode);
			
			if (recursion == StaleRecursion.RECURSION) {
				StaleProvisoryAspectUtilities.setStaleOnChildren(this.hostEntity, 
						mode, stale, recursion);
			}
		}
	}
	
	@Override
	public void setStale(boolean stale, StaleRecursion recursion) {
		if (stale) {
			if (recursion == StaleRecursion.RECURSION) {
				this.hostEntity.setDirty();
			} else {
				this.hostEntity.setJustThisDirty();
			}
		} else {
			this.hostEntity.setNotDirty();
			
			if (recursion == StaleRecursion.RECURSION) {
				StaleProvisoryAspectUtilities.setStaleOnChildren(this.hostEntity, 
						stale, recursion);
			}
		}
	}
}
