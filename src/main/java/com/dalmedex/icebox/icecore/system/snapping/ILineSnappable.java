/*
 * Interface for entities that expose a line: its ILine, its 3D start and end points, and the
 * SnappableILine to extend.
 */
package com.dalmedex.icebox.icecore.system.snapping;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.SnappableILine;

public interface ILineSnappable extends IceEntity {
	
	public ILine getILine();
	
	public Point3f getStartPoint3f();

	public Point3f getEndPoint3f();
	
	public SnappableILine getSnappableToExtend();
	

}
