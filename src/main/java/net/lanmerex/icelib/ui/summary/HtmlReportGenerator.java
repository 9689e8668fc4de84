/*
 * Writes an HTML summary page to a file: a head with an inlined stylesheet, a dealer banner read
 * from the application's current solution, then one titled table per SummaryReportable, each
 * ending in a totals row. A single shared instance holds the open writers. getInstance creates it,
 * writeFile produces the whole page in order, and closeWriters releases the file and clears the
 * instance so the next getInstance can target a new file. Every write is flushed at once, so a
 * failure partway leaves a truncated page on disk.
 */
package net.lanmerex.icelib.ui.summary;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.Path;

public class HtmlReportGenerator implements HtmlReportConstants
{
	protected static final String LINE_SEPERATOR = System.getProperty("line.separator");
	
	/**
	 * While set, getInstance returns this instance and ignores its own arguments.
	 */
	private static HtmlReportGenerator instance = null;
	private FileWriter fw;
	private BufferedWriter bw;
	private File htmlOutputLocaiton;
	private final boolean USE_LINE_BREAKS = false;
	private static final String STYLE_REPLACE = "%STYLE_INFORMATION%";
	private static final String ID_REPLACE = "%ID%";
	private static final String ALIGN_REPLACE = "%ALIGN%";
	private static final String CLASS_REPLACE = "%CLASS_NAME%";
	
	private List<SummaryReportable> reportObjects;
	private String headerImageName;
	
	public static final boolean WRITE_TO_FILE = false;

	private HtmlReportGenerator(List<SummaryReportable> reportables, File outputLocation) throws IOException
	{
		reportObjects = reportables;
		htmlOutputLocaiton = outputLocation;
		openWriters();
	}
	
	/**
	 * Closes the buffered writer before the FileWriter under it; IOExceptions are only printed, so
	 * the singleton is reset even when closing fails.
	 */
	public void closeWriters() 
	{
		if (bw != null)
		{
			try 
			{
				bw.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		if (fw != null)
		{
			try 
			{
				fw.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		instance = null;
	}
	public static HtmlReportGenerator getInstance(List<SummaryReportable> reportables, File outputLocation) throws IOException
	{
		if (instance == null)
		{
			instance = new HtmlReportGenerator(reportables, outputLocation);
		}
		return instance;
	}
	
	/**
	 * Head and opening body tag come first, then the dealer banner and reports, then the closing
	 * tags; a second call on one instance appends another full page to the same file.
	 */
	public void writeFile() throws IOException
	{
		writeHeader();
		writeBody();
		writeClosingTags();
	}
	
	private final void writeReportHeader() throws IOException
	{
		
		write(HTML_DIV_STYLE.replace(STYLE_REPLACE, "width:100%;"));
		write(HTML_TABLE_ID.replace(ID_REPLACE, "manufacturer"));
		write(HTML_TABLE_ROW);
		write(HTML_TABLE_COL);
			writeImage("", headerImageName, 300, 100);
		write(HTML_TABLE_COL_CLOSE);

		write(HTML_TABLE_COL_ALIGN.replace(ALIGN_REPLACE, "right"));
			write(HTML_TABLE);
				// Needs a current solution whose dealer city, province, postal code and country
				// are non-null, since each is trimmed; they form one line as city, province
				// postal-code country.
				Solution s = IceBoxApp.getCurrentSolution();
				writeInformation(s.getDealerName());
				writeInformation(s.getDealerAddress());
				StringBuilder addressBuilder = new StringBuilder();
					addressBuilder.append(s.getDealerCity().trim());
					addressBuilder.append(", ");
					addressBuilder.append(s.getDealerProvince().trim());
					addressBuilder.append(" ");
					addressBuilder.append(s.getDealerPostalCode().trim());
					addressBuilder.append(" ");
					addressBuilder.append(s.getDealerCountry().trim());
				writeInformation(addressBuilder.toString());
				writeInformation("Phone: " + s.getDealerPhone());
				writeInformation("Fax: " + s.getDealerFax());
				writeInformation("Email: " + s.getDealerEmail());
				addressBuilder = null;
			write(HTML_TABLE_CLOSE);
		write(HTML_TABLE_COL_CLOSE);
		write(HTML_TABLE_ROW_CLOSE);
		write(HTML_TABLE_CLOSE);
		write(HTML_DIV_CLOSE);
		write(HTML_RULE);
		
	}
	
	private final void writeBody() throws IOException
	{
		writeReportHeader();
		for (SummaryReportable report : reportObjects)
		{
			writeIndividualReport(report);
			write(HTML_BREAK);
		}
	}
	
	private final void writeHeader() throws IOException
	{
		write(HTML);
		write(HTML_HEAD);
		write(HTML_TITLE);
		write("Report Title");
		write(HTML_TITLE_CLOSE);
		write(HTML_STYLE);
		writeStylesheet();
		write(HTML_STYLE_CLOSE);
		write(HTML_SCRIPT);
		write(HTML_SCRIPT_CLOSE);
		write(HTML_HEAD_CLOSE);
		write(HTML_BODY);
	}
	
	public void writeClosingTags() throws IOException
	{
		write(HTML_BODY_CLOSE);
		write(HTML_CLOSE);
	}
	
	/**
	 * Any existing file at the target is deleted and a new one created, so each instance starts
	 * from an empty report.
	 */
	private void openWriters() throws IOException
	{
		File outputLocation = htmlOutputLocaiton; 
		if (outputLocation.exists())
		{
			outputLocation.delete();
		}
		fw = new FileWriter(outputLocation);
		bw = new BufferedWriter(fw);
	}

	/**
	 * Flushing after every fragment keeps the file current at the cost of one flush per tag or
	 * character.
	 */
	private void write(String o) throws IOException
	{
		bw.write(o);
		bw.flush();
	}
	
	private void write(char c) throws IOException
	{
		this.write(Character.toString(c));
	}

	/***
	 * Write the external stylesheet into the header
	 * @throws IOException 
	 */
	private void writeStylesheet() throws IOException
	{
		// The path is built from the process's working directory, so the styles are found only
		// when running from the folder that holds the resources.
		File f = new File(getPathToRes()+"gdc_reports/style.txt");
		writeFile(f);
	}
	
	private String getPathToRes()
	{
		return new File("").getAbsolutePath() + Path.SLASH + Path.RESOURCES;
	}

	private void writeJavascript() throws IOException
	{
		File f = new File(getPathToRes()+"gdc_reports/script.txt");
		writeFile(f);
	}

	/**
	 * Copies the file into the report one byte at a time, each byte widened to a char, while
	 * available reports bytes left; the stream is closed even if a write fails.
	 */
	private void writeFile(File f) throws IOException
	{
		InputStream in = new BufferedInputStream(new FileInputStream(f));
		try
		{
			while (in.available() > 0)
			{
				this.write((char)in.read());
			}
		}
		finally
		{
			in.close();
		}
	}
	
	private void writeImage(String genericImageName, String imageLocation, int width, int height) throws IOException
	{
		imageLocation = getPathToRes() + "quote/data_center_demo_logo.png";
		// Backslashes become forward slashes so a Windows path still works as the img src.
		imageLocation = imageLocation.replace("\\", "/");
		
		write("<img src=\"" + imageLocation + "\" width=\"" + width + "\" height=\"" + height + "\" />");
	}

	private void writeInformation(String suffix) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HTML_TABLE_ROW);
			builder.append(HTML_TABLE_COL);
				builder.append(suffix);
			builder.append(HTML_TABLE_COL_CLOSE);
		builder.append(HTML_TABLE_ROW_CLOSE);
		write(builder.toString());
		builder = null;
	}
	
	private void writeColumn(String data) throws IOException
	{
		write(HTML_TABLE_COL);
		// A null value is written as an empty cell so the header row keeps its column count.
		if (data == null)
		{
			data = "";
		}
		write(data);
		write(HTML_TABLE_COL_CLOSE);
	}
	
	private void writeColumnWithClass(String data, String columnClass) throws IOException
	{
		write(HTML_TABLE_COL_CLASS.replace(CLASS_REPLACE, columnClass));
		write(data);
		write(HTML_TABLE_COL_CLOSE);
	}
	
	private void writeSpanWithClass(String data, String spanClass) throws IOException
	{
		write(HTML_SPAN_CLASS.replace(CLASS_REPLACE, spanClass));
		write(data);
		write(HTML_SPAN_CLOSE);
	}
	
	private void writeIndividualReport(SummaryReportable report) throws IOException
	{
		writeSpanWithClass(report.getReportName(), "summary");
		// Header row: a narrow spacer cell, a Description cell, then one cell per column name;
		// data rows mirror this with a spacer followed by the row label and the values.
		write(HTML_TABLE_STYLE_NO_COL_SPACING.replace(STYLE_REPLACE, "width:100%; border:1px outset black"));
			//
			//first, write the table header
			//
			write(HTML_TABLE_ROW_CLASS.replace(CLASS_REPLACE, "tableHeader"));
				write(HTML_TABLE_COL_STYLE.replace(STYLE_REPLACE, "width:2px"));
					write(HTML_SPACE);
				write(HTML_TABLE_COL_CLOSE);
				write(HTML_TABLE_COL_STYLE.replace(STYLE_REPLACE, "width:30%"));
					write("Description");
				write(HTML_TABLE_COL_CLOSE);
				String[] headers = report.getColumnNames();
				for (String colName : headers)
				{
					writeColumn(colName);
				}
			
			write(HTML_TABLE_ROW_CLOSE);
			
			String[][] contents = report.getContents();
			String currentContent = null;
			
			//
			//loop through all the contents and mark the totals as you go
			//
			double[] totals = new double[headers.length + 1];
			String[] units = new String[headers.length + 1];
			for (int i = 0; i < totals.length; i++)
			{
				totals[i] = -1;
			}
			boolean[] columnsToTotable = report.getTotableColumns();
			// Rows alternate between the row1 and row2 classes; a null cell writes no td at all,
			// so that row comes out shorter.
			for (int row = 0; row < contents.length; row++)
			{
				String rowClass = row % 2 == 0 ? "row1" : "row2";
				write(HTML_TABLE_ROW_CLASS.replace(CLASS_REPLACE, rowClass));
				writeColumn(HTML_SPACE);
				currentContent = null; 
				for (int col = 0; col < headers.length+1; col++)
				{
					if (units[col] == null)
					{
						units[col] = report.getUnitForColumn(col);
					}
					currentContent = contents[row][col]; 
					if (currentContent != null)
					{
						if (col > 0)//the first is a label for the row, that's why we have to subtract
						{
							// columnsToTotable covers data columns only, hence the offset of one
							// past the label column.
							if (columnsToTotable[col-1])
							{
								// Only non-negative numbers are summed; N/A and negatives are
								// skipped, and unparsable text is logged but still shown. Cells
								// 2.5, N/A and 3 total 5.5.
								if (!currentContent.equals("N/A"))
								{
									try
									{
										double cellValue = Double.parseDouble(currentContent);
										if (cellValue >= 0)
										{
											
											double currentTotal = totals[col];
											if (currentTotal == -1) 
											{
												currentTotal = 0;
											}
											currentTotal += cellValue;
											totals[col] = currentTotal;
											
											
										}
									}
									
									catch (NumberFormatException nfe)
									{
										nfe.printStackTrace();
									}
									
								}
							}
						}
						writeColumn(currentContent);
					}
				}
				write(HTML_TABLE_ROW_CLOSE);
			}
			String rhsValue = null;
			write(HTML_TABLE_ROW_CLASS.replace(CLASS_REPLACE, "totalRow"));
				writeColumnWithClass(HTML_SPACE, "singleBorder");
				writeColumnWithClass("Total", "singleBorder");
				// The ##.## pattern rounds to at most two decimals, so 10.456 prints as 10.46; a
				// unit, when one is recorded, follows after a space.
				DecimalFormat formatter = new DecimalFormat("##.##");
				for (int col = 1; col < totals.length; col++)
				{
					rhsValue = formatter.format(totals[col]);
					if (units[col -1] != null)
					{
						rhsValue += (" " + units[col-1]);
					}
					if (totals[col] >= 0)
					{
						writeColumnWithClass(rhsValue, "singleBorder");
					}
					else
					{
						writeColumnWithClass(HTML_SPACE, "singleBorder");
					}
				}
			write(HTML_TABLE_ROW_CLOSE);
		write(HTML_TABLE_CLOSE);
	}

	
}
