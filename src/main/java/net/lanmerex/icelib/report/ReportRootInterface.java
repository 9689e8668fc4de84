package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.filter.CSVFilter;
import net.lanmerex.icelib.report.generalquote.CSVReportNodeBuilder;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.editabletags.EditableTagContainer;
import net.dalmedex.icecore.inventory.Inventory;

/**
 * Root of a report tree. As a Swing TreeNode it can also be walked with the standard tree node
 * API.
 */
public interface ReportRootInterface extends TreeNode
{

    public Report getReportReference();

    public void setReportReference(Report report);

    public boolean addChildrenToReport(EntityObject parent);

    /**
     * getNextAvailableUID and registerUID work as a pair. A UID placed into the tree by other
     * means should be registered so the two do not collide.
     */
    public long getNextAvailableUID();

    public void registerUID(long newUID);

    public boolean hasChanged();

    public void setChanged(boolean hasChanged);

    public void add(MutableTreeNode newChild);
    
    /**This method should be going away and being replaced by the method that uses OutputNode*/
    @Deprecated
    public void getCSVFormat(StringBuffer buf, List<String> headings, Report r, int bucketLevel, CSVFilter filter, char seperator);

    /**
     * Deprecated like the overload above. New CSV output goes through collectCSVOutputRootNode,
     * which returns an OutputNode.
     */
    @Deprecated
    public void getCSVFormat(StringBuffer buf, int bucketLevel, CSVFilter filter, char seperator, List<String> headings);

    /** Returns a map of fieldtitle/value pairs that represent each field that should have a value for each row
     * of generated data.  The key of the mapped pair will be the title of the field/column in the output file and
     * the value is the literal value name.
     * */
    /**This method should be going away and being replaced by the method that uses OutputNode*/
    @Deprecated
    public Map <String, String> getCSVFieldValues(EntityObject bottomItem);
    
    public OutputNode collectCSVOutputRootNode(CSVReportNodeBuilder nodeBuilder);

    public void addItemGeneral(IceEntity curObject);

    public void emptyAllBuckets();

    public void setFieldInfoFromXML(Node node);

    public void readChildrenFromXML(Node node);

    /*
     * *******************************************************************
     * Do not use this method to traverse the root unless absolutely
     * necessary. Any children quote sections that do not have children
     * are saved, unless part of a special exception for the particular
     * report plugin. Instead, use getBucketAndAddToIt and it will find
     * or create the bucket for you.
     * *******************************************************************
     */
    public Iterator<ReportNode> getBreadthFirstIterator();

    /** Gets the data for this section converted to a String in XML
     * format so that it can be saved in a file for later retrieval. */
    public void getXML(StringBuffer buf);

    public void getCompanySpecificReportXML(StringBuffer buf);

    /**
     * Preferred over walking getBreadthFirstIterator, as the comment above notes. The create flag
     * says whether a missing bucket may be made.
     */
    public ReportNode getBucketAndAddToIt(IceEntity curObject, boolean create);

    /**
     * collecting all the tags found in the report add them to the register 
     *
     */
    public void populateEditableTagContainer(EditableTagContainer container, Map<String, ReportNode> bubbleTagNodeMap);
    
    /**
     * justSku mirrors the populateJustSKU defaults declared on the reportable interfaces.
     */
    void populateInventory(Inventory inventory, boolean justSku);
    
    void collectFirstLevelNodes(Collection<ReportNode> nodes);
}
