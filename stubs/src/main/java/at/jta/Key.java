// Stand-in for the JTA Windows registry library (at.jta): an open registry key.
// There is no Windows registry on this machine; see Regor for the registry the stand-in keeps.
package at.jta;

public class Key
{
	private final String path;

	Key(String path)
	{
		this.path = path;
	}

	String getPath()
	{
		return path;
	}
}
