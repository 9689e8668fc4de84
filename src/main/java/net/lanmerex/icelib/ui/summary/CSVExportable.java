package net.lanmerex.icelib.ui.summary;

import java.util.List;

/**
 * Interface to define something that can be exported to a CSV file.
 */
public interface CSVExportable
{
    /** Header column names. */
    String[] getHeaders();

    /** Contents of the report.  These should have column headings across the top. */
    List<String[]> getCSVOutput();
}
