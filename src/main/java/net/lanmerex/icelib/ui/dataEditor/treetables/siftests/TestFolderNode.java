/*
 * Mirrors a directory as a subtree, adding a child folder node for each subdirectory and a
 * TestNode for each .ice file. A folder joins its parent only when it has test files somewhere
 * beneath it, so empty branches are left out.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.siftests;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class TestFolderNode extends BaseNode
{
	private File folder;
	
	/**
	 * Building first loads the whole subtree, so hasTestFiles can decide whether to attach this
	 * node.
	 */
	public TestFolderNode(SIFTester tester, File f, BaseNode pParent)
	{
		this(tester, f);
		if (hasTestFiles())
			pParent.add(this);
	}
	
	public void loadPath(File f)
	{
		folder = f;
		// listFiles returns null when the path is not a readable directory, which leaves the node
		// without children.
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					new TestFolderNode(getSIFTester(), files[i], this);
				}
				else if (files[i].getAbsolutePath().toLowerCase().endsWith(".ice"))
				{
					new TestNode(getSIFTester(), files[i], this);
				}
			}
		}
	}
	
	public TestFolderNode(SIFTester tester, File f)
	{
		super(tester);
		loadPath(f);
		
	}
	
	@Override
	public void mouseClicked(MouseEvent pEvent, JPopupMenu pPopupMenu)
	{
		super.mouseClicked(pEvent, pPopupMenu);
		if (getSolution() != null)
		{
			if(pEvent.getButton() == MouseEvent.BUTTON3)
			{
				pPopupMenu.add(new AbstractAction("Run Tests")
				{
					
					@Override
					public void actionPerformed(ActionEvent pE)
					{
						// Tests run on a separate thread so the Swing event thread stays free
						// while they run.
						Runnable run = new Runnable()
						{
							
							@Override
							public void run()
							{
								runTests();
							}
						};
						Thread thread = new Thread(run);
						thread.start();
					}
				});
			}
		}
	}
	
	@Override
	public String toString()
	{
		return folder.getName();
	}
}
