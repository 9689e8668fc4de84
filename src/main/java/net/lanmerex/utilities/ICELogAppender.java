/*
 * Log4j appender that collects message text in memory, readable through getSb, but only while
 * IceBoxApp.TEST_EXCEPTIONS is true.
 */
package net.lanmerex.utilities;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class ICELogAppender extends AppenderSkeleton
{

    /*
     * buffer allows it to be read.
     */
    StringBuffer sb = null;

    public ICELogAppender()
    {
    }

    public void initialize()
    {
        this.sb = new StringBuffer();
    }

    public void destroy()
    {
        this.sb = null;
    }

    public boolean isExceptionCatchingActive()
    {
        return IceBoxApp.TEST_EXCEPTIONS;
    }

    public void append(LoggingEvent event)
    {
        if ( isExceptionCatchingActive() )
        {
            if ( event != null )
            {
                // initialize may not have been called yet
                if ( this.sb == null )
                {
                    initialize();
                }
                // Keeps only the message's string form plus a newline; level, time and layout are
                // ignored.
                this.sb.append( event.getMessage()+"\n" );
            }
        }
    }

    /**
     * Returns null before the first captured event and after close or destroy.
     */
    public StringBuffer getSb()
    {
        return this.sb;
    }

    public void close()
    {
        this.sb = null;
    }

    public boolean requiresLayout()
    {
        return false;
    }

}
