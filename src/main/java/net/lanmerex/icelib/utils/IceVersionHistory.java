/*
 * Keeps an ordered history of version records for a solution, each holding version, date, time,
 * path, file name, author, notes, component lists, a profiling CSV and a heap/VM memory snapshot.
 * Saving runs writeToXMLFile, which first stores a profile summary on the newest record and then
 * writes a "versions" element with one "v_i" child per record. readVersionsFromXML replaces the
 * whole list by parsing those children back, splitting the comma-joined component lists. showInfo
 * shows the same list in a modal dialog whose table rows map index for index onto the stored
 * records. The last record in the list is treated as the current version.
 */
package net.lanmerex.icelib.utils;

import java.awt.Font;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.xith.WinAvailMemory;

/**
 * Holds the version information of a solution. Included infomation includes
 * notes, file name, path name, author and the date.
 */
public class IceVersionHistory
{
    /**
     * The reader in readVersionsFromXML uses the same literal text rather than these constants, so
     * a rename must change both places or saved lists will not load back.
     */
    public static final String UNRESOLVED_CONFLICTS = "unresolvedConflicts";
    public static final String INSTALLED_COMPONENTS = "installedComponents";
    
    /**
     * Records are kept oldest first in the order they were added; readVersionsFromXML swaps in a
     * new vector rather than appending.
     */
    private Vector<VersionInformation> versions = new Vector<VersionInformation>();
    
    /**
     * This overload leaves the record's conflict list null; getUnresolvedLoadConflicts later turns
     * that into an empty list, so writing still works.
     */
    public void addVersion(String version, String date, String time, String pathName, String fileName, String author, Vector<String> notes, List<String> installedComponents)
    {   
        addVersion(new VersionInformation(version, date, time, pathName, fileName, author, notes, installedComponents));
    }
    
    public void addVersion(String version, String date, String time, String pathName, String fileName, String author, Vector<String> notes,
            List<String> installedComponents, List<String> unresolvedLoadConflicts)
    {
        addVersion(new VersionInformation(version, date, time, pathName, fileName, author, notes, installedComponents,
                    unresolvedLoadConflicts));
    }

    /**
     * Appends with no duplicate check, so adding the same data twice gives two records.
     */
    private void addVersion(VersionInformation versionInfo)
    {
       versions.add(versionInfo); 
    }

    public void clearHistory()
    {
        versions.clear();
    }

    public boolean isEmpty()
    {
        // True exactly when no record has been added or read.
        return getLastVersion() == null;
    }
    
    public VersionInformation getLastVersion()
    {
        if(versions.size() > 0)
        {
            return versions.lastElement();
        }
        
        return null;
    }
    
    public void writeToXMLFile(XMLWriter xml) throws IOException 
    {
        // Must run before writeXMLFields so the newest record's "profiling" element carries the
        // freshly built CSV instead of older data.
        setupProfileData();
        writeXMLFields(xml);
    }

    private void setupProfileData()
    {
        // With no records there is nothing to summarise and no last record to store the CSV on, so
        // the profile step is skipped entirely.
        if(versions.isEmpty())
        {
            return;
        }
        
        ProfileBroker pb = ProfileBroker.getProfileBroker();
        // equals is called on the first record's author, so that author must be non-null here;
        // with a single record this always adds true.
        pb.add("isLastUserCreator", versions.firstElement().getAuthor().equals(versions.lastElement().getAuthor()));
        if(versions.size() > 0)
        {
            // The pattern has no separator because date and time are joined directly, so the
            // stored date must end in yyyy-MM-dd form and the time must be HH:mm for the parse to
            // succeed.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-ddHH:mm");
            try
            {
                pb.add("fileCreationTime", parser.parse(versions.firstElement().getDate() + versions.firstElement().getTime()));
            }
            catch (ParseException e)
            {
                //leave it unset
            }
            // Sets collapse repeats, so authors recorded as A, B, A give numberFileUsers 2.
            HashSet<String> authors = new HashSet<String>();
            HashSet<String> fileNames = new HashSet<String>();
            for(VersionInformation info: versions)
            {
                authors.add(info.getAuthor());
                fileNames.add(info.getFileName());
            }
            pb.add("numberFileUsers", authors.size());
            pb.add("numberFileNames", fileNames.size());
        }
        // Only the newest record gets the fresh CSV; earlier records keep whatever profile data
        // they already held, such as values read from the file.
        versions.lastElement().setProfileData(pb.convertProfileToCSV());
    }

    private void writeXMLFields(XMLWriter writer) throws IOException
    {
        // Each record becomes a "v_" element numbered by its list position, so the first record is
        // "v_0"; the reader walks the children in order rather than by these names.
        writer.writeElement("versions");
        int i = 0;
        for (VersionInformation version : versions)
        {
            writer.writeElement("v_" + i);
            writer.writeTextElement("version", version.getVersion());
            writer.writeTextElement("date", version.getDate());
            writer.writeTextElement("time", version.getTime());
            writer.writeTextElement("pathName", version.getPathName());
            writer.writeTextElement("fileName", version.getFileName());
            writer.writeTextElement("Author", version.getAuthor());
            // The memory snapshot fields are written directly inside the "v_" element, next to the
            // plain text fields.
            version.memory.writeXMLFields(writer);
            // Notes are numbered Note_0, Note_1 and so on to match the "Note_" prefix the reader
            // uses; a null notes vector writes no note elements.
            int index = 0;
            if (version.notes != null)
            {
                for (String note : version.notes)
                {
                    writer.writeTextElement("Note_" + (index++), note);
                }
            }
            // Both getters replace a null list with an empty one, so the comma writer below never
            // receives null.
            List<String> installedComponents = version.getInstalledComponents();
            List<String> unresolvedLoadConflicts = version.getUnresolvedLoadConflicts();
            writeSolutionVersionHistoryCommaSeparated(writer, installedComponents, INSTALLED_COMPONENTS);
            writeSolutionVersionHistoryCommaSeparated(writer, unresolvedLoadConflicts, UNRESOLVED_CONFLICTS);
            writer.writeTextElement("profiling", version.getProfileData());
            writer.closeElement("v_" + i);
            i++;
        }
        writer.closeElement("versions");
    }

    /**
     * Joins the items with commas and no trailing comma, so ["a", "b", "c"] becomes "a,b,c" and an
     * empty list writes an empty element; items must not contain commas, since
     * loadListContentsFromXML splits on them.
     */
    public static void writeSolutionVersionHistoryCommaSeparated(XMLWriter writer, List<String> components, String elementName)
            throws IOException
    {
       String componentsString = "";
        for(int i = 0; i < components.size(); i++)
        {
            String equipPath = components.get(i);
            // Only the last item is written without a following comma.
            if(i+1 == components.size())
            {
                componentsString += equipPath;
            }
            else
            {
                componentsString += equipPath + ",";
            }
        }
        writer.writeTextElement(elementName, componentsString);
    }

    public void setFieldInfoFromXML(Node node)
    {
        readVersionsFromXML(node);
    }

    public void readVersionsFromXML(Node node)
    {
        // The list is replaced before the lookup, so a node with no "versions" child leaves an
        // empty history.
        versions = new Vector<VersionInformation>();
        Node current = XmlFileUtilities.findChildNodeByName("versions", node);
        if(current != null)
        {
            NodeList versionList = current.getChildNodes();
            VersionInformation vi = null;
            for(int i = 0; i < versionList.getLength(); i++)
            {
                current = versionList.item(i);    
                // Missing text fields fall back to "Unknown", while missing component lists fall
                // back to an empty string, which yields empty lists below.
                String version = XmlFileUtilities.getStringValueFromXML("version", current, "Unknown");
                String date = XmlFileUtilities.getStringValueFromXML("date", current, "Unknown");
                String time = XmlFileUtilities.getStringValueFromXML("time", current, "Unknown");
                String path = XmlFileUtilities.getStringValueFromXML("pathName", current, "Unknown");
                String fileName = XmlFileUtilities.getStringValueFromXML("fileName", current, "Unknown");
                String author = XmlFileUtilities.getStringValueFromXML("Author", current, "Unknown");
                Vector<String> notes = XmlFileUtilities.getStringValueVectorFromXML("Note_", current);
                String componentsString = XmlFileUtilities.getStringValueFromXML("installedComponents", current, "");
                String unresolvedConflictString = XmlFileUtilities.getStringValueFromXML("unresolvedConflicts", current, "");
                List<String> installedComponents = new ArrayList<String>();
                List<String> unresolvedLoadConflicts = new ArrayList<String>();
                loadListContentsFromXML(componentsString, installedComponents);
                loadListContentsFromXML(unresolvedConflictString, unresolvedLoadConflicts);
                // Every record read back uses the constructor that sets both lists, so neither
                // list is null after loading.
                vi = new VersionInformation(version, date, time, path, fileName,
                        author, notes, installedComponents, unresolvedLoadConflicts);
                // The snapshot taken when the record was constructed is overwritten with the
                // stored values; absent or "null" values become null.
                vi.memory.setFieldInfoFromXML(current);
                // A record saved without profiling keeps null profile data.
                String profileData = XmlFileUtilities.getStringValueFromXML("profiling", current, null);
                vi.setProfileData(profileData);
                versions.add(vi);
            }
        }
    }

    /**
     * An empty string adds nothing; otherwise each comma-separated item is added only if not
     * already present, so "a,b,a" gives [a, b] in first-seen order. String.split drops trailing
     * empty strings, so "a,b," gives [a, b], but "a,,b" adds an empty item.
     */
    public void loadListContentsFromXML(String componentsString, List<String> installedComponents)
    {
        if(componentsString.length() > 0)
        {
            String[] items = componentsString.split(",");
            for(int i = 0; i< items.length; i++)
            {
                String item = items[i];
                if(!installedComponents.contains(item))
                {
                    installedComponents.add(item);
                }
            }
        }
    }

    public void showInfo(JFrame parent)
    {
        // Builds a modal dialog with the history table above and a read-only notes area below;
        // selecting a row shows that record's notes.
        IceDialog dialog = new IceDialog(parent, "Solution History");

        dialog.setSize(700,900);
        GuiUtilities.centerOnScreen(dialog);
        JScrollPane scroll = new JScrollPane();
        final JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setFont(new Font("Courier",Font.PLAIN,11));
        JScrollPane areaScroll = new JScrollPane();
        areaScroll.getViewport().add(area);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scroll,areaScroll);

        // The divider sits at 450 pixels of the 900-pixel-tall dialog, giving the table about half
        // the height.
        split.setDividerLocation(450);
        dialog.setContentPane(split);
        String[] columnNames =
        {"Version", "Date","Time", "Path Name", "File Name", "Editor", "Memory"};
        DefaultTableModel model = new DefaultTableModel(columnNames, 0);
        // Rows are added in list order, so a table row index equals the record's index in
        // versions, which the selection listener relies on.
        for (VersionInformation ver : versions)
        {
            String[] row = { ver.getVersion(), ver.getDate(), ver.getTime(), ver.getPathName(),
                    ver.getFileName(), ver.getAuthor(), ver.memory.toString() };
            model.addRow(row);
        }
        final JTable infoTable = new JTable(model);
        CSVReportFrame.checkWindowsVistaIssues(infoTable);


        scroll.getViewport().add(infoTable);
        ListSelectionListener listener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // getSelectedRow returns -1 when no row is selected.
                int row = infoTable.getSelectedRow();
                // nothing is selected after the selection is cleared
                if(row < 0)
                {
                    return;
                }
                // The record is looked up in the live list at selection time, not copied when the
                // dialog was built.
                VersionInformation vi = versions.elementAt(row);
                StringBuffer buf = new StringBuffer();
                buf.append("Notes:\n");
                // getNotes returns a single placeholder entry outside cost view; notes are
                // appended with no separator between them, and empty notes are skipped.
                for(String note: vi.getNotes())
                {
                    if(note.length()>0)
                    {
                        buf.append(note);
                    }
                }
                area.setText(buf.toString());
            }
        };
        infoTable.getSelectionModel().addListSelectionListener(listener);

        dialog.validate();
        // Modality is set before the dialog is shown so that setVisible(true) blocks the caller
        // until the dialog is dismissed.
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
    
    /**
     * An inner, non-static class, so each record is tied to an enclosing history; in this file
     * records are created by addVersion and readVersionsFromXML.
     */
    public class VersionInformation
    {
        private String version;
        private String date;
        private String time;
        private String pathName;
        private String fileName;
        private String author;
        private Vector<String> notes;
        /**
         * The snapshot is taken when the record is constructed, that is when a version is added,
         * and replaced from the file when read.
         */
        private MemoryInfo memory = new MemoryInfo();
        private List<String> installedComponents;
        private List<String> unresolvedLoadConflicts;
        private String profileData;
        
        /**
         * Leaves the conflict list null and the profile data null until set.
         */
        public VersionInformation(String version, String date, String time, String pathName, String fileName, String author, Vector<String> notes, List<String> installedComponents)
        {
            this.version = version;
            this.date = date;
            this.time = time;
            this.pathName = pathName;
            this.fileName = fileName;
            this.author = author;
            this.notes = notes;
            this.installedComponents = installedComponents;
            profileData = null;
        }

        public VersionInformation(String version, String date, String time, String pathName,
                String fileName, String author, Vector<String> notes,
                List<String> installedComponents,
                List<String> unresolvedLoadConflicts)
        {
            // Delegates the shared fields to the shorter constructor and then adds the conflict
            // list it leaves unset.
            this(version, date, time, pathName, fileName, author, notes, installedComponents);
            this.unresolvedLoadConflicts = unresolvedLoadConflicts;
        }
        
        /**
         * @return the installedComponents
         */
        public List<String> getInstalledComponents()
        {
            // The lazily created list is stored on the record, so changes made through the
            // returned list change the record itself.
            if(installedComponents == null)
            {
                installedComponents = new ArrayList<String>();
            }
            return installedComponents;
        }
        
        /**
         * @return the unresolvedLoadConflicts
         */
        public List<String> getUnresolvedLoadConflicts()
        {
            if(unresolvedLoadConflicts == null)
            {
                unresolvedLoadConflicts = new ArrayList<String>();
            }
            return unresolvedLoadConflicts;
        }
        
        /**
         * @return the user name
         */
        public String getAuthor()
        {
            return author;
        }
        
        
        /**
         * @param author the user name to set
         */
        public void setAuthor(String author)
        {
            this.author = author;
        }

        /**
         * @return the pathName
         */
        public String getPathName()
        {
            return pathName;
        }

        /**
         * @param pathName the pathName to set
         */
        public void setPathName(String pathName)
        {
            this.pathName = pathName;
        }

        /**
         * @return the fileName
         */
        public String getFileName()
        {
            return fileName;
        }

        /**
         * @param fileName the fileName to set
         */
        public void setFileName(String fileName)
        {
            this.fileName = fileName;
        }

        /**
         * @return the time
         */
        public String getTime()
        {
            return time;
        }

        /**
         * @param time the time to set
         */
        public void setTime(String time)
        {
            this.time = time;
        }

        /**
         * @return the date
         */
        public String getDate()
        {
            return date;
        }

        /**
         * @param date the date to set
         */
        public void setDate(String date)
        {
            this.date = date;
        }

        /**
         * @return the version
         */
        public String getVersion()
        {
            return version;
        }

        /**
         * @param version the version to set
         */
        public void setVersion(String version)
        {
            this.version = version;
        }

        /**
         * @return the notes, this will return a single "Not Available" entry if not cost view
         */
        public Vector<String> getNotes()
        {
            // Outside cost view a new one-entry placeholder vector is built on each call, so
            // changing it never alters the record; in cost view the stored vector is returned as
            // is.
            if(IceBoxConfiguration.isCostView())
            {
                return notes;
            }
            Vector<String> notYetAvailable = new Vector<String>();
            notYetAvailable.add("Not Available");
            return notYetAvailable;
        }

        public void setProfileData(String profileData)
        {
            this.profileData = profileData;
        }
        
        public String getProfileData()
        {
            return profileData;
        }
        
    }
    
    /**
     * Fields are boxed so an unknown value can be held as null and round-tripped through XML as
     * the text "null".
     */
    class MemoryInfo
    {
        /**
         * Divisor from bytes to megabytes, 1048576; for example 268435456 bytes becomes 256.
         */
        final static long TO_MB = 1024*1024;
        final static String UNKNOWN_MEMORY = "Unknown";
        final static String FREE_MEMORY_KEY = "MemoryInfo-freeMemory";
        final static String TOTAL_MEMORY_KEY = "MemoryInfo-totalMemory";
        final static String MAX_MEMORY_KEY = "MemoryInfo-maxMemory";
        final static String AVAIL_VM_MEMORY_KEY = "MemoryInfo-availVMMemory";
        final static String TOTAL_VM_MEMORY_KEY = "MemoryInfo-totalVMMemory";

        /**
         * The heap values are in bytes from Runtime, while the two VM values arrive already in
         * megabytes.
         */
        Long freeMemory;
        Long totalMemory;
        Long maxMemory;
        Integer availVMMemory;
        Integer totalVMMemory;

        
        public MemoryInfo()
        {
            Runtime runtime = Runtime.getRuntime();
            freeMemory = runtime.freeMemory();
            totalMemory = runtime.totalMemory();
            maxMemory = runtime.maxMemory();
            // The VM values stay null unless the native memory library is loaded, and toString
            // then shows them as "Unknown".
            if(WinAvailMemory.isLibraryLoaded())
            {
                WinAvailMemory mem = new WinAvailMemory();
                availVMMemory = mem.getAvailMemoryForThisProcessInMB();
                totalVMMemory = mem.getTotalMemoryForThisProcessInMB();
            }
        }
        
        public String toString()
        {
            // Integer division truncates, so 67,108,863 bytes shows as 63; with 64, 256 and 1024
            // MB heap and no VM data the result is "Heap: 64/256 (1024) VM: Unknown/Unknown MB".
            String free      = (freeMemory  == null ?    UNKNOWN_MEMORY :    freeMemory / TO_MB + "");
            String total     = (totalMemory == null ?    UNKNOWN_MEMORY :   totalMemory / TO_MB + "");
            String max       = (maxMemory   == null ?    UNKNOWN_MEMORY :     maxMemory / TO_MB + "");
            String availVM   = (availVMMemory == null ?  UNKNOWN_MEMORY :  availVMMemory + "");
            String totalVM   = (totalVMMemory == null ?  UNKNOWN_MEMORY :  totalVMMemory + "");
            
            return  "Heap: " +
                    free + "/" + total + " (" + max + ") " +
                    "VM: " +
                    availVM + "/" + totalVM +
                    " MB";
        }
        
        public void setFieldInfoFromXML(Node versionNode)
        {
            // All five fields are overwritten, so values missing from the file replace the
            // construction-time snapshot with null.
            freeMemory  = getLongValue(FREE_MEMORY_KEY, versionNode);
            totalMemory = getLongValue(TOTAL_MEMORY_KEY, versionNode);
            maxMemory   = getLongValue(MAX_MEMORY_KEY, versionNode);
            availVMMemory  = getIntValue(AVAIL_VM_MEMORY_KEY, versionNode);
            totalVMMemory = getIntValue(TOTAL_VM_MEMORY_KEY, versionNode);
        }

        private Long getLongValue(String key, Node versionNode)
        {
            Long ret = null;
            String value = XmlFileUtilities.getChildElementValue(key, versionNode);
            // writeXMLFields turns a null field into the text "null", so that text is mapped back
            // to null here instead of being parsed as a number.
            if (value != null && !value.trim().equals("null"))
            {
                ret = XmlFileUtilities.getLongValueFromXML(key,versionNode, null);
            }
            return ret;
        }
        
        private Integer getIntValue(String key, Node versionNode)
        {
            Integer ret = null;
            String value = XmlFileUtilities.getChildElementValue(key, versionNode);
            if (value != null && !value.trim().equals("null"))
            {
                ret = XmlFileUtilities.getIntValueFromXML(key,versionNode, null);
            }
            return ret;
        }

        public void writeXMLFields(XMLWriter writer) throws IOException
        {
            // String concatenation writes a null field as "null", which getLongValue and
            // getIntValue recognise when reading.
            writer.writeTextElement(FREE_MEMORY_KEY, freeMemory + "");
            writer.writeTextElement(TOTAL_MEMORY_KEY, totalMemory + "");
            writer.writeTextElement(MAX_MEMORY_KEY, maxMemory + "");
            writer.writeTextElement(AVAIL_VM_MEMORY_KEY, availVMMemory + "");
            writer.writeTextElement(TOTAL_VM_MEMORY_KEY, totalVMMemory + "");
        }        
    }

}
