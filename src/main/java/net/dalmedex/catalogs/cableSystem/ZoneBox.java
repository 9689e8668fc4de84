/*
 * ZoneBox is a DistributionDevice that also acts as a PowerSource. Clones are rebuilt from the
 * current id, type and option, and the box is listed under its own property editor category.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.utils.PowerSource;

public class ZoneBox extends DistributionDevice implements PowerSource {
	public ZoneBox(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	
	@Override
	public Object clone() {
		return buildClone(new ZoneBox(getId(), this.currentType, this.currentOption));
	}
	
	@Override
	public EntityObject frameClone(EntityObject parent) {
		return buildFrameClone(new ZoneBox(getId(), getCurrentType(), getCurrentOption()), parent);
	}
	
	@Override
	protected void calculateGeometricCenter() {
		// The centre sits at half the Z dimension and at the origin in X and Y; a Z dimension of 6
		// gives (0, 0, 3).
		Point3f geomCenter = new Point3f(0, 0, getZDimension() / 2);
		setGeometricCenterPointLocal(geomCenter);
	}
	
	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Zone Box Properties";
	}
}
