/*
 * Builds a table-of-contents tree from a stream of key/value pairs: SL pairs open sections whose
 * depth comes from their leading indentation, and PN pairs add part leaves below the latest
 * section. Each PN also registers an Option under the worker's root option and queues SQL inserts
 * for the section's type and the new part in the shared SQLContainer. Pairs must arrive in file
 * order, because lastLevel and lastParent carry the latest section into the PN pairs that follow
 * it. The finished tree, held under a fixed "Root" node, can be turned into more SQL, copied into
 * a TemporaryTypeContainer, written as a nested SolutionSet XML catalog, or scanned for its
 * leaves.
 */
package net.lanmerex.icelib.dataimport;

import java.util.Enumeration;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

public class TOCStructure {
   private String catalogReleaseId = new String();
   /**
    * Fixed top node of the tree; getRootForLevel falls back to it when no node is found for a
    * level.
    */
   private TOCItem root            = new TOCItem("Root", null, 0, false);
   /**
    * lastLevel and lastParent hold the latest SL section between calls; a PN attaches one level
    * below lastLevel and takes its parent link and type id from lastParent.
    */
   private int lastLevel     = 0;
   private TOCItem lastParent     = root;
   /**
    * Node that the latest SL item was added to as a child; starts at root.
    */
   private TOCItem rootForLinkage = root;
   SIFWorker worker               = null;
   /**
    * Shared container into which inserts are queued by table name.
    */
   SQLContainer sql               = SQLContainer.getInstance();

   /**
    * Selects how parseLevelFromName reads depth: leading spaces when true, a two-digit prefix when
    * false.
    */
   boolean isIndentedFile  = true;


   public TOCStructure(SIFWorker parent) {
      worker = parent;
   }


   /**
    * Stores the value only when the key is CR, ignoring case; any other key keeps the previous id
    * and prints an error.
    */
   public void setCatalogReleaseId(ValuePair vp) {
      if (vp.getKey().equalsIgnoreCase("CR")) {
         catalogReleaseId = vp.getValue();
      } else
         System.out.println("ERROR [TOCStructure:setCatalogReleaseId] Invalid value pair: " + vp +", key should be CR, not " + vp.getKey());
   }


   public String getCatalogReleaseId() {
      return catalogReleaseId;
   }


   /**
    * @param vp
    * @return always true; an invalid key is only reported.
    */
   public boolean addItemToTOC(ValuePair vp) {
      boolean ok = true;
      TOCLeafItem newLeaf       = null;
      TOCItem      rootForLevel = null;
      int          level        = 0;
      String       key          = null;
      String       typeKey      = null;

      // An SL pair opens a section; its level is parsed from the untrimmed value, since trimming
      // first would lose the indentation.
      if (vp != null && vp.getKey().equalsIgnoreCase("SL")) {
         String sl = vp.getValue();
         level              = parseLevelFromName(sl);
         rootForLinkage     = getRootForLevel(level);
         TOCItem parent = lastParent;
         key                = SIFWorker.validateString(sl.trim());
         // The new section becomes lastParent with a link to the previous section, but it is not
         // added to any node's children.
         lastParent         = new TOCItem(key, parent, level, false);
         // This separate item with the same key is the one that actually enters the tree, under
         // the node found for its level.
         TOCItem linkedItem = new TOCItem(key, rootForLinkage, level, false);
         rootForLinkage.addChild(linkedItem);
         lastLevel = level;
      }
      else if (vp != null && vp.getKey().equalsIgnoreCase("PN")) {
         // The leaf goes one level below the latest section, e.g. under the level 3 node when the
         // last SL was level 2, while its parent link comes from lastParent.
         rootForLevel = getRootForLevel(lastLevel+1);
         TOCItem parent = lastParent;
         key = SIFWorker.validateString(vp.getValue());
         // The worker's id prefix is added after validation.
         key = worker.addIdPrefix(key);
         newLeaf = new TOCLeafItem(key, parent, -1,true);  
         newLeaf.setUserObject(newLeaf);
         newLeaf.setSolutionSetItem(false);
         rootForLevel.addChild(newLeaf);
         rootForLevel.setSolutionSetItem(false);

         // The section's product id names the type that owns this part; a PN seen before any SL
         // takes it from the root node.
         typeKey = SIFWorker.validateString(parent.getProdId());
         // A matching Option carrying the raw PN pair is added under the worker's root option and
         // registered with the worker.
         Option rootOption = new Option(key, worker.rootOption, -1, "PN");
         rootOption.addAttribute(vp.getKey(), vp.getValue());
         worker.rootOption.addChild(rootOption);
         worker.addOption(rootOption);
         
         // Rows describing the section's type; the types row ends with this part's key.
         sql.addQuery("options", "INSERT INTO options VALUES ('" + typeKey + "', 'Desc "+typeKey+"'); -- TOC SL");
         sql.addQuery("types", "INSERT INTO types VALUES ('" + typeKey + "', '', '" + 
             "net.lanmerex.icelib.main.TypeableEntity" + "', '" + key + "'); -- TOC SL");
         sql.addQuery("lw_types", "INSERT INTO lw_types VALUES ('" + typeKey + "', '" + typeKey + "', '', 0, 0, 0, 0, 0, 0, 1, 1, 1, '', ''); -- TOC SL");
         // Create sql queries for TOC Structure temp type
         SQLContainer instance = SQLContainer.getInstance();
         // Rows for the part itself and for the link from the section's type to it as a possible
         // option.
         instance.addQuery("options", "INSERT INTO options VALUES ('"+key+"', ''); -- TOC PN");
         instance.addQuery("possible_options", "INSERT INTO possible_options VALUES ('"+typeKey+"', '" + key + "'); -- TOC PN");
      }
      else System.out.println("ERROR [TOCStructure:addItemToTOC] Invalid key: "+vp);

      return ok;
   }




   /**
    * Gets the level in the TOC structure based on the prepended characters on
    * name.
    * @param name The current item in the structure.
    * @return The int level of the current name.
    */
   private int parseLevelFromName(String name) {
      // A null or empty name gives level 0.
      int    level   = 0;
      if (name != null && name.length() > 0) {
         if (isIndentedFile) {
            char c = name.charAt(0);
            int j = 0;
            // Counts leading spaces; a name of only spaces stops at its end.
            while(j < name.length() && c == ' ') {
               level++;
               j++;
               if (j < name.length()) c = name.charAt(j);
            }
            // Three spaces make one level and remainders are dropped, so 7 spaces give 2.
            if(level >  0) level/= 3;
         } else {
            // Reads the first two characters as the level, e.g. "03Widgets" gives 3; the name must
            // have at least two characters, and a non-numeric prefix is reported and leaves level
            // 0.
            String temp = name.substring(0, 2);
            try {
               level = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
               System.out.println("ERROR [TOCStructure:parseLevelFromName] Invalid level: " + temp + " read for " + name);
            }
         } // end else temp
      } // end if name
      return level;
   }


   /**
    * Finds the root of the level. If no root is found for the level, the
    * top root is used.
    * @param currentLevel An Int representing the level to check.
    * @return The TOCItem representing the root of the found level.
    */
   protected TOCItem getRootForLevel(int currentLevel) {
      TOCItem levelRoot = null;

      levelRoot = root.findLevelRoot(currentLevel);

      // A missing level falls back to the top root after a console message, so the item still
      // joins the tree.
      if (levelRoot == null) {
         System.out.println("Root is null for level "+currentLevel);
         levelRoot = root;
      }
      return levelRoot;
   }

   public TOCItem getProductById(String id) {
      TOCItem product = null;
      product = root.findProductById(id);
      return product;
   }


   public void processTreeForQueries() {
      root.addAsSolutionSet(sql);
   }


   public void convertToTTC(TemporaryTypeContainer ttc) {
      root.addToTypeContainer(ttc);
   }


   public TOCItem getRoot() {
      return root;
   }
   
   public void saveToXML(){
      TOCItem root = this.getRoot();
      Enumeration nodeEnum, leafNodeEnum;
      nodeEnum = null;
      leafNodeEnum = null;
      // Each top-level child becomes a SolutionSet inside a "Catalog" set, using its product id
      // for both arguments, and addChildren mirrors the rest of its subtree.
      SolutionSet catalogSet = new SolutionSet("Catalog");
      // Iterate through children
      for(int i = 0; i < root.getChildCount(); i++){
         TOCItem node = root.getChildAt(i);
         SolutionSet newSet = new SolutionSet(node.getProdId(), node.getProdId());
         catalogSet.add(newSet);
         this.addChildren(newSet, node);
      }
      int saveResult = catalogSet.saveToXMLFile(Path.CATALOG + "SampleSolutions.xml",false);
      // Only a nonzero result shows a dialog, whose text is the status message at that index.
      if (saveResult != 0) {
         IceOptionPane.showMessageDialog(IceApp.getAMainWindow(), IceFileUtilities.statusMessage[saveResult]);
      }
   }
   
   /**
    * Recursively mirrors parentNode's subtree into parentSet, depth first and in child order;
    * every node, leaf or not, becomes a SolutionSet.
    */
   public void addChildren(SolutionSet parentSet, TOCItem parentNode){
      Enumeration nodeEnum, leafEnum;
      nodeEnum = null; leafEnum = null;
      for(int j = 0; j < parentNode.getChildCount(); j++){
         TOCItem pnNode = parentNode.getChildAt(j);
         SolutionSet pnSolution = new SolutionSet(pnNode.getProdId(), pnNode.getProdId());
         parentSet.add(pnSolution);
         this.addChildren(pnSolution, pnNode);
      }
   }
   
   public Vector<TOCLeafItem> getListOfPNs(){
      Vector<TOCLeafItem> result = new Vector<TOCLeafItem>();
      // Collects each TOCLeafItem that the root's depthFirstEnumeration yields, in that order;
      // section items are skipped.
      Enumeration iterator = this.getRoot().depthFirstEnumeration();
      while(iterator.hasMoreElements()){
         Object obj = iterator.nextElement();
         if(obj instanceof TOCLeafItem){
            result.addElement((TOCLeafItem)obj);
         }
      }
      return result;
   }
}
