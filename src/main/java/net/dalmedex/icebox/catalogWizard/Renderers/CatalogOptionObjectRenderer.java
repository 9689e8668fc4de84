/*
 * Draws each tree node as a new opaque label holding the node's text, pale blue when selected and
 * white otherwise. The text colour comes from the material type that the catalog chosen in the
 * registry reports for that text: blue for finish or com, red for grade, grey for type, and black
 * otherwise.
 */
package net.dalmedex.icebox.catalogWizard.Renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.catalogWizard.registry.Registry;

public class CatalogOptionObjectRenderer implements TreeCellRenderer {
    public CatalogOptionObjectRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object sValue, boolean isSelected, boolean expanded, boolean isLeaf, int row, boolean focus) 
    {
    	// A new label is built on every call instead of being reused, so no colour or text carries
    	// over from one node to the next.
    	JLabel label = new JLabel(sValue.toString());
    	
    	Color labelColor = Color.WHITE;
    	if(isSelected)
    		labelColor = new Color(222, 222, 254);
    	
    	label.setBackground(labelColor);
    	label.setOpaque( true );
    	
    	Color fieldColor = Color.black;
    	// The catalog is looked up again by the registry's current key on every call, so changing
    	// that key recolours the nodes the next time they are drawn.
    	Catalog catalog = Solution.getCatalogs().get(Registry.getCurrentFinishMapCatalog());
    	// Before a catalog is chosen (the root "Possible Options" is drawn as the tree is built)
    	// there is no type, and the text stays black.
    	CatalogOptionObject.Type type = null;
    	if(catalog != null)
    		type = Catalog.getMaterialType(catalog, sValue.toString(), ".*", false);
    	
    	if(CatalogOptionObject.Type.finish==type ||CatalogOptionObject.Type.com==type)
    		fieldColor = new Color(0,0,255);
    	else if(CatalogOptionObject.Type.grade==type)
    		fieldColor = new Color(255,0,0);
    	else if(CatalogOptionObject.Type.type==type)
    		fieldColor = new Color(127, 127, 127);
    	else
    		fieldColor = Color.BLACK;
   		
		label.setForeground(fieldColor);
        return label;
    }
}
