package net.lanmerex.icebox.ice3dviewer;

import net.lanmerex.utilities.Ray;

/**
 * This interface provides methods that determine how the enclosed object 
 * responds to scribing.
 */
public interface Scribable3D
{
	/**
	 * Scribes to the face in the Ray object.
	 * @param ray the ray describing the face to scribe to
	 */
	public void scribe(Ray ray);
	
	/** 
	 * Initial scribe.
	 * @param ray the ray describing the face to scribe to
	 */
	public void initScribe(Ray ray);
}
