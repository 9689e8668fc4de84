/*
 * Runs FileTree's main entry point, passing the command-line arguments through unchanged.
 */
package Quality.core.local;

import net.dalmedex.test.utilities.test.editor.FileTree;

public class IceFileTree
	{
	public static void main(String[] args)
		{
		FileTree.main(args);
		}
	}
