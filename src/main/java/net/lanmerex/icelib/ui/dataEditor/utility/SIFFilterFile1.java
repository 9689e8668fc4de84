/*
 * Builds and reports on a tree of SL group nodes and PN option leaves, loaded either from the
 * type_sl, sub_type_sl and type_option_sl tables through a JDBC Statement or from a text file of
 * SL= and PN= lines whose leading spaces give the nesting. Both loaders hang the tree under a Root
 * node. The static updateOptions and updateEntities then walk it depth-first and attach matching
 * OptionObject and EntityObject collections to each PN by its line with carriage returns removed.
 * The nodes share the outer instance's statement and useFiles flag, which decide whether clicks
 * open option views or run database lookups that add child SL, PN or Finish nodes.
 * writeQuoteHeadings turns a loaded tree into insert statements for report heading and sort
 * tables, sent to QueryLogger and numbered by static counters that persist across calls.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.DnD.OptionObjectCollectionTransferable;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.treetables.SIFUtilities;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableModel;
import net.lanmerex.icelib.ui.dataEditor.treetables.TreeTableRow;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.NoDuplicateVector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Holds the JDBC statement and mode flag that the inner SL, PN and Finish nodes read, so node
 * objects can only be created through an instance of this class.
 */
public class SIFFilterFile1
{

    /**
     * Instance logger; only loadSIF() logs through it, at debug level, when a database load throws
     * SQLException.
     */
    Logger logger = Logger.getLogger(SIFFilterFile1.class);



    /**
     * Shared by loadSIF(), queryInto() and the nodes' lookups. It is null in a file-mode instance
     * until setStatement() is called, so any database lookup from such an instance needs that call
     * first.
     */
    private Statement statement;
    private SIFFilterer viewer;
    /**
     * True only for the file-mode constructor; handed to every PN this instance creates and read
     * by SL.mouseClicked to decide whether a right-click shows the tree-view popup.
     */
    private boolean useFiles = false;

    public SIFFilterFile1(Statement statement, SIFFilterer viewer)
    {
        this.statement = statement;
        this.viewer = viewer;
        // Loads the log4j settings from a path relative to the working directory; the file-mode
        // constructor skips this.
        PropertyConfigurator.configure("Property_Files/log4j/FilterLog4j.properties");

    }

    public SIFFilterFile1(SIFFilterer viewer)
    {
        this.viewer = viewer;
        // statement stays null here; see setStatement().
        this.useFiles = true;
    }

    /**
     * Builds the tree from the database in three passes over one map keyed by integer type id:
     * create every SL, link sub-types under their parents, then attach option PNs. Any SL still
     * without a parent afterwards becomes a child of Root.
     */
    public Root loadSIF()
    {
        try
        {
            Root r = new Root(viewer);

            Map<Integer, SL> typesList = new HashMap<Integer, SIFFilterFile1.SL>();
            loadTypes(typesList);
            // Must run after loadTypes because both ends of each link are looked up in the map. An
            // id missing from type_sl makes get return null; adding a null child throws
            // IllegalArgumentException and a missing parent a NullPointerException, and neither is
            // caught below.
            populateChildren(typesList);
            populateOptions(typesList);

            // Roots are chosen only after all links exist, so an SL lands under Root only when no
            // sub_type_sl row named it as a child.
            for (SL sl : typesList.values())
            {
                if (sl.getParent() == null)
                {
                    r.add(sl);
                }
                // Stores the node's current tree depth as its indent width, which writeLine and
                // getLeadingSpaces use when writing with spaces.
                sl.setLeadingSpaceCount(sl.getLevel());
            }
            return r;
        }
        catch (SQLException e)
        {
            logger.debug("SQL Error", e);
            // Callers get null rather than a partial tree on an SQL error.
            return null;
        }
    }

    /**
     * Adds one PN per type_option_sl row under the SL with that type id, using the parentless PN
     * constructor so add() sets the parent; these PNs have no viewer. A type id missing from the
     * map throws NullPointerException, and duplicate rows give duplicate PNs.
     */
    private void populateOptions(Map<Integer, SL> typesList) throws SQLException
    {
        ResultSet rs = statement.executeQuery("select type_id, option_id from type_option_sl;");
        while (rs.next())
        {
            int typeId = rs.getInt(1);
            String id = rs.getString(2);
            typesList.get(typeId).add(new PN(id.trim(), useFiles));
        }
    }

    private void populateChildren(Map<Integer, SL> typesList) throws SQLException
    {
        ResultSet rs = statement.executeQuery("select tsl.id, stsl.child_id from type_sl tsl join sub_type_sl stsl on tsl.id = stsl.type_id;");
        while (rs.next())
        {
            int parentId = rs.getInt(1);
            int childId = rs.getInt(2);
            // add() detaches the child from any earlier parent, so when a type is listed under two
            // parents only the last row's parent keeps it.
            typesList.get(parentId).add(typesList.get(childId));
        }
    }

    /**
     * Keys each SL by its integer id and keeps that id as a string in the node, so getChildOptions
     * and getChildTypes can bind it; the type_id column becomes the trimmed display line.
     */
    private void loadTypes(Map<Integer, SL> typesList) throws SQLException
    {
        ResultSet rs = statement.executeQuery("select id, type_id from type_sl;");
        while (rs.next())
        {
            int typeId = rs.getInt(1);
            String name = rs.getString(2);
            SL newSL = new SL(name.trim(), typeId + "", viewer);
            typesList.put(typeId, newSL);
        }
    }

    /**
     * Builds a tree from text where each line is SL=name or PN=id. An SL line nests under the
     * nearest preceding SL with fewer leading spaces; a PN line attaches to the last SL read, or
     * to Root if none came yet. Other lines, blank ones included, are reported on stderr and
     * skipped.
     */
    public Root loadSIF(File filterSourceFile)
    {
        Root r = new Root(viewer);
        SL lastSL = r;
        // Splitting on \n alone leaves any \r at line ends; PN ids lose it through trim, but SL
        // names keep it, which is why the report writers and writeQuoteHeadings strip \r.
        String[] lines = IceFileUtilities.getFileContent(filterSourceFile).split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            if (isSL(line))
            {
                // replaceAll removes every occurrence of SL=, not only the prefix; the spaces
                // after it stay so they can be counted.
                String slline = line.replaceAll("SL=","");
                // A name that is empty or all spaces counts as -1, which climbs past Root and
                // fails with a NullPointerException when the null parent is read in the loop
                // below.
                int leadingSpaceCount = getLeadingSpaceCount(slline);
                // climb up to the SL this line is nested under
                while (leadingSpaceCount <= lastSL.getLeadingSpaceCount())
                {
                    lastSL = lastSL.getParentSL();
                }
                // Example: SL=A, SL= B, SL= C, SL=D give counts 0, 1, 1, 0; A goes under Root
                // (-1), B under A, C climbs past B to A, and D climbs past A to Root. The
                // constructor strips the counted spaces from the stored line.
                lastSL = new SL(slline, leadingSpaceCount, lastSL, viewer);
            }
            else if (isPN(line))
            {
                // PN lines are trimmed, so their indentation has no effect on placement.
                new PN(line.replaceAll("PN=","").trim(), lastSL, viewer, useFiles);
            }
            else
            {
                System.err.println("Line is not SL or PN: " + line);
            }
        }
        return r;
    }

    private boolean isSL(String s)
    {
        return s.startsWith("SL=");
    }

    private boolean isPN(String s)
    {
        return s.startsWith("PN=");
    }

    /**
     * Runs a parameterised query on a PreparedStatement from the shared statement's connection,
     * binding params in order as strings, and replaces list's contents with one entry per row:
     * column 1, or column1;column2 when singleColumn is false. The prepared statement is closed
     * afterwards, also when the query fails.
     */
    private void queryInto(String query, List<String> params, List<String> list, boolean singleColumn) throws SQLException
    {
        // Copies params first because callers pass the same list as both params and list, and that
        // list is cleared below.
        List<String> values = new ArrayList<String>(params);
        PreparedStatement ps = statement.getConnection().prepareStatement(query);
        try
        {
            for (int i = 0; i < values.size(); i++)
            {
                ps.setString(i + 1, values.get(i));
            }
            // Clearing comes after binding, so a params list that is also the output list has
            // already been read.
            list.clear();
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                if (singleColumn)
                {
                    list.add(rs.getString(1));
                }
                else
                {
                    // A null column appears as the text null, and a ; inside column 1 shifts the
                    // split callers later do on this text.
                    list.add(rs.getString(1) + ";" + rs.getString(2));
                }
            }
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * Returns the index of the first character that is not a space; only ' ' counts, so a tab ends
     * the count. Example: "  Desk" gives 2, and an empty or all-space string gives -1.
     */
    private int getLeadingSpaceCount(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c != ' ')
            {
                return i;
            }
        }
        return -1;
    }




    /**
     * Looks up each PN's line, minus carriage returns, in a map built from all world options and
     * stores the result, which is null when nothing matches; every PN in the subtree is visited,
     * Finish nodes included. It then prints to stderr the PN total and two tab-indented reports,
     * one of option-less PNs and one of matched ones.
     */
    public static void updateOptions(SIFNode filterSource)
    {
        Map<String, Collection<OptionObject>> optionsAttributeMap = SIFUtilities.getOptionMap(Solution.getWorldOptions().values());

        Iterator i = new EnumerationIterator(filterSource.depthFirstEnumeration());
        while (i.hasNext())
        {
            Object next = i.next();
            if (next instanceof PN)
            {
                PN pn = (PN) next;
                pn.setOptions(optionsAttributeMap.get(pn.line.replaceAll("\r","")));
            }
        }

        // The total counts each PN once; Finish nodes under a PN are not added.
        System.err.println("Total PNs: " + filterSource.getPNCount());

        System.err.println("Skus with no Ice Option, or messed up Base_SKU attribute");
        StringBuffer noOptions = new StringBuffer();
        // When filterSource is a Root, each report starts with SL=Root (PNs: n), since Root
        // overrides only write and not these writers.
        filterSource.writeNotFoundOptions(noOptions, true);
        System.err.println(noOptions);
        System.err.println("Skus with Ice Option (but may be disconnected from a useable branch)");
        StringBuffer someOptions = new StringBuffer();
        filterSource.writeFoundOptions(someOptions, true);
        System.err.println(someOptions);
    }

    /**
     * Does nothing without a plan. Otherwise every PN gets the entities whose base sku matches its
     * line and a reference to the plan, which PN double-clicks later use to open views.
     */
    public static void updateEntities(Solution plan, SIFNode filterSource)
    {
        if (plan == null)
        {
            return;
        }
        Map<String, Vector<EntityObject>> entityBaseSkuMap = SIFUtilities.getEntityMap(new EnumerationIterator(plan.depthFirstEnumeration()));

        Iterator i = new EnumerationIterator(filterSource.depthFirstEnumeration());
        while (i.hasNext())
        {
            Object next = i.next();
            if (next instanceof PN)
            {
                PN pn = (PN) next;
                Vector<EntityObject> EntityObjects = entityBaseSkuMap.get(pn.line.replaceAll("\r",""));
                // A PN without matching entities gets an empty vector rather than null, so
                // hasAllEntitiesInSolution and setEntitiesSelected can read it; it then reports
                // false and selects nothing.
                if (EntityObjects == null)
                {
                    EntityObjects = new Vector<EntityObject>();
                }
                pn.setEntities(EntityObjects);
                pn.setSolution(plan);
            }
        }
    }

    /**
     * A group node: line is its display name, leadingSpaceCount its indent width in the file form,
     * and id its database type key, null for nodes read from a file. Counts, found and not-found
     * checks and entity checks are answered by asking each child through SIFNode and combining, so
     * every child must implement SIFNode.
     */
    public class SL extends DefaultMutableTreeNode implements SIFNode
    {
        private String line;
        private int leadingSpaceCount;
        /**
         * Toggled by right-clicks in file mode; an ignored SL and its whole subtree are left out
         * of write() and rendered red.
         */
        private boolean ignore = false;
        private SIFFilterer viewer;
        private String id;

        /**
         * Strips leadingSpaceCount characters from the front of line, taken to be the spaces
         * getLeadingSpaceCount counted; zero or -1 keeps the line as is. A non-null parent gets
         * this node appended as its last child.
         */
        public SL(String line, int leadingSpaceCount, SL parent, SIFFilterer viewer) {
            super();
            this.line = leadingSpaceCount > 0 ? line.substring(leadingSpaceCount) : line;
            this.viewer = viewer;
            this.leadingSpaceCount = leadingSpaceCount;
            if (parent != null)
            {
                parent.add(this);
            }
        }

        /**
         * Keeps line unchanged; used for database rows, where the count is the parent's depth
         * rather than real spaces.
         */
        public SL(String line, int leadingSpaceCount, SL parent, SIFFilterer viewer, String id) {
            super();
            this.line = line;
            this.viewer = viewer;
            this.leadingSpaceCount = leadingSpaceCount;
            this.id = id;
            if (parent != null)
            {
                parent.add(this);
            }

        }

        /**
         * Used by loadTypes: the node starts detached with an indent of 0 until loadSIF sets it,
         * and its viewer field stays null.
         */
        public SL(String line, String id, SIFFilterer viewer)
        {
            this.id = id;
            this.line = line;
        }

        public int getLeadingSpaceCount()
        {
            return leadingSpaceCount;
        }

        /**
         * Equality rests on line alone. DefaultMutableTreeNode finds a child's index with
         * Vector.indexOf, which calls equals, so among siblings with the same line, index lookups
         * return the first of them.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof SL)
            {
                return ((SL) obj).getLine().equals(line);
            }
            return false;
        }

        /**
         * Casts the parent to SL; returns null for Root or a detached node.
         */
        public SL getParentSL()
        {
            return (SL) getParent();
        }

        /**
         * Replaces all children with one PN per option id listed for this node's type id and
         * returns the new PNs.
         */
        public List<PN> getChildOptions() throws SQLException
        {

            List<PN> pns = new LinkedList<PN>();

            List<String> options = new LinkedList<String>();
            queryInto("select option_id from type_option_sl where type_id = ?", Collections.singletonList(id), options, true);
            // Prints the query with id inlined for reading only; the one executed above binds id
            // as a parameter.
            System.out.println("select option_id from type_option_sl where type_id = '" + id + "';");
            // removeAllChildren drops sub-type SLs as well as PNs, which is why refreshChildren
            // calls this before getChildTypes.
            removeAllChildren();
            for (String option : options)
            {
                // These PNs get useFiles false, so a double-click on them always goes to the
                // database lookup for finishes.
                pns.add(new PN(option, this, viewer, false) );
            }
            return pns;
        }

        /**
         * Replaces the sub-type children, and keeps the PNs, with one SL per sub-type row. An
         * "id;name" row gives the new node's id and line, and its space count is this node's depth.
         */
        public List<SL> getChildTypes() throws SQLException
        {
            List<SL> sls = new LinkedList<SL>();

            List<String> types  = new LinkedList<String>();
            queryInto("select id,type_id from type_sl where id in (select child_id from sub_type_sl where type_id = ?)", Collections.singletonList(id), types, false);
            System.out.println("select id,type_id from type_sl where id in (select child_id from sub_type_sl where type_id = '" + id + "');");
            // Walks backwards so removing index i does not shift the indices still to be checked.
            for (int i = getChildCount() - 1; i >= 0; i--)
            {
                if (getChildAt(i) instanceof SL)
                {
                    remove(i);
                }
            }
            for (String type : types)
            {
                // Example: the row 12;Chairs becomes an SL with id 12 and line Chairs; a name
                // containing ; keeps only the part before it.
                String[] split = type.split(";");
                sls.add(new SL(split[1], getLevel(), this, viewer, split[0]) );
            }
            return sls;
        }

        /**
         * Reloads this subtree from the database depth-first: options first, since that clears
         * every child, then sub-types, each refreshed in turn. An SQLException is printed and
         * stops loading under this node only, since each level catches its own, so sibling
         * subtrees still load.
         */
        public void refreshChildren()
        {
            try {
                getChildOptions();
                for (SL sl : getChildTypes()) {
                    sl.refreshChildren();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        /**
         * Fills list like queryInto but runs an unparameterised query directly on the shared
         * statement, whose result set is left for that statement to close.
         */
        private void executeQuery(String query, List<String> list, boolean singleColumn) throws SQLException {
            list.clear();
            ResultSet rs = statement.executeQuery(query);
            while (rs.next()) {
                if (singleColumn) {
                    list.add(rs.getString(1));
                } else {
                    list.add(rs.getString(1) + ";" + rs.getString(2));
                }
            }
        }

        private void executeQuery(String query, List<String> list) throws SQLException {
            executeQuery(query, list, true);
        }

        @Override
        public String toString()
        {
            // Display text, e.g. Desks PN Count: 3 Some skus have no ICE Options when a PN below
            // lacks options; both parts walk the whole subtree on every call.
            return line + " PN Count: " + getPNCount() + (someOptionsAreNotFound() ? " Some skus have no ICE Options" : "");
        }

        /**
         * True when any child at any depth reports unused options; an SL with no children gives
         * false. The two checks below follow the same pattern.
         */
        public boolean someOptionsAreUnused()
        {
            for (int i = 0; i < this.getChildCount(); i++)
            {
                if (((SIFNode)this.getChildAt(i)).someOptionsAreUnused())
                {
                    return true;
                }
            }
            return false;
        }

        public boolean someOptionsAreNotFound()
        {
            for (int i = 0; i < this.getChildCount(); i++)
            {
                if (((SIFNode)this.getChildAt(i)).someOptionsAreNotFound())
                {
                    return true;
                }
            }
            return false;
        }

        public boolean someOptionsAreFound()
        {
            for (int i = 0; i < this.getChildCount(); i++)
            {
                if (((SIFNode)this.getChildAt(i)).someOptionsAreFound())
                {
                    return true;
                }
            }
            return false;
        }




        /**
         * In file mode a right-click flips ignore and shows a popup whose action opens this
         * subtree in a tree-table frame. Otherwise any single click, including a right-click in
         * database mode, selects the entities of every PN below.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON3 && useFiles)
            {
                ignore = !ignore;
                JPopupMenu popup = new JPopupMenu();
                popup.add(new AbstractAction("Open in attribute tree view")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Starts with two fixed columns, then generateColumnsForTreeView adds each
                        // indicator attribute key found on options below.
                        Vector default_item_columns = new NoDuplicateVector<Object>();
                        default_item_columns.add("Option ID");
                        default_item_columns.add("Description");
                        generateColumnsForTreeView(default_item_columns);
                        new SimpleTreeTableFrame(SL.this.toString(), new SimpleTreeTableModel(SL.this, default_item_columns)).setVisible(true);
                    }
                });
                popup.show(e.getComponent(), e.getX(), e.getY());
                // Repaints so the toggled subtree's red or normal color shows.
                viewer.repaint();
            }
            else if (e.getClickCount() == 1)
            {
                setEntitiesSelected();
            }
        }


        /**
         * Each child adds its own columns; PNs add indicator keys and SLs recurse.
         */
        public void generateColumnsForTreeView(Vector<String> columns)
        {
            for (int i = 0; i < this.getChildCount(); i++)
            {
                ((SIFNode)getChildAt(i)).generateColumnsForTreeView(columns);
            }
        }

        /**
         * Writes each child in order; Root's write uses only this, so the Root line itself never
         * appears in the output.
         */
        protected void writeChildLines(StringBuffer sb, boolean wolfPack)
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                ((SIFNode) getChildAt(i)).write(sb, wolfPack);
            }
        }

        /**
         * Colors the label red when this node or an ancestor SL is ignored, else green when every
         * PN below has matched entities, else black. An SL with no children counts as having all
         * entities and shows green.
         */
        public Component render(JTree tree,
                                Component r,
                                boolean isSelected,
                                boolean expanded,
                                boolean leaf,
                                int row,
                                boolean hasFocus)
        {
            if (r instanceof JLabel)
            {
                if (shouldIgnore())
                {
                    ((JLabel)r).setForeground(Color.RED);
                }
                else if (hasAllEntitiesInSolution())
                {
                    ((JLabel)r).setForeground(Color.GREEN);
                }
                else
                {
                    ((JLabel)r).setForeground(Color.BLACK);
                }
            }

            return r;
        }

        /**
         * Checks this flag and then each ancestor, ending at Root, which always answers false. A
         * node with no parent SL returns false even if its own flag is set.
         */
        public boolean shouldIgnore()
        {
            if (getParentSL() != null)
            {
                return ignore || getParentSL().shouldIgnore();
            }
            return false;
        }

        /**
         * An ignored SL writes nothing for its whole subtree, so its descendants' flags are never
         * consulted.
         */
        public void write(StringBuffer sb, boolean wolfPack)
        {
            if (!ignore)
            {
                writeLine(sb, wolfPack);
                writeChildLines(sb, wolfPack);
            }
        }

        /**
         * Writes this line only when some PN below has options not marked used, then lets each
         * child apply the same filter.
         */
        public void writeUnsedOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreUnused())
            {
                writeLine(sb, wolfPack);
                for (int i = 0; i < getChildCount(); i++)
                {
                    ((SIFNode) getChildAt(i)).writeUnsedOptions(sb, wolfPack);
                }
            }
        }

        /**
         * Writes a tab-indented line with \r and \n removed and the count of option-less PNs
         * below, e.g. SL=\tDesks (PNs: 2), then recurses; wolfPack affects only the PN lines.
         */
        public void writeNotFoundOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreNotFound())
            {
                sb.append("SL=" + getLeadingTabs() + line.replaceAll("\r","").replaceAll("\n","") + " (PNs: " + getOptionsNotFoundPNCount() + ")" + "\n");
                for (int i = 0; i < getChildCount(); i++)
                {
                    ((SIFNode) getChildAt(i)).writeNotFoundOptions(sb, wolfPack);
                }
            }
        }

        public void writeFoundOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreFound())
            {
                sb.append("SL=" + getLeadingTabs() + line.replaceAll("\r","").replaceAll("\n","") + " (PNs: " + getOptionsFoundPNCount() + ")" + "\n");
                for (int i = 0; i < getChildCount(); i++)
                {
                    ((SIFNode) getChildAt(i)).writeFoundOptions(sb, wolfPack);
                }
            }
        }

        /**
         * With wolfPack, indents by one tab per ancestor SL, Root included, so a top-level SL gets
         * one tab; otherwise by leadingSpaceCount spaces, which for a file-loaded tree gives back
         * the original indentation. Example: B under A under Root, read as SL= B, writes SL=\t\tB
         * or SL= B.
         */
        public void writeLine(StringBuffer sb, boolean wolfPack)
        {
            String leadingSpaces = "";
            for(int x = 0; x < leadingSpaceCount; x++)
            {
                leadingSpaces += " ";
            }
            if (wolfPack)
            {
                sb.append("SL=" + getLeadingTabs() + line + "\n");
            }
            else
            {
                sb.append("SL=" + leadingSpaces + line + "\n");
            }

        }

        /**
         * Counts ancestors by climbing getParentSL until null; Root has no parent and so gets no
         * tabs.
         */
        public String getLeadingTabs()
        {
            String leadingSpaces = "";
            SL parent = getParentSL();
            while (parent != null)
            {
                leadingSpaces += "\t";
                parent = parent.getParentSL();
            }
            return leadingSpaces;
        }

        /**
         * Same spaces writeLine uses; empty for a zero or negative count.
         */
        public String getLeadingSpaces()
        {
            String leadingSpaces = "";
            for(int x = 0; x < leadingSpaceCount; x++)
            {
                leadingSpaces += " ";
            }
            return leadingSpaces;
        }

        /**
         * Sums over children; each PN counts as one whatever it holds, so Finish nodes are not
         * counted.
         */
        public int getPNCount()
        {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                count += ((SIFNode)getChildAt(i)).getPNCount();
            }
            return count;
        }

        public int getOptionsFoundPNCount()
        {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                count += ((SIFNode)getChildAt(i)).getOptionsFoundPNCount();
            }
            return count;
        }

        public int getOptionsNotFoundPNCount()
        {
            int count = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                count += ((SIFNode)getChildAt(i)).getOptionsNotFoundPNCount();
            }
            return count;
        }

        /**
         * Stops at the first child lacking entities; no children means true.
         */
        public boolean hasAllEntitiesInSolution()
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                if (!((SIFNode)getChildAt(i)).hasAllEntitiesInSolution())
                {
                    return false;
                }
            }
            return true;
        }

        public void setEntitiesSelected()
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                ((SIFNode)getChildAt(i)).setEntitiesSelected();
            }
        }

        public String getLine()
        {
            return line;
        }

        /**
         * Returns the display line, the same as getLine; the database key is getId().
         */
        public String getTypeId()
        {
            return line;
        }

        public String getId() {
            return id;
        }

        public void setLeadingSpaceCount(int count)
        {
            leadingSpaceCount = count;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInformation()
        {
            return "Type Id: " + id + "\nType Name: " + line;
        }

        /**
         * Adds every option of every PN below into src in tree order.
         */
        public void collectOptions(Collection<OptionObject> src)
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                ((SIFNode)getChildAt(i)).collectOptions(src);
            }
        }

        /**
         * Gathers the subtree's options into a plain Vector, which keeps an option twice if two
         * PNs matched it, and wraps it for drag and drop.
         */
        public Transferable getTransferable()
        {
            Vector v = new Vector();
            this.collectOptions(v);
            return new OptionObjectCollectionTransferable(v);
        }

        /**
         * Returns DefaultMutableTreeNode's own children vector, not a copy, so changes to it
         * change the tree; it is null until the first child is added, which writeQuoteHeadings
         * checks for.
         */
        public Vector<SIFNode> getChildren()
        {
            return (Vector) this.children;
        }

    }

    /**
     * A PN made by getChildFinishes from an option id;type id row; parentTypeId is that type id,
     * which a double-click on this node binds, with its line, to look one level further down.
     */
    public class Finish extends PN {
        String parentTypeId;

        public Finish(String name, boolean useFiles, String parentTypeId) {
            super(name, useFiles);
            this.parentTypeId = parentTypeId;
        }

        public Finish(String name, DefaultMutableTreeNode parent, SIFFilterer viewer, boolean useFiles, String parentTypeId) {
            super(name, parent, viewer, useFiles);
            this.parentTypeId = parentTypeId;
        }
    }

    /**
     * A leaf for one option id held in line. options and entities are filled by updateOptions and
     * updateEntities; the found, not-found and unused checks read only options and hasUsedOption.
     * Any children it gains are Finish nodes from getChildFinishes.
     */
    public class PN extends DefaultMutableTreeNode implements SIFNode, TreeTableRow
    {
        private String line;
        private boolean ignore = false;
        private SIFFilterer viewer;
        private Vector<EntityObject> entities = new Vector<EntityObject>();
        private Collection<OptionObject> options;
        private Solution plan;
        private boolean useFiles;
        /**
         * Set only through setHasUsedOption; while false, any matched options count as unused.
         */
        private boolean hasUsedOption = false;


        public String getInformation() {
            return "Option Name: " + line;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof PN) {
                return ((PN) obj).getLine().equals(line);
            }
            return false;
        }

        /**
         * Appends itself as the last child of parent; with a null parent it stays detached and
         * prints NULL to stdout.
         */
        public PN(String line, DefaultMutableTreeNode parent, SIFFilterer viewer, boolean useFiles) {
            super();
            this.viewer = viewer;
            this.line = line;
            this.useFiles = useFiles;
            if (parent != null) {
                parent.add(this);
            } else {
                System.out.println("NULL");
            }
        }

        /**
         * Creates a detached PN with no viewer; loadSIF attaches it with add().
         */
        public PN(String line, boolean useFiles) {
            super();
            this.line = line;
            this.useFiles = useFiles;
        }

        @Override
        public String toString()
        {
            // Example: 1234 with no matched options displays as 1234 NO ICE OPTION.
            return line + (options != null && options.size() >= 1 ? "" : " NO ICE OPTION");
        }

        /**
         * Right-click flips ignore; a single click selects entities. A double-click in file mode
         * with matched options opens the first option in the main data editor; any other
         * double-click looks up finishes on a new thread, so the click handler returns before the
         * queries run.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                ignore = !ignore;
            }
            else if (e.getClickCount() == 1)
            {
                setEntitiesSelected();
            }
            else if (e.getClickCount() == 2)
            {
                if (useFiles && options != null && options.size() > 0)
                {
                    // Casts the first option to DataEditorViewable and opens it for the plan set
                    // by updateEntities, which is null if that never ran.
                    DataEditorMainFrame.getInstance(plan).openView((DataEditorViewable) options.iterator().next());
                } else {
                    new Thread("Database.Accessor") {
                        @Override
                        public void run() {
                            try {
                                getChildFinishes();
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }

        /**
         * Replaces this node's children with Finish nodes. For a Finish, one query finds distinct
         * option_on type ids for this option under parentTypeId. For a plain PN, line is used as a
         * type id: its type_option_pn options are read, then the option_go option ids for those.
         * Either list is then used as type ids to fetch option id;type id pairs, each becoming a
         * Finish child.
         */
        private void getChildFinishes() throws SQLException {
            List finishTypes = null;
            List<String> finishes = new LinkedList<String>();
            if (this instanceof Finish) {
                Finish finish = (Finish) this;
                queryInto("select distinct(oo.type_id)  from option_on oo join type_option t where t.option_id = oo.id and t.type_id = ?"
                        + " and oo.option_id = ? and oo.type_id != ''", Arrays.asList(finish.parentTypeId, line), finishes, true);
            } else {
                // finishTypes and finishes are the same list; queryInto copies its params before
                // clearing, so each query reads the previous result and overwrites it in place.
                finishTypes = finishes;
                queryInto("select distinct(option_id) from type_option_pn where type_id = ?", Collections.singletonList(line), finishTypes, true);
                // Example: type_option_pn gives 5 and 7, this query binds (?,?) to 5 and 7 and
                // returns A, and the next binds (?) to A; a row O1;A becomes Finish O1 with
                // parentTypeId A.
                queryInto("select option_id from option_go where id in " + getInStatement(finishTypes), finishTypes, finishes, true);
            }
            if (finishes != null && finishes.size() > 0) {
                queryInto("select oo.option_id, t.type_id from option_on oo join type_option t where t.option_id = oo.id and t.type_id in " + getInStatement(finishes), finishes, finishes, false);
                // Clearing first keeps repeated double-clicks from stacking Finish children.
                removeAllChildren();
                for (String finish : finishes) {
                    new Finish(finish.split(";")[0], this, viewer, useFiles, finish.split(";")[1]);
                }
            } else {
                // With no results the existing children stay and only a message is shown.
                IceOptionPane.showMessageDialog(null, "No Children for selected node '" + line + "'");
            }
        }

        private void executeQuery(String query, List<String> list, boolean singleColumn) throws SQLException {
            list.clear();
            ResultSet rs = statement.executeQuery(query);
            while (rs.next()) {
                if (singleColumn) {
                    list.add(rs.getString(1));
                } else {
                    list.add(rs.getString(1) + ";" + rs.getString(2));
                }
            }
        }

        private void executeQuery(String query, List<String> list) throws SQLException {
            executeQuery(query, list, true);
        }

        /**
         * Builds one ? placeholder per element for an IN clause, e.g. 3 elements give (?,?,?);
         * queryInto binds the same list in the same order, so placeholders and values line up. An
         * empty list gives ().
         */
        private String getInStatement(List<String> finishes) {
            String finishString = "(";
            for (int i = 0; i < finishes.size(); i++) {
                finishString += "?,";
            }
            // Drops the trailing comma; skipped when the list is empty and only ( was written.
            if (finishString.length() > 1) {
                finishString = finishString.substring(0, finishString.length() - 1);
            }
            finishString += ")";
            return finishString;
        }

        /**
         * Chooses the same red, green or black as SL.render, but the color is set later on the
         * event thread, after this method has already returned the component.
         */
        public Component render(JTree tree,
                                final Component r,
                                boolean isSelected,
                                boolean expanded,
                                boolean leaf,
                                int row,
                                boolean hasFocus)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (r instanceof JLabel)
                    {
                        if (shouldIgnore())
                        {
                            ((JLabel)r).setForeground(Color.RED);
                        }
                        else if (hasAllEntitiesInSolution())
                        {
                            ((JLabel)r).setForeground(Color.GREEN);
                        }
                        else
                        {
                            ((JLabel)r).setForeground(Color.BLACK);
                        }
                    }
                }
            });
            return r;
        }

        public SL getParentSL()
        {
            return (SL) getParent();
        }

        /**
         * A PN under a PN is a Finish, so the check climbs through PN parents too until an SL or
         * Root answers; with no parent it returns false.
         */
        public boolean shouldIgnore()
        {
            TreeNode parent = getParent();
            if (parent instanceof SL)
            {
                return ignore || ((SL)getParent()).shouldIgnore();
            }
            if (parent instanceof PN) {
                return ignore || ((PN)getParent()).shouldIgnore();
            }
            return false;
        }



        /**
         * PN lines carry no spaces unless wolfPack, since loadSIF(File) trims them anyway;
         * children such as Finish nodes are never written.
         */
        public void write(StringBuffer sb, boolean wolfPack)
        {
            if (!ignore)
            {
                if (wolfPack)
                {
                    sb.append("PN=" + getLeadingTabs() + line + "\n");
                }
                else
                {
                    sb.append("PN=" + line + "\n");
                }
            }
        }

        /**
         * One tab per ancestor SL, found by climbing getParentSL from this node's parent.
         */
        public String getLeadingTabs()
        {
            String leadingSpaces = "";
            SL parent = getParentSL();
            while (parent != null)
            {
                leadingSpaces += "\t";
                parent = parent.getParentSL();
            }
            return leadingSpaces;
        }

        /**
         * Counts as one PN regardless of any Finish children.
         */
        public int getPNCount()
        {
            return 1;
        }

        public int getOptionsFoundPNCount()
        {
            return someOptionsAreFound() ? 1 : 0;
        }

        public int getOptionsNotFoundPNCount()
        {
            return someOptionsAreNotFound() ? 1 : 0;
        }

        public void setEntities(Vector<EntityObject> entities)
        {
            this.entities = entities;
        }

        /**
         * True once updateEntities matched at least one entity; the initial empty vector gives
         * false.
         */
        public boolean hasAllEntitiesInSolution()
        {
            return entities.size() > 0;
        }

        /**
         * Selects only entities that are TypeableEntity and never clears a selection.
         */
        public void setEntitiesSelected()
        {
            for (EntityObject ent : entities)
            {
                if (ent instanceof TypeableEntity)
                {
                    ((TypeableEntity) ent).setSelected(true);
                }
            }
        }

        public void setOptions(Collection<OptionObject> options)
        {
            this.options = options;
        }

        public void setSolution(Solution plan)
        {
            this.plan = plan;
        }

        public String getLine()
        {
            return line;
        }

        public String getOptionId()
        {
            return this.line;
        }

        public void collectOptions(Collection<OptionObject> src)
        {
            if (this.options != null)
            {
                src.addAll(options);
            }
        }

        public Transferable getTransferable()
        {
            Vector v = new Vector();
            this.collectOptions(v);
            return new OptionObjectCollectionTransferable(v);
        }


        public void setHasUsedOption(boolean hasUsedOption)
        {
            this.hasUsedOption = hasUsedOption;
        }

        /**
         * Example: with two matched options and hasUsedOption false this is true; with no options
         * it is false however the flag is set.
         */
        public boolean someOptionsAreUnused()
        {
            return !hasUsedOption && options != null && options.size() > 0;
        }

        public boolean someOptionsAreNotFound()
        {
            // Exact complement of someOptionsAreFound: a null or empty options collection.
            return options == null || options.size() < 1;
        }

        public boolean someOptionsAreFound()
        {
            return options != null && options.size() > 0;
        }

        /**
         * Each filtered writer delegates to write, which still leaves out an ignored PN.
         */
        public void writeUnsedOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreUnused())
            {
                write(sb, wolfPack);
            }
        }

        public void writeNotFoundOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreNotFound())
            {
                write(sb, wolfPack);
            }
        }

        public void writeFoundOptions(StringBuffer sb, boolean wolfPack)
        {
            if (someOptionsAreFound())
            {
                write(sb, wolfPack);
            }
        }

        public Vector<SIFNode> getChildren()
        {
            return (Vector) this.children;
        }

        /**
         * Reads the column from the first matched option only; with none it returns the text NULL.
         */
        public Object getValueForColumn(String column)
        {
            if (options != null && options.size() > 0)
            {
                return options.iterator().next().getAttributeValueAsString(column);
            }
            return "NULL";
        }

        /**
         * Adds the key of each attribute of every matched option whose proxy exists and is an
         * indicator, one add per key per option.
         */
        public void generateColumnsForTreeView(Vector<String> columns)
        {
            if (options != null)
            {
                for (Iterator it = options.iterator(); it.hasNext();)
                {
                    OptionObject opt = (OptionObject) it.next();
                    for (String key : opt.getAttributeListKeys())
                    {
                        AttributeProxy att = Solution.attributeProxyByName(key);
                        if (att != null && att.isIndicator())
                        {
                            columns.add(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * The top of every loaded tree: its indent of -1 is below every non-negative count, so the
     * climb in loadSIF(File) stops here; it is never ignored and writes only its children.
     */
    public class Root extends SL
    {
        public Root(SIFFilterer viewer)
        {
            super("Root", -1, null, viewer);
        }

        public boolean shouldIgnore()
        {
            return false;
        }

        public void write(StringBuffer sb, boolean wolfPack)
        {
            writeChildLines(sb, wolfPack);
        }
    }

    /**
     * Lets a file-mode instance, or one needing another connection, run the database lookups in
     * queryInto and the node classes.
     */
    public void setStatement(Statement statement)
    {
        this.statement = statement;
    }

    /**
     * Main heading description to id, built once from Solution and then extended with every
     * heading written here, so later calls reuse them.
     */
    private static Map<String, Integer> quoteMainHeadingsMap;
    /**
     * Keyed by sub heading description, a dash and the main heading id, e.g. Chairs-3, so one name
     * may exist under several main headings.
     */
    private static Map<String, Integer> quoteSubHeadingsMap;
    /**
     * Next ids for new headings; they start at 0, rise only when a new heading is written, and
     * being static carry over between calls.
     */
    private static int headingID = 0;
    private static int subHeadingID = 0;

    private static Map<String, Integer> compileQuoteMainHeadingMap()
    {
        Map<String, Integer> newMap = new HashMap<String, Integer>();
        Collection<ReportMainHeading> headings = Solution.getMainHeading();
        for (ReportMainHeading h : headings)
        {
            // Duplicate descriptions are reported on stderr and the later heading's id wins, since
            // put replaces the value.
            Integer old = newMap.put(h.description, h.mainheadingid);
            if (old != null)
            {
                System.err.println("Duplicate Main Heading: " + old + " and " + h.mainheadingid);
            }

        }
        return newMap;
    }


    private static Map<String, Integer> compileQuoteSubHeadingMap()
    {
        Map<String, Integer> newMap = new HashMap<String, Integer>();
        Collection<ReportSubHeading> headings = Solution.getSubHeading();
        for (ReportSubHeading h : headings)
        {
            Integer old = newMap.put(h.description + "-" + h.mainheading.mainheadingid, h.id);
            if (old != null)
            {
                System.err.println("Duplicate subHeading for mainHeading: " + h.mainheading.description + " " + old + " and " + h.id);
            }

        }
        return newMap;
    }

    /**
     * Treats each child of source as a main heading and each of its children as a sub heading,
     * logging inserts for headings not in the maps plus one sort lookup per matched option of
     * every PN under each sub heading. Example: on a first call, main heading Seating with sub
     * headings Chairs and Stools logs main 0 with sort 0, sub 0 and sub 1 under main 0 with sorts
     * 0 and 1, leaving headingID 1 and subHeadingID 2.
     */
    public static void writeQuoteHeadings(SIFNode source)
    {
        if (quoteMainHeadingsMap == null)
        {
            quoteMainHeadingsMap = compileQuoteMainHeadingMap();
        }

        if (quoteSubHeadingsMap == null)
        {
            quoteSubHeadingsMap = compileQuoteSubHeadingMap();
        }

        for (SIFNode mainHead : source.getChildren())
        {
            if (mainHead == null)
            {
                continue;
            }
            // Carriage returns left by file loading are removed before the lookup.
            String mainHeadString = mainHead.getLine().replaceAll("\r","");
            Integer mainHeadID = quoteMainHeadingsMap.get(mainHeadString);
            if (mainHeadID == null)
            {
                // A new main heading takes headingID as both its id and its sort order.
                writeMainQuoteHeading(headingID, headingID, mainHeadString);
                quoteMainHeadingsMap.put(mainHeadString, headingID);
            }
            else
            {
                System.err.println("Reusing heading " + mainHeadString + " ID: " + mainHeadID);
            }


            // Position among this main heading's sub headings, reused ones included, used as a new
            // sub heading's sort order.
            int subHeadingIndex = 0;
            Vector<SIFNode> subHeads = mainHead.getChildren();
            if (subHeads != null)
            {
                for (SIFNode subHead : subHeads)
                {
                    String subHeadString = subHead.getLine().replaceAll("\r","");
                    // mainHeadID is null exactly when the main heading was just written, and
                    // headingID still holds its id because it only advances at the end of this
                    // iteration.
                    Integer subHeadID = quoteSubHeadingsMap.get(subHeadString + "-" + (mainHeadID == null ? headingID : mainHeadID));
                    if (subHeadID == null)
                    {
                        writeSubQuoteHeading((mainHeadID == null ? headingID : mainHeadID), subHeadingID, subHeadingIndex, subHeadString);
                        quoteSubHeadingsMap.put(subHeadString + "-" + (mainHeadID == null ? headingID : mainHeadID), subHeadingID);
                    }
                    else
                    {
                        System.err.println("Reusing subHeading: " + subHeadString + " ID: " + subHeadID + " for main heading: " + mainHeadString + " ID:" + headingID);
                    }

                    // Sort order of options within this sub heading, running across its PNs in
                    // depth-first enumeration order, which visits children before their parent.
                    int poNoIndex = 0;
                    Iterator it = new EnumerationIterator(subHead.depthFirstEnumeration());
                    while (it.hasNext())
                    {
                        Object sif = it.next();
                        if (sif instanceof PN) {
                            PN pn = (PN) sif;
                            Collection<OptionObject> options = pn.options;
                            if (options != null) {
                                for (OptionObject opt : options) {
                                    // Example: a new sub heading given id 4 whose PNs match
                                    // options X, Y then Z logs lookups X,4,0 then Y,4,1 then
                                    // Z,4,2.
                                    writeSortLookUp(((subHeadID == null) ? subHeadingID : subHeadID), poNoIndex, opt.getId());
                                    poNoIndex++;
                                }
                            }
                        }
                    }
                    // Advanced only after a new sub heading's lookups, so they used the id just
                    // written.
                    if (subHeadID == null)
                    {
                        subHeadingID++;
                    }
                    subHeadingIndex++;
                }
            }
            // Advanced only for a new main heading, after all its sub headings used the id.
            if (mainHeadID == null)
            {
                headingID++;
            }
        }
    }


    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslash added
     * for a quote would be doubled again. Example: it's becomes it\'s.
     */
    private static String escapeLiteral(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Logs the insert through QueryLogger rather than executing it; every value, ids included, is
     * written as a quoted literal and only the text is escaped.
     */
    public static void writeMainQuoteHeading(int mainHeadingID, int sortOrder, String s)
    {
        s = escapeLiteral(s); // escaping \ and '
        QueryLogger.getInstance().logMaster("insert into report_main_heading values ('" + mainHeadingID + "','2','" + s +"','" + sortOrder +"');");
    }

    public static void writeSubQuoteHeading(int mainHeadID, int subHeadID, int sortOrder, String s)
    {
        s = escapeLiteral(s); // escaping \ and '
        // Column order is sub heading id, a fixed 2, main heading id, text, then sort order.
        QueryLogger.getInstance().logMaster("insert into report_subheading values ('" + subHeadID + "','2','" + mainHeadID + "','" + s +"','" + sortOrder +"');");
     }

    /**
     * Inserts option id, sub heading id and sort order; only the option id is escaped since the
     * other two are ints.
     */
    public static void writeSortLookUp(int subHeadID, int sortOrder, String optionID)
    {
        QueryLogger.getInstance().logMaster("insert into report_sort_lookup values ('" + escapeLiteral(optionID) + "','" + subHeadID + "','" + sortOrder +"');");
    }
}
