/*
 * Represents one attribute value of an option as a leaf in the data editor's tree, and finds which
 * entities in a solution carry that value. The attribute proxy looked up by attID supplies the
 * editor panel, the lookup flag and the database. When no proxy is found, these fall back to a
 * placeholder panel, false or "Unknown". Entities are found by a breadth-first walk that compares
 * the option ID, then either the plain value or, for lookup attributes, the referenced option ID
 * and the value together. Deletion from the editor is refused.
 */
package net.lanmerex.icelib.ui.dataEditor;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class OptionTreeViewAttribute implements DataEditorViewable {
	private String attID;
	private String optID;
	/**
	 * For lookup attributes, the option the value is tied to. Null or "null_option" means none, as
	 * toString shows.
	 */
	private String refOptID;
	private String value;

	public OptionTreeViewAttribute(String attID, String optID, String refOptID, String value) {
		this.attID = attID;
		this.optID = optID;
		this.refOptID = refOptID;
		this.value = value;
	}
	
    public JPanel getEditorPanel() {
    	AttributeProxy ap = Solution.attributeProxyByName(attID);
    	if (ap != null) return ap.getEditorPanel();
    	JPanel panel = new JPanel();
    	panel.add(new JLabel("Cannot find proxy for att: " + attID));
    	return panel;
    }
    
    public void createTreeViewBranch(DefaultMutableTreeNode root, TreeViewProperties treeViewProps) {
		// Attributes filtered out by the tree properties add no node.
		if (!treeViewProps.isShowAttribute(getAttID())) return;
		DefaultMutableTreeNode branch = new DefaultMutableTreeNode();
	    branch.setUserObject(this);
	    root.add(branch);
	}

	public Collection<IceEntity> getAllImplementingEntities(Solution solution) {
		Collection<IceEntity> implementingEntities = new ArrayList<IceEntity>();
		for (IceEntity child : BreadthFirstIceEntityNodeIteration.iterable(solution)) {
			IceTypedProvisoryAspect tpa = child.findAspect(IceTypedProvisoryAspect.class);
			// Entities without a typed provisory aspect carry no option and are skipped.
			if (tpa == null) continue;
			if (optID.equals(tpa.getOption().getId())) {
				Attribute att = tpa.getOption().getAttributeObject(attID);
				if (att != null) {
					// Lookup attributes hold one value per referenced option, so the option's
					// lookup list is searched for a key whose referenced ID and value both match
					// this one.
					if (att.isLookup()) {
						HashMap<AttributeKey, Attribute> hm = tpa.getOption().getLookUpAttributeList();
						if (hm != null) {
							for (AttributeKey ak : hm.keySet()) {
								String refOptID = ak.getRefOptionId();
								if (refOptID.equals(this.refOptID) && hm.get(ak).getValueAsString().equals(value))
									implementingEntities.add(child);
							}
						}
					}
					else {
						if (att.getValueAsString().equals(value)) implementingEntities.add(child);
					}
				}
			}
		}
		
        return implementingEntities;		
	}

	public Icon getIcon() {
		return AttributeProxy.attributeIcon;
	}

	public String toString() {
		// Example: attID size, refOptID frame and value 10 give "size with frame = 10". Without a
		// real reference the result is "size= 10".
		if (refOptID != null && !refOptID.equals("null_option")) return attID + " with " + refOptID + " = " + value; 
		return attID + "= " + value;
	}	

	public boolean isLookUp() {
    	AttributeProxy ap = Solution.attributeProxyByName(attID);
    	if (ap != null) return ap.isLookup();
    	return false;		
	}
	
	public String getAttID() {
		return attID;
	}

	public String getOptID() {
		return optID;
	}

	public String getRefOptID() {
		return refOptID;
	}

	public String getValue() {
		return value;
	}

	public boolean isDeletableFromEditor() {
		return false;
	}

	public boolean isDeletableFromEditor(StringBuffer errorMessage) {
		// Always refuses, and writes the reason into the caller's buffer.
		errorMessage.append("Delete not implemented on Attribute");
		return false;
	}

	public void deleteFromEditor() {
	}

	public void refreshFromEditor() {
		DataEditorMainFrame.getInstance().openView(this, false);
	}

	@Override
	public String getDatabaseNameDefinedIn() {
		AttributeProxy ap = Solution.attributeProxyByName(attID);
		if (ap != null) {
			// The proxy's database index is mapped to a name through the solution's index. An
			// unmapped index also yields "Unknown".
			String dbn = Solution.getDatabasesIndex().get(ap.getDatabaseIndex());
			if (dbn == null) dbn = "Unknown";
			return dbn;
		}
		
		return "Unknown";
	}
}
