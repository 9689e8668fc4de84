/*
 * Log4j file appender that prefixes the log file name with a timestamp, so files opened in
 * different seconds get distinct names.
 */
package net.lanmerex.utilities;

import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;

public class ICEFileAppender extends FileAppender
{
    private String datePattern;
    private static final String DEFAULT_FORMAT = "yyyy_MM_dd-HHmmss.";
    private static final String CLUSTER_LOG_PATH = "log/ice.log";
    
    public ICEFileAppender()
    {
    }

    public void setFile(String fileName)
    {
        // A headless environment replaces the configured name with a fixed relative path.
        if (GraphicsEnvironment.isHeadless())
            fileName = CLUSTER_LOG_PATH;

        // datePattern takes effect only if set before setFile.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern == null ? DEFAULT_FORMAT : datePattern);
        int slashPos = fileName.lastIndexOf('/');
        if (slashPos == -1)
        {
            slashPos = fileName.lastIndexOf('\\');
        }
        if (slashPos != -1)
        {
            String dir = fileName.substring(0, slashPos + 1);
            String file = fileName.substring(slashPos + 1, fileName.length());
            // Only the last path part is prefixed: dir/app.log becomes dir/, the formatted time,
            // then app.log. A backslash is searched only when no forward slash exists.
            fileName = dir + sdf.format(new Date()) + file;
        }
        else
            fileName = sdf.format(new Date()) + fileName;

        super.setFile(fileName);
    }

    public String getDatePattern(String s)
    {
        return datePattern;
    }

    public void setDatePattern(String pattern)
    {
        datePattern = pattern;
    }
}
