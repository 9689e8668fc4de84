package net.lanmerex.icelib.utils;

public interface IceGVTObjectListener {
	/**
	 * 
	 * @param gvtObject
	 * @param stamp - the BufferedImage version of the GVT, as well as the
	 * transform
	 */
	public void gvtObjectRenderingFinished(IceGVTObject gvtObject, IceGVTStamp stamp);

	/**
	 * Checks to see if this GVT has already been rendered
	 * 
	 * @param gvtObject
	 * @return true if the GVT has been rendered
	 */
	public boolean isGVTRendered(IceGVTObject gvtObject);
	
	/**
	 * IceGVTObject calls this on its first listener before forcing a rerender.
	 */
	public void clearRenderedStamp(IceGVTObject gvtObject);

}
