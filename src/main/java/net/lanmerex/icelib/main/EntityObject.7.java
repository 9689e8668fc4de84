package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceLayerNameAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.SolutionOccupantAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import javax.vecmath.Matrix4f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.ClassTypeFilter;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.listeners.IceListener;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable
{
   protected WarningObject warning = new WarningObject();

   // Selection flag used by the debug GUI
   private boolean debugSelected = false;
   
   
   public boolean isDebugSelected() {
	   return debugSelected;
   }

   public void setDebugSelected(final boolean debugSelected) {
	   this.debugSelected = debugSelected;
   }
   
   
   
   
   @Override
   public String getDefaultLayerName()
   {
      // endHostCall sits in finally so every beginHostCall is paired, even when the aspect call
      // throws.
      HostEntityCallOnThread.beginHostCall();
      try {
         return getAspect(IceLayerNameAspect.class).getDefaultLayerName();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   // =================================
   // Unique Ice Specific Attributes
   private Long uniqueId;
      
   // elevation Ids
   private ArrayList<Long> elevationList;
   public boolean hasVisibleWarning()
   {
      return this.warning.hasVisibleWarning();
   }

   public boolean hasWarning()
   {
      return this.warning.hasWarning();
   }

   public boolean hasPersistentWarning()
   {
      return this.getAspect(IceReviewAspect.class).hasNotification();
   }

   /**
    * Returns true when this entity or one of its ancestors has an XML warning above level 50_
    * whose warning level differs from the given one.
    * @param level warning level to ignore, or null to accept any level
    * @return true if the branch has such a warning, false otherwise
    */
   public boolean isOnBranchWithWarning(WarningLevel level)
   {
      boolean hasWarning = this.checkXMLWarnings(false);
      if (hasWarning)
      {
         // checkXMLWarnings only says that some XML warning exists. The flag is reset so that only
         // a reason above "50_" whose level is not the ignored one counts. If nothing counts here,
         // the parent is asked next, up to the root.
         hasWarning = false;

         List<WarningReason> xmlReasons = this.getXMLWarningReasons(false);
         for (WarningReason xmlReason : xmlReasons)
         {
            if (xmlReason.isLevelAbove("50_"))
            {
               if (level == null || level.equals(xmlReason.getWarningLevel()) == false)
               {
                  hasWarning = true;
                  break;
               }
            }
         }
      }
      if (hasWarning)
      {
         return true;
      }

      EntityObject parent = this.getParentEntity();
      if (parent != null)
      {
         return parent.isOnBranchWithWarning(level);
      }

      return false;
   }

   public String getBranchWarningsLine()
   {
      TreeSetStringUtility utility = new TreeSetStringUtility<String>();
      EntityObject current = this;
      // Collects the warning names of this entity and every ancestor. Newlines become spaces so
      // the result stays on one line, and names are joined with " _,_ ". The result is "" when the
      // branch has no XML warnings.
      while (current != null)
      {
         if (current.checkXMLWarnings(false))
         {
            for (String warnName : current.getXMLWarningNames())
            {
               utility.add(warnName);
            }
         }

         current = current.getParentEntity();
      }
      if (utility.isEmpty())
      {
         return "";
      }
      else
      {
         Iterator<String> names = utility.iterator();
         String finalLine = names.next();
         finalLine = finalLine.replace('\n', ' ');
         while (names.hasNext())
         {
            String name = names.next();
            name = name.replace('\n', ' ');
            finalLine = finalLine + " _,_ " + name;
         }
         return finalLine;
      }
   }

   public String getWarningsLine()
   {
      return this.warning != null ? this.warning.getReasonsLine() : "";
   }

   // DEBUG RELATED ---------------------------
   public Object[][] getRowValuesForDebugGui()
   {
      Object[][] rowValues = new Object[][] {
            {"Class Type", this.getClass().getName()},
            {"toString", this.toString()},
            {"id", this.getId() },
            {"description", this.getDescription() },
            {"layerName", this.getLayerName() },
            {"basePoint", this.getBasePoint3f().toString() },
            {"hashCode", "" + this.hashCode() },
            {"isModified", "" + this.isModified() },            
            };
      return rowValues;
   }

   /**
    * Set the changed state on all children in this particular subtree of HostEntities
    *
    * @param b Tree will be marked as changed if true
    */
   @Override
   @Deprecated
   public void setChildrenModified(boolean b){
      HostEntityCallOnThread.beginHostCall();
      try {
         getAspect(IceModificationProvisoryAspect.class).setChildrenModified(b);
      } finally {
         HostEntityCallOnThread.endHostCall();
      }  
   }

   protected void validateAllChildrenTypeToCreateFrameStructureFromDB()
   {
      // Every child is cast to EntityObject. Here the method only recurses.
      Iterator iter = getChildren();
      while (iter.hasNext())
      {
         ((EntityObject) iter.next()).validateAllChildrenTypeToCreateFrameStructureFromDB();
      }
   }

   
   // WARNINGS ------------------------------------------------------
   private void handleWarningsForChildren(IceEntity entity)
   {
      List<IceEntity> childList = entity.getAspect(IceNodeAspect.class).getChildren();
      for (IceEntity childEntity : childList) {
         // An EntityObject child handles its own warnings, and the walk stops there. Only
         // non-EntityObject nodes are descended through here.
         if (childEntity instanceof EntityObject) {
            EntityObject child = (EntityObject) childEntity;
            child.handleWarnings();
         } else {
            handleWarningsForChildren(childEntity);
         }
      }
   }

   @Override
   public void addWarning(final WarningReason warningReason)
   {
      // The host is set before the reason is stored, so it is already in place when the reason
      // climbs the parents.
      warningReason.setHost(this);
      this.warning.addReason(warningReason);
      applyWarningOnParentTransformable(warningReason);
   }

   protected void applyWarningOnParentTransformable(final WarningReason warningReason)
   {
      EntityObject parentEntity = this.getParentEntity();
      if(parentEntity != null)
      {
         // The flag is set on the same reason object that the entity that started the walk has
         // just stored. In this class the walk only climbs to the root and adds the reason to no
         // parent's warnings.
         warningReason.setOwnedByChild(true);
         parentEntity.applyWarningOnParentTransformable(warningReason);
      }
   }

   public void clearAllWarnings()
   {
      // The walk covers this entity and every EntityObject descendant.
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         iter.next().clearWarnings();
      }
   }

   public void clearWarnings()
   {
      this.warning.clearWarning();
   }
   
   public void clearWarningNum(int num) {
	   this.warning.clearWarningNum(num);
   }
   
   private void clearChildOwnedWarnings()
   {
      this.warning.clearChildOwnedWarnings();
   }

   public WarningObject getWarning()
   {
      return this.warning;
   }

   public boolean hasVisibleWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         // The breadth-first walk includes this entity, so it is skipped. The has* checks accept
         // any EntityObject descendant, while the getters below also require a TypeableEntity.
         if(entity != this && entity.hasVisibleWarning())
         {
            return true;
         }
      }
      return false;
   }
   
   public boolean hasWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity.hasWarning())
         {
            return true;
         }
      }
      return false;
   }

   public EntityObject getFirstVisibleWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasVisibleWarning())
         {
            return entity;
         }
      }
      return null;
   }

   public EntityObject getFirstWarningChildEntity(){
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            return entity;
         }
      }
      return null;
   }
   
   public Vector<EntityObject> getWarningChildEntities(){
      Vector<EntityObject> warnings = new Vector<EntityObject>();
      EntityObject entity;
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            warnings.addElement(entity);
         }
      }
      return warnings;
   }

   public String getWarningsForChildren(){
      EntityObject entity;
      String warnings = "";
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            // Lines are deduplicated by substring. A reasons line that already occurs inside the
            // collected text, even as part of a longer line, is skipped. trim drops the leading
            // newline, and "" is returned when no child has a warning.
            if(!warnings.contains(entity.getWarning().getReasonsLine())){
               warnings +=  "\n" + entity.getWarning().getReasonsLine();
            }
         }
      }
      return warnings.trim();
   }
   
   public String getChildrenWarningsXML(){
      EntityObject entity;
      Vector<String> warns = new Vector<String>();
      StringBuffer warnings = new StringBuffer(); 
      TypeIterator<EntityObject> iter = new TypeIterator<EntityObject>(breadthFirstEnumeration(), new EntityObjectFilter());
      while(iter.hasNext())
      {
         entity = iter.next();
         if(entity != this && entity instanceof TypeableEntity && entity.hasWarning())
         {
            // Exact-match deduplication. Each distinct reasons line is wrapped in its own warning
            // element in the order first seen, giving "" when there are none.
            if(!warns.contains(entity.getWarning().getReasonsLine())){
               warns.addElement(entity.getWarning().getReasonsLine());
            }
         }
      }
      for(int i=0;i<warns.size();i++){
         warnings.append("<warning>" + (String)warns.elementAt(i) + "</warning>");
      }
      return warnings.toString();
   }
   
public void cutFromTree(){
	   	IceEntity parent = this.getAspect(IceNodeAspect.class).getParent();
		// A detached entity is left untouched. The attribute map is cloned and the 2D, 3D and
		// trigger teardown run while the parent link still exists. Only then is the entity removed
		// from its parent, taken out of its solution, and its cached solution cleared.
		if(parent != null) {
			cloneAttributeHashMap();
			cutFromTreeIncludedChildren2D();  
			destroy3DIncludingChildren();
			cutTriggers();
			
			if(parent instanceof EntityObject )
				((EntityObject)parent).removeFromTree(this);
			else
			parent.getAspect(IceEditableNodeAspect.class).removeChild(this);
			
			this.getAspect(SolutionOccupantAspect.class).exitSolution();
			this.cachedSolution = null;
		}
   }

   /**
    * Called from cutFromTree() on this entity and, through it, on its children; subclasses may override it.
    */
   public void cutTriggers(){
      Iterator iter = getChildren();
      while(iter.hasNext())
      {
         Object entObj = iter.next();
         if(entObj instanceof EntityObject)
            ((EntityObject) entObj).cutTriggers();
      }
   }

   private Solution cachedSolution = null;

   public void notifyIceListener(int type)
   {
      // Nothing is sent when there is no current solution.
      if (IceApp.getCurrentSolution() != null)
      {
         for (IceListener lister : IceApp.getCurrentSolution().getListeners())
         {
            lister.notify(this, type);
         }
      }
   }

   public void destroy(BitSet bs)
   {
      // The stages run in this fixed order, not in bit order: bit 0 CAD, bit 1 3D, bit 4 report
      // buckets, bit 2 2D, bit 3 children. For example, bits {2, 4} remove the report buckets
      // before the 2D destroy. Cutting from the tree always comes last, after the id is released
      // and the entity is marked modified.
      if (bs.get(0))
      {
         this.destroyCad();
      }
      if (bs.get(1))
      {
         this.destroy3D();
      }
      if (bs.get(4))
      {
         this.removeFromReportBuckets();
      }
      if (bs.get(2))
      {
         this.destroy2D();
      }
      if (bs.get(3))
      {
         this.destroyChildren();
      }

      // This entity no longer uses its reserved id; release it
      IDPool.getIDPool().unReserveUniqueId(this.uniqueId);

      this.getAspect(IceReviewAspect.class).destroy();

      this.setModified(true);

      // Now cut from tree
      this.cutFromTree();
   }

   public void destroyReferencedElevations(){
      // find Solution (elevation info is stored in Solutions) and let it know about the reference removal
      Solution sol = getSolution();
      // Nothing happens without a solution or an existing elevation cluster group.
      if (sol != null)
      {// found a solution
         ElevationClusterGroup clusterGroup = sol.getElevationClusterGroup(false);
         if (clusterGroup != null){
            clusterGroup.elevationReferenceDestroyed(this.elevationList);
         }
      }
   }

   @Override
   public void destroy()
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         this.getAspect(IceDestroyProvisoryAspect.class).destroy();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   /**
    * Destroys each child entity of this entity through its destroy aspect.
    */   
   @Override
   public void destroyChildren()
   {
      // The children are copied first so that destroying one, which can detach it from this
      // parent, does not change the list being walked. push adds to the front, so children are
      // destroyed from last to first.
      LinkedList<IceEntity> entityToDeleteList = new LinkedList<IceEntity>();
      for (IceEntity childEntity : getAspect(IceNodeAspect.class).getChildren()) {
         entityToDeleteList.push(childEntity);
      }
      for (IceEntity child : entityToDeleteList) {
         child.getAspect(IceDestroyProvisoryAspect.class).destroy();
      }
   }   

   public Object[] getChildrenLayerNames(){
      HashMap<String, String> layerNames = new HashMap<String, String>();
      EntityObject child;
      // The HashMap is used only as a set of names. The result includes this entity's own layer,
      // each name appears once, and the order is unspecified.
      layerNames.put(getLayerName(), "");
      for (int i = 0; i < this.getChildCount(); i++)
      {
         child = this.getChildEntityAt(i);
         layerNames.put(child.getLayerName(), "");
         Object[] childLayerNames =  child.getChildrenLayerNames();
         for(int j=0;j<childLayerNames.length;j++){
            layerNames.put((String)childLayerNames[j], "");
         }
      }
      return layerNames.keySet().toArray();  
   }

   // LAYER RELATED ---------------------------------------------
   @Override
   final public String getLayerName()
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         return this.getAspect(IceLayerNameAspect.class).getLayerName();
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

   public void setLayerName(String layerName)
   {
      HostEntityCallOnThread.beginHostCall();
      try {
         this.getAspect(IceLayerNameAspect.class).setLayerName(layerName);
      } finally {
         HostEntityCallOnThread.endHostCall();
      }
   }

  
   /*
    * Returns the parent's world space matrix, or null without a parent; entities with their own
    * transform override this.
    */
   @Override
   public Matrix4f getEntWorldSpaceMatrix()
   {
      if (this.getParentEntity() != null)
      {
         return this.getParentEntity().getEntWorldSpaceMatrix();
      
      } else
      {
         return null;
      }
   }
   
   public Matrix4f getElevationOffsetMatrix()
   {
      // By default the elevation offset is the world space matrix itself.
      return this.getEntWorldSpaceMatrix();
   }
   
   /* Recalculates the world space matrices of the children */
   public void calculateEntityWorldSpaceMatrix()
   {
      SpaceAspectUtilities.calculateWorldSpaceChildren(this);
   }

   // ============================
   //   Type Specific Getters and Setters
   public EntityObject getChildByInterface(final Class c){
      EntityObject entity;
      // Matches any instance of c, subclasses included, while getChildByClass matches only the
      // exact class.
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
         if(c.isInstance(entity = iter.next()))
            return entity;
      return null;
   }

   public EntityObject getChildByClass(final Class c){
      EntityObject entity;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
         if((entity = iter.next()).getClass().equals(c))
            return entity;
      return null;
   }

   /** This returns the first child entity of the target class.
   */
   @Override
   public <E> E getChild(Class<E> entityClass, boolean subClasses)
   {
      E entity = null;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext(); ){
    	  Object obj =  iter.next();
         // With subClasses false, only the exact class matches. The result is null when no direct
         // child matches.
         if(obj.getClass().equals(entityClass) || (subClasses && entityClass.isAssignableFrom(obj.getClass())))
         {
            entity = entityClass.cast(obj);
            break;
         }
      }
      return entity;
   }
   
   public <E> Iterator<E> getDirectDescendantsOfType(final Class<E> entityClass){
      return new TypeIterator<E>(children(), entityClass);
   }
   
   public <E> Iterator<E> getDirectDescendantsOfType(TypeFilter<E> filter){
      return new TypeIterator<E>(children(), filter);
   }
   
   public <E> Iterator<E> getAllDescendantsOfType(final Class<E> entityClass){
      return this.getAllDescendantsOfType(new ClassTypeFilter(entityClass));
   }
   
   public <E> Iterator<E> getAllDescendantsOfType(TypeFilter<E> filter){
      return new TypeIterator<E>(this.getBreadthFirstEnumerationIterator(), filter);
   }
   
   public <E> E getChildByType(final TypeFilter<E> filter)
   {
      E entity = null;
      Object tempEntity;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
      {
         tempEntity =  iter.next();
         if(filter != null && filter.matches(tempEntity))
         {
            entity = (E)tempEntity;
            break;
         }
      }
      return entity;
   }
   
   public <E> E getFirstDescendantOfClass(Class<E> entityClass){
      return getFirstDescendantOfClass(new ClassTypeFilter(entityClass));
   }
   
   public <E> E getFirstDescendantOfClass(TypeFilter<E> filter)
   {
      E entity = null;
      Iterator<E> iter = getAllDescendantsOfType(filter);
      if(iter.hasNext()){
         entity = iter.next();
         // skip this entity itself
         if(entity == this){
            if(iter.hasNext())
            {
               entity = iter.next();
            }
            else
            {
               entity = null;
            }
         }
      }
      return entity;
   }
   
   public <E> List<E> getChildrenByClass(final Class<E> c, boolean recursive){
      return getChildrenByClass(new LinkedList<E>(), c, recursive);
   }

  @Override
  public <E> List<E> getChildrenByClass(final Class<E> c, boolean recursive, boolean subClasses){
     return getChildrenByClass(new LinkedList<E>(), c, recursive, subClasses);
  }

   public <E> List<E> getChildrenByClass(List<E> children, final Class<E> c, boolean recursive){
      return getChildrenByClass(children, c, recursive, false);
   }
  

   public <E> List<E> getChildrenByClass(List<E> children, final Class<E> c, boolean recursive, boolean subClasses)
   {
      return getChildrenByClass(this, children, c, recursive, subClasses);
   }
   
   // Internal private method
   private <E> List<E> getChildrenByClass(IceEntity parentEntity, List<E> children, final Class<E> c, boolean recursive, boolean subClasses)
   {
      List<IceEntity> childList = parentEntity.getAspect(IceNodeAspect.class).getChildren();
      for (IceEntity childEntity : childList) {	
         // Matching and descending are independent, so a matched child's subtree is still
         // searched. Results are appended to the caller's list in depth-first order, and
         // duplicates already in that list are kept.
         if (childEntity.getClass().equals(c) || (subClasses && c.isAssignableFrom(childEntity.getClass())))
            children.add(c.cast(childEntity));
         if (recursive) {
            // EntityObject children go through the public overload so subclass overrides take
            // part. Other node entities are walked with this private form, with the child as
            // parent.
            if (childEntity instanceof EntityObject) {
            	EntityObject object = (EntityObject) childEntity;
               object.getChildrenByClass(children, c, recursive, subClasses);
            } else {
            	getChildrenByClass(childEntity, children, c, recursive, subClasses);
            }
         }
      }
      return children;
   }

   // Overload
   public <E> ArrayList<E> getChildrenByInterface(ArrayList<E> children, final Class<E> c, boolean recursive){
      Object child;
      EntityObject localChild;
      for(Iterator<EntityObject> i = this.getChildren();i.hasNext();)
      {
         child = i.next();
         if(c.isInstance(child))
            children.add(c.cast(child));
         // Only EntityObject children are descended into.
         if(recursive && child instanceof EntityObject){
            localChild = (EntityObject)child;
            localChild.getChildrenByInterface(children, c, recursive);
         }
      }
      return children;
   }

   public <E> ArrayList<E> getChildrenFirstAppearance(final Class<E> c){
      return getChildrenFirstAppearance(c, false);
   }
   
   public <E> ArrayList<E> getChildrenFirstAppearance(final Class<E> c, boolean includeSubClasses){
      ArrayList<E> children = new ArrayList<E>();
      EntityObject localChild;
      List<EntityObject> temp = this.getChildrenByClass(EntityObject.class, false, true);
      // Breadth-first search that stops at each match. The children of a matching entity are not
      // searched, so a match nested under another match is never returned.
      while(false == temp.isEmpty()) {
         localChild = temp.remove(0);
         if (localChild.getClass().equals(c) || (includeSubClasses && c.isAssignableFrom(localChild.getClass())))
          children.add(c.cast(localChild));
         else
          temp.addAll(localChild.getChildrenByClass(EntityObject.class, false, true));
      }
      return children;
   }

   /*
    * Returns the nearest ancestor whose class is, or is assignable to, the given class,
    * or null if there is none.
    */
   @Deprecated
   public EntityObject getParentByClassRecursive(Class classz){
      EntityObject possibleParent = this.getParentEntity();
      while(possibleParent != null){
         if ((possibleParent.getClass().equals(classz)) || (classz.isAssignableFrom(possibleParent.getClass())) ) {
            return possibleParent;
         }
         // Note this method is recursive
         possibleParent = possibleParent.getParentByClassRecursive(classz);
      }
      return null;
   }
   
   public <E> E getFirstChildByClass(Class<E> entClass, boolean subClasses)
   {
      Queue<EntityObject> queue = new LinkedList<EntityObject>();
      queue.addAll(this.getChildrenVector());
      EntityObject next = null;
      while(!queue.isEmpty()){
         next = queue.poll();
         if(next.getClass().equals(entClass) || (subClasses && entClass.isAssignableFrom(next.getClass()))){
            break;
         }else{
            for(EntityObject child : next.getChildrenVector()){
               queue.add(child);
            }
         }
      }
      // This re-check is needed because a search that finds nothing still leaves next at the last
      // entity visited. next stays null only when there are no children.
      if(next != null && (next.getClass().equals(entClass) || (subClasses && entClass.isAssignableFrom(next.getClass())))){
         return entClass.cast(next);
      }
      return null;
   }
   
   public EntityObject getChildByType(String typeName){
      TypeObject type = Solution.typeObjectByName(typeName);
      // Only the direct children are searched.
      return getChildByType(type, false);
   }

// TYPE RELATED=======================================

   public TypeableEntity getChildByType(TypeObject type, boolean recursive)
   {
      if(type == null)
         return null;
      TypeableEntity tempChild;
      TypeableEntity lastChild;
      Vector<EntityObject> childList = this.getChildrenVector();
      // Depth-first: each typed child is compared, and then its subtree is searched before the
      // next sibling. A null type returns null before any walk.
      for (IceEntity childEntity : childList) {
         if(childEntity instanceof TypeableEntity)  {
        	 tempChild = (TypeableEntity)childEntity;
            lastChild = tempChild;
            if(lastChild != null)
               if(lastChild.getCurrentType().equals(type))
                  return lastChild;
         }
         if (recursive) {
            if (childEntity instanceof EntityObject) {
            	EntityObject object = (EntityObject) childEntity;
               lastChild = (TypeableEntity)object.getChildByType(type, true);
               if(lastChild != null)
                  return lastChild;
            }
         }
      }
      return null;
   }

  public EntityObject getLeafEntity(Class<? extends EntityObject> entityClass)
   {
      List<? extends EntityObject> entities = this.getChildrenByClass(entityClass,
            false, true);
      // Follows the first matching direct child, subclasses included, down to the deepest one. For
      // A → B → C, all matching, A returns C. An entity without a matching child returns itself.
      if(entities.iterator().hasNext())
         return entities.iterator().next().getLeafEntity(entityClass);
      else
         return this;
   }

   public EntityObject getChildByLWType(String lightWeightTypeName){
    
      LightWeightTypeObject type = Solution.lwTypeObjectByName(lightWeightTypeName);
   
      EntityObject child;
      for(Iterator<EntityObject> iter = this.getChildren();iter.hasNext();)
      {
         child = iter.next();
         if(child instanceof TypeableEntity)
            if(((TypeableEntity)child).getLwTypeCreatedFrom() == type)
               return child;
      }
      return null;
   }
   
   public boolean hasAncestor(EntityObject entToFind)
   {
      // An entity counts as its own ancestor. A null argument always gives false.
      if (entToFind == null)
         return false;
      if (this == entToFind)
         return true;
      EntityObject parent = this.getParentEntity();
      if (parent != null)
         return parent.hasAncestor(entToFind);
      return false;
   }
   
}
