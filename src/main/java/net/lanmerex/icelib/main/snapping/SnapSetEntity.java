/*
 * Groups snappable child entities into one snap set, gathers their free world-space snapping
 * edges, snap points and rules, and finds the best rule for moving and merging this set into
 * another. getSnappableChildren rebuilds the child list and the gathered data, and setBounds,
 * setRealBounds and updateBounds turn that data into padded rectangles and a centred base point.
 * calculateSnap and secondarySnap score candidates through checkRules, which records
 * bestRuleQuality, betterTransform and snapResult. propagateTransform previews the result, and
 * snappableSnap or secondarySnappableSnap apply it through transformChildren and join the sets
 * through mergeSnappables. The inner child solver fixes the order in which children, support
 * factories and cable and wire solvers are solved.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.generic.GenericSegment;
import net.lanmerex.icelib.generic.GenericWorksurface;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorSnapSet;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InstaWallable;
import net.lanmerex.icelib.main.IntersectionFactoryInterface;
import net.lanmerex.icelib.main.NonILineEntitySnappable;
import net.lanmerex.icelib.main.NonILineSnapPointInfo;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TestOverheadBin;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.worksurface.SupportFactory;
import net.lanmerex.icelib.testparametrics.ParametricWorksurface;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.VectorUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralCableSolverContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.electrical.GenericHorizontalWireSolver;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

import org.apache.log4j.Logger;

/**
 * Acts as its own host for every pair of snappables: isHost always answers true and findHost
 * always returns this. Most snap state lives in fields shared between calls, so the order of calls
 * matters: refresh children and bounds, then score rules, then snap.
 */
public class SnapSetEntity extends TypeableEntity implements Hostable, Snappable, InstaWallable
{
    
    private static Logger logger = Logger.getLogger(SnapSetEntity.class);

    /**
     * Holds the edge and point sets handed to it each time getSnappableChildren runs, so it
     * reflects the most recent collection.
     */
    protected WorldSnappingData worldSnappingData                = new WorldSnappingData();
    
    /**
     * Free snapping edges of all snappable children. It is cleared and refilled by
     * getSnappableChildren, and setBounds and setRealBounds build their rectangles from it.
     */
    protected HashSet worldSpaceSnappingEdges                    = new HashSet();
    /**
     * Free snap points of all snappable children, filled alongside the edges.
     */
    protected HashSet worldSpaceSnappingPoints                   = new HashSet();
    /**
     * Union of the rules of every snappable child. Being a set, a rule shared by two children is
     * held once, and checkRules and processRules iterate it.
     */
    protected HashSet snapSetSnappingRules                       = new HashSet();
    /**
     * Every SnappableEntityInterface found breadth-first below this entity, excluding the entity
     * itself. Many methods read it without refreshing it, so it is only as current as the last
     * getSnappableChildren call.
     */
    protected Vector snappableChildren                           = new Vector();
    /**
     * Rules that tied with the best quality during one checkRules pass; processEqualRules breaks
     * the tie.
     */
    protected Vector equalRules                                  = new Vector();
    protected Vector travelDistanceCandidates                    = new Vector();

    /**
     * Working transform passed to processRule. After a winning rule, betterTransform refers to the
     * same object.
     */
    protected SnapTransformData snapTrans                        = null; 
    protected SnapTransformData rotSnapTrans                     = null; 
    /**
     * Transform of the best rule found so far. Null means there is nothing to snap to, and the
     * snap methods dereference it only while snapping is on.
     */
    protected SnapTransformData betterTransform                  = null; 

    
    /**
     * Scaled rectangle written by setBounds and returned by getBoundingRect and getBoundingShape.
     */
    protected Rectangle snapSetBounds                            = new Rectangle(0,0,0,0);
    /**
     * Unscaled world rectangle written by setRealBounds. Intersection tests between snap sets use
     * it.
     */
    protected Rectangle snapSetRealBounds                        = new Rectangle(0,0,0,0);
    /**
     * Rule qualities behave like distances: lower is better, and Float.MAX_VALUE means no usable
     * rule.
     */
    protected float currentRuleQuality                           = Float.MAX_VALUE;    
    protected float currentEntsRuleQuality                       = Float.MAX_VALUE;    
    protected float bestEntsRuleQuality                          =  Float.MAX_VALUE;    
    /**
     * Best quality across all candidates in one snap pass. Callers reset it before scoring, and
     * checkRules only lowers it.
     */
    protected float bestRuleQuality                              =  Float.MAX_VALUE;   
    /**
     * Translation, rotation and pivot of the winning rule, for movement aids. It stays null until
     * a rule wins.
     */
    private MovementAidResult snapResult;
    
    
    /**
     * Factor applied by setBounds to world coordinates. It is saved to and read from XML.
     */
    protected float scale                                        = 1.0f;
    /**
     * Width times height of whichever rectangle setBounds or setRealBounds computed last.
     */
    protected float snapSetArea;
    /**
     * Running extents used by updateBounds. They start at the opposite extremes, so the first
     * point sets both minimum and maximum.
     */
    protected float maxX                                         = -Float.MAX_VALUE;
    protected float maxY                                         = -Float.MAX_VALUE;
    protected float maxZ                                         = -Float.MAX_VALUE;
    protected float minX                                         = Float.MAX_VALUE;
    protected float minY                                         = Float.MAX_VALUE;
    protected float minZ                                         = Float.MAX_VALUE;
    
    /**
     * ILine objects of the direct SnappableILine children, refilled by collectILines.
     */
    protected ArrayList iLineChildren = new ArrayList();
    /**
     * Direct NonILineEntitySnappable children, refilled by collectNonILineEntities.
     */
    protected ArrayList nonILineChildren = new ArrayList();
    
    /**
     * When set, calculateSnap on other snap sets skips this one as a snappee.
     */
    protected boolean snapHide                                   = false;
    /**
     * Own snapping flag. isSnapping also requires the global snap switch.
     */
    protected boolean snapping = false;

    protected Point3f snapDebugPoint                             = new Point3f();
    protected Point3f newShiftPt, newShiftPt2;
    
    /**
     * Reset to a zero translation whenever a snap pass finds no rule.
     */
    protected AffineTransform snapTransform                      = new AffineTransform();
    protected SnappingRule bestSnappingRule;

    protected ILinePaintable iLinePaintable;
    /**
     * Float rectangle from updateBounds, padded by 30 on every side.
     */
    protected Rectangle2D.Float realBounds                       = new Rectangle2D.Float();
    
    
    public SnapSetEntity(String id, TypeObject currentType)
    {
        // Uses the type's default option and a base point at the origin.
        this(id, currentType, currentType.getDefaultOption(), new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }
    
    public SnapSetEntity(TypeObject currentType)
    {
        // Every instance built this way gets the same fixed id string.
        this("SnapSetEntityID", currentType, currentType.getDefaultOption(), new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }
    
    public SnapSetEntity(String id, TypeObject currentType, OptionObject currentOption)
    {
        this(id, currentType, currentOption, new Point3fWithUndo(0.0f, 0.0f, 0.0f));
    }
    
    public SnapSetEntity(String id, TypeObject currentType, OptionObject currentOption, Point3fWithUndo basePoint3f)   {
        // Passes the fixed type label "SnapSetEntity" to the superclass along with the given type,
        // option and base point.
        super(id, "SnapSetEntity", currentType, currentOption, basePoint3f);

    }    
    
    /**
     * creates the SupportFactory associated with this entity
     */
    private SupportFactory createSupportFactory(String supportFactoryName)
    {
        // Looks up the named type and reflectively constructs its entity class with the id
        // "Factory", the type and its default option. When the name is unknown it returns null and
        // inserts nothing.
        SupportFactory supportFactory = null;
        TypeObject supportFactoryTO = Solution.typeObjectByName(supportFactoryName);
        if (supportFactoryTO != null)
        {
            Class entityClass = supportFactoryTO.getEntityClass();

            Class classesArray[] = new Class[3];
            classesArray[0] = String.class;
            classesArray[1] = TypeObject.class;
            classesArray[2] = OptionObject.class;

            Object objectsArray[] = new Object[3];
            objectsArray[0] = "Factory";
            objectsArray[1] = supportFactoryTO;
            objectsArray[2] = supportFactoryTO.getDefaultOption();

            try
            {
                // getConstructor finds only a public constructor whose parameters are exactly
                // String, TypeObject and OptionObject in that order.
                Constructor entityConstructor = entityClass.getConstructor(classesArray);
                supportFactory = (SupportFactory) entityConstructor.newInstance(objectsArray);
            }
            catch (SecurityException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }
            catch (NoSuchMethodException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }
            catch (IllegalArgumentException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }
            catch (InstantiationException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }
            catch (IllegalAccessException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }
            catch (InvocationTargetException e)
            {
                IceExceptionHandler.handleCrash(e.getMessage() + "SnapSetEntityObject.createSupportFactory(), CANNOT create one support factory. " + supportFactoryName, e);
            }

            // The new factory becomes the first child of this snap set.
            insert(supportFactory, 0);
        }
        return supportFactory;
    }    
    
    public void solve()
    {
        // Read before super.solve runs, so the bounds refresh depends on the state the entity had
        // on entry.
        boolean modified = isModified();
        super.solve();
        
        //only bother recalculating if we've been modified.
        if(modified) setRealBounds();

        // A snap set left with no children destroys itself. The external coincidence step still
        // runs afterwards.
        if (getChildCount() < 1)
            destroy();
        
        solveExternalCoincidences();
    }
        
    protected ChildSolver createChildSolver()
    {
        // The inner solver decides the order in which children and solvers are solved.
        return new SnapSetEntityChildSolver(this);
    }
    
    public Object clone()    {    
        // The copy gets the id prefixed with "Clone - " and the same type and option. buildClone
        // copies the rest.
        SnapSetEntity newSnapSet = new SnapSetEntity( "Clone - " + getId(), getCurrentType(), getCurrentOption());
        return buildClone(newSnapSet);
    }
    
    public SnapSetEntity buildClone(SnapSetEntity newSnapSet)
    {
        // Scale is copied, and then the copy gathers its own edges, points and rules from its
        // cloned children.
        super.buildClone( newSnapSet);
        newSnapSet.scale = scale;
        newSnapSet.collectSnapData();
        return newSnapSet;      
    }
    
    public boolean hasOnlyBeamLineNoWorksurface(){
        int worksurfaceCount = 0;
        boolean result = false;
        
        for (Iterator iterator = getBreadthFirstEnumerationIterator(); iterator.hasNext(); )
        {
            if ((EntityObject) iterator.next() instanceof ParametricWorksurface)
            {
                result = false;
                break;
            }
        }
        
        return result;
    }
    
    
   //------------------------------------------------------//     
 
    /**
     * This method determines whether or not the two passed-in snappables are contained within the same host
     */
    public boolean isHost(Snappable s1, Snappable s2){
        // Every pair is treated as hosted by this snap set; findHost below agrees by returning
        // this.
        return true;
    }
    
    public Hostable findHost(Snappable s1, Snappable s2){
        return this;
    }
    
    
    /**
     * Resolves the snap set of each snappable, falling back to its general snap set when it has
     * none. It then moves the snappee's snap set contents into the snapper's, so the snapper's set
     * survives.
     */
    public void mergeSnappables(Snappable snapper, Snappable snappee, boolean createRelationship)
    {        
            //determine who "owns" the snapsets and merge them together handling the supporting room factory as you do
            EntityObject snapperEntityObject = (EntityObject) snapper;
            EntityObject snappeeEntityObject = (EntityObject) snappee;
            
            SnapSetEntity snapperSnapSet = snapperEntityObject.getSnapSet();
            SnapSetEntity snappeeSnapSet = snappeeEntityObject.getSnapSet();
            
            // fall back to the general snap set when getSnapSet() returns null
            if (snapperSnapSet == null)
                snapperSnapSet = snapperEntityObject.getGeneralSnapSet();
                
            if (snappeeSnapSet == null)
                snappeeSnapSet = snappeeEntityObject.getGeneralSnapSet();

            // A null result from both lookups for the snapper would fail here, so each snapper
            // must belong to some snap set.
            snapperSnapSet.mergeSnapSets(snappeeSnapSet);   	        
    }
    
    public void mergeSnapSets(SnapSetEntity snappeeSnapSet)
    {

        // Merging into itself or merging null does nothing.
        if (this != snappeeSnapSet && snappeeSnapSet != null)
        {
            SupportFactory supportFactory = null;

            // addToTree moves each child out of the source snap set while this loop runs.
            Iterator children = snappeeSnapSet.getClonedChildren();
            while (children.hasNext())
            {
                EntityObject child = (EntityObject)children.next();

                // Ordinary children go straight under this snap set. A SupportFactory child is not
                // moved itself; only its children are.
                if (!(child instanceof SupportFactory))
                {
                    this.addToTree(child);
                }
                else 
                {
                    if (child instanceof SupportFactory)
                    {
                        // The children of the other factory go under this set's factory with the
                        // same name, which getMySupportFactory creates if this set has none.
                        supportFactory = this.getMySupportFactory(((SupportFactory)child).getSupoortFactoryName());
                        Iterator childrenOfSupportFactory = child.getClonedChildren();
                        while (childrenOfSupportFactory.hasNext())
                        {
                            EntityObject moveChild = (EntityObject)childrenOfSupportFactory.next();
                            supportFactory.addToTree(moveChild);
                        }
                    }
                }
            }
        }
    }    
    
    //Calculate the XY translate and Rotate shifts for each object
    public void calculateSnap(Solution solution)    {
        // Cleared first, so a caller sees a result only when a rule wins in this pass.
        snapResult = null;

        Snappable snapperEntity = this;
        Snappable snappeeEntity;

        // Reset so the candidates of this pass are compared only with each other. checkRules only
        // ever lowers it.
        bestRuleQuality = Float.MAX_VALUE;
        
        // When every top-level child of the solution is a GeneralSnapSet or IntersectionFactory,
        // the candidates are GeneralSnapSet and FloorSnapSet entities; otherwise they are any
        // other SnapSetEntity. In both cases a candidate must not be one of this set's children,
        // must overlap this set's real rectangle, and must not be snap-hidden.
        if (checkWallSnapping())
        {
            for (Iterator iterator = new EnumerationIterator(solution.breadthFirstEnumeration()); iterator.hasNext(); )
            {
                Object object = iterator.next();
            
                if (object != this && (object instanceof GeneralSnapSet || object instanceof FloorSnapSet))
                {
                    if (!VectorUtilities.vectorContains(snappableChildren, object))
                    {
                        snappeeEntity = (Snappable) object;
                        //              bound check
                        if (this != snappeeEntity && snapperEntity.getRealBoundingRect().intersects(snappeeEntity.getRealBoundingRect()))
                        {
                            if (snappeeEntity.isSnapHide())
                            {
                            } else  
                            {
                                checkRules(snapperEntity, snappeeEntity, false);
                            }
                        }
                    }
                }
            }
        }
        else
        {                
            for (Iterator iterator = new EnumerationIterator(solution.breadthFirstEnumeration()); iterator.hasNext(); )
            {
                // Every element of the solution tree is cast to EntityObject here, so the tree
                // must hold only entities.
                EntityObject object = (EntityObject) iterator.next();
                
                if (object != this && object instanceof SnapSetEntity)
                {
                    if (!VectorUtilities.vectorContains(snappableChildren, object))
                    {
                        snappeeEntity = (Snappable) object;
                        //              bound check
                        if (this != snappeeEntity && snapperEntity.getRealBoundingRect().intersects(snappeeEntity.getRealBoundingRect()))
                        {
                            if (snappeeEntity.isSnapHide())
                            {
                            } else  
                            {
                                checkRules(snapperEntity, snappeeEntity, false);
                            }
                        }
                    }
                }
            }
        }
            
        // The preview runs only when the best quality is within the product of the rule's maximum
        // snap distance and quality threshold. For example, with a distance of 100 and a threshold
        // of 0.5, a quality of 40 is previewed and 60 is not.
        if (betterTransform != null && getBestRuleQuality() <= SnappingRule.maxSnapDistance * SnappingRule.qualityTreshold)
            propagateTransform(betterTransform);

        // A quality still equal, within 0.02, to Float.MAX_VALUE means no rule scored. Then
        // snapping is switched off and the transforms are cleared, so the snap methods do nothing.
        if(MathUtilities.isSameFloat(bestRuleQuality, Float.MAX_VALUE, 0.02f) 
                || getBestRuleQuality() > SnappingRule.maxSnapDistance*SnappingRule.qualityTreshold)
        {
            setSnapping(false);
            snapTransform = AffineTransform.getTranslateInstance(0.0,0.0);                                
            
            betterTransform = null;
            snapTrans = null;
        }

    }
    
    protected void checkRules(Snappable snapperEntity, Snappable snappeeEntity, boolean snapEnts)    {
        // Uses 200 as the distance threshold for rules scored in snap-entity mode.
        checkRules( snapperEntity,  snappeeEntity,  snapEnts, 200.0f);
    }
    
    /**
     * In normal mode only active rules score, and inactive ones get Float.MAX_VALUE. In
     * snap-entity mode every rule scores through getRuleQualitySnapEnts with the given threshold,
     * whatever its active flag. bestRuleQuality is not reset here, so repeated calls keep the best
     * score across several snappees.
     */
    protected void checkRules(Snappable snapperEntity, Snappable snappeeEntity, boolean snapEnts, float snapDistanceThreshold)    {
        SnappingRule bestRule = null;

        // Ties and current scores are reset for each pair, so ties are only found among this
        // pair's rules.
        equalRules.clear();
        currentRuleQuality = Float.MAX_VALUE;    
        currentEntsRuleQuality = Float.MAX_VALUE;

        for (Iterator iter = snapSetSnappingRules.iterator();iter.hasNext(); )
        {
            SnappingRule rule = (SnappingRule)iter.next();
            if(!snapEnts)
            {
                if ( rule.isActive())
                    currentRuleQuality = rule.getRuleQuality(snapperEntity, snappeeEntity);
                               
                else currentRuleQuality =  Float.MAX_VALUE;

            } else {
                currentRuleQuality = rule.getRuleQualitySnapEnts(snapperEntity, snappeeEntity, snapDistanceThreshold);           
            }
            
            if(currentRuleQuality < Float.MAX_VALUE){ 
            }
            
            // a better rule wins; a rule of about the same quality wins only with a higher priority and both snap entities set
            if(currentRuleQuality < bestRuleQuality && currentRuleQuality < Float.MAX_VALUE            
                    || (MathUtilities.isSameFloat(currentRuleQuality, bestRuleQuality , 100f) && bestRule != null  
                            && rule.getPriority() > bestRule.getPriority() 
                            && rule.bestSnappeeSnapEntity != null
                            && rule.bestSnapperSnapEntity != null)) {
                
                // A rule wins with a strictly lower quality. It also wins with a quality within
                // 100 of the best and a higher priority, when both of its best snap entities are
                // set. For example, a best of 30 at priority 1 loses to a rule scoring 90 at
                // priority 2. bestRule starts null on each call, so the priority override only
                // beats a rule chosen earlier in the same call.
                bestRule = rule;
                bestSnappingRule = rule;
                bestRuleQuality = currentRuleQuality;                
                // processRule is given the previous working transform, and betterTransform then
                // refers to the same object.
                snapTrans = rule.processRule(snapTrans);      //modifies snapTrans   
                betterTransform = snapTrans;                      // so we hang on to this so we dont have to recalculate          
       
                //setup the transform if we do have a good transform was computed
                //this will get ignored elsewhere in the case that we don't actually find a best trans
                Vector3f translateVec = new Vector3f(snapTrans.getSnapShiftX(),  snapTrans.getSnapShiftY(), snapTrans.getSnapShiftZ());
                Vector3f rotVec = new Vector3f(0.0f, 0.0f, snapTrans.getSnapRotation());
                Point3f rotationPoint = new Point3f(snapTrans.getSnapPoint());
                
                // The pivot is moved by the translation so the rotation turns about the snap
                // point's new position. For example, a snap point at (10,0,0) with a shift of
                // (5,2,0) gives a pivot of (15,2,0).
                rotationPoint.add(translateVec);
                 
                snapResult = new MovementAidResult(translateVec, rotVec, rotationPoint); 
                setSnapping(true);
            
            }
            
            /*
             * if the rule quality matches the best rule quality found so far, remember both rules so they can be 
             * compared afterwards. the best rule is only added once.
             */
            else if (MathUtilities.isSameFloat(currentRuleQuality, bestRuleQuality,  0.02f)   && currentRuleQuality < Float.MAX_VALUE)
            {
                // Reached for a quality within 0.02 of the best. The current best rule is added
                // once, then the tying rule, so the list holds the tied group. When it ends up
                // with more than one rule, processEqualRules picks among them.
                if (!equalRules.contains(bestRule) && bestRule != null)
                    equalRules.add(bestRule);
                
                equalRules.add(rule);
            }

        }
        
        /*
         * if we end up with two or more rules that have the same minimum quality, pick the best of them
         */
        if (equalRules.size() > 1)
            processEqualRules(snapperEntity, snappeeEntity, snapEnts);
                
    }
    
    
    public void setSnapMatrixForChildren(SnapTransformData snapTrans) {

        
        // Only GenericWorksurface children are changed; other snappable children are skipped.
        for (Iterator iter = snappableChildren.iterator(); iter.hasNext(); ) {
            SnappableEntityInterface child = (SnappableEntityInterface) iter.next();
            if(child instanceof GenericWorksurface){

                GenericWorksurface wScene = (GenericWorksurface) child;
    
                if(snapTrans != null){
                                        
                    // Both the snap point and the child's base point are mapped through the
                    // child's world matrix, so the offsets between them are in the same space.
                    Point3f snapPoint = MathUtilities.convertSpaces(snapTrans.getSnapPoint(), wScene.getEntWorldSpaceMatrix());
                    Point3f basePoint = MathUtilities.convertSpaces(wScene.getBasePoint3f(), wScene.getEntWorldSpaceMatrix());
                    
                    newShiftPt = MathUtilities.getPoint3fSubtract(snapPoint, basePoint);
                    newShiftPt2 = MathUtilities.getPoint3fSubtract(basePoint, snapPoint);

                    
                    // The composite is built as shift times world matrix times offset times
                    // rotation times reverse offset. Because each mul multiplies on the right, a
                    // point first takes the reverse offset, then the rotation, then the offset
                    // back, then the world matrix and finally the shift.
                    Matrix4f transMat4f = new Matrix4f();            
                    Matrix4f rotmat4f = new Matrix4f();            
                    Matrix4f compositemat4f = new Matrix4f();
                    Matrix4f  trans1 = new Matrix4f();
                    Matrix4f  trans2 = new Matrix4f();
                
                    rotmat4f.setIdentity();
                    transMat4f.setIdentity();
                    trans1.setIdentity();
                    trans2.setIdentity();
                    
                    rotmat4f.rotZ(snapTrans.getSnapRotation());            
                    // Only the X and Y shifts are used; the Z shift is left out of this matrix.
                    transMat4f.setTranslation(new Vector3f(snapTrans.getSnapShiftX(), snapTrans.getSnapShiftY(), 0));
                    trans1.setTranslation(new Vector3f(newShiftPt.x, newShiftPt.y, newShiftPt.z));
                    trans2.setTranslation(new Vector3f(newShiftPt2.x, newShiftPt2.y, newShiftPt2.z));
                    
                    compositemat4f.setIdentity();
                    compositemat4f.mul(transMat4f);
                    compositemat4f.mul(wScene.getEntWorldSpaceMatrix());
                    compositemat4f.mul(trans1);
                    compositemat4f.mul(rotmat4f);
                    compositemat4f.mul(trans2);
                                       
                    AffineTransform at = new AffineTransform();

                    MathUtilities.setAffineTransform(at, compositemat4f);
                    
                    // The composite is reduced to a 2D affine transform before it is applied to
                    // the child's world snap data.
                    wScene.transformWorldSnapData(at);
                    
                }else{
                    // With no transform, the child rebuilds its world snap data through the call
                    // without arguments.
                    wScene.transformWorldSnapData();
                }      
            }
        }
        
    }
    /**
     * This is called when two or more rules are found to have the same quality. we need to know which configuration of the entities
     * is the best of the equal quality rules. this is done by comparing the resulting transforms in compareSnapTransforms.
     * 
     * @param snapperEntity
     * @param snappeeEntity
     * @param snapEnts
     */
    private void processEqualRules(Snappable snapperEntity, Snappable snappeeEntity, boolean snapEnts)
    {
        
        // Each tied rule is scored again. Normal mode uses the rule quality with false as its
        // third argument, and snap-entity mode uses the wide threshold of 5000.
        bestEntsRuleQuality = Float.MAX_VALUE;
        travelDistanceCandidates.clear();
        
        for(Iterator iter = equalRules.iterator(); iter.hasNext(); )
        {
            SnappingRule rule = (SnappingRule)iter.next();
            if(!snapEnts)  currentEntsRuleQuality = rule.getRuleQuality(snapperEntity, snappeeEntity, false);          
            else currentEntsRuleQuality = rule.getRuleQualitySnapEnts(snapperEntity, snappeeEntity, 5000.0f);   
            
            // A strictly better rescore replaces the best rule and recomputes the working
            // transform, and continue skips the tie test for that rule.
            if (currentEntsRuleQuality < bestEntsRuleQuality)
            {
                bestSnappingRule = rule;
                
                bestRuleQuality = currentEntsRuleQuality;
                bestEntsRuleQuality = currentEntsRuleQuality;
                snapTrans = rule.processRule(snapTrans);      //modifies snapTrans                
                betterTransform = snapTrans;
                
                setSnapping(true);
                continue;
            }
            
            // A second tie within 0.02 is broken by comparing the travel distance of the two
            // transforms. snapResult is then rebuilt with the pivot shifted by the translation, as
            // in checkRules.
            if (MathUtilities.isSameFloat(currentEntsRuleQuality, bestEntsRuleQuality, 0.02f)   && currentEntsRuleQuality < Float.MAX_VALUE)
            {
                bestRuleQuality = currentEntsRuleQuality;
                bestEntsRuleQuality = currentEntsRuleQuality;
                snapTrans = compareRuleTravelDistances(bestSnappingRule, rule, snapperEntity );      //modifies snapTrans                
                betterTransform = snapTrans;
       
                //setup the transform if we do have a good transform was computed
                //this will get ignored elsewhere in the case that we don't actually find a best trans
                Vector3f translateVec = new Vector3f(snapTrans.getSnapShiftX(),  snapTrans.getSnapShiftY(), snapTrans.getSnapShiftZ());
                Vector3f rotVec = new Vector3f(0.0f, 0.0f, snapTrans.getSnapRotation());
                Point3f rotationPoint = new Point3f(snapTrans.getSnapPoint());
                
                rotationPoint.add(translateVec);
                 
                snapResult = new MovementAidResult(translateVec, rotVec, rotationPoint); 
                setSnapping(true);
            } 
        }
        

    }
    

    /**
     * This method is called when two equal transforms between two SnapSets have been found.  It is called from processEqualRules
     * and is responsible of deciding which transform is better, which is done in compareSnapTransforms.
     * 
     * @param currentRule
     * @param equalRule
     * @param snapperEntity
     */
    private SnapTransformData compareRuleTravelDistances(SnappingRule currentRule, SnappingRule equalRule, Snappable snapperEntity )
    {
        // Both rules compute fresh transforms from null, so the comparison does not touch the
        // shared working transform.
        SnapTransformData equalTrans, currentTrans = currentRule.processRule(null);

        equalTrans = equalRule.processRule(null);
        
        equalTrans = compareSnapTransforms( currentTrans, equalTrans, ((EntityObject)snapperEntity).getBasePoint3f());
        
        
        //keep the rule whose transform was chosen
        if (equalTrans == currentTrans){
            // compareSnapTransforms returns one of its two arguments, so comparing references
            // tells which rule won.
            bestSnappingRule = currentRule;
        }
        else
        {
            bestSnappingRule = equalRule;
            // When the tying rule wins, it also updates the shared working transform, while the
            // fresh transform is what gets returned.
            equalRule.processRule(snapTrans);
        }
        
         return equalTrans;
    }
    
    /**
     * The actual work of the above method
     * 	
     * @param trans1
     * @param trans2
     * @param snappeePoint
     * @return the better of the two passed in translation transforms 
     */
    public SnapTransformData compareSnapTransforms(SnapTransformData trans1, SnapTransformData trans2, Point3f snappeePoint)
    {
        // Each preview point is the snapper's base point rotated about the transform's snap point
        // and then shifted by its X and Y. The transform whose preview lies closer to the original
        // point wins.
        Point3f position1, position2;
        
        //first get the rotation preview points...
        position1 = getRotationPreviewPoint(trans1.getSnapRotation(), trans1.getSnapPoint(), snappeePoint); 
        //next position1's trans preview point
        position1 = translatePoint(trans1.getSnapShiftX(), trans1.getSnapShiftY(), position1 );
        
        //first get the rotation preview points...
        position2 = getRotationPreviewPoint(trans2.getSnapRotation(), trans2.getSnapPoint(), snappeePoint); 
        //next position2's trans preview point
        position2 = translatePoint(trans2.getSnapShiftX(), trans2.getSnapShiftY(), position2 );
  
        float distance1 = MathUtilities.calculateLength(position1, snappeePoint);
        float distance2 = MathUtilities.calculateLength(position2, snappeePoint);
        
        //even if snap distances are equal pick the rotation that is closest
        if( MathUtilities.isSameFloat(distance1,distance2,0.02f) )
        {
            // Travel distances within 0.02 count as equal, and then the smaller absolute rotation
            // wins, with trans1 winning when the rotations are the same. For example, distances of
            // 3.00 and 3.01 with rotations of 0.5 and 0 return trans2.
            if(Math.abs(trans1.getSnapRotation()) > Math.abs(trans2.getSnapRotation()))
                return trans2;
            else
                return trans1;
        }
        if(distance1 < distance2)
            return trans1;
        
        return trans2;
     }
    
    public Point3f getRotationPreviewPoint(float rotation, Point3f pivotPoint, Point3f pointToRotate){
        /*  get the rotation preview point  */                      
        float rotationRad = MathUtilities.calculateRotation(pivotPoint, pointToRotate);
        // The point is expressed as an angle and a distance from the pivot. The rotation is added
        // to the angle, and the point is rebuilt at the same distance.
        float length =      MathUtilities.calculateLength(pivotPoint, pointToRotate) ;
        Point3f rotationPoint = MathUtilities.calculateNextPoint(rotationRad + rotation, length, pivotPoint );
        
        return rotationPoint;
    }
    
    public Point3f translatePoint(float xTrans, float yTrans, Point3f pointToTrans) {
        
        // Changes the given point in place and returns it; Z is left as it was.
        pointToTrans.x += xTrans;
        pointToTrans.y += yTrans;
        
        return pointToTrans;
        
    }
    
    /**
     * Scores each of the target's own rules against every other snappable child. When the best
     * snap entities of a rule are coincident, they are linked and their owners' snap sets are
     * merged through the host. A target with no snap data, such as a snap set, does nothing.
     */
    public void solveInternalCoincidences(Snappable targetEntity){
        float quality;
        SnapTransformData betterTrans;

        Snappable snapper;

        SnappingData targetEntitySnapData = targetEntity.getSnapData();
        
        if(targetEntitySnapData != null){
            Vector rules = targetEntitySnapData.getSnappingRules();
                
            // Iterates a shallow copy of the child vector, so changes to the vector during merges
            // do not disturb the loop.
            for (Iterator snapSetIterator = ((Vector) snappableChildren.clone()).iterator(); snapSetIterator.hasNext(); )
            {
                snapper = (Snappable) snapSetIterator.next();

                if (targetEntity == snapper)
                    continue;
    
                for (Iterator rIterator = rules.iterator(); rIterator.hasNext();)
                {
                    final float maxSnapDistance = 250.0f;
        
                    SnappingRule rul = (SnappingRule) rIterator.next();
                    // Scores with a maximum distance of 250. ILine point-to-line and
                    // point-to-point rules are scored again with the plain rule quality.
                    quality = rul.getRuleQualitySnapEnts(targetEntity, snapper, maxSnapDistance);

                    //ILine point rules use the plain rule quality instead
                    if(rul instanceof ILinePointToLineSnappingRule || rul instanceof ILinePointToPointSnappingRule)
                        quality = rul.getRuleQuality(targetEntity,snapper, false);
                    
                    if (quality < Float.MAX_VALUE)
                    {
                        //snap together
                        betterTrans = rul.processRule(null);
    
                        SnappingEntity snappeeEntity = betterTrans.getBestSnappeeEnt();
                        SnappingEntity snapperEntity = betterTrans.getBestSnapperEnt();
    
                        snappeeEntity.getWorldMidPoint3f();
                        snapperEntity.getWorldMidPoint3f();
    
                        //we don't want to merge the host of two objects unless both are part of the same "host object"
                        boolean mergeHost = false;
                         // Host merging is requested only when both snap entities allow it.
                         if(snappeeEntity.isMergeHost() && snapperEntity.isMergeHost()){
                            mergeHost = true;
                        }else{
                            mergeHost = false;
                        }
    
                        // Coincidence is tested in both directions. Both entities are then marked
                        // as no longer free, which also keeps them out of later collectSnapData
                        // passes.
                        if(snappeeEntity.coincidentalWith(snapperEntity) || snapperEntity.coincidentalWith(snappeeEntity)){
                            snappeeEntity.setFree(false);
                            snapperEntity.setFree(false);
                            
                            //found a coordinate in the table so do something with it
                            snapperEntity.setSnappingTarget(snappeeEntity);
                            // Edges keep a list of targets as well as a single snapping target.
                            if(snapperEntity instanceof SnappingEdge) ((SnappingEdge)snapperEntity).addTarget(snappeeEntity);
                            
                            snappeeEntity.setSnappingTarget(snapperEntity);
                            if(snappeeEntity instanceof SnappingEdge) ((SnappingEdge)snappeeEntity).addTarget(snapperEntity);
   
                            //now we're going to PROBABLY do some fancy host/pinning stuff...
                            Snappable s1 = snappeeEntity.getOwner();
                            Snappable s2 = snapperEntity.getOwner();
    
                            // The snappee owner's host must be Hostable, or this cast throws. The
                            // call merges the snappee owner's snap set into the snapper owner's.
                            Hostable h = ((Hostable) (EntityObject) s1.getHost()).findHost(s2,s1);
                            h.mergeSnappables(s2, s1, mergeHost);                            
                            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Applies the same scoring and coincidence linking to SnapLine entities anywhere in the
     * solution. It links coincident entities but never merges snap sets.
     */
    private void checkSnapLines(Snappable targetEntity){
        float quality;
        SnapTransformData betterTrans;

        Snappable snapper;

        SnappingData targetEntitySnapData = targetEntity.getSnapData();
        
        Vector rules = targetEntitySnapData.getSnappingRules();
            
        if (this.getSolution() != null)
        {
                for (Iterator snapSetIterator = this.getSolution().getBreadthFirstEnumerationIterator(); snapSetIterator.hasNext(); )
                {
                    EntityObject entity = (EntityObject)snapSetIterator.next();
                    if(entity instanceof SnapLine == false) continue;
                    
                    snapper = (Snappable) entity;

                    if (targetEntity == snapper)
                        continue;
        
                    for (Iterator rIterator = rules.iterator(); rIterator.hasNext();)
                    {
                        final float maxSnapDistance = 250.0f;
            
                        SnappingRule rul = (SnappingRule) rIterator.next();
                        quality = rul.getRuleQualitySnapEnts(targetEntity, snapper, maxSnapDistance);

                        //ILine point rules use the plain rule quality instead
                        if(rul instanceof ILinePointToLineSnappingRule || rul instanceof ILinePointToPointSnappingRule)
                            quality = rul.getRuleQuality(targetEntity,snapper, false);
                        
                        if (quality < Float.MAX_VALUE)
                        {
                            //snap together
                            betterTrans = rul.processRule(null);
        
                            SnappingEntity snappeeEntity = betterTrans.getBestSnappeeEnt();
                            SnappingEntity snapperEntity = betterTrans.getBestSnapperEnt();
        
                            snappeeEntity.getWorldMidPoint3f();
                            snapperEntity.getWorldMidPoint3f();
        
                            //we don't want to merge the host of two objects unless both are part of the same "host object"
                            boolean mergeHost = false;
                             if(snappeeEntity.isMergeHost() && snapperEntity.isMergeHost()){
                                mergeHost = true;
                            }else{
                                mergeHost = false;
                            }
        
                            if(snappeeEntity.coincidentalWith(snapperEntity) || snapperEntity.coincidentalWith(snappeeEntity)){
                                snappeeEntity.setFree(false);
                                snapperEntity.setFree(false);
                                
                                //found a coordinate in the table so do something with it
                                snapperEntity.setSnappingTarget(snappeeEntity);
                                if(snapperEntity instanceof SnappingEdge) ((SnappingEdge)snapperEntity).addTarget(snappeeEntity);
                                
                                snappeeEntity.setSnappingTarget(snapperEntity);
                                if(snappeeEntity instanceof SnappingEdge) ((SnappingEdge)snappeeEntity).addTarget(snapperEntity);
       
                                snappeeEntity.getOwner();
                                snapperEntity.getOwner();
                                
                            }
                        }
                    }
                }
        }
            }
       
    /**
     * Resolves the coincidences of all snappable children of this snap set and of the snap lines in the solution.
     */
    public void solveInternalCoincidences(){
        // Any exception from the child pass goes to the crash handler, and the snap-line pass
        // below still runs.
        try
        {
            for (Iterator snapSetIterator = snappableChildren.iterator(); snapSetIterator.hasNext(); )
            {
                Snappable snappable = (Snappable) snapSetIterator.next();
                solveInternalCoincidences(snappable);    
            }
        }catch(Exception e){
            IceExceptionHandler.handleCrash("Error solving internal coincidences", e);
        }
        
        // Refreshes the child list and gathered snap data after the merges of the first pass.
        this.getSnappableChildren();
        
        // also resolve the coincidences of the snap lines anywhere in the solution
        if(this.getSolution() != null)
        {
            
            // The solution is copied into a vector before the loop, since merges may rearrange the
            // tree during the pass.
            Vector snappableVec = new Vector();
            
            Enumeration eng =  this.getSolution().breadthFirstEnumeration();
            while(eng.hasMoreElements())
                snappableVec.add(eng.nextElement());
            
            for (Iterator it = snappableVec.iterator();it.hasNext(); )
            {
                Object object = it.next();
                
                if (object instanceof SnapLine)
                {
                    Snappable snappable = (Snappable)object;
                    solveInternalCoincidences(snappable);
                }
            }
        }       
    }

    public void solveExternalCoincidences()
    {
    }
    
    
    
    public void mergeCoincidentalSnapSets(){
        SnapSetEntity merged = this;  //return value
        
        SnapSetEntity snappee = null;        
                
        // Candidates are the top-level snap sets whose real rectangles overlap this set's.
        Vector coincidents = coincidesWith();
        while(coincidents.size()> 0)
        {
            // Each candidate processes its rules with the previous result as snapper, and
            // processRules returns the candidate itself. For a list of [A, B], A is checked
            // against this set and then B against A.
            snappee = (SnapSetEntity)coincidents.get(0);
            if(merged != null){
                // After each step, both sets refresh their children and scaled bounds at this
                // set's scale.
                merged = snappee.processRules(merged);
                snappee.getSnappableChildren();
                snappee.setBounds(scale);
                this.getSnappableChildren();
                this.setBounds(scale);
            }
            coincidents.removeElementAt(0);
        }            
    }
    
    
    /**
     * Scores every rule of this set against the given snapper with a threshold of 10000. It links
     * and merges only the entity pairs whose world midpoints lie within 0.8 in X and Y and that
     * are both still free. It always returns this.
     */
    public SnapSetEntity processRules(SnapSetEntity snapper){    
        float quality;
        SnapTransformData betterTrans;
                
        SnappingRule rule;

        // Iterates a copy of the rule set, since the merge below can refresh a snap set and clear
        // its rule set while the loop runs.
        for (Iterator iterator = ((HashSet) snapSetSnappingRules.clone()).iterator(); iterator.hasNext(); )
        {
            rule = (SnappingRule) iterator.next();
            
            quality = rule.getRuleQualitySnapEnts(this, snapper, 10000.0f);
            
            if (quality < Float.MAX_VALUE)
            {
                //snap together
                betterTrans = rule.processRule(null);
    
                SnappingEntity snappeeEntity = betterTrans.getBestSnappeeEnt();
                SnappingEntity snapperEntity = betterTrans.getBestSnapperEnt();
    
                final Point3f snappeePoint = snappeeEntity.getWorldMidPoint3f();
                final Point3f snapperPoint = snapperEntity.getWorldMidPoint3f();
    
                boolean coincidental = MathUtilities.isSameXY(snappeePoint, snapperPoint, 0.8f);
    
                if (coincidental)
                {
                    // Requiring both entities to be free keeps an already linked pair from being
                    // linked or merged again.
                    if(snapperEntity.isFree() && snappeeEntity.isFree()){
                    
                        snappeeEntity.setFree(false);
                        snapperEntity.setFree(false);
                        
                        //found a coordinate in the table so do something with it
                        snapperEntity.setSnappingTarget(snappeeEntity);
                        snappeeEntity.setSnappingTarget(snapperEntity);
                                            
                        //now we're going to PROBABLY do some fancy host/pinning stuff...
                        Snappable s1 = snappeeEntity.getOwner();
                        Snappable s2 = snapperEntity.getOwner();
                        SnapSetEntity s1SnapSet = ((EntityObject)s1).getSnapSet();
                        SnapSetEntity s2SnapSet = ((EntityObject)s2).getSnapSet();

                        boolean mergeHost = (snapperEntity.isMergeHost() && snappeeEntity.isMergeHost());
                        // Nothing is merged when both owners already share a snap set.
                        if(s1SnapSet != s2SnapSet)
                        {
                            // The host is looked up from the snappee owner when its snap set is
                            // this one, and from the snapper owner otherwise. Either way the
                            // snapper owner's set receives the merge and is then refreshed.
                            if(s1SnapSet == this)
                            {
                                ((Hostable)(EntityObject)s1.getHost()).findHost(s2, s1).mergeSnappables(s2, s1, mergeHost); 
    
                                s2SnapSet.setBounds(scale);
                                s2SnapSet.solveInternalCoincidences();
                            }
                            else
                            {
                                ((Hostable)(EntityObject)s2.getHost()).findHost(s2, s1).mergeSnappables(s2, s1, mergeHost); 
    
                                s2SnapSet.setBounds(scale);
                                s2SnapSet.solveInternalCoincidences();
                            }
                        }// if the snapPairEntities are children of two different snapsets
                    } 
                } //if coincidental
            
            }

        }                
        return this;
    }
    
    public Vector coincidesWith()
    {
        Solution curSolution = getSolution();
        Rectangle bounds = getRealBoundingRect();

        Vector coincidingSnapSets = new Vector();
        EntityObject entityObject = null;
        
        // Only direct children of the solution are considered, and overlapping rectangles are
        // enough to count as coinciding.
        for (Iterator iterator = curSolution.getChildren(); iterator.hasNext(); )
        {
            entityObject = (EntityObject) iterator.next();
            
            if (entityObject instanceof SnapSetEntity && entityObject != this)
            {
                SnapSetEntity ent = (SnapSetEntity)entityObject;
                
                if(bounds.intersects(ent.getRealBoundingRect()) ) coincidingSnapSets.add(ent);
            }

        }
        
        return coincidingSnapSets;
    }
    
    public void propagateTransform(SnapTransformData trans)
   {
       // Every snappable child stores the same transform object, which transformChildren later
       // applies.
       for (Iterator iterator = snappableChildren.iterator(); iterator.hasNext(); )
       {
           
           SnappableEntityInterface snappableEntity = (SnappableEntityInterface) iterator.next();
           snappableEntity.setSnapTrans(trans);
       }

       // Every TransformableEntity in the subtree that has a 3D main group gets a real-time
       // preview; base points are not moved here.
       for (Iterator iterator = new EnumerationIterator(breadthFirstEnumeration()); iterator.hasNext(); )
       {
           Object object = iterator.next();
           
           if (object instanceof TransformableEntity)
           {
               TransformableEntity entity = (TransformableEntity) object;
               
               if (entity.getEntity3DMainTG() != null)
               {
                   entity.realTime3DSnap(trans);                   
               }

           }
       }
   }
   
   /**
    * Applies the transform each child stored through propagateTransform, so a child without one
    * fails; the parameter itself is not read. Each child rotates about its snap point first and
    * then shifts its base point, matching the rotate-then-shift preview in compareSnapTransforms.
    */
   public void transformChildren(SnapTransformData trans)
   {
       TestOverheadBin tOB;
       Vector snapSetChildrenNodes = new Vector();
       
       for (Iterator iterator = snappableChildren.iterator(); iterator.hasNext(); )
       {
           SnappableEntityInterface snappableEntity = (SnappableEntityInterface) iterator.next();
           
           if(snappableEntity instanceof TestOverheadBin)
           {
               snappableEntity.changeRotation(snappableEntity.getSnapTrans().getSnapRotation(), snappableEntity.getSnapTrans().getSnapPoint());
               
               tOB = (TestOverheadBin) snappableEntity;
               tOB.translateBasePoint(snappableEntity.getSnapTrans().getSnapShiftX(), snappableEntity.getSnapTrans().getSnapShiftY(), snappableEntity.getSnapTrans().getSnapShiftZ(), false);               
           }
           else
           {
               snappableEntity.changeRotation(snappableEntity.getSnapTrans().getSnapRotation(), snappableEntity.getSnapTrans().getSnapPoint());
                ((EntityObject)snappableEntity).translateBasePoint(snappableEntity.getSnapTrans().getSnapShiftX(), snappableEntity.getSnapTrans().getSnapShiftY(), snappableEntity.getSnapTrans().getSnapShiftZ(), false);               
           }

       }
   }

    /**
     * Adds the free edges and points of one snappable and all of its rules. A snappable with no
     * world snap data contributes nothing, not even rules.
     */
    public void collectSnapData(Snappable snappable)
    {
        WorldSnappingData wSnapData = snappable.getWorldSnapData();

        if(wSnapData == null){
            return;
        }
        
        ArrayList edges = wSnapData.getWorldSnappingEdges();
        ArrayList pts = wSnapData.getWorldSnappingPoints();
        SnappingEdge sE;
        SnapPoint sP;

        for (Iterator iterator = edges.iterator(); iterator.hasNext(); )
        {
            sE = (SnappingEdge) iterator.next();
            // Edges already linked to a target are no longer free, so they drop out of bounds and
            // future snapping.
            if(sE.isFree() && !worldSpaceSnappingEdges.contains(sE))
                worldSpaceSnappingEdges.add(sE);
        }

        for (Iterator iterator = pts.iterator(); iterator.hasNext(); )
        {
            sP = (SnapPoint) iterator.next();
            if(sP.isFree() && !worldSpaceSnappingPoints.contains(sP))
                worldSpaceSnappingPoints.add(sP);
        }

        if(snappable.getSnapData() != null)
        {
            Vector rulesForEntity = snappable.getSnapData().getSnappingRules();
            
            for (Iterator rulesIterator = rulesForEntity.iterator(); rulesIterator.hasNext(); )
            {
                SnappingRule rule = (SnappingRule) rulesIterator.next();
            
                if(!snapSetSnappingRules.contains(rule))
                    snapSetSnappingRules.add(rule);
            }          
        }
    }


    
    public void collectSnapData()
    {
        // getSnappableChildren already clears and refills the gathered sets, so this second pass
        // adds nothing new and leaves no duplicates.
        Vector snappableChildren = getSnappableChildren();
    
        for (Iterator iterator = snappableChildren.iterator(); iterator.hasNext(); )
        {
            collectSnapData((Snappable) iterator.next());
        }
    }

   
    public void snappableSnap()
    {
        // Snaps and also moves the snapper's children.
        snappableSnap(true);
    }
    
    // moveChildren false skips transforming the children of the snapper's snap set
    private void snappableSnap(boolean moveChildren)
    {
        // Does nothing unless both the own flag and the global switch are on, and it then relies
        // on betterTransform being set.
        if(isSnapping() )
        {                         
            // The snappee's snap set is snapSet1 and the snapper's is snapSet2.
            Snappable snappeeSnappable = betterTransform.getBestSnappeeEnt().getOwner();
            Snappable snapperSnappable = betterTransform.getBestSnapperEnt().getOwner();
            SnapSetEntity snapSet1 = ((EntityObject)snappeeSnappable).getSnapSet();
            SnapSetEntity snapSet2 = ((EntityObject)snapperSnappable).getSnapSet();
            // This is snapSet2's own child vector, so after the refresh below it also lists the
            // merged children.
            Vector snapSet2Children = snapSet2.getSnappableChildren();
            
            if(moveChildren)
                snapSet2.transformChildren(betterTransform);

            // unless the snappee belongs to a GeneralSnapSet, merge the two snap sets
            if (!(snapSet1 instanceof GeneralSnapSet))
            {
                betterTransform.getBestSnappeeEnt().setFree(false);
                betterTransform.getBestSnapperEnt().setFree(false);

                //found a coordinate in the table so do something with it
                betterTransform.getBestSnapperEnt().setSnappingTarget(betterTransform.getBestSnappeeEnt());
                betterTransform.getBestSnappeeEnt().setSnappingTarget(betterTransform.getBestSnapperEnt());
                boolean mergeHost = (betterTransform.getBestSnapperEnt().isMergeHost() && betterTransform.getBestSnappeeEnt().isMergeHost());
                
                // Merges the snappee's snap set into the snapper's, snapSet2.
                mergeSnappables(snapperSnappable, snappeeSnappable, mergeHost);
                    
                // Both sets refresh their children, gathered data and real bounds after the merge.
                snapSet2.getSnappableChildren();
                snapSet2.setRealBounds();
               
                snapSet1.getSnappableChildren();
                snapSet1.setRealBounds();
                
                // Every child of the merged set is checked again for coincidences with its new
                // siblings.
                for (Iterator iterator = snapSet2Children.iterator(); iterator.hasNext(); )
                {
                    snapSet2.solveInternalCoincidences((SnappableEntityInterface)iterator.next());
                }
                                   
                snapSet2.setSnapping(true);
                
                // This set's scaled bounds are refreshed at its current scale.
                setBounds(scale);
               
            }
            
            // Runs after snapSet2 is marked snapping. When this set is snapSet2, the final false
            // wins.
            setSnapping(false);
        }
     }

    protected void autoFitWorksurface(GenericSegment segment, SnappingEdge sE1, SnappingEdge sE2)
    {
        float autoFitLength;
        
        autoFitLength = sE2.getLength();
        
        // Fits the segment to the second edge's length only when that edge is not a worksurface
        // side edge and the segment reports a start-point snap.
        if(!sE2.isWorksufaceSideEdge()  && segment.isWorksufaceSnapToStartPoint(sE1, sE2))
            segment.autoFitWorksurface( autoFitLength);
        
    }
    
    
    
    /**
     * Finds the first top-level snap set overlapping this one and returns the smaller of the two
     * by area, or the other set on a tie. For example, areas of 100 here and 400 there return
     * this.
     */
    private SnapSetEntity findOtherIntersectingSnapSet(){
        for (Iterator iterator = getSolution().getChildren(); iterator.hasNext(); )
        {
            EntityObject entityObject = (EntityObject) iterator.next();

            if (entityObject != this && entityObject instanceof SnapSetEntity)
            {
                SnapSetEntity ent = (SnapSetEntity)entityObject;
                
                if(getRealBoundingRect().intersects(ent.getRealBoundingRect()) )
                {
                    if(snapSetArea < ent.snapSetArea)
                        return this;
                    else 
                        return ent;
                }
            }

        }    
        
        return null;
    }
    
       
    /**
     * Unlike snappableSnap, it always moves the snapper's children and always links and merges,
     * even with a general snap set. It refreshes with scaled bounds and returns the snap set that
     * received the merge, or null when not snapping.
     */
    public SnapSetEntity secondarySnappableSnap() {
        if (isSnapping()) {
            // The best pair is linked and marked as no longer free before the merge.
            betterTransform.getBestSnappeeEnt().setFree(false);
            betterTransform.getBestSnapperEnt().setFree(false);
    
            //found a coordinate in the table so do something with it
            betterTransform.getBestSnapperEnt().setSnappingTarget(betterTransform.getBestSnappeeEnt());
            betterTransform.getBestSnappeeEnt().setSnappingTarget(betterTransform.getBestSnapperEnt());
    
            //now we're going to PROBABLY do some fancy host/pinning stuff...
            Snappable s1 = betterTransform.getBestSnappeeEnt().getOwner();
            Snappable s2 = betterTransform.getBestSnapperEnt().getOwner();
            SnapSetEntity s1SnapSet = ((EntityObject)s1).getSnapSet();
            SnapSetEntity s2SnapSet = ((EntityObject)s2).getSnapSet();
            
            //first transform the children to their new spots
            s2SnapSet.transformChildren(betterTransform );
            //next update the hierarchy so the host and pins point where they are supposed to point
            ((Hostable)(EntityObject)s1.getHost()).findHost(s2,s1).mergeSnappables(s2, s1, betterTransform.getBestSnapperEnt().isMergeHost() && 
                    betterTransform.getBestSnappeeEnt().isMergeHost()) ;
            //next recollect and recalculate all the coincidences
            s2SnapSet.getSnappableChildren();
            s2SnapSet.setBounds(scale);
            
            s1SnapSet.getSnappableChildren();
            s1SnapSet.setBounds(scale);

            // Only the receiving set is checked for new internal coincidences.
            s2SnapSet.solveInternalCoincidences();   
            
            s2SnapSet.setSnapping(false);
            s1SnapSet.setSnapping(false);

            this.setSnapping(false);

            // Snapping is cleared on both sets and on this one before returning.
            return s2SnapSet;
        }
        
        return null;
    }
            
    // snap the intersecting snap set children to this
    public void secondarySnap(){

        // Looks at every snappable entity in the solution that is outside this set and whose
        // scaled rectangle overlaps this set's, scoring it in snap-entity mode.
        float bestQuality = Float.MAX_VALUE;

        if (getSolution() != null)
        {
            for (Iterator iterator = getSolution().getBreadthFirstEnumerationIterator(); iterator.hasNext(); )
            {
                EntityObject entityObject = (EntityObject) iterator.next();

                if (entityObject instanceof SnappableEntityInterface && !VectorUtilities.vectorContains(snappableChildren, entityObject))
                {
                    SnappableEntityInterface snappeeEntity = (SnappableEntityInterface) entityObject;

                    // Entities without a scaled rectangle are skipped.
                    if (snappeeEntity.getBoundingRect() != null && this != ((EntityObject) snappeeEntity).getSnapSet()
                            && getBoundingRect().intersects(snappeeEntity.getBoundingRect()))
                        checkRules(this, snappeeEntity, true);
                }
            }
        }

        // Any remaining betterTransform turns snapping on and is previewed.
        if (betterTransform != null)
        {
            setSnapping(true);
            propagateTransform(betterTransform);
        }

        // A best quality of 350 or more turns snapping off again after the preview.
        if (bestRuleQuality >= 350.0f)
            setSnapping(false);
    }

    public void transformWorldSnapData(AffineTransform at) {
        worldSnappingData.transformWorldSnapData(at);
    }
    
    public void freeAllEdges()
    {
        // Refreshes the child list first and then asks each child to free its own edges.
        for (Iterator iterator = getSnappableChildren().iterator(); iterator.hasNext(); )
        {
            ((Snappable) iterator.next()).freeAllEdges();
        }
    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
    {
        super.writeXMLFields(writer, fileWriter);
        // Scale is written as text and read back by setFieldInfoFromXML.
        writer.writeTextElement("scale", getScale() + "");
    }
    
    public boolean isSnapping()
    {
        // With the global switch off this is always false, so both snap methods do nothing.
        return snapping && IceBoxMainPanel.snapState;
    }
    
    public void setSnapping(boolean snapping)
    {
        this.snapping = snapping;
        // Reaches only the children in the cached vector; it does not refresh it.
        for(Iterator it = snappableChildren.iterator(); it.hasNext(); ){
            SnappableEntityInterface child = (SnappableEntityInterface)it.next();
            child.setSnapping(snapping);
        }
    }
    
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeObject, PersistentFileManager.FileReader fileReader)
    {
        super.setFieldInfoFromXML(node, treeObject, fileReader);
        // A missing scale element gives 0.0.
        float scale = XmlFileUtilities.getFloatValueFromXML("scale", node, Float.valueOf(0.0f));
        setScale(scale);
    }

    public boolean isSnapHide()
    {
        return snapHide;
    }
    
    public Rectangle getSnapSetRealBounds(){
    	return snapSetRealBounds;
    }
    
    public void setSnapHide(boolean snapHide)
    {
        this.snapHide = snapHide;
        // Refreshes the child list and then passes the flag to each child.
        for (Iterator iterator = getSnappableChildren().iterator(); iterator.hasNext(); )
        {
            ((Snappable) iterator.next()).setSnapHide(snapHide);
        }
    }
    
    
    /**
     * gets the SupportFactory child itself if it exists, otherwise creates it with createSupportFactory(typeString)
     */
    public SupportFactory getMySupportFactory(String supoortFactoryString)
    {
        // Returns the first direct SupportFactory child whatever its name. The name is used only
        // when a factory has to be created.
        int i;
        EntityObject entityObject = null;
        SupportFactory supportFactory = null;
        
        for (i = 0; i < getChildCount(); i++)
        {
            entityObject = getChildEntityAt(i);

            if (entityObject instanceof SupportFactory)
            {
                supportFactory = (SupportFactory) entityObject;
                break;
            }
        }
        
        //Supportfactory not found - create it if doesn't exist
        if (supportFactory == null)
            supportFactory = createSupportFactory(supoortFactoryString);
        
        return supportFactory;
    }

    /**
     * returns null, subclasses may override this
     * 
     * @return IntersectionFactoryInterface
     */
    public IntersectionFactoryInterface getIntersectionFactoryInterface()
    {
        return null;
    }
    
    public Iterator getWallSetIterator()
    {
        // Always an empty iterator here.
        return (new Vector(0, 1)).iterator();
    }
    
    public void setSnapDebugPoint(Point3f newPt)
    {
        // Copies only X and Y; the debug point keeps its own Z.
        snapDebugPoint.x = newPt.x;
        snapDebugPoint.y = newPt.y;
    }
    
    public float getScale()
    {
    return scale;
}

    public void setScale(float scale)
    {
        this.scale = scale;
    }   
    
    
    public Collection getSnapSetSnappingRules()
    {
        return snapSetSnappingRules;
    }
    
    public SnappingData getSnapData()
    {
        // A snap set has no rules of its own; its rules come from its children through
        // collectSnapData.
        return null;
    }
    
    public WorldSnappingData getWorldSnapData()
    {
        return worldSnappingData;
    }

    
    
    /**
     * Returns the live rectangle object, so a caller that changes it changes this set's bounds.
     */
    public Shape getBoundingShape()
    {
        return this.snapSetBounds;
    }
    
    public Rectangle getBoundingRect()
    {
        return snapSetBounds;
    }

    public Rectangle getRealBoundingRect()
    {
        
        return this.snapSetRealBounds;
    }

    
    /**
     * Sets each child's bounds and then spans the free edge endpoints, truncated to int and padded
     * by 10, scaled by the given factor. For example, one edge from (0,0) to (100,50) at scale 0.5
     * spans -10..110 by -10..60, giving the rectangle (-5,-5,60,35) and a base point of (50,25).
     */
    public void setBounds(float scale)
    {
        int sX=0, sY=0, eX=0, eY=0;
        float minEndX, minEndY;
        int gap = 10;
        
        // These locals hide the extent fields, so updateBounds' extents are left alone.
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        
        // The given scale becomes the stored scale.
        this.scale = scale;
        SnappableEntityInterface p;
      
        for (Iterator iterator = snappableChildren.iterator(); iterator.hasNext(); )
        {
            p = (SnappableEntityInterface) iterator.next();
            
            p.setBounds(scale);
        }
      
      // Only free edges were gathered, so edges already linked to a target no longer widen the
      // rectangle.
      for (Iterator iterator = worldSpaceSnappingEdges.iterator(); iterator.hasNext(); )
      {
          SnappingEdge sE = (SnappingEdge) iterator.next();
          
          SnapPoint sp1 = sE.getStartPoint();
          SnapPoint sp2 = sE.getEndPoint();
          
          sX = (int)sp1.getWorldPoint().x;
          sY = (int)sp1.getWorldPoint().y;

          eX = (int)sp2.getWorldPoint().x;
          eY = (int)sp2.getWorldPoint().y;
          

          // top down world space, padded by gap
          if (sX - gap < minX)
              minX = sX - gap;
          if (eX - gap < minX)
              minX = eX - gap;
          if (sY - gap < minY)
              minY = sY - gap;
          if (eY - gap < minY)
              minY = eY - gap;
          
          if (eX + gap > maxX)
              maxX = eX + gap;
          if (sX + gap > maxX)
              maxX = sX + gap;
          
          if (eY + gap > maxY)
              maxY = eY + gap;
          if (sY + gap > maxY)
              maxY = sY + gap;
      }
      
      minEndX = minX;
      minEndY = minY;
      
      // The width and height are the padded spans times the scale, with the origin scaled the same
      // way.
      snapSetBounds.setBounds((int)(minX*scale),(int)(minY*scale), (int)((maxX-minEndX) * scale), (int)( (maxY-minEndY) * scale));
        
      snapSetArea = snapSetBounds.height*snapSetBounds.width;
      // The centre is divided by the scale again, so the base point stays in world units.
      setBasePoint((float) snapSetBounds.getCenterX() / scale, (float) snapSetBounds.getCenterY() / scale, 0.0f);

    }
    
    /**
     * Refreshes the gathered data, lets each child set its own real bounds, and spans the free
     * edges like setBounds but without scaling. The same edge from (0,0) to (100,50) gives
     * (-10,-10,120,70) and a base point of (50,25).
     */
    public void setRealBounds()
    {
        int sX=0, sY=0, eX=0, eY=0;
        float minEndX, minEndY;
        int gap = 10;
        
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        
        SnappableEntityInterface p;
      
        // getSnappableChildren here also refreshes the edge set read below.
        for (Iterator iterator = getSnappableChildren().iterator(); iterator.hasNext(); )
        {
            p = (SnappableEntityInterface) iterator.next();
            
            p.setRealBounds();
        }
      
      for (Iterator iterator = worldSpaceSnappingEdges.iterator(); iterator.hasNext(); )
      {
          SnappingEdge sE = (SnappingEdge) iterator.next();
          
          SnapPoint sp1 = sE.getStartPoint();
          SnapPoint sp2 = sE.getEndPoint();
          
          sX = (int)sp1.getWorldPoint().x;
          sY = (int)sp1.getWorldPoint().y;

          eX = (int)sp2.getWorldPoint().x;
          eY = (int)sp2.getWorldPoint().y;
          

          // top down world space, padded by gap
          if (sX - gap < minX)
              minX = sX - gap;
          if (eX - gap < minX)
              minX = eX - gap;
          if (sY - gap < minY)
              minY = sY - gap;
          if (eY - gap < minY)
              minY = eY - gap;
          
          if (eX + gap > maxX)
              maxX = eX + gap;
          if (sX + gap > maxX)
              maxX = sX + gap;
          
          if (eY + gap > maxY)
              maxY = eY + gap;
          if (sY + gap > maxY)
              maxY = sY + gap;
      }
      
      minEndX = minX;
      minEndY = minY;
      
      snapSetRealBounds.setBounds((int)(minX), (int)(minY), (int) (maxX - minEndX), (int) (maxY - minEndY));
        
      // Overwrites the area that setBounds may have set.
      snapSetArea = snapSetRealBounds.height*snapSetRealBounds.width;
      setBasePoint((float) snapSetRealBounds.getCenterX(), (float) snapSetRealBounds.getCenterY(), 0.0f);
        
    }    
    
    public SnappingRule getBestSnappingRule(){
        return bestSnappingRule;
    }

    /**
     * Rebuilds the child list and the gathered edges, points and rules from a breadth-first walk
     * of the subtree, excluding this set. Many methods call it only for this side effect.
     */
    public Vector getSnappableChildren()
    {
        Iterator iterator = getBreadthFirstEnumerationIterator();
        
        // All four collections are cleared first, so entities that have left the subtree drop out.
        snappableChildren.clear();
        worldSpaceSnappingEdges.clear();
        worldSpaceSnappingPoints.clear();
        snapSetSnappingRules.clear();
        
        EntityObject entityObject;
        
        while (iterator.hasNext())
        {
            entityObject = ((EntityObject) iterator.next());
            
            if (entityObject != this && entityObject instanceof SnappableEntityInterface)
            {
                snappableChildren.add(entityObject);
                collectSnapData((Snappable) entityObject);
            }
        }
        
        // The aggregate world data receives the freshly filled sets.
        worldSnappingData.setWorldSnappingEdges(worldSpaceSnappingEdges);
        worldSnappingData.setWorldSnappingPoints(worldSpaceSnappingPoints);
        
        // Returns the field itself, so a caller holding it sees later refreshes.
        return snappableChildren;
    }    
    
    public String toString()
    {
        return "SnapSet: " + hashCode() + " " + super.toString() + " center point: " + getBasePoint3f();
    }
    
    
    public void setSelected(boolean selected, Solution s)
    {
        super.setSelected(selected, s);
        
        // Selection passes only to direct children, and each must be a TypeableEntity.
        for (Iterator iterator = getChildren(); iterator.hasNext(); )
        {
            ((TypeableEntity) iterator.next()).setSelected(selected, s);
        }
    }

    public float getBestRuleQuality(){
        return bestRuleQuality;
    }
    
    public void getDebugSnapDataInfo(java.util.Vector edges, Vector points)
    {
        // Appends to the caller's vectors rather than replacing their contents.
        edges.addAll(worldSpaceSnappingEdges);
        points.addAll(worldSpaceSnappingPoints);
    }

    protected void rebuildMyFields()    {
        super.rebuildMyFields();
        
    }
    
    
    /**
     * destroys the children of every snappable child of this snap set
     */
    public void destroySnappableChildren()
    {
        EntityObject entityObject = null;

        // Destroys the children of each snappable child, not the snappable children themselves.
        for (Iterator iterator = getSnappableChildren().iterator(); iterator.hasNext(); )
        {
            entityObject = (EntityObject)iterator.next();
            
            entityObject.destroyChildren();            
        }
    }
    
    
    public void destroyNonSnappableChildren(){
        
        EntityObject entityObject = null;

        // Only direct children that are neither Snappable nor Hostable lose their children; the
        // children themselves stay.
        for (Iterator iterator = getClonedChildren(); iterator.hasNext(); )
        {
            entityObject = (EntityObject)iterator.next();
            
            //we will skip Snappable Children.  This is destruction of NonSnappable children.
            if(!(entityObject instanceof Snappable) && !(entityObject instanceof Hostable)) entityObject.destroyChildren();          
        }
    }
    
    
    public void collectILines()
    {
        iLineChildren.clear();

        // Only direct children are checked, not the whole subtree.
        for (Iterator iterator = getChildren(); iterator.hasNext(); )
        {
            EntityObject child = (EntityObject) iterator.next();
            
            if(child instanceof SnappableILine)
            {
                SnappableILine snappableILine = (SnappableILine) child;
                iLineChildren.add(snappableILine.getILine());
            }
        }
    }
    
    /**
     * Collects all the NonILineEntitySnappables, and places them into the array nonILineChildren.
     */
    private void collectNonILineEntities()
    {
        nonILineChildren.clear();

        for (Iterator iterator = getChildren(); iterator.hasNext(); )
        {
            EntityObject child = (EntityObject) iterator.next();
            
            if(child instanceof NonILineEntitySnappable)
            {
                NonILineEntitySnappable entity = (NonILineEntitySnappable) child;
                nonILineChildren.add(entity);
            }
        }
    }

    public Vector getIntersectionsForWall(AbstractWallSet wallSet)
    {
        return new Vector();
    }

    public AbstractIntersection getSelectedIntersection(TypeableEntity wallSet, Point3f from, float zoomFactor)
    {
        return null;
    }
    
    
    /**
     * Checks the SnapSet validity for wall snapping. All children of the solution must be GeneralSnapSets or IntersectionFactories.
     * 
     * @return whether wall snapping can be performed on this SnapSet.
     */
    private boolean checkWallSnapping()
    {
        // True only when every top-level child of the solution is a GeneralSnapSet or
        // IntersectionFactory, and also true for an empty solution. The loop stops at the first
        // other child.
        boolean result = true;
        
        for (Iterator it = getSolution().getChildren(); result && it.hasNext(); )
        {
            Object child = it.next();
            
            result = result && (child instanceof GeneralSnapSet || child instanceof IntersectionFactory);
        }
            
        return result;
    }

    public Rectangle2D getRealBounds(float scaleFactor)
    {
        // Recomputes the padded rectangle and returns the live object; the argument is not read.
        updateBounds();
        return realBounds;
    }


    public Iterator getSnappableILineIterator(){
        return getSnappableILines().iterator();
    }

    /**
     * Collect all of the SnappableILine entities that are children of this SnapSetEntity
     * 
     * @return Returns a vector of all children who are SnappableILine entities
     */
    public Vector<SnappableILine> getSnappableILines(){
        // Builds a new vector of direct SnappableILine children on each call, so the count method
        // below does the same work.
        Vector<SnappableILine> iLineSnappables = new Vector<SnappableILine>();
        Object child;
        for (Iterator it = getChildren(); it.hasNext(); )
        {
            child = it.next();

            if(child instanceof SnappableILine) 
            {
                SnappableILine iLinePaintable = (SnappableILine) child;
                iLineSnappables.add(iLinePaintable);
            }
            
            
        }
        
        return iLineSnappables;
    }
    
    public int getSnappableILineCount(){
        return getSnappableILines().size();
    }

    
    /**
     * Updates the real bounds and base point of the SnapSetEntity from its ILine and NonILine children.
     */
    public void updateBounds()
    {
        boolean updated = false;
        
        // Refreshes the gathered data and then restarts the extents from the opposite extremes.
        getSnappableChildren();
        maxX = -Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        maxZ = -Float.MAX_VALUE;
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        minZ = Float.MAX_VALUE;
        
        collectILines();
        
        ILine iLine;
        for(Iterator it = iLineChildren.iterator(); it.hasNext(); )
        {
            iLine = (ILine) it.next();
            // The Z of every point is set to 0 before it is added, so when anything is found both
            // Z extents end at 0.
            setMinXYAndMaxXY(iLine.getStartPoint(), iLine.getEndPoint() );
            updated = true;
        }
        
        collectNonILineEntities();
        NonILineEntitySnappable nonILineChild;
        for(Iterator it = nonILineChildren.iterator(); it.hasNext(); )
        {
            nonILineChild = (NonILineEntitySnappable) it.next();
            
            for (NonILineSnapPointInfo nonILineSnapPointInfo : nonILineChild.getSnapPointList())
            {
                // Each snap point of a non-ILine child widens the extents.
                setMinXYAndMaxXY(nonILineSnapPointInfo.getPoint());                
            }
            
            updated = true;
        }
        
        // With no ILine or non-ILine children, the rectangle and base point keep their previous
        // values.
        if(updated )
        {
            final int MY_OFFSET = 30;
            // Pads by 30 on each side. For example, lines spanning (0,0) to (200,100) give the
            // frame (-30,-30) to (230,130) and a base point of (100,50).
            realBounds.setFrameFromDiagonal(minX - MY_OFFSET, minY - MY_OFFSET, maxX + MY_OFFSET, maxY + MY_OFFSET);
            setBasePoint((float)realBounds.getCenterX(), (float)realBounds.getCenterY(), 0.0f);            
            
        }
    }
    
    private void setMinXYAndMaxXY(Point3f startPoint, Point3f endPoint)
    {
        setMinXYZAndMaxXYZ(new Point3f(startPoint.x, startPoint.y, 0) );
        setMinXYZAndMaxXYZ(new Point3f(endPoint.x, endPoint.y, 0) );
    }
    
    private void setMinXYZAndMaxXYZ(Point3f startPoint, Point3f endPoint)
    {
        setMinXYZAndMaxXYZ(startPoint);
        setMinXYZAndMaxXYZ(endPoint);
    }
    
    private void setMinXYAndMaxXY(Point3f pt)
    {
        setMinXYZAndMaxXYZ(new Point3f(pt.x, pt.y, 0) );        
    }
    
    /**
     * Each comparison is independent, so the first point sets both the minimum and the maximum of
     * every axis.
     */
    private void setMinXYZAndMaxXYZ(Point3f pt)
    {
        if (pt.x > maxX)
            maxX = pt.x;
        
        if (pt.x < minX)
            minX = pt.x;
        
        if (pt.y > maxY)             
            maxY = pt.y;  
        
        if (pt.y < minY)
            minY = pt.y;
                
        if (pt.z > maxZ)
            maxZ = pt.z;
                
        if (pt.z < minZ)
            minZ = pt.z;
    }
    

    
    
    public EntityObject getEntityForILineSolution(ILinePaintable iLinePaintable)
    {
        
        // When the check passes, every child is destroyed and the parent entity of the paintable
        // is added in their place; otherwise null is returned and nothing changes.
        if(hasOnlyBeamLineNoWorksurface()){

            destroyChildren();
            addToTree(((EntityObject)iLinePaintable).getParentEntity());
            return this;
        }
        return null;

    }

    public void findTargetIntersections()
    {
    }

    public void findMergeTargetThroughSnap()
    {
    }

    public void mergeTargetToSnapSet()
    {
    }

    /**
     * Solves the children of the enclosing snap set in a fixed order: ordinary children first,
     * then support factories, then cable solvers, cable containers, cable validation and finally
     * horizontal wire solvers.
     */
    protected class SnapSetEntityChildSolver extends ChildSolver 
    {
        public SnapSetEntityChildSolver(EntityObject entityObject)
        {
            super(entityObject);
        }
        
        protected void solve()
        {
            solveChildrenCalledCount++;
            
            Vector children = SnapSetEntity.this.getChildrenVector();
            Vector basicCableSolvers = new Vector();
            Vector horizontalWireSolvers = new Vector();
            Vector basicCableQuantitySolvers = new Vector();
            
            //Solve from front to back, collecting the solvers that need to be solved last; support factories are skipped here
            for (int i = 0; i < children.size(); i++)
            {
                EntityObject child = (EntityObject) children.get(i);

                // The else-if chain puts a child that fits more than one type only in the first
                // matching list, and the contains checks keep a child from being listed twice.
                if(child instanceof BasicElectricalEuroUnionCableSolver && !basicCableSolvers.contains(child))
                    basicCableSolvers.add(child);
                else if (child instanceof GeneralCableSolverContainer && !basicCableQuantitySolvers.contains(child) )
                    basicCableQuantitySolvers.add(child);
                else if(child instanceof GenericHorizontalWireSolver && !horizontalWireSolvers.contains(child))
                    horizontalWireSolvers.add(child);
                else if(!(child instanceof SupportFactory))
                {
                    // Ordinary children are solved front to back, each with its debug timer
                    // wrapped around the call.
                    child.startTimerDebug();
                    child.solve();
                    child.recordTimerInfo();
                }
            }
            
            //Solve the support factories in reverse order
            for (int i = children.size() - 1; i >=0 ; i--)
            {
                // Support factories are solved in reverse child order. The cable checks repeat
                // here, but their contains tests keep children listed in the first pass from being
                // added again.
                EntityObject child = (EntityObject) children.get(i);

                if(child instanceof BasicElectricalEuroUnionCableSolver && !basicCableSolvers.contains(child))
                    basicCableSolvers.add(child);
                else if (child instanceof GeneralCableSolverContainer && !basicCableQuantitySolvers.contains(child) )
                    basicCableQuantitySolvers.add(child);
                else if(child instanceof SupportFactory) {
                    child.startTimerDebug();
                    child.solve();
                    child.recordTimerInfo();
                }
            }
            
            //Solve the Cable Solvers
            for (Iterator it= basicCableSolvers.iterator(); it.hasNext(); )
            {
                // Cable solvers run only after every ordinary child and support factory has been
                // solved.
                EntityObject eo = (EntityObject) it.next();
                if(eo != null)
                    eo.solve();
            }
            
            //Solve the cable containers
            for (Iterator it= basicCableQuantitySolvers.iterator(); it.hasNext(); )
            {
                EntityObject eo = (EntityObject) it.next();
                if(eo != null)
                    eo.solve();
            }
            
            //Verify the Cable Solvers
            for (Iterator it= basicCableSolvers.iterator(); it.hasNext(); )
            {
                // Each cable solver validates its map against its graph. When no solution or
                // setting is present, or the setting asks for the first cable solver, it checks
                // intersections against the graph; otherwise it runs the final graph validation.
                // The graph is cleared either way.
                EntityObject eo = (EntityObject) it.next();
                
                if(eo != null && eo instanceof BasicElectricalEuroUnionCableSolver)
                {
                    BasicElectricalEuroUnionCableSolver unitQuantitySolver  = (BasicElectricalEuroUnionCableSolver) eo;
                    unitQuantitySolver.validateActualMapBasedOnGraph();
                    if (SnapSetEntity.this.getSolution() != null && SnapSetEntity.this.getSolution().getSolutionSetting() != null && SnapSetEntity.this.getSolution().getSolutionSetting().useV2ElectricalCableSolver())
                    {
                        unitQuantitySolver.performFinalValidationUsingGraph();
                    }
                    else
                    {
                        unitQuantitySolver.validateIntersectionsBasedOnGraph();
                    }
                    unitQuantitySolver.clearValidationGraph();
                }
            }

            
            //Solve the horizontal wire solvers
            for (Iterator it= horizontalWireSolvers.iterator(); it.hasNext(); )
            {
                // Horizontal wire solvers run last of all.
                EntityObject eo = (EntityObject) it.next();
                eo.solve();
            }
        }         
    }
   
    /**
     * Always returns 0 for a plain SnapSetEntity.
     * 
     * @return the number of ILinePaintable children
     */
    public int getILinePaintableCount()
    {
        return 0;
    }
    
    //----------------------------------------------------//
    
    /**
     * Determine whether or not you can snap with the passed-in Snappable
     */
    public boolean canSnapWith(Snappable otherSnappable)
    {
        
        return true;
    }
    
    public void doInstaWall(SimplePlanLine wallOp)
    {
    }

    public boolean isValidForInstaWall()
    {
        // With the count of 0 returned above, this is false unless a subclass overrides the count.
        if(getILinePaintableCount() == 1)
            return true;
        
        return false;
    }

    public boolean shouldSnap()
    {
        return true;
    }
    
    /**
     * gets the result for move aid.
     * @return Returns the MovementAidResult for this snap set entity.
     */
    public MovementAidResult getSnapResult(){
        return snapResult;
    }
    
    public void clearBetterTransform(){
        betterTransform = null;
    }
    
    /**
     * Snaps this snap set to every other intersecting snap set that also contains a worksurface,
     * when forced worksurface snapping is enabled and this snap set contains a worksurface.
     */
    public void forceWorksurfaceExternalCoincidenceSnap(){

        // Runs only when the global forced worksurface snap flag is on and this set has a
        // worksurface among its cached children.
        if(IceBoxApp.FORCE_WORKSURFACE_EXTERNAL_COINCIDENCE_SNAP && hasWorksurfaceInside()){

            // Real bounds are refreshed before the intersection tests that use them.
            setRealBounds();
            SnapSetEntity otherSnapSet = null;

                for (Iterator snapSetIterator = getSolution().getChildren(); snapSetIterator.hasNext(); )
                {
                    EntityObject entityObject = (EntityObject) snapSetIterator.next();
                    
                    if(entityObject == this || !(entityObject instanceof SnapSetEntity)) continue;
                    
                    // Only top-level snap sets that also hold a worksurface and overlap this set
                    // are tried.
                    otherSnapSet = (SnapSetEntity)entityObject;
                    
                    //this snap set has no worksurface in it, skip it
                    if(otherSnapSet.hasWorksurfaceInside() == false) continue;

                    
                    if(getRealBoundingRect().intersects(otherSnapSet.getRealBoundingRect()) )
                    {
                        
                        //reset
                        bestRuleQuality = Float.MAX_VALUE;
                        // The best quality is reset for each other set so each pair is judged
                        // alone. The threshold of 0.05 lets only nearly exact coincidences score.
                        checkRules(this, otherSnapSet, true, 0.05f);        
                        

                        if(IceBoxApp.SNAPSET_DEBUG)
                        {
                        }

                        //if the rule quality isn't snappable turn snapping OFF
                        if(MathUtilities.isSameFloat(bestRuleQuality, Float.MAX_VALUE, 0.02f) ) {
                            // With no scoring rule, snapping and the transforms are cleared, so
                            // the snap call below does nothing.
                            setSnapping(false);
                            snapTransform = AffineTransform.getTranslateInstance(0.0,0.0);                                
                            
                            betterTransform = null;
                            snapTrans = null;
                       }
                        // Links and merges without moving the children, since the entities already
                        // coincide.
                        snappableSnap(false);
                        // Bounds are refreshed again because the merge may have changed this set's
                        // children.
                        setRealBounds();

                    }       
                }
        }
    }
    
    public boolean hasWorksurfaceInside()
    {
        boolean result = false;
        
        Snappable child;
        // Reads the cached child vector without refreshing it.
        for (Iterator it = snappableChildren.iterator(); it.hasNext(); )
        {
            child = (Snappable) it.next();

            if(child instanceof GenericWorksurface)
            {
                result = true;
                break;
            }
            
        }
        
        return result;
    }
    
    /**
     * activates or deactivates all snapping rules of this snap set
     * 
     * @param active
     */
    public void setAllRulesActive(boolean active)
    {

        // Affects only the rules gathered at the last refresh.
        for (Iterator iterator = snapSetSnappingRules.iterator(); iterator.hasNext(); )
        {
            SnappingRule rule = (SnappingRule) iterator.next();
            rule.setActive(active);
        }
    }
    
    /**
     * Clears the snap state and deactivates the winning rule, so the next normal-mode checkRules
     * scores it Float.MAX_VALUE. Snap-entity mode ignores the active flag. With no best rule
     * nothing happens.
     */
    public void setBestRuleDeactive()
    {
        if(getBestSnappingRule() != null){
            setSnapping(false);
            snapTransform = AffineTransform.getTranslateInstance(0.0,0.0);                                
            
            betterTransform = null;
            snapTrans = null;
            
            
            getBestSnappingRule().setActive(false);
            bestSnappingRule = null;

            if (IceBoxApp.SNAPSET_DEBUG){
            }
        }            
    }          
    
    public void enableWorksurfaceSideSnapToPanel()
    {
        for (Iterator iterator = snapSetSnappingRules.iterator(); iterator.hasNext(); )
        {
            SnappingRule rule = (SnappingRule) iterator.next();
            
            // Only switches matching rules on and never switches other rules off.
            if (rule.isWorksurfaceSideSnapToPanel())
                rule.setActive(true);
        }
    }
    
    
    public SnapTransformData getBetterTransform(){
        // Null when the last pass found no rule or the state was cleared.
        return betterTransform;
    }
}
