package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DnD.DataEditorViewableTransferableTreeNode;

/** Behind the licence check an option from the data editor's tree is dropped onto a row of the matrix view. */
public class MatrixSearchTableModelTest
{
	@Test(timeout = 240000)
	public void anOptionDroppedOnARowIsTakenByThatRowsOption() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB drop on BasicFloor completed=true rejected=false\n"));
	}

	/**
	 * Shows BasicFloor in the matrix and drops BasicFloor itself on its row (it owns every attribute
	 * it copies, so nothing is written), as the drag from the tree delivers it.
	 */
	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			SwingUtilities.invokeAndWait(() -> {
				OptionObject option = Solution.getWorldOptions().get("BasicFloor");
				Map<String, OptionObject> options = new HashMap<String, OptionObject>();
				options.put(option.getId(), option);
				MatrixSearchTable table = new MatrixSearchTable(new MatrixSearchTableModel(options));
				Vector<DataEditorViewable> dragged = new Vector<DataEditorViewable>();
				dragged.add(option);
				Transferable transferable = new DataEditorViewableTransferableTreeNode(dragged);
				boolean[] ends = new boolean[2];
				DropTargetDropEvent drop = new DropTargetDropEvent(table.getDropTarget().getDropTargetContext(), new Point(5, 5),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
				{
					public Transferable getTransferable()
					{
						return transferable;
					}

					public void acceptDrop(int dropAction)
					{
					}

					public void rejectDrop()
					{
						ends[1] = true;
					}

					public void dropComplete(boolean success)
					{
						ends[0] = success;
					}
				};
				table.getDataModel().drop(drop);
				System.out.println("JOB drop on " + table.getDataModel().getRowAtOption(0).getId() + " completed=" + ends[0] + " rejected=" + ends[1]);
			});
		}
	}
}
