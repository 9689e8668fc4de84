/*
 * Plain holder for one floor texture's settings: its name, floor switch index, texture size, x and
 * y frequencies, whether it comes from a user file, and a flip string. The constructor sets every
 * field, and all fields are public and mutable.
 */
package net.lanmerex.icebox.ice3dviewer;

public class FloorTextureSettings 
{
	public String	textureName; 
	public int		floorSwitchIndex;
	public int		textureSize;
	public float	freqX;
	public float	freqY;
	public boolean 	userFile;
	public String	flip;
	
	public FloorTextureSettings( String textureName, int floorSwitchIndex, int textureSize, float freqX, float freqY, boolean userFile, String flip  )
	{
		this.textureName		= textureName; 
		this.floorSwitchIndex	= floorSwitchIndex;
		this.textureSize		= textureSize;
		this.freqX				= freqX;
		this.freqY				= freqY;
		this.userFile			= userFile;		
		this.flip				= flip;
	}
}
