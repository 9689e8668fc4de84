/*
 * Holds one shape's texture details as passed to SceneGraphTraversalCallback.outputShape: the
 * size, the full paths of a colour texture and a light map, whether to use the texture, and
 * whether its alpha channel carries transparency.
 */
package net.dalmedex.icebox.icerender;

public class TextureInfo {
	private int width;
	private int height;
	
	private String fullpathColor;
	private String filenameColor;
	
	private String fullpathLightMap;
	private String filenameLightMap;
	
	private boolean useTexture;
	private boolean hasTransparencyInAlpha;
	
	/**
	 * Starts at 0x0 with texture use on and no alpha transparency. Both paths stay null until set.
	 */
	public TextureInfo() {
		width = 0;
		height = 0;
		useTexture = true;
		hasTransparencyInAlpha = false;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setColorTexture(String fullpath) {
		this.fullpathColor = fullpath;
	}
	
	public String getColorTexture() {
		return fullpathColor;
	}
	
	public void setLightMap(String fullpath) {
		this.fullpathLightMap = fullpath;
	}
	
	public String getLightMap() {
		return fullpathLightMap;
	}
	
	public boolean useTexture() {
		return this.useTexture;
	}

	public void setUseTexture(boolean useTexture) {
		this.useTexture = useTexture;
	}
	
	public void setHasTransparencyInAlpha(boolean hasTransparencyInAlpha) {
		this.hasTransparencyInAlpha = hasTransparencyInAlpha;
	}
	
	public boolean hasTransparencyInAlpha() {
		return this.hasTransparencyInAlpha;
	}
}
