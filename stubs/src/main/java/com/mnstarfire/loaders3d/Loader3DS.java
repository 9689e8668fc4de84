// Stand-in for the Starfire Research 3DS loader for Java 3D (com.mnstarfire.loaders3d.Loader3DS).
// The loader is not rebuilt: no 3DS file is read. Each load fails with Java 3D's ParsingErrorException,
// which the callers report.
package com.mnstarfire.loaders3d;

import java.io.Reader;
import java.net.URL;

import com.sun.j3d.loaders.LoaderBase;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;

public class Loader3DS extends LoaderBase
{
	@Override
	public Scene load(String fileName)
	{
		throw new ParsingErrorException("3DS files are not read here (the 3DS loader is not available): " + fileName);
	}

	@Override
	public Scene load(URL url)
	{
		throw new ParsingErrorException("3DS files are not read here (the 3DS loader is not available): " + url);
	}

	@Override
	public Scene load(Reader reader)
	{
		throw new ParsingErrorException("3DS files are not read here (the 3DS loader is not available)");
	}
}
