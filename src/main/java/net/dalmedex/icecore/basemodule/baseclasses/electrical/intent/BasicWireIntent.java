/*
 * A wire entity that links two Powerable ends and draws itself in 2D as a quadratic curve between
 * their centers, bent so it passes through the wire's base point. The solve step first re-binds
 * the ends by intent ID while the solution is loading. It then destroys the wire in the main
 * solution when an end is missing or lives in another solution, unless isSMIVisible is on and
 * either end is a modular, provider or receiver intent. Two free grips let the user drag each end.
 * Their listeners re-bind that end to the nearest powerable of the same kind and mark the wire
 * user-created. XML persistence writes the ends as hash-code strings, which are read back into the
 * ID fields.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.intent;

import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicExtension;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.GenericPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularBreakerRoomIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;

import org.apache.log4j.Logger;

public class BasicWireIntent extends TransformableEntity implements BasicAttributeGrippable{
	private static Logger logger = Logger.getLogger( BasicWireIntent.class );

    /**
     * The two connected ends. Most geometry, validation and persistence steps do nothing unless
     * both are set.
     */
    private Powerable one;
    private Powerable two;
    private Powerable creator; /* The powerIntent that the wire is taking it's parameters from*/
    protected  BasicExtension myRealEntity = null;
    private boolean isUserCreated = false;  /* Did user create wire, or program created it. */
    private boolean isUserEdited = false;   /* Indicates the wire intent is edited manually by the user. */
    /**
     * Raw IDs read from XML. validateWireLoad matches them against each power intent's getIntentID
     * to restore one and two.
     */
    private String oneID;
    private String twoID;
    private String myID;
    private String creatorID;
    private String myRealEntityID; 

    private boolean isDraw = true;
	private boolean isNoneExtention = false;
    
	/**
	 * Created by setupGripPainters in every constructor, so solve, setDraw and destroy3D can
	 * dereference them without a null check.
	 */
	protected BasicAttributeGrip startGrip; 
	protected BasicAttributeGrip endGrip;
    boolean tmo =  false; 
        
    public BasicWireIntent(String myID, TypeObject to){
        super (myID, to);
        setupGripPainters();
    }
    
    public BasicWireIntent(String myID, TypeObject to, OptionObject option) {
        super(myID, to, option);
        setupGripPainters();
    }
    
    public BasicWireIntent(String id, String name, TypeObject to, OptionObject option){
        super(id, name, to, option);
        setupGripPainters();
    }
        
    public BasicWireIntent(String id, String name, TypeObject to, OptionObject option, Point3fWithUndo bp){
        super(id, name, to, option, bp);
        setupGripPainters();
    }

    /**
     * Copies both ends and the base point onto the clone. When both ends exist, the clone is also
     * registered with each end, so the ends know about it as well as about this wire.
     */
    public BasicWireIntent buildClone(BasicWireIntent ywi) {
        super.buildClone(ywi);
        ywi.setOne(getOne());
        ywi.setTwo(getTwo());
        ywi.setBasePoint(getBasePoint());
        /* Register the clone with both connected power intents */
        if (one != null && two != null){
            one.addClonedWireIntent(ywi);
            two.addClonedWireIntent(ywi);
        }
        ywi.setUserCreated(isUserCreated());
        return ywi;
    }
    
    public BasicWireIntent buildClone2(BasicWireIntent ywi) {
        super.buildClone2(ywi);
        return ywi;
    }
    
    /**
     * The new instance builds its own fresh grips through the constructor. Only the state copied
     * in buildClone is shared with this wire.
     */
    public Object clone(){
        return buildClone(new BasicWireIntent(this.getId(), currentType, currentOption)); 
    }
    
    public EntityObject buildFrameClone(BasicWireIntent ywiClone, EntityObject to) {
        super.buildFrameClone(ywiClone, to);
        return ywiClone;
    }

    public Powerable getOne() {
        return one;
    }

    public void setOne(Powerable one) {
        this.one = one;
    }

    public Powerable getTwo() {
        return two;
    }

    public void setTwo(Powerable two) {
        this.two = two;
    }
    
    /** 
	 * Calculate the 3D geometry of this entity.
	 */
    @Override
    public void solve() {
    	// Validation runs after the superclass solve and may destroy the wire. Grips are
    	// deselected only while the wire is drawn; setDraw selects them when it is hidden.
    	setModified(true);
        super.solve();
        validateWireIntent();
        if(isDraw){
	        startGrip.setSelected(false);
	        endGrip.setSelected(false);
        }
    }
    
    @Override
    public void calculateDimensionsCenterPoint(){
        // A fixed 2x2x2 box at the local origin. calculateShape turns this into the select box
        // from -1 to 1 on each axis.
        setXDimension(2);
        setYDimension(2);
        setZDimension(2);
        setGeometricCenterPointLocal(new Point3f());
    }
    
    @Override
    public String getDefaultLayerName(){
        return "Electrical Intent";
    }
        
    private Ice2DShapeNode wireShapeNode;
    private Ice2DShapeNode selectBoxShapeNode;
    /**
     * These two shape objects are mutated in place by calculateShape. The 2D nodes hold references
     * to them, so every recalculation reuses the same instances.
     */
    private QuadCurve2D.Float wirePath = new QuadCurve2D.Float();
    private Rectangle2D.Float selectBox = new Rectangle2D.Float();
    @Override
    public void draw2D(int drawid, Ice2DContainer container, SolutionSetting solutionSetting) {
        // Children are drawn on every call, but this wire's own nodes are only refreshed when the
        // drawid is dirty and shouldDraw allows it.
        drawChildren2D(drawid, container, solutionSetting);
        if (isDirty(drawid) && shouldDraw()){
            // Nodes are created lazily on the first draw and afterwards only get their shape and
            // world matrix updated.
            if (wireShapeNode == null){
                wireShapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), wirePath);
            } else {
                wireShapeNode.setShape(wirePath);
                wireShapeNode.setMatrix(getEntWorldSpaceMatrix());
            }
            if (!container.containsNode(wireShapeNode)){
                container.add(wireShapeNode);
            }

            if (selectBoxShapeNode == null){
                selectBoxShapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), selectBox);
            }else {
                selectBoxShapeNode.setShape(selectBox);
                selectBoxShapeNode.setMatrix(getEntWorldSpaceMatrix());
            }
            if (!container.containsNode(selectBoxShapeNode)){
            }
            container.add(selectBoxShapeNode);
            // Runs only inside the dirty-and-visible branch, so no warning is drawn for a hidden
            // wire.
            drawWarning(container);
        }
    }

    /**
     * calculate the polygonNodes used to draw the wireIntent
     */
    @Override
    public void calculateShape() {
    	try { 
            super.calculateShape();
            // If an end, its world center or the main solution is missing, the previous curve and
            // box stay as they were.
            if (one != null && two != null && 
            		one.getGeometricCenterPointWorld() != null &&
            		two.getGeometricCenterPointWorld() != null &&
            		getMainSolution() != null){
	            // All three points are converted into this entity's local space, because the nodes
	            // are drawn with the entity's world matrix.
	            Point3f om = MathUtilities.convertSpaces(one.getGeometricCenterPointWorld(), getMainSolution(), this);
	            Point3f tm = MathUtilities.convertSpaces(two.getGeometricCenterPointWorld(), getMainSolution(), this);
	            Point3f bp = MathUtilities.convertSpaces(getBasePointWorldSpace(), getMainSolution(), this);
	            Point3f ctrlPoint = MathUtilities.calculateMidpoint(om, tm);
	            // Taking the subtraction as bp minus the midpoint, the control point becomes 2·bp
	            // − mid. For a quadratic curve the point at t=0.5 is then exactly bp. Example:
	            // om=(0,0), tm=(4,0), bp=(2,1) gives mid=(2,0) and ctrl=(2,2). The curve midpoint
	            // is 0.25·om + 0.5·ctrl + 0.25·tm = (2,1).
	            ctrlPoint = MathUtilities.getPoint3fSubtract(bp, ctrlPoint);
	            ctrlPoint = MathUtilities.getPoint3fAdd(bp, ctrlPoint);
	            wirePath.setCurve(om.x, om.y, ctrlPoint.x, ctrlPoint.y, tm.x, tm.y);
	            selectBox.setRect(-(getXDimension()/2),  -(getYDimension()/2), getXDimension(), getYDimension());
            }
		} catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicWireIntent.java,273)[" + e.getClass() + "]: " + e.getMessage());
            logger.error(e.getMessage()+" Getting exception in WireIntent.calculateShap()!", e);
		}
    }
    
    /**
     * clear all the nodes from there parents, release them.
     */
    @Override
    public void cutFromTree2D(){
        super.cutFromTree2D();
        // Both shape nodes are detached if they exist. Of the grips, only the start grip is asked
        // to cut itself.
        if (wireShapeNode != null){
            wireShapeNode.removeFromParent();
        }
        if (selectBoxShapeNode != null){
            selectBoxShapeNode.removeFromParent();
        }
        if (startGrip != null){
        	startGrip.cutFromTree2D();
        }            
    }
    
    /**
     * Place the entity in a solution.
     * In the main solution the wire is attached to the wire intent factory's tree.
     */
    public void addToSolution(Solution solution) {
        // In the main solution the wire goes under the general wire intent factory's tree, which
        // is created on the first wire. Other solutions use the superclass placement.
        if (solution.isMainSolution()){
        	BasicWireIntentFactory factory = solution.getGeneralWireIntentFactory();
            if (factory == null)
                factory = solution.createGeneralWireIntentFactory();
            factory.addToTree(this);
        } else {
            super.addToSolution(solution);
        }
    }
    
    /** 
     * get rid of all the remnents of the Entity representation
     * remove from tree, null all caches where necessary
     */
    public void destroy2DAsset(){
    	super.destroy2DAsset();
    	if(selectBoxShapeNode != null){
    		selectBoxShapeNode.removeFromParent();
    	}
        if(wireShapeNode != null){
        	wireShapeNode.removeFromParent();
        }
        if (startGrip != null){
        	startGrip.destroy2DAsset();
        }            
    }
    
    /** 
     * Does this entity use level of detail 
     * to adjust it's 2D representation?
     */
    public boolean use2DLOD(){
        return false;
    }
    
    /**
     * Print the debug info of this entity.
     */
    public  void  printDebugInfo() {
        super.printDebugInfo();
    }
    
    public String getOneRequiredCableSolver() {
    	// Returns null when the end is unset or has no real entity. Otherwise it reports the
    	// solver name that the end's real entity requires.
    	if(one != null && one.hasRealEntity()){
    		return one.getRealEntity().getRequiredCableSolver();
    	}
    	return null;
    }
    
    public String getTwoRequiredCableSolver() {
    	if(two != null && two.hasRealEntity()){
    		return two.getRealEntity().getRequiredCableSolver();
    	}
    	return null;
    }
    
    /**
     * False for null. True only for the three listed intent kinds.
     */
    private static boolean isPowerable(Powerable validatePowerable) {
        return validatePowerable != null &&
                ( validatePowerable instanceof ModularPowerIntent ||
                  validatePowerable instanceof PowerProvider || 
                  validatePowerable instanceof PowerReceiver );    
    }    
 
    public boolean validateWireIntent(){
    	// Loading-time re-binding comes first, so the checks below see the restored ends.
    	validateWireLoad();
    	Solution solution = getSolution();
    	
    	boolean isSMIVisible = IceBoxApp.isSMIVisible();
    	
    	 // Checks run only in the main solution. They are skipped entirely when isSMIVisible is on
    	 // and at least one end is one of the powerable kinds, so such wires are kept even with a
    	 // missing end.
    	 if(solution != null && solution.isMainSolution() && !(isSMIVisible && 
    			  (isPowerable(one) || isPowerable(two)))){
    		// Each failing check destroys the wire and returns false. An end that has no solution
    		// at all passes.
    		if(one == null){
	             destroy();
	             return false;
	         }
	         Solution oneMySolution = one.getSolution();
	
	         if(oneMySolution != null && !oneMySolution.isMainSolution()){
	             destroy();
	             return false;
	         }
	         if(two == null){
	             destroy();
	             return false;
	         }
	
	         Solution twoMySolution = two.getSolution();
	         if(twoMySolution != null && !twoMySolution.isMainSolution()){
	             destroy();
	             return false;
	         }
         }
         return true;
    }  
    
    @Override
    public void destroy(){
        // The linked extension is destroyed before the wire itself. destroyUserModifiedIntent
        // skips this step and leaves the extension alive.
        if (myRealEntity != null){
            myRealEntity.destroy();
        }
        super.destroy();
    }

    public void destroyUserModifiedIntent() {
        super.destroy();
    }

    @Override
    protected void writeXMLFields(XMLWriter f, PersistentFileManager.FileWriter writer) throws IOException {
        super.writeXMLFields( f, writer );
        // Nothing of the wire's own linkage is written unless both ends exist. On reading, the
        // missing elements then fall back to the string "null".
        if (one != null && two != null){
            // The ends and this wire are identified by their hash codes written as text.
            f.writeTextElement("oneID", one.hashCode()+ "");
            f.writeTextElement("twoID", two.hashCode() + "");
            f.writeTextElement("isUserCreated", isUserCreated()+"");
            f.writeTextElement("WireBP", getBasePoint()+"");
            f.writeTextElement("myID", this.hashCode()+"");
	        // Creator and extension IDs are only written when isSMIVisible or TURN_ON_ONE_ICE is
	        // on and neither end is a breaker room intent.
	        if ((IceBoxApp.isSMIVisible() || IceApp.TURN_ON_ONE_ICE) && !(one instanceof ModularBreakerRoomIntent || two instanceof ModularBreakerRoomIntent) ){
	            if(creator !=null){
	                f.writeTextElement("creatorID", creator.hashCode() + ""); //save creator.
	            }
	        	if(myRealEntity != null){
	        		f.writeTextElement("myRealEntityID", myRealEntity.hashCode()+""); //save my Extention(if any).
        		}
	        }
        }
    }

    @Override
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML( node, treeNode, reader );
        // Missing elements default to the literal string "null", to false, or to the origin for
        // the base point.
        setOneID(getStringValueFromXML("oneID", node, "null"));
        setTwoID(getStringValueFromXML("twoID", node, "null"));
        setUserCreated(getBooleanValueFromXML("isUserCreated", node, false));
        setBasePoint(getPoint3fValueFromXML("WireBP", node, new Point3f(0,0,0)));
        setMyID(getStringValueFromXML("myID", node, "null"));
        // The same switch as on writing controls whether the creator and extension IDs are read.
        if (IceBoxApp.isSMIVisible() || IceApp.TURN_ON_ONE_ICE){
            setCreatorID(getStringValueFromXML("creatorID", node, "null"));
        	setMyRealEntityID(getStringValueFromXML("myRealEntityID", node, "null"));
        }
    }

    public boolean isUserCreated() {
        return isUserCreated;
    }
    
    public void setUserCreated( boolean val ) {
        this.isUserCreated = val;
        // Setting the flag to true with both ends present makes both ends notify their cable
        // solvers. Each grip drag calls this, so every drag triggers that notification again.
        if ( val && one != null && two != null ) {
            one.notifyCableSolver();
            two.notifyCableSolver(); 
        }
    }

    public String getOneID() {
        return oneID;
    }

    public void setOneID(String oneID) {
        this.oneID = oneID;
    }

    public String getTwoID() {
        return twoID;
    }

    public void setTwoID(String twoID) {
        this.twoID = twoID;
    }

    public String toString() {
        return super.toString() + "BasicWireIntent " + hashCode() + "\nOne: " + one + "\nTwo: " + two +
        "\n isUserCreated: " + isUserCreated() + " OneID: " + getOneID() + " TwoID: " + getTwoID();
    }
    
    /**
     *  This method connects the BasicWireIntent with it's power intent on loading.
     */
    private void validateWireLoad () {
        // Only runs while the solution is loading; otherwise the ends are left untouched.
        if ( getSolution() != null && getSolution().isLoading() ) {
            Solution mainSolution = getSolution();
            Iterable<Powerable> powerIntents = mainSolution.getPowerIntents();
            for (Powerable powerable : powerIntents) {
            	// A powerable matching oneID becomes end one; otherwise a match on twoID becomes
            	// end two. If several powerables match, the last one seen wins.
            	if(powerable != null && powerable.getIntentID().equals(getOneID())){
                    setOne(powerable);
        		} else if (powerable != null && powerable.getIntentID().equals(getTwoID())){
	                setTwo(powerable);
	            }
        	}
        	// An unresolved end destroys the wire. The following step still runs if end one was
        	// found.
        	if(getOne() == null || getTwo() == null){
        		logger.trace("Destroyed wirentent, either conenction one or two was null");
        	    destroy();
        	}
        	if(getOne() != null && getOne().getRealEntity() != null){
        	    getOne().getRealEntity().validateWireLoadFromBasicWireIntent(this);
        	}
        }
    }
    
    public boolean isOne(GenericPowerIntent powerIntent) {
    	// Compares by identity, not equals. Always false when end one is unset.
    	return getOne() != null && getOne() == powerIntent;
    }
    
 
 	/**
  	* Determine if the wireIntents should be drawn
  	*/
	public boolean shouldDraw() {
		// Requires the wire to be in the main solution and isDraw to be true, including its global
		// display override.
		return getSolution() != null && getSolution().isMainSolution() && isDraw();
	}
	
	public void updateBasePoint(){
		// Asks the main solution's wire factory for a base point derived from both ends. This
		// needs a solution with an existing factory.
		setBasePoint(getSolution().getGeneralWireIntentFactory().getWireIntentBasePoint(one, two));
	}
	
    public boolean isUserEdited() {
        return isUserEdited;
    }
    
    public void setUserEdited( boolean isUserEdited ) {
        this.isUserEdited = isUserEdited;
    }
    
    public void destroy(BitSet reservation) {
    	// Each present end releases any reservation it holds for this wire before the superclass
    	// destroy.
    	if (one != null)
    		one.cancelReservation(this);
    	if (two != null)
    		two.cancelReservation(this);
        super.destroy(reservation);
    }
	
	/**
	 * @return the isDraw
	 */
	public boolean isDraw() {
		// The stored flag is overridden to false when IceBoxApp.displayPanduit() is true and
		// TURN_ON_ONE_ICE is off.
		return isDraw && !(IceBoxApp.displayPanduit() && !IceApp.TURN_ON_ONE_ICE);
	}

	/**
	 * @param isDraw the isDraw to set
	 */
	public void setDraw(boolean isDraw) {
		// Hiding the wire selects both grips. solve deselects them again only while the wire is
		// drawn.
		if(!isDraw){
			startGrip.setSelected(true);
	        endGrip.setSelected(true);
		}
		this.isDraw = isDraw;
	}
	
    public void destroy3D(){
        super.destroy3D();
        startGrip.destroy3D();
        endGrip.destroy3D();
    }
    
	@Override
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		// No attribute points are offered. The grips are free grips, so their position is not
		// snapped to a map.
		return null;
	}
	
	@Override
	public List<BasicAttributeGrip> getGrips() {
		// A new list on each call, always holding the start grip and then the end grip.
		List<BasicAttributeGrip> return_val = new LinkedList<BasicAttributeGrip>();
		return_val.add(startGrip);
		return_val.add(endGrip);
		return return_val;
	}

	@Override
	public void setupGripPainters() {
		
		// Both grips start at the local origin with a free grip point, selected and at fade level
		// 3.
		startGrip = new RelativeAttributeGrip(this, -1);
		startGrip.setChosenAttribute(new FreeGripPoint());
		startGrip.setFreeGrip(true);
		startGrip.setLocation(new Point3f());
		startGrip.setAnchorLocation(new Point3f());
		startGrip.setSelected(true);
		startGrip.setFadeValue(3); //fade level 3.
		startGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
				// Dragging marks the wire user-created first, which also notifies both ends' cable
				// solvers.
				setUserCreated(true);
				// The dragged position is the grip location plus its extend point, converted from
				// local to world space.
				Point3f extendPoint = startGrip.getExtendPoint();
				Point3f location = MathUtilities.point3fAdd(startGrip.getLocation(), extendPoint);
				location = getWorldPointFromLocal(location);
				// Only a powerable of the same kind as the current end is found. If end one is
				// unset or is neither a provider nor a receiver, nothing is found and the end is
				// left alone.
				Powerable pt = getClosestPowerable(one, location);
				// A candidate equal to the other end is rejected, so both ends can never become
				// the same powerable.
				if(pt != null && !pt.equals(two)){
					one = pt;
					// The creator moves to the new end only when neither end is currently the
					// creator.
					if(!one.equals(creator) && !two.equals(creator)){
						setCreator(one);
					}
				}
				// Always returns false.
				return false;
			}
			
		});
		endGrip = new RelativeAttributeGrip(this, -1);
		endGrip.setChosenAttribute(new FreeGripPoint());
		endGrip.setFreeGrip(true);
		endGrip.setLocation(new Point3f());
		endGrip.setAnchorLocation(new Point3f());
		endGrip.setSelected(true);
		endGrip.setFadeValue(3); //fade level 3.
		endGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
				setUserCreated(true);
				Point3f extendPoint = endGrip.getExtendPoint();
				Point3f location = MathUtilities.point3fAdd(endGrip.getLocation(), extendPoint);
				location = getWorldPointFromLocal(location);
				Powerable pt = getClosestPowerable(two, location);
				if(pt != null && !pt.equals(one)){
					two = pt;
					if(!one.equals(creator) && !two.equals(creator)){
						setCreator(two);
					}
				}
				return false;
			}
			
		});
	}

	/**
	 * @return the startGrip
	 */
	public BasicAttributeGrip getStartGrip() {
		return startGrip;
	}

	/**
	 * @return the endGrip
	 */
	public BasicAttributeGrip getEndGrip() {
		return endGrip;
	}

	/**
	 * Find the powerable nearest to the location that is of the same kind
	 * (provider or receiver) as the given one.
	 */
	private Powerable getClosestPowerable(Powerable powerable, Point3f toLocation) {
		// Every powerable in the solution is ordered by its 2D distance from the location. The
		// scan then returns the nearest one whose kind matches the given end. Example: with a
		// receiver end and candidates at distances 1 (provider) and 3 (receiver), the receiver at
		// 3 is returned.
		List<Powerable> ents = getSolution().getEntityInSolutionByClass(Powerable.class);
		SortedCollection<Float, Powerable> sortedCol = new SortedCollection<Float, Powerable>();
		for (Iterator<Powerable> iterator = ents.iterator(); iterator.hasNext();) {
			Powerable ent = iterator.next();
			sortedCol.add(MathUtilities.calculateLength2D(ent.getBasePointWorldSpace(), toLocation), ent);
		}
		for (Iterator<?> iterator = sortedCol.iterator(); iterator.hasNext();) {
			Object clo = iterator.next();
			if(powerable instanceof PowerProvider){
				if(clo instanceof PowerProvider){
					return (Powerable) clo;
				}
			} else if (powerable instanceof PowerReceiver){
				if(clo instanceof PowerReceiver){
					return (Powerable) clo;
				}
			}
		}
		// Reached when no candidate has the matching kind, or the given end is neither a provider
		// nor a receiver.
		return null;
	}

	/**
	 * Grip updates from other grips are ignored.
	 */
	public void updateGrips(BasicAttributeGrip callerGrip){}

	/**
	 * @return the creator
	 */
	public Powerable getCreator() {
		return creator;
	}

	/**
	 * @param creator the creator to set
	 */
	public void setCreator(Powerable creator) {
		this.creator = creator;
	}
	
	public void setStartGrip(BasicAttributeGrip startGrip){
		// Replaces the grip and attaches a new re-binding listener to it. Nothing is removed from
		// the grip that is being replaced.
		this.startGrip = startGrip;
		setStartGripListener(); 
	}

	public void setStartGripListener() {
		startGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
				setUserCreated(true);
				// Unlike the constructor listener, this one uses the grip's world-space location
				// directly, with no extend point.
				Point3f location = startGrip.getWorldSpaceLocation();
				Powerable pt = getClosestPowerable(one, location);
				// Breaker room intents can never be picked as an end by this listener.
				if(pt != null && !pt.equals(two) && !(pt instanceof ModularBreakerRoomIntent)){
					one = pt;
					if(!one.equals(creator) && !two.equals(creator)){
						setCreator(one);
						// When the creator changes, the new end cancels any reservation it holds
						// for this wire and is then asked for a connection point near the drop
						// location.
						pt.cancelReservation(BasicWireIntent.this);
						pt.getConnectionPoint(location, BasicWireIntent.this);
					}
				}
				return false;
			}
			
		});
	}

	public void setEndGripListener() {
		endGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
				setUserCreated(true);
				// Same re-binding as the start listener, but without the reservation and
				// connection-point calls.
				Point3f location = endGrip.getWorldSpaceLocation();
				Powerable pt = getClosestPowerable(two, location);
				if(pt != null && !pt.equals(one) && !(pt instanceof ModularBreakerRoomIntent)){
					two = pt;
					if(!one.equals(creator) && !two.equals(creator)){
						setCreator(two);
					}
				}
				return false;
			}
		});
	}

	public void setEndGrip(BasicAttributeGrip endGrip) {
		this.endGrip = endGrip;
		setEndGripListener();
	}

	public void setMyRealEntity(BasicExtension basicExtension) {
		this.myRealEntity = basicExtension;
	}

	public BasicExtension getMyRealEntity() {
		return myRealEntity;
	}

	public void updateWireIntentEnds(PowerProvider rev1, PowerProvider rev2) {
		// Sets both ends directly. Unlike a grip drag, it neither marks the wire user-created nor
		// changes the creator.
		setOne(rev1);
		setTwo(rev2);
	}
	
    @Override
    protected boolean needUserTag1OTFAttribute() {
        return false;
    }
    
    public String getMyID(){
    	return myID;
    }
    
    public void setMyID(String myID){
    	this.myID = myID;
    }

	/**
	 * @return the creatorID
	 */
	public String getCreatorID() {
		return creatorID;
	}

	/**
	 * @param creatorID the creatorID to set
	 */
	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	/**
	 * @return the myRealEntityID
	 */
	public String getMyRealEntityID() {
		return myRealEntityID;
	}

	/**
	 * @param myRealEntityID the myRealEntityID to set
	 */
	public void setMyRealEntityID(String myRealEntityID) {
		this.myRealEntityID = myRealEntityID;
	}

	/**
	 * Only stored and returned here.
	 */
	public void setNoneExtension(boolean b) {
		this.isNoneExtention = b;
	}
	
	public boolean isNoneExtension() {
		return this.isNoneExtention;
	}
}
