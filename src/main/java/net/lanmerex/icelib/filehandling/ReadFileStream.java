package net.lanmerex.icelib.filehandling;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class ReadFileStream
{
	private FileInputStream fileInputStream;
	private InputStreamReader inputStreamReader;
	private BufferedReader bufferedReader;
	private String fileName;

	// Constructor
	public ReadFileStream (String fileName)
	{
		this.fileName = fileName;

		try
		{
			fileInputStream = new FileInputStream(fileName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// If opening the file failed above, the error is only printed and fileInputStream is still
		// null here.
		inputStreamReader = new InputStreamReader(fileInputStream);
		bufferedReader = new BufferedReader(inputStreamReader);
	}

	// Returns the next line as a string of the file
	// Returns null if no lines left to read
	public String readDataLine ()
	{
		String strLine = null;

		try
		{
			// Returns null both at end of file and after a printed IOException, so callers cannot
			// tell the two apart.
			strLine = bufferedReader.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return strLine;
	}

	// Closes the file
	public void closeDataFile ()
	{
		try
		{
			// Closing the BufferedReader also closes the reader and file stream it wraps.
			bufferedReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// Gets the entire contents of the file and returns it as one string
	public String getFileContentsAsString ()
	{
		System.err.println("Starting to read the datafile");
		int i = 0;

		// Read through the file line by line
		String contents = readDataLine();
		// Lines are trimmed and joined with ";", e.g. "a " and " b" become "a;b". An empty file
		// gives null.
		if (contents != null)
			contents = contents.trim();
		String line = readDataLine();
		while (line != null)
		{
			contents += ";" + line.trim();
			line = readDataLine();
			i++;
		}

		System.err.println("Done reading file...return string is: " + contents);
		return contents;
	}

	// Gets a vector of the file contents
	public Vector getFileContentsAsVector ()
	{
		Vector vector = new Vector();

		System.err.println("Starting to read the datafile");

		// Read through the file line by line
		String contents = readDataLine();
		while (contents != null)
		{
			// Blank lines become "-" so they keep their slot. Lines of only spaces are checked
			// before trimming, so they end up as "".
			if (contents.length() == 0)
				contents = "-";
			vector.add(contents.trim());
			contents = readDataLine();
		}

		return vector;
	}

	// Testfile to check runtimes involved with reading the file
	public void testRead ()
	{
		String contents = readDataLine();
		int i = 0;
		long curTime = 0;
		long endTime = 0;

		while (contents != null)
		{
			System.err.println(i + ": " + contents);
			contents = readDataLine();
			i++;
		}

		endTime -= curTime;
		endTime /= 1000000;

		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		System.out.println("Total Time to read " + i + " lines: " + endTime + " ms");
		System.out.println("Average time per line: " + (endTime/i) + " ms");
	}

	public static void main (String[] args)
	{
		String fileName = "C:/drawing2.dxf";
		new ReadFileStream (fileName).getFileContentsAsString();
		System.exit(0);
	}

	public String getFileName ()
	{
		return fileName;
	}

	public void setFileName (String fileName)
	{
		this.fileName = fileName;
		try
		{
			FileInputStream newStream = new FileInputStream(fileName);
			closeDataFile();
			fileInputStream = newStream;
			inputStreamReader = new InputStreamReader(fileInputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public BufferedReader getBufferedReader ()
	{
		return bufferedReader;
	}

}
