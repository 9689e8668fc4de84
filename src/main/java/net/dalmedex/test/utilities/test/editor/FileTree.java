/*
 * Builds a Swing tree of every file and folder below a given folder, reading the whole hierarchy
 * once when the panel is made, and offers a main method that shows that tree in a window.
 */
package net.dalmedex.test.utilities.test.editor;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the files below a folder as a tree, folders first and by name.
 */
public class FileTree extends JPanel
{
	public FileTree(File root)
	{
		super(new BorderLayout());
		DefaultMutableTreeNode rootNode = createNode(root);
		add(new JScrollPane(new JTree(rootNode)), BorderLayout.CENTER);
	}

	private static DefaultMutableTreeNode createNode(File file)
	{
		// A file-system root such as "/" has an empty name, so its absolute path labels the node
		// instead.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(file.getName().isEmpty() ? file.getAbsolutePath() : file.getName());
		// listFiles gives null for a plain file or a folder that can't be listed, so either one
		// becomes a leaf.
		File[] children = file.listFiles();
		if (children != null)
		{
			// Folders sort before files, then by name ignoring case: a folder "zeta" comes before
			// a file "Alpha.txt".
			Arrays.sort(children, new Comparator<File>() {
				public int compare(File a, File b)
				{
					if (a.isDirectory() != b.isDirectory())
					{
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File child : children)
			{
				node.add(createNode(child));
			}
		}
		return node;
	}

	/**
	 * Opens a window with the tree of the folder named by the first argument, or of the working
	 * folder.
	 */
	public static void main(String[] args)
	{
		final File root = new File(args != null && args.length > 0 ? args[0] : ".").getAbsoluteFile();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JFrame frame = new JFrame("Files - " + root.getPath());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.getContentPane().add(new FileTree(root));
				frame.setSize(500, 700);
				frame.setVisible(true);
			}
		});
	}
}
