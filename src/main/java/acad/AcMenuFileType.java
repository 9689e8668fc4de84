/*
 * Menu file codes: compiled 0, source 1.
 */
package acad;

public interface AcMenuFileType
	{
	int acMenuFileCompiled = 0;
	int acMenuFileSource = 1;
	}
