/*
 * Drives the quote of the current plan inside the running program and prints each checked fact as
 * a "JOB ..." line. It points the catalog root at the first argument, loads one catalog database,
 * and places parts through PlanWorkJob.place when part numbers are given. It then shows the
 * generic quote and reads back the XML the viewer writes, builds the quote's worksheet on the ICE
 * event queue and saves it through the worksheet's menus as CSV and SIF, and writes the CSV of
 * each static report that has CSV columns. Each step waits for a report, window or file through
 * bounded polling loops, so the steps must run in this order: the worksheet is built from the
 * quote found earlier.
 */
package net.lanmerex.icebox.reports;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetFrame;
import net.lanmerex.menus.Menus;
import net.lanmerex.icebox.planwork.PlanWorkJob;

/**
 * The quote of a plan, as the window makes it: the user's catalog is loaded, its parts are placed
 * with the PN Placer (Developer, Catalog Tools) by two clicks in the plan, the generic quote is
 * shown, its worksheet opened and exported to CSV through the worksheet's File menu, and each
 * static report is written as CSV. Arguments: the catalog root, the part numbers to place (none
 * for an empty plan), and the folder the files go to. Prints facts as "JOB ..." lines.
 */
public class QuoteJob
{
	/**
	 * The arguments are split by position: the first is the catalog root, the last is the output
	 * folder, and any in between are part numbers. For example, {root, DSK-1200, DSK-1200, CAB-3D,
	 * out} places three parts, while {root, out} leaves the plan empty.
	 */
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		Solution plan = IceApp.getCurrentSolution();
		// The folder is always the last argument, however many part numbers come before it; mkdirs
		// makes sure the later files can be created in it.
		File out = new File(args[args.length - 1]);
		out.mkdirs();
		// The root is set before loadCatalogDatabase, so the load sees the test's catalogs; it is
		// made absolute and given a trailing separator.
		IceBoxApp.CATALOG_ROOT = new File(args[0]).getAbsolutePath() + File.separator;
		CatalogManager.loadCatalogDatabase("OWN_DESKS:01-06-2024");
		System.out.println("JOB catalogs=" + Solution.getCatalogs().keySet());
		// More than two arguments means at least one part number sits between the root and the
		// folder. Those numbers are joined one per line, e.g. "DSK-1200\nDSK-1200\nCAB-3D\n".
		if (args.length > 2)
		{
			StringBuilder parts = new StringBuilder();
			for (int i = 1; i < args.length - 1; i++)
				parts.append(args[i]).append('\n');
			PlanWorkJob.place(panel, parts.toString());
		}
		// The true argument makes the search recursive, so parts nested anywhere in the plan are
		// listed with their option id and unit price.
		for (TypeableEntity e : plan.getChildrenByClass(BasicCatalogPart.class, true))
			System.out.println("JOB item " + e.getCurrentOption().getId() + " price=" + e.getUnitPrice());

		File viewerXml = new File("resources/quote/GeneralQuoteReport.xml");
		// The old file is deleted first, so the wait below ends only on the file this quote
		// writes. A leftover file would end the wait at once and feed an earlier quote's text to
		// the regex.
		viewerXml.delete();
		ReportType type = ReportType.StaticReport.GENERIC_QUOTE.getReportType();
		// showQuote runs on the Swing thread; the report may be registered on the plan only later,
		// so waitForReport polls for it by id.
		SwingUtilities.invokeAndWait(() -> GeneralQuote.showQuote(plan, type, null));
		GeneralQuote quote = (GeneralQuote) waitForReport(plan, type.getId());
		// This waits at most 40 × 250 ms = 10 s for the viewer's XML, then one more second so the
		// file is fully written before it is read.
		for (int i = 0; i < 40 && !viewerXml.exists(); i++)
			Thread.sleep(250);
		Thread.sleep(1000);
		System.out.println("JOB quote total=" + quote.getTotalPrice());
		String xml = new String(Files.readAllBytes(viewerXml.toPath()), "Windows-1252");
		StringBuilder viewed = new StringBuilder();
		// This collects the text of each named element in document order, up to the next '<'. For
		// example, "<qty>2</qty>" gives "qty=2 ", and an empty element "<title></title>" gives
		// "title= ".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(title|sku|qty|unitPrice|extSell|subtotal|total_price)>([^<]*)<").matcher(xml);
		while (m.find())
			viewed.append(m.group(1)).append('=').append(m.group(2)).append(' ');
		System.out.println("JOB quote viewer " + viewed.toString().trim());

		File worksheetCsv = new File(out, "worksheet.csv");
		// The worksheet is built on the ICE event queue, not the Swing thread, so the frame is
		// found afterwards by polling its singleton for up to 10 s.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("worksheet")
		{
			public void executeTask()
			{
				Menus.buildAndShowWorksheet(quote, plan);
			}
		});
		IceWorksheetFrame frame = null;
		for (int i = 0; i < 40 && (frame == null || !frame.isShowing()); i++)
		{
			Thread.sleep(250);
			frame = IceWorksheetFrame.getInstance();
		}
		Thread.sleep(2000);
		// The answer for the file dialog is set up before the menu click, because the click opens
		// that dialog; armed afterwards, the dialog would not get the answer.
		PlanWorkJob.chooseFileWhenAsked(worksheetCsv);
		// The frame is copied to a final local so the lambdas passed to invokeAndWait can use it.
		IceWorksheetFrame shown = frame;
		SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(shown.getJMenuBar(), "Export to CSV"));
		for (int i = 0; i < 40 && !worksheetCsv.exists(); i++)
			Thread.sleep(250);
		Thread.sleep(500);
		// Newlines are escaped so the whole CSV fits on one JOB line, which the test matches with
		// literal "\\n".
		System.out.println("JOB worksheet csv=" + (worksheetCsv.exists() ? new String(Files.readAllBytes(worksheetCsv.toPath())).replace("\n", "\\n") : "none"));

		File worksheetSif = new File(out, "worksheet.sif");
		PlanWorkJob.chooseFileWhenAsked(worksheetSif);
		SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(shown.getJMenuBar(), "Save to SIF"));
		for (int i = 0; i < 40 && !worksheetSif.exists(); i++)
			Thread.sleep(250);
		Thread.sleep(500);
		// "\r\n" is replaced before "\n", so CRLF and LF line endings both print as a single
		// "\\n".
		System.out.println("JOB worksheet sif=" + (worksheetSif.exists() ? new String(Files.readAllBytes(worksheetSif.toPath())).replace("\r\n", "\\n").replace("\n", "\\n") : "none"));

		// Every static report is tried; a report whose CSV headers are null or empty is only named
		// and skipped, so compile and write run only for reports with columns.
		for (ReportType.StaticReport r : ReportType.StaticReport.values())
		{
			Report report = plan.getReport(r.getId(), true);
			if (report.getCSVReportHeaders() == null || report.getCSVReportHeaders().isEmpty())
			{
				System.out.println("JOB report " + r.getTitle() + " has no CSV columns");
				continue;
			}
			report.compile();
			File f = new File(out, r.getId() + ".csv");
			report.writeCSVToFile(f, -1, '|');
			String csv = new String(Files.readAllBytes(f.toPath()));
			// Only the text after the last '#' is printed. If there is no '#', lastIndexOf gives
			// -1 and the whole file is printed.
			System.out.println("JOB report " + r.getTitle() + " csv=" + csv.substring(csv.lastIndexOf("#") + 1).trim().replace("\r\n", "\\n"));
		}
	}

	/**
	 * This polls the plan for the report up to 40 × 250 ms = 10 s and returns whatever getReport
	 * gives then, which is null if the report never appeared.
	 */
	static Report waitForReport(Solution plan, int id) throws InterruptedException
	{
		for (int i = 0; i < 40 && plan.getReport(id) == null; i++)
			Thread.sleep(250);
		return plan.getReport(id);
	}
}
