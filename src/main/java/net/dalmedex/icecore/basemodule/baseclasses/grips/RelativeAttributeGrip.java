package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DGripButton;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class RelativeAttributeGrip extends BasicAttributeGrip{

  /**
   * Kept ordered by AttributeGripPoint.compareTo. A compareTo result of 0 counts as the same point
   * everywhere in this class, so such duplicates are not stored.
   */
  private SortedSet<AttributeGripPoint> attributes;
  private AttributeGripPoint chosenAttribute;
  /**
   * Steps that ran past either end in moveGrip. Negative means past the first point, positive past
   * the last.
   */
  private int movementRemainder;
  /**
   * While set, press, drag, release and click are forwarded to the JoinedGrip, and this grip
   * leaves the command work to it.
   */
  private JoinedGrip joined;
  private boolean fireChangeAttributeCommand = true; 
  
  /**
   * Constructor.
   * @param gripEntity entity.
   * @param gripIndex index.
   * @param gripOffset offset.
   */
  public RelativeAttributeGrip(TransformableEntity gripEntity, int gripIndex,
                               int gripOffset) {
    this(gripEntity, gripIndex, gripOffset, true);
  }
  
  /**
   * Constructor.
   * @param gripEntity entity
   * @param gripIndex index
   */
  public RelativeAttributeGrip(TransformableEntity gripEntity, int gripIndex) {
    this(gripEntity, gripIndex, 30);
  }
  
  /**
   * Constructor - uses the default grip display point value (-1).
   * @param gripEntity entity
   */
  public RelativeAttributeGrip(TransformableEntity gripEntity) {
    this(gripEntity, -1, 30);
  }

  /**
   * Constructor.
   * @param gripEntity entity.
   * @param gripIndex index.
   * @param gripOffset offset.
   * @param isLinearGrip flag.
   */
  public RelativeAttributeGrip(TransformableEntity gripEntity,
      int gripIndex, int gripOffset, boolean isLinearGrip) {
    super(gripEntity, gripIndex, gripOffset, isLinearGrip);
    attributes = new TreeSet<AttributeGripPoint>();
    this.modified = false;
    this.movementRemainder = 0;
  }

  /** 
   * @see BasicAttributeGrip#getNextAttribute(int)
   */
  public AttributeGripPoint getNextAttribute(int steps) {
    // Ignores steps. Returns the point after chosenAttribute, or chosenAttribute itself when it is
    // the last point or not in the set. chosenAttribute must not be null while the set is
    // non-empty.
    boolean flag = false; // keeps track of whether the right location in the attributes is found
    AttributeGripPoint result = chosenAttribute;
    
    for (AttributeGripPoint point : attributes) {
      if (flag) {
        result = point;
        break;
      }
      else if (result.compareTo(point) == 0) {
        flag = true;
      } 
    }
     
    return result;
  }
  
  /** 
   * @see BasicAttributeGrip#getPreveousAttribute(int)
   */
  public AttributeGripPoint getPreveousAttribute(int steps) {
    // Ignores steps. Returns the point before chosenAttribute, or chosenAttribute when it is
    // first. If it is not in the set, the last point is returned.
    AttributeGripPoint result = chosenAttribute;
    for (AttributeGripPoint point : attributes) {
      if (chosenAttribute.compareTo(point) == 0)
      {
        break;
      }
      else {
        result = point;
      }
    }
    
    return result;
  }
  
  /**
   * User has let off the grip. If the grip is modified, fire an AttribChange
   * command and end the grip. If not, and the mouse is conpumped, then end the
   * grip. If the grip is joined, notify it instead of this grip and the other
   * linked grips. This grip will be notified by the JoinedGrip.
   *
   * @param isCenterPump boolean true if the CNTRL key is depressed.
   * @param newPointOfHotspot a grip uses the most recent Hotspot location to
   * determine initial and last grip location.
   */
  public void mouseReleased(boolean isCenterPump, Point3f newPointOfHotspot) {
  	setActiveGripPoint(null);
    // Forwarded even when this grip is disabled.
    if (joined != null) {
      joined.mouseReleased(isCenterPump, newPointOfHotspot);
    }
  	if(isDisabled())
  	{
  		return;  	
  	}    	
        
    if (joined == null)
    {
      if (super.modified)
      {
    	  // Returns without cancelAll, so another source must fire the command and end the grip.
    	  if(!fireChangeAttributeCommand) return;      	
    	  
        ICEEventQueue.scheduleEvent(new IceQueueExecutable(){    	
          public void executeTask() 
          {
            CommandModule.getInstance().executeGripAttributeChangeCommand(
              getEntity().getSolution(), getEntity(), chosenAttribute, 
              RelativeAttributeGrip.this);
            cancelAll();    
          }
        });    	
      }
      else 
      { 
        if(!isCenterPump)
        {
          cancelAll();
        }       
      }
    }
  }
  
  /**
   * Set the fire change attrib flag. True - This grip will fire an attrib change command on mouse release.
   * False - This flag should be set to false when an attrib change command will be fired from another source.
   */
  public void setFireChangeAttributeCommand(boolean doFire)
  {
  	fireChangeAttributeCommand = doFire;
  }
  
	/**
	 * If the button carries a grip point, makes it the chosen attribute,
	 * propagates the change to the other grips, fires the attribute change
	 * command and ends the grip. If joined, notifies the Joined Grip instead.
	 *
	 * @param button button
	 */
   public void buttonClicked(Ice2DGripButton button)
  {
    if (joined != null) {
      joined.buttonClicked(button);
    }
  	if(isDisabled())
  	{
  		return;  	
  	}    	

    if (joined == null)
    {
      TransformableEntity grippable = this.getEntity();
      if (grippable instanceof BasicAttributeGrippable) {
      AttributeGripPoint attribute = button.getGripPoint();
 
      if (attribute != null) {
       
        // If the attribute isn't null then the button was clicked,
        // not just the grip, so fire the command to change the attribute if necessary
        modified = true;

        AttributeGripPoint oldAttrib = getChosenAttribute();
        setChosenAttribute(attribute);
         
        // Propagate to all grips
        int result = calculateMoves(oldAttrib,attribute); 
        propagateChange(result);
        // Runs at once here, not through the event queue as in mouseReleased.
        CommandModule.getInstance().
          executeGripAttributeChangeCommand(getEntity().getSolution(),
            getEntity(), chosenAttribute, this);   
        cancelAll();
        } 
       
      }   
  
        
    }
  }
  
  /**
   * This method will be called when the Mouse is Pressed.  The starting location for
   * the Grip may be changed, but should be valid at this point.
   * 
   * @param isCenterPump When true, cntrl is Pressed, and symetric updating should occur.
   * @param isMainRequest When true, overlapping grips may be joined to this grip.
   * @param newPointOfHotspot The current location of the Mouse in Empire Solutions Space.
   */
   public void mousePressed(boolean isCenterPump, boolean isMainRequest, Point3f newPointOfHotspot)
   {  	 
    if (joined != null) {
      joined.mousePressed(isCenterPump, isMainRequest, newPointOfHotspot);
    }
  	if(isDisabled())
  	{
  		return;  	
  	}    	

      boolean joinedState = false;
      // A new press starts a new gesture, so modified state and leftover overshoot are reset.
      this.modified = false;
      this.movementRemainder = 0;
 
      //Retrieving joined grip
      if (isMainRequest && canLink())
      {
        List<BasicAttributeGrip> potentialJoinedGrips = 
          this.getOverlappingGrips(this.getEntity().getSolution());
        if (potentialJoinedGrips.size() > 0)
        {
          // A join is created only when overlapping grips exist. The join then replaces this grip
          // and the overlapped ones in selectedGrips.
          this.joined = new JoinedGrip(this.getEntity(), this.getGroup(), this);
          selectedGrips.remove(this);
        }
        for (BasicAttributeGrip g: potentialJoinedGrips)
        {
          // Select this grip, joiner is unimportant
          g.mousePressed(true, false, g.getLocation());
      
          selectedGrips.remove(g);
          
            if (g instanceof RelativeAttributeGrip) {
              ((RelativeAttributeGrip) g).setJoined(this.joined);
            }
        }
        
        if (this.joined != null) 
        {
          this.joined.lockGrip();
          selectedGrips.add(this.joined);          
          joinedState = true;
        }
      }      

      // If not the center pump
      if (!isCenterPump)
      {
        //and there are some lines to notify of the initialGripLocation, do so
        List<BasicAttributeGrip> lgs = this.getLinkedGrips();  
        for (BasicAttributeGrip lg: lgs)
        {
          if (!lg.isSelected()) 
          {
            // In this case, joiner significant.            
            lg.mousePressed(true, joinedState, lg.getLocation());
          }
        }          
             
      }
      
      if (this.joined == null)
      {
        // Without a join, each press toggles this grip's selection.
        if (this.isSelected())
        {
          selectedGrips.remove(this);
        }
        else
        {
          selectedGrips.add(this);
        }      
      }
   
   }  
   
  /**
   * Handles the joined grips. If not joined, moves this grip to the closest
   * grip point. If joined, notifys Joined Grip of the drag, which decides the
   * exact location of this grip.
   * 
   * The modified variable is set to true if moved for using in mouse released to
   * determine whether the release calls the doWork method or the cancel all 
   * method.
   *  
   * @param centerPump determines whether centerPump in on - CTRL DOWN
   * @param moveTo current mouse location
   */  
    public void mouseDragged(boolean centerPump, Point3f moveTo)
    {  
      if (joined != null) {
        joined.mouseDragged(centerPump, moveTo);
        return;
      }
      if (isDisabled()) {
        return;
      }

      AttributeGripPoint holder = getClosestGrip(moveTo);
      if (holder != null)
      {
        //this is the holder point of the most recent drag, needed for the joiner
        this.setActiveGripPoint(holder);  
        // Check if at non-absolute point
        if((holder instanceof AbsoluteGripPoint) || (chosenAttribute instanceof AbsoluteGripPoint)) {
          //the option may set its offset position,
          //no width propetry for this grip, so no issues
          chosenAttribute = holder;
          this.setLocation(holder.getPoint());     
          this.modified = true;
          
        }
        else if (chosenAttribute != null) {
          int result = calculateMoves(chosenAttribute, holder);
         
          // Relative moves change the grip and propagate only when at least one step separates the
          // points.
          if (result != 0) {
            chosenAttribute = holder;
            this.setLocation(holder.getPoint());    
            this.modified = true;
            propagateChange(result);
          }
        }
      }
    }  
    
    /**
     * Moves the grip step number of attributes in list toward last or first
     * based on sign of steps for grip. Does nothing if disabled or joined.
     * Steps that run past either end are kept in movementRemainder and have to
     * be stepped back before the grip moves again.
     * 
     * @param steps number of elements up or down.
     */
  public void moveGrip(int steps) {
    if (this.isDisabled() || this.joined != null) {
      return;
    }
    
    if (this.isFlipped()) {
      steps *= -1;
    }
    
    // Steps that go against the overshoot cancel it first, and only the net amount moves the grip.
    // For example, with a remainder of 2, moveGrip(-5) moves 3 positions back from the current
    // index. Steps in the same direction only grow the remainder.
    if (movementRemainder != 0) {
      boolean wasPositive = movementRemainder > 0; 
      if (movementRemainder + steps == 0 || 
          (movementRemainder + steps > 0) != wasPositive) {
        
          steps += movementRemainder;
          movementRemainder = 0;       
      }
      else {
        movementRemainder += steps;
        return;
      }
    }
    
    if (steps == 0) return;
    
    int index = 0;
    Iterator iter = this.attributes.iterator();
    // If chosenAttribute is not in the set, index ends equal to the set size.
    while (iter.hasNext()) {
      if (((AttributeGripPoint)iter.next()).compareTo(this.chosenAttribute) == 0) {
        break;
      }
      index++;
    }
    
    index += steps;
    
    if (index < 0) {
      movementRemainder = index;
      index = 0;
    }
    
    if (index >= this.attributes.size()) {
      movementRemainder = index - (this.attributes.size() - 1);
      index = this.attributes.size() - 1;
    }
    
    int count = 0;
    for (AttributeGripPoint point: this.attributes) {
      if (count != index) {
        count++;
      }
      else {
        // modified is set only when the grip actually lands on a different point.
        if (point.compareTo(this.chosenAttribute) != 0) {
          this.chosenAttribute = point;
          this.setLocation(point.getPoint());
          this.modified = true;
        }
        break;
      }
    }
  }
  
  /**
   * Calculates number of moves between two AttributeGripPoints in the Attributes list.
   * Does not handle intervals and improper order of to and from, ie, to has higher weight
   * than from. Sign is negative when from is higher than to. 
   * @param from grip location to move from
   * @param to grip location to move to
   * @return number of moves needed to get from point to point, at a weight interval of 1
   */
  protected final int calculateMoves(AttributeGripPoint from, AttributeGripPoint to) {
    
      // If "to" is met before "from", the roles are swapped and the count is negated. For points
      // a<b<c<d, b to d gives 2, and d to b gives -2. A flipped grip negates the result again.
      int result = -1; //-1 until from or to is reached, then counts the moves
      int multiplier = 1; 
      
      for (AttributeGripPoint point: this.attributes) {
        if (result == -1) {//before from
          if (point.compareTo(from) == 0) {
            result = 0;
          }
          else if (point.compareTo(to) == 0) {//before from but at to
            result = 0;
            multiplier = -1; //this is to show from is > to
            to = from;
          }
        }
        else if (result != -1) {//after from
          result ++;
        } 
          
        if (point.compareTo(to) == 0) {//at to
          break;
        }
      }       
      return result * multiplier * (this.isFlipped() ? -1 : 1);
    }
  
  /**
   * Overrides super implementation to allow joined to overthrow. If joined and not the host, don't show.
   * If no link, falls to super implementation.
   */
  public boolean showGrip() {
    // Among joined grips, only the host is shown.
    if (joined != null && !joined.isHost(this)) {
      return false;
    }
    return super.showGrip();
  }
  
  /**.  Overriden method
   * <b>BEHAVIOR:</b> If there are any selected grips in rel line,
   * does the work of those grip objects as well. If not, fires an attribute
   * change, using the chosen attribute as the new attribute.
   * @param propegate - if command work is to propegate to all grips.
   */
  public void doGripCommandWork(boolean propegate) {
  	if(isDisabled())
  	{
  		return;  	
  	}    	
    
    if (propegate) {
      // Each selected grip is called with false, so the work does not recurse. Only modified grips
      // change their attribute.
      for (BasicAttributeGrip grip: this.selectedGrips) {
        grip.doGripCommandWork(false);
      }
    }
    else if (modified) {
      
      changeAttribute();
    }
  }

  /**
   * Returns attributes.
   * @return attributes.
   */
  public SortedSet<AttributeGripPoint> getAttributes() {
	  
    // This is the live set, so changes made by callers affect the grip directly.
    return this.attributes;
  }

  /**
   * Sets attributes.
   * @param atts attributes.
   */
  public void setAttributes(SortedSet<AttributeGripPoint> atts) {
    // The same set instance is kept and refilled. Passing the set returned by getAttributes leaves
    // it empty, because it is cleared before copying.
    this.attributes.clear();
    for (AttributeGripPoint point: atts) {
      this.attributes.add(point);
    }
  }
  
  /**
   * Gets the currentAttribute or null.
   * @return this grip's current attribute.
   */
  public AttributeGripPoint getChosenAttribute() {
    return this.chosenAttribute;
  }
 
  /**
   * Sets the chosen Attribute.
   * @param newGripPoint attribute.
   */
  public void setChosenAttribute(AttributeGripPoint newGripPoint) {
    this.chosenAttribute = newGripPoint;
  }

  /**
   * @return the joined
   */
  public JoinedGrip getJoined() {
    return joined;
  }

  /**
   * @param joined the joined to set
   */
  public void setJoined(JoinedGrip joined) {
    // Registers this grip with the join. Passing null only detaches this grip and does not tell
    // the old join.
    this.joined = joined;
    if (joined != null) {
      joined.joinGrip(this);
    }
  }
  
  public boolean isSelected() {
    if (joined != null) {
      // A joined grip counts as selected while its join is in selectedGrips.
      return this.selectedGrips.contains(joined);
    }
    return super.isSelected();
  }
  
  
  public String getDisplayValue() {
    if (joined != null) {
      return joined.getDisplayValue();
    }
    return super.getDisplayValue();
  }
  

  public AttributeGripPoint getGripPointByWeight(int weight) {
    // The first match in set order wins. Returns null when no point has that weight.
    for (AttributeGripPoint p: this.attributes) {
      if (p.getWeight() == weight) {
        return p;
      }
    }
    return null;
  }
 
}
