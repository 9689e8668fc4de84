// Stand-in for Xith3D (org.xith3d.loaders.models): loads models from files.
package org.xith3d.loaders.models;

import java.io.IOException;
import java.io.InputStream;

public class ModelLoader
{
	private static ModelLoader instance = null;

	private int flags = 0;

	public static synchronized ModelLoader getInstance()
	{
		if ( instance == null )
			instance = new ModelLoader();
		return instance;
	}

	/** sets or clears a loading flag */
	public void setFlag( int flag, boolean value )
	{
		if ( value )
			flags |= flag;
		else
			flags &= ~flag;
	}

	/**
	 * Loads the model the stream holds.
	 * @param name the file name, whose extension tells the format
	 */
	public Model loadModel( String name, InputStream in ) throws IOException
	{
		throw new IOException( "No model loader for " + name );
	}
}
