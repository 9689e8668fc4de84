package net.dalmedex.icecore.basemodule.baseclasses.seating;

/**
 * Where a 3D asset lies: its folder and its file name.
 */
public class AssetLocation
{
	private final String path;
	private final String fileName;

	public AssetLocation(String path, String fileName)
	{
		this.path = path;
		this.fileName = fileName;
	}

	public String getPath()
	{
		return path;
	}

	public String getFileName()
	{
		return fileName;
	}

	@Override
	public String toString()
	{
		return path + "/" + fileName;
	}
}
