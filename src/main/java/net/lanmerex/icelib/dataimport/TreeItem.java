/*
 * A Swing tree node that keeps its own parent link and child vector, overriding the
 * DefaultMutableTreeNode accessors so code using the TreeNode interface sees these instead of the
 * inherited storage. Each node carries an id, a description made safe for SQL literals, free-form
 * attributes and import data such as weight, option group, dates and requirement modifier. Parent
 * links are set by the constructor, validateStructure and eliminateOptionalItems; addChild never
 * sets them, so validateStructure brings the two directions back in line. eliminateOptionalItems
 * prunes optional branches starting from the root, and subclasses such as Type narrow addChild and
 * generate SQL from the tree.
 */
package net.lanmerex.icelib.dataimport;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeItem extends DefaultMutableTreeNode {
   private String clname      = null;
   private String id          = null;
   protected String   type                 = null;
   protected String   productDescription  = "";
   protected HashMap<String, String>  attributes   = new HashMap<String, String>();
   /**
    * This field and children hide DefaultMutableTreeNode's fields of the same names, so inherited
    * methods that use those fields directly do not see this node's tree.
    */
   protected TreeItem parent       = null;
   protected String   weight       = null;
   protected String   comment      = "";
   protected String   optionGroup  = "";
   protected String   itemType     = null;
   protected boolean  isTopLevelOption = false;
   protected boolean  isRoot       = false;
   protected SIFImporter importer     = null;
   /**
    * Child names this item is expected to have, without duplicates and in first-added order;
    * checkChildren compares against it.
    */
   protected Vector   refChildNames        = new Vector();
   protected boolean  isRecursive          = false;
   protected Vector   children             = new Vector();

   protected String   keyword      ;
   protected String   noteId       ;
   protected String   startDate    ;
   protected String   endDate      ;
   protected String   startShipDate;
   protected String   requirementModifier  = "";
   private String   readableId              = "";
    
   /**
    * childNo is not kept, and the node does not add itself to parent's children, so the caller
    * must also call addChild on the parent.
    */
   public TreeItem (String s, TreeItem parent, int childNo, String c) {
      this.id     = s;
      this.parent = parent;
      comment     = c;
   }


   public HashMap<String, String> getAttributes() {return this.attributes;}
   public String getId()                          {return this.id;}
   /**
    * Built from the description, not the id.
    */
   public String getValidId()                     {return getLegalString(this.getDescription());}
   public void   setId(String id)                 {this.id = id;}
   public void   addChildName(String s)           { if (!refChildNames.contains(s)) refChildNames.addElement(s);}
   public void   setAttributessHashmap(HashMap<String, String> att)    { this.attributes = att; }
   public boolean   shouldHaveThisChild(String s) { return refChildNames.contains(s);}
   public int       numberOfRequiredChildren()    { return refChildNames.size(); }
   public Vector    getReferencedChildren()       { return refChildNames; }
   /**
    * True only if the names match refChildNames one to one, in the same order and ignoring case;
    * e.g. refs [A, B] accept [a, b] but reject [B, A] or [A]. Elements must be Strings.
    */
   public boolean checkChildren(Vector children) {
      if (children.size() == refChildNames.size()) {
         for (int i = 0; i < children.size(); i++) {
            if (!((String) children.elementAt(i)).equalsIgnoreCase(((String) refChildNames.elementAt(i)))) {
               return false;
            }
         }
      }
      else {
         return false;
      }
      return true;
   }
   public TreeItem getChildAt(int i) {
      // Vector.elementAt throws for an index outside 0 to getChildCount()-1.
      Object o = children.elementAt(i);
      if (o != null) return (TreeItem) o;
      return null;
   }


   public int getChildCount() {
      return children.size();
   }


   public void addChild(TreeItem i) {
      // Vector.contains uses equals, which TreeItem does not override, so only the same object is
      // kept from being added twice; the child's parent link is left unchanged.
      if (!children.contains(i)) {
         children.addElement(i);
      }
   }


   public boolean isLeaf() {
      if (children.isEmpty()) return true;
      else                    return false;
   }


   public String        getDescription()             {return productDescription;}
   public String        getReadableId()                  {return this.readableId;}
   public void          setDescription(String desc)  {
      // Keeps two forms, e.g. "A/B 'x'" gives the description "A/B ft_xft_" and the readable id
      // "A_B_ft_xft_".
      this.productDescription = getSQLLegalString(desc);
      readableId= getLegalString(desc);
   }

   public String toString ()      {
      return id+"  ["+this.hashCode()+"] "+this.productDescription + " class::" + this.getClass() + " code="+comment;
   }


   public TreeItem getParent() {
      return this.parent;
   }


   /**
    * Joins ids from the top ancestor down with "/", e.g. Root, A, B gives "Root/A/B"; it follows
    * parent links, not child vectors.
    */
   public String getFullPath() {
      String s = "";
      if (this.getParent() != null) {
         s = this.getParent().getFullPath() +"/"+ this.getId();
      }
      else s = this.getId();
      return s;
   }


   /**
    * Preorder search ignoring case; the loop stops as soon as a subtree returns a match, so the
    * first match in child order wins.
    */
   public TreeItem findProductById(String id) {
      TreeItem psi = null;
      if (this.getId().equalsIgnoreCase(id)) {
         return this;
      }
      else {
         for (int i = 0; i < children.size() && psi == null; i++) {
            psi = ((TreeItem) children.elementAt(i)).findProductById(id);
         }
      }
      return psi;
   }


   public String getAttributesAsString () {
      String s = "";
      String k = "";
      // Each entry renders as key=value; in unspecified HashMap order.
      Iterator it = attributes.keySet().iterator();
      while (it.hasNext()) {
         k = (String) it.next();
         s += k+"="+attributes.get(k)+";";
      }

      return s;
   }
   public void addAttribute(String key, String value) {
      this.attributes.put(key,value);
   }
   public void setWeight(String w) {
      weight = w;
   }
   public int getIndex(TreeNode tn) {
      return children.indexOf(tn);
   }
   public boolean getAllowsChildren() {
      return true;
   }
   public Enumeration children() {
      return children.elements();
   }
   public String getOptionGroup() {
      return optionGroup;
   }
   public void setOptionGroup(String optionGroup) {
      this.optionGroup = optionGroup;
   }
   public void setKeyword(String keyword) {
      this.keyword = keyword;
   }

   public String getKeyword() {
      return keyword;
   }

   public void setNoteId(String noteId) {
      this.noteId = noteId;
   }

   public String getNoteId() {
      return noteId;
   }

   public String getComment() {
      return comment;
   }

   public void setType(String type) {
      this.type = type;
   }
   public String getType(){
      return this.type;
   }
   public String getWeight() {
      return weight;
   }

   public String getStartDate() {
      return startDate;
   }

   public String getEndDate() {
      return endDate;
   }

   public String getStartShipDate() {
      return startShipDate;
   }

   public void setEndDate(String endDate) {
      this.endDate = endDate;
   }

   public void setStartDate(String startDate) {
      this.startDate = startDate;
   }

   public void setStartShipDate(String startShipDate) {
      this.startShipDate = startShipDate;
   }

   /**
    * Returns the constant whatever itemType holds; subclasses override it, e.g. Type returns TYPE.
    */
   public String getItemType() {
      return "GENERIC";
   }


   public void setItemType(String itemType) {
      this.itemType = itemType;
   }


   public boolean isRecursive() {
      return isRecursive;
   }


   public void setRecursive(boolean recursive) {
      isRecursive = recursive;
   }


   public String getRequirementModifier() {
      return requirementModifier;
   }


   public void setRequirementModifier(String subst) {
      this.requirementModifier = subst;
   }


   /**
    * Method that traverses the tree and deletes Option children (including all their
    * children) that have requirementModifiers of OPTN (meaning Optional)
    * @param parent - the parent after it
    */
   public void eliminateOptionalItems(TreeItem parent, boolean deleteThis, boolean isTopLevel, TreeItem originalParent) {
      // Called on the root with parent null: each child runs as a top-level item and is passed
      // itself as parent, so anything hoisted from its subtree lands on it. Stepping i back when
      // the child removed itself keeps the next sibling from being skipped.
      if (parent == null) { // root
         for (int i=0; i < this.getChildCount(); i++) {
            TreeItem child = this.getChildAt(i);
            child.eliminateOptionalItems(child,false,false, this); // children are TL OPTIONS
            child.isTopLevelOption = true;
            if (this.getIndex(child) < 0) i--;
         }
         this.isRoot = true;
      }
      else if (!deleteThis && !isTopLevel) { // all non TL comps/options
         // check for OPTN or a '*' in the id
         // If found, mark all children for deletion and remove this item
         
         if (this.requirementModifier.equalsIgnoreCase("OPTN") || this.getId().indexOf("*") > -1) { // children are not TL
            for (int i=0; i < this.getChildCount(); i++) {
               this.getChildAt(i).eliminateOptionalItems(parent, true, false, this); // make all children optional (deleteThis=true)
            }
            originalParent.removeChild(this);
         }
         else { // no OPTN sent from top level or comp
            // Otherwise the pass goes on into the children with the same top-level item; the bound
            // is re-read each pass, so children appended to this node meanwhile are visited too.
            for (int i=0; i < this.getChildCount(); i++) {
               TreeItem child = this.getChildAt(i);
               child.eliminateOptionalItems(parent,false,false, this);
               if (this.getIndex(child) < 0) i--;
            }
         }
      }

      else if (deleteThis && !isTopLevel) {// all non-TL comps & options
         // just pass it on down w/ no del
         for (int i=0; i < this.getChildCount(); i++) {
            // Children of a removed item pass both flags to their own children, which are the
            // items that get hoisted.
            this.getChildAt(i).eliminateOptionalItems(parent,true,true, this);
         }

      }
      else if (deleteThis && isTopLevel) { // comps/options or TL options
         // A hoisted item with exactly one child gets a second choice named NO_ plus that child's
         // id; the cast requires that child to be an Option.
         if (this.getChildCount() == 1) {// WITH ONLY 1 CHILD
            /* create "None" option for the structure if item has only 1 option */
            Option none = new Option("NO_"+((Option)this.getChildAt(0)).getId(), this, -1, "Automatically created 'NONE' option");
            none.setDescription("No_"+((Option)this.getChildAt(0)).getDescription());
            this.addChild(none);
         }
         // Reattaches this item under the top-level item passed down from the root and repoints
         // its parent link, which addChild does not do.
         parent.addChild(this);
         this.parent = parent;
      }
   }


   /**
    * Reports each child whose parent link is null or not this node, then points it here and
    * recurses, so afterwards every node reachable through child vectors links back to the node
    * that holds it.
    */
   public void validateStructure() {
      for (int i=0; i < this.getChildCount(); i++) {

         TreeItem p = this.getChildAt(i).getParent();
         if (p != null) {
            if (p.hashCode() != this.hashCode()) {
               System.out.println("Child has invalid parent. Child: "+this.getChildAt(i).getId()+", parent: "+this.getId()+", previous parent: "+p.getId());
            }
         }
         else {
            System.out.println("Child has NULL parent. Child: "+this.getChildAt(i).getId()+", parent: "+this.getId()+", previous parent: NULL");
         }
         this.getChildAt(i).setParent(this);
         this.getChildAt(i).validateStructure();
      }
   }


   private void setParent(TreeItem tI) {
      this.parent = tI;
   }


   private void removeChild(TreeItem tI) {
      // Vector.remove drops the first equal element, which here means the same object.
      children.remove(tI);
   }

   public String getLegalString(String s) {
      // Replaces each of \ / space & , + with _, then applies getSQLLegalString, e.g. "A&B, C"
      // becomes "A_B__C"; String.replace changes every occurrence, so each loop ends after one
      // pass.
      while (s.indexOf("\\") > -1) {
         s= s.replace("\\","_");
      }
      while (s.indexOf("/") > -1) {
         s= s.replace("/","_");
      }
      while (s.indexOf(" ") > -1) {
         s= s.replace(" ","_");
      }
      while (s.indexOf("&") > -1) {
         s= s.replace("&","_");
      }
      while (s.indexOf(",") > -1) {
         s= s.replace(",","_");
      }
      while (s.indexOf("+") > -1) {
         s= s.replace("+","_");
      }
      s = getSQLLegalString(s.trim());
      return s;
   }


   public String getSQLLegalString(String s) {
      // Replaces ' with ft_ and " with in_, then trims.
      while (s.indexOf("'") > -1) {
         s= s.replace("'","ft_");
      }
      while (s.indexOf("\"") > -1) {
         s= s.replace("\"","in_");
      }
      return s.trim();
   }


   public SIFImporter getImporter() {
      return importer;
   }


   public void setImporter(SIFImporter importer) {
      this.importer = importer;
   }


   public String getClname() {
      return clname;
   }


   public void setClname(String clname) {
      this.clname = clname;
   }

}
