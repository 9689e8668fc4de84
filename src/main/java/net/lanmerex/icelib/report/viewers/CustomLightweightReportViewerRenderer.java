/*
 * Tree cell renderer for the lightweight report viewer. It colours a node's text red when the node
 * contains any of the solution's currently selected entities, and black otherwise. The selection
 * is fetched through the viewer's report on every render call, so a repaint is enough to pick up a
 * new selection.
 */
package net.lanmerex.icelib.report.viewers;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.lanmerex.icelib.report.lightweight.LightweightReportNode;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class CustomLightweightReportViewerRenderer extends DefaultTreeCellRenderer {
    private LightweightReportViewer viewer;

    public CustomLightweightReportViewerRenderer(LightweightReportViewer viewer){
        this.viewer = viewer;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The default renderer sets the text, icon and selection highlight first; only the
        // foreground is overridden, and nodes that are not report nodes keep the default colour.
        Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if(value instanceof LightweightReportNode){
            LightweightReportNode node = (LightweightReportNode)value;
            component.setForeground(getTextColor(node));
        }
        return component;
    }

    public Color getTextColor(LightweightReportNode node){
        Color color = Color.BLACK;
      if(node.containsAny((Collection) getSelectedEntities())){
         color = Color.RED;
      }
        return color;
    }

   public Collection<Selectable> getSelectedEntities(){
      Collection<Selectable> collection = new Vector<>();
      // If reaching the solution fails for any reason, the empty Vector is returned and every node
      // renders black.
      try {
         collection = viewer.getReport().getSolution().getSelectedEntities();

      } catch (Exception ex) {
         System.out.println("Automatically Generated Exception Log(CustomLightweightReportViewerRenderer.java,59)["
                 + ex.getClass() + "]: " + ex.getMessage());
         ex.printStackTrace();
      }
      return collection;
   }
}
