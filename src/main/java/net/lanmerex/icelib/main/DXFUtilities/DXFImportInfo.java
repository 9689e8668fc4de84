package net.lanmerex.icelib.main.DXFUtilities;

import java.io.File;

/**
 * Settings for one DXF import: the source file, its unit, a layer consolidation flag and an x/y
 * offset.
 */
public class DXFImportInfo
{
	private File userFile;
	private Unit unit;
	/**
	 * The path and name are static, so every instance shares one value and the last setter call
	 * wins.
	 */
	private static String dxfFilePath=null;
    private static String dxfFileName=null;
	private float offsetX;
	private float offsetY;
	
    /**
     * Whether or not to 'consolidate' the layers. A consolidated layer means it will never split. 
     */
    private boolean layerConsolidated;

	/**
	 * @param userFile
	 * @param unit
	 * @param layerConsolidated
	 * @param offsetX
	 * @param offsetY
	 */
	public DXFImportInfo(File userFile, Unit unit, boolean layerConsolidated, float offsetX, float offsetY)
	{
		this.userFile = userFile;
		this.unit = unit;
		this.layerConsolidated = layerConsolidated;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	/**
	 * Returns a copy of the DXFImportInfo
	 * @return
	 */
	@Override
	protected DXFImportInfo clone()
	{		
		// Copies the file by absolute path. Throws NullPointerException if userFile or unit is
		// null.
		File newFile = new File(userFile.getAbsolutePath());
		// The lookup by name returns the same enum constant, so the copy has an identical unit.
		Unit unit = Unit.valueOf(this.unit.name());
		return new DXFImportInfo(newFile, unit, layerConsolidated, offsetX, offsetY);
	}
	
	/**
	 * @return the userFile
	 */
	public File getUserFile()
	{
		return userFile;
	}
	/**
	 * @param userFile the userFile to set
	 */
	public void setUserFile(File userFile)
	{
		this.userFile = userFile;
	}
	/**
	 * @return the unit
	 */
	public Unit getUnit()
	{
		return unit;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(Unit unit)
	{
		this.unit = unit;
	}

	/**
	 * Gets whether or not to 'consolidate' the layers. A consolidated layer means it will never split. 
	 * @return the layerConsolidated
	 */
	public boolean isLayerConsolidated()
	{
		return layerConsolidated;
	}

	/**
	 * Sets whether or not to 'consolidate' the layers. A consolidated layer means it will never split. 
	 * @param layerConsolidated
	 */
	public void setLayerConsolidated(boolean layerConsolidated)
	{
		this.layerConsolidated = layerConsolidated;
	}

	/**
	 * @return the dxfFilePath
	 */
	public static String getDxfFilePath() {
		return dxfFilePath;
	}

	/**
	 * @param dxfFilePath the dxfFilePath to set
	 */
	public static void setDxfFilePath(String dxfFilePath) {
		DXFImportInfo.dxfFilePath = dxfFilePath;
	}

	/**
	 * @return the dxfFileName
	 */
	public static String getDxfFileName() {
		return dxfFileName;
	}

	/**
	 * @param dxfFileName the dxfFileName to set
	 */
	public static void setDxfFileName(String dxfFileName) {
		DXFImportInfo.dxfFileName = dxfFileName;
	}

	/**
	 * @return the offsetX
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
}
