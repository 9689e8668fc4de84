/*
 * Static helpers build four near-identical panels, each a bold label above a scrolling
 * GenericTable on a 3x3 GridBag grid, and two deprecated actions fill shared static lists from the
 * current rootoption. showUV3 reads the file named by the ASE_Path and ASE_File attributes and
 * gathers the distinct text that follows "_UV3_" on each line into aseList. showFinish walks the
 * option tree with the nested collector and copies its Material or OG values into finList.
 * rootoption and the matching button must be set before either action runs, since each action
 * reads rootoption and disables its button at the end. All state is static, so every panel built
 * here shares the same lists, buttons and scroll panes.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.finishesview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;

public class FinishViewPanel extends ICETitledPanel {
   /**
    * Null until showUV3 first runs, then replaced by a new Vector on every run; finList follows
    * the same rule for showFinish.
    */
   public static Vector<String> aseList = null;
   public static Vector<String> finList = null;
   /**
    * Each action disables its own button once it finishes, so the keys are gathered once per
    * button.
    */
   public static JButton showFinishButton;
   public static JButton showUV3Button;
   /**
    * scrollPane is assigned by createFinishPanel and scrollPane2 by createASEPanel, and each call
    * replaces the previous reference.
    */
   public static JScrollPane scrollPane;
   public static JScrollPane scrollPane2;

   /**
    * Source for both actions: its attributes name the ASE file, and it is the root of the tree
    * walked for finish keys.
    */
   public static OptionObject rootoption;

   @Deprecated
   public static AbstractAction showUV3 = new AbstractAction("Show UV3 Keys") {
      public void actionPerformed(ActionEvent ae) {
         // Collect the distinct UV3 keys listed in the ASE file
         String f = rootoption.getAttributeValueAsString("ASE_File");
         String p = rootoption.getAttributeValueAsString("ASE_Path");

         // A separator is added only when both parts exist and the path lacks one, e.g. path
         // models and file a.ase give models/a.ase, while models/ is used as is.
         if (f != null && p != null && !p.endsWith("/")) {
            p += "/";
         }
         File localass = new File(p + f);
         // aseTest refers to the same Vector as aseList, so keys added through it appear in the
         // static list.
         aseList = new Vector<String>();
         Vector<String> aseTest = aseList;

         try {
            // If no file exists at that path, aseList stays empty and nothing is raised.
            if (localass.exists()) {
               BufferedReader br = new BufferedReader(new FileReader(localass));
               String strLine = br.readLine();
               while (strLine != null) {
                  if (strLine.contains("_UV3_")) {
                     // The trimmed line is split on the marker, and the second piece with quotes
                     // removed becomes the key, e.g. name "x_UV3_oak" splits into name "x and
                     // oak", and the quote is then stripped to give oak.
                     String[] split = strLine.trim().split("_UV3_");
                     // A line that ends with the marker, such as a_UV3_, splits into one piece
                     // because split drops trailing empty strings, so it is skipped.
                     if (split.length >= 2) {
                        String uv3AseKey = split[1].replaceAll("\"", "");
                        if (!aseTest.contains(uv3AseKey)) {
                           aseTest.add(uv3AseKey);
                        }
                     }
                  }

                  strLine = br.readLine();
               }
            }
         }
         catch (FileNotFoundException e1) {
            e1.printStackTrace();
         }
         catch (IOException e1) {
            e1.printStackTrace();
         }
         showUV3Button.setEnabled(false);
      }
   };

   @Deprecated
   public static AbstractAction showFinish = new AbstractAction("Show Finish Keys") {
      public void actionPerformed(ActionEvent ae) {
         // Collect the Material (or OG) keys found in the option tree
         finList = new Vector<String>();
         Vector<String> finTest = finList;

         // The walk starts at rootoption, and getAtts returns the collector's own list that
         // visitOptionObject fills.
         FinishAttributTypeTreeCollector FinCollector = new FinishAttributTypeTreeCollector(rootoption);
         FinCollector.startCollector();
         // getAtts can return null only after setAtts(null), so this guard covers that case.
         if(FinCollector.getAtts() != null) {
            for (String obj : FinCollector.getAtts()) {
               finTest.add(obj);
            }
         }
         showFinishButton.setEnabled(false);
      }
   };

   /**
    * Column widths 5/100/5 and row heights 5/50/5 are minimum sizes; only the middle column and
    * the last row take weight, so the table row at gridy 2 grows while the label row keeps its 50
    * pixels, and no bottom margin row exists.
    */
   public static Component createFinishMappingPanel(GenericTable table) {
      JPanel panel = new JPanel();
      panel.setBackground(Color.decode("#C3D4E8"));
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints cons = new GridBagConstraints();

      // per each panel create the layout
      int WIDTH[] = { 5, 100, 5 };
      int HEIGHT[] = { 5, 50, 5 };
      double colWeight[] = { 0, 1.0, 0};
      double rowWeight[] = { 0, 0, 1.0};

      layout.columnWeights = colWeight;
      layout.rowWeights = rowWeight;
      layout.rowHeights = HEIGHT;
      layout.columnWidths = WIDTH;

      cons.gridheight = 1;
      cons.gridwidth = 1;
      cons.gridx = 1;
      cons.gridy = 1;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      JLabel label = new JLabel("Finish Mapping:");

      label.setFont(new Font("Times New Roman", Font.BOLD, 14));
      panel.add(label, cons);

      cons.gridy = 2;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      // This local scroll pane hides the static field of the same name, so this method leaves the
      // static scrollPane unchanged, unlike createFinishPanel.
      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      panel.add(scrollPane, cons);
      return panel;
   }

   /**
    * Same grid and sizing as createFinishMappingPanel, with a different label; the scroll pane
    * here is also local.
    */
   public static Component createRequiredPanel(GenericTable table) {
      JPanel panel = new JPanel();
      panel.setBackground(Color.decode("#C3D4E8"));
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints cons = new GridBagConstraints();

      // per each panel create the layout
      int WIDTH[] = { 5, 100, 5 };
      int HEIGHT[] = { 5, 50, 5 };
      double colWeight[] = { 0, 1.0, 0};
      double rowWeight[] = { 0, 0, 1.0};

      layout.columnWeights = colWeight;
      layout.rowWeights = rowWeight;
      layout.rowHeights = HEIGHT;
      layout.columnWidths = WIDTH;

      cons.gridheight = 1;
      cons.gridwidth = 1;
      cons.gridx = 1;
      cons.gridy = 1;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      JLabel label = new JLabel("Required Types:");

      label.setFont(new Font("Times New Roman", Font.BOLD, 14));
      panel.add(label, cons);

      cons.gridy = 2;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      panel.add(scrollPane, cons);
      return panel;
   }

   /**
    * Same grid as the other panels, but the scroll pane is stored in the static scrollPane2 field.
    */
   public static Component createASEPanel(GenericTable table) {
      JPanel panel = new JPanel();
      panel.setBackground(Color.decode("#C3D4E8"));
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints cons = new GridBagConstraints();

      // per each panel create the layout
      int WIDTH[] = { 5, 100, 5 };
      int HEIGHT[] = { 5, 50, 5 };
      double colWeight[] = { 0, 1.0, 0};
      double rowWeight[] = { 0, 0, 1.0};

      layout.columnWeights = colWeight;
      layout.rowWeights = rowWeight;
      layout.rowHeights = HEIGHT;
      layout.columnWidths = WIDTH;

      cons.gridheight = 1;
      cons.gridwidth = 1;
      cons.gridx = 1;
      cons.gridy = 1;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      JLabel label = new JLabel("ASE File:");

      label.setFont(new Font("Times New Roman", Font.BOLD, 14));
      panel.add(label, cons);

      cons.gridy = 2;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      scrollPane2 = new JScrollPane(table);
      scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // The table is already the viewport view from the constructor, so this sets the same view
      // again.
      scrollPane2.setViewportView(table);
      panel.add(scrollPane2, cons);
      return panel;
   }

   /**
    * Same grid as the other panels, but the scroll pane is stored in the static scrollPane field.
    */
   public static Component createFinishPanel(GenericTable table) {
      JPanel panel = new JPanel();
      panel.setBackground(Color.decode("#C3D4E8"));
      GridBagLayout layout = new GridBagLayout();
      panel.setLayout(layout);
      GridBagConstraints cons = new GridBagConstraints();

      // per each panel create the layout
      int WIDTH[] = { 5, 100, 5 };
      int HEIGHT[] = { 5, 50, 5 };
      double colWeight[] = { 0, 1.0, 0};
      double rowWeight[] = { 0, 0, 1.0};

      layout.columnWeights = colWeight;
      layout.rowWeights = rowWeight;
      layout.rowHeights = HEIGHT;
      layout.columnWidths = WIDTH;

      cons.gridheight = 1;
      cons.gridwidth = 1;
      cons.gridx = 1;
      cons.gridy = 1;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      JLabel label = new JLabel("Material Keys:");

      label.setFont(new Font("Times New Roman", Font.BOLD, 14));
      panel.add(label, cons);

      cons.gridy = 2;
      cons.fill = GridBagConstraints.BOTH;
      cons.anchor = GridBagConstraints.CENTER;

      scrollPane = new JScrollPane(table);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      panel.add(scrollPane, cons);
      return panel;
   }

   //To find all Material Keys (or OG values) of the options in the tree
   public static class FinishAttributTypeTreeCollector extends TypeTreeCollector {
      /**
       * Distinct Material or OG values, kept in the order their options are first visited.
       */
      protected Vector<String> atts = new Vector<String>();

      public FinishAttributTypeTreeCollector(LightWeightTypeObject typeObj)
      { super(typeObj);
      }
      public FinishAttributTypeTreeCollector(TypeObject typeObj)
      { super(typeObj);
      }
      public FinishAttributTypeTreeCollector(OptionObject opObj)
      { super(opObj);
      }

      /**
       * The inherited types list gets each type object once, no matter how often it is visited.
       */
      @Override
      public void visitTypeObject(TypeObject typeObj, int depthInTree)
      { if(!types.contains(typeObj))
      { types.add(typeObj);
      }
      }

      @Override
      public void visitOptionObject(OptionObject opObj, int depthInTree)
      { if(!options.contains(opObj))
      { options.add(opObj);
      }

      // Material wins; OG is read when Material is null or already collected, e.g. options with
      // Material wood, then Material wood and OG oak, give wood and then oak.
      String att = opObj.getAttributeValueAsString("Material");

      if (att != null && !atts.contains(att))
            { atts.add(att);
            }
      else {
         String og = opObj.getAttributeValueAsString("OG");
         if(og!=null && !atts.contains(og))
         {atts.add(og);}
      }
      }

      /**
       * The inherited lightWeightTypes list gets each object once, like the types list above.
       */
      @Override
      public void visitLightWeightTypeObject(LightWeightTypeObject typeObj, int depthInTree)
      { if(!lightWeightTypes.contains(typeObj))
      { lightWeightTypes.add(typeObj);
      }
      }

      /**
       * Returns the live list, not a copy, so callers see later additions.
       */
      public Vector<String> getAtts()
      {return atts;
      }

      /**
       * Replaces the list; further visits then add to the new list.
       */
      public void setAtts(Vector<String> atts_var)
      {atts = atts_var;
      }
   }


}
