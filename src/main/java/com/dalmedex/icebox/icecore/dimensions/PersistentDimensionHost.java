/*
 * Contract for a selectable IceEntity that holds dimensions: it can drop an IceDimension and keeps
 * a DimensionCadUpdateInfo list that callers add to, read and clear.
 */
package com.dalmedex.icebox.icecore.dimensions;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

import net.lanmerex.icelib.main.IceDimension;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public interface PersistentDimensionHost extends Selectable, IceEntity {

	public void removeDimension(IceDimension dimension);
	
	public List<DimensionCadUpdateInfo> getCadUpdateInfo();
	public void addDimensionCadUpdateInfo(DimensionCadUpdateInfo dimInfo);
	public void clearDimensionCadUpdateInfo();
}
