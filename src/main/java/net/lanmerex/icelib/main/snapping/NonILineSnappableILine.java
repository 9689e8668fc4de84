/*
 * An IceEntity that reports a width, a height and a snap key string.
 */
package net.lanmerex.icelib.main.snapping;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface NonILineSnappableILine extends IceEntity
{
	public float getILineWidth();
	public float getILineHeight();
	public String getSnapKey();
}
