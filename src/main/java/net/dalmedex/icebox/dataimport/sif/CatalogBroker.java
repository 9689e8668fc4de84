package net.dalmedex.icebox.dataimport.sif;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.TableOfContents;

/**
 * A catalog source that supplies its table of contents, type definitions and part definitions. It
 * inherits open and close from DataSourceBroker.
 */
public interface CatalogBroker
        extends DataSourceBroker
{

    /**
     * The CatalogBroker must provide a table of contents for the catalog in a hierarchical list of
     * {@link TableOfContents}.
     * @return the table of contents for the catalog in a hierarchical list of {@link TableOfContents}.
     * @throws IOException if the data file can not be accessed for IO and Object initialization.
     */
    public List<TableOfContents> getTableOfContents() throws IOException;

    /**
     * A CatalogBroker must access and return the object type definition of the given object type in a single
     * {@link Type} instance.
     * @return The the object type definition of the given object type.
     * @throws IOException if the data file can not be accessed for IO and Object initialization.
     */
    public Type getType(String typeName) throws IOException, MissingTypeException;

    /**
     * A CatalogBroker must access and return every option and the graphics required to produce a part. The broker
     * must return the part definition in one instance of {@link Part}.
     * @return The part definition in one instance of {@link Part}.
     * @throws IOException if the data file can not be accessed for IO and Object initialization.
     */
    public Part getPart(String type) throws IOException;

    /**
     * Returns the names of the parts this catalog can supply, in sorted order.
     */
    public SortedSet<String> getParts();

    public String getProductName();

    public String getProductCode();

    /**
     * May be null; LegacySIFBroker always returns null here.
     */
    public String getProductVersion();

    public String getManufacturerName();

    public String getManufacturerCode();

    public Date getCreated();

    public boolean isClayModel();

    /**
     * Reports whether the catalog holds an entry for the given name; LegacySIFBroker checks only
     * its part index.
     */
    public boolean isAvailable(String objectType);

    /**
     * May be null; LegacySIFBroker always returns null.
     */
    public HashMap<String, ArrayList<String>> getSortKeys();

    /**
     * Searches the catalog with the given criteria.
     * @param items the search criteria, keyed by comparator
     * @throws IOException if the catalog files can not be accessed for IO.
     */
    public void search(Map<TokenComparator, Map<String, String>> items) throws IOException;

}
