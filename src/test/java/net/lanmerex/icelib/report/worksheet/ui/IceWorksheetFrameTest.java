/*
 * Runs a job in a child process behind the licence check and asserts on two lines it prints. The
 * job builds the current plan's generic quote worksheet and opens a worksheet frame on it with
 * part switching allowed. Through reflection it reads the worksheet table's private right-click
 * menu to see whether any item carries the frame's swap action. It then reads that action's
 * private solution field to see whether it is the same plan object.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.SwapCatalogPartAction;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;

/**
 * Behind the licence check the quote's worksheet is opened with part switching allowed: its
 * right-click menu offers the swap entry, and the swap acts on the plan of the worksheet.
 */
public class IceWorksheetFrameTest
{
	@Test(timeout = 240000)
	public void theSwapEntryActsOnThePlan() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(Job.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB popup has swap=true\n"));
		assertTrue(out, out.contains("JOB swap acts on the plan=true\n"));
	}

	public static class Job
	{
		public static void run(IceBoxMainPanel panel, String[] args) throws Exception
		{
			Solution plan = IceApp.getCurrentSolution();
			GeneralQuote quote = (GeneralQuote) plan.getReport(ReportType.StaticReport.GENERIC_QUOTE.getReportType().getId(), true);
			IceWorksheet worksheet = quote.createQuoteWorksheet(plan);
			IceWorksheetFrame[] frame = new IceWorksheetFrame[1];
			// The frame is built on the event thread, and the one-element array carries it out of
			// the lambda, which cannot assign a local variable.
			SwingUtilities.invokeAndWait(() -> frame[0] = new IceWorksheetFrame(plan, true, (java.util.Collection<javax.swing.JButton>) null, worksheet));
			// The sheet is taken as component 1 of the content pane; the cast below depends on
			// that position.
			Component sheet = frame[0].getContentPane().getComponent(1);
			Field menu = IceWorksheetTable.class.getDeclaredField("rightClickMenu");
			menu.setAccessible(true);
			boolean hasSwap = false;
			for (Component item : ((JPopupMenu) menu.get(((IceWorksheetPanelInterface) sheet).getTable())).getComponents())
				hasSwap |= item instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) item).getAction() == frame[0].getSwapItemAction();
			System.out.println("JOB popup has swap=" + hasSwap);
			Field solution = SwapCatalogPartAction.class.getDeclaredField("solution");
			solution.setAccessible(true);
			// This is an identity comparison, so a plan copy would print false.
			System.out.println("JOB swap acts on the plan=" + (solution.get(frame[0].getSwapItemAction()) == plan));
		}
	}
}
