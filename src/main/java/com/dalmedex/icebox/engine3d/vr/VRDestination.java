/*
 * Entity contract for a VR destination: an index, a selection flag, a display name, a cached
 * thumbnail and a floor level.
 */
package com.dalmedex.icebox.engine3d.vr;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.image.BufferedImage;

public interface VRDestination extends IceEntity{
	public int getIndex();
	public void setIndex(int i);
	
	public boolean isSelected();
	
	public void setUiName(String s);
	public String getUiName();
	
	public BufferedImage getCachedThumbnail();
	public void setCachedThumbnail(BufferedImage bi);
	
	public double getFloorLevel();
}
