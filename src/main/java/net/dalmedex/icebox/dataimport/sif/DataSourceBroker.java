package net.dalmedex.icebox.dataimport.sif;

import java.io.IOException;

/**
 * A DataSourceBroker will obtain access to a catalog's data and index files.
 */
public interface DataSourceBroker
{

    /**
     * Open the underlying resources.
     * @throws IOException if the data file can not be located or accessed.
     */
    public void open() throws IOException;

    /**
     * Release the underlying resources.
     */
    public void close();

}
