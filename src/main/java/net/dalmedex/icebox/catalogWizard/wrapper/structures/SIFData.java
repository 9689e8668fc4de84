/*
 * A plain bean of nine string fields, each read and written through its own getter and setter.
 * Values are stored and returned unchanged, with no checks and nothing derived. Every field starts
 * as an empty string, so a new instance can be read before any setter runs, though a setter may
 * still store null.
 */
package net.dalmedex.icebox.catalogWizard.wrapper.structures;

/**
 * Where a catalog's SIF files lie: three folders and three file names, the cross-reference
 * folder and file, and the class name of the parser that reads them.
 */
public class SIFData
{
	/**
	 * The numbered path and file fields are kept apart. Nothing here joins a folder with its file
	 * name or checks that either exists.
	 */
	private String path1 = "";
	private String path2 = "";
	private String path3 = "";
	private String file1 = "";
	private String file2 = "";
	private String file3 = "";
	private String xrefPath = "";
	private String xrefFile = "";
	private String parser = "";

	public SIFData()
	{
	}

	public String getPath1()
	{
		return path1;
	}

	public void setPath1(String path1)
	{
		this.path1 = path1;
	}

	public String getPath2()
	{
		return path2;
	}

	public void setPath2(String path2)
	{
		this.path2 = path2;
	}

	public String getPath3()
	{
		return path3;
	}

	public void setPath3(String path3)
	{
		this.path3 = path3;
	}

	public String getFile1()
	{
		return file1;
	}

	public void setFile1(String file1)
	{
		this.file1 = file1;
	}

	public String getFile2()
	{
		return file2;
	}

	public void setFile2(String file2)
	{
		this.file2 = file2;
	}

	public String getFile3()
	{
		return file3;
	}

	public void setFile3(String file3)
	{
		this.file3 = file3;
	}

	public String getXrefPath()
	{
		return xrefPath;
	}

	public void setXrefPath(String xrefPath)
	{
		this.xrefPath = xrefPath;
	}

	public String getXrefFile()
	{
		return xrefFile;
	}

	public void setXrefFile(String xrefFile)
	{
		this.xrefFile = xrefFile;
	}

	public String getParser()
	{
		return parser;
	}

	public void setParser(String parser)
	{
		this.parser = parser;
	}
}
