/*
 * Groups cluster elevation entities under one transformable parent and draws them into the 2D
 * canvas and into the CAD tree. Each draw first collects the unique ids of the elevation
 * descendants. It then walks every entity beneath the solution, and for each one carrying an
 * IceElevationSetAspect that references one of those ids, it positions the cluster view with a
 * rotation about Z and a translation. Only the box faces whose fixed view vector points along the
 * cluster's view direction are painted. The static matrix helpers are public so the same placement
 * can be computed elsewhere.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.elevations.ClusterElevation2DNode;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.constants.OptionNameConstants;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

/**
 * *************************************************************************************************
 * ElevationClusterGroup - Added as parent to all cluster elevations. It
 * simply holds them together in a single collection.
 */
public class ElevationClusterGroup extends TransformableEntity {

    private static final long serialVersionUID = 191879840796105139L;

    /**
     * Side indices: each value is both the slot in the array from buildViewVectors and the case
     * label in the two side switches, so the three must stay in step.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int REAR = 4;
    public static final int FRONT = 5;

    public ElevationClusterGroup(String entityId, TypeObject entityType) {
        this(entityId, "ElevationClusterGroup", entityType, entityType.getDefaultOption(), new Point3fWithUndo(0, 0, 0));
    }

    public ElevationClusterGroup(String entityId, TypeObject entityType, OptionObject entityOption) {
        this(entityId, "ElevationClusterGroup", entityType, entityOption, new Point3fWithUndo(0, 0, 0));
    }

    public ElevationClusterGroup(String id, String name, TypeObject type, OptionObject option) {
        this(id, name, type, option, new Point3fWithUndo(0, 0, 0));
    }

    public ElevationClusterGroup(String id, String name, TypeObject type, OptionObject option, Point3fWithUndo position) {
        super(id, name, type, option, position);
    }

    /**
     * Copies the transform state after the superclass copy. The bounding cube is cloned rather
     * than assigned, so the copy does not share that object with this group.
     */
    public ElevationClusterGroup buildClone(ElevationClusterGroup clusterEntity) {
        super.buildClone(clusterEntity);

        clusterEntity.setRotationVector(getRotationVector3f());
        clusterEntity.setScaleVector(getScaleVector3d());
        clusterEntity.changeRotation(getRotation());

        clusterEntity.boundingCube = (BoundingCube) boundingCube.clone();

        return clusterEntity;
    }

    /**
     * Same copying as buildClone, but on top of the superclass's buildClone2.
     */
    public ElevationClusterGroup buildClone2(ElevationClusterGroup clusterEntity) {
        super.buildClone2(clusterEntity);

        clusterEntity.setRotationVector(getRotationVector3f());
        clusterEntity.setScaleVector(getScaleVector3d());
        clusterEntity.changeRotation(getRotation());

        clusterEntity.boundingCube = (BoundingCube) boundingCube.clone();

        return clusterEntity;
    }

    /**
     * Make a deep copy clone
     * returns object - clone of itself 
     */
    public Object clone() {
    	// The clone keeps this group's id.
    	String id = getId();

    	// getSolution() is dereferenced here without a null check, so a solution must be attached
    	// before clone is called.
    	Solution solution = getSolution();
    	// Type and option come from the solution's world tables by fixed keys, not from this
    	// instance's own type or option.
    	TypeObject type = solution.getWorldTypes().get(TypeNameConstants.ELEVATION_CLUSTER_GROUP_TYPE);
    	
    	solution = getSolution();
    	OptionObject option = solution.getWorldOptions().get(OptionNameConstants.ELEVATION_CLUSTER_GROUP);
    	
        ElevationClusterGroup newElevationClusterGroup = new ElevationClusterGroup(id, type, option);

        buildClone(newElevationClusterGroup);
        return newElevationClusterGroup;
    }

    /**
     * Method draws an entity onto a 2d container canvas
     */
    public void draw2D(int entityLayer, Ice2DContainer iceCanvas2D, SolutionSetting setting) {
        // Own children are drawn before the cluster views are added.
        drawChildren2D(entityLayer, iceCanvas2D, setting);
        
        Collection<Long> elevationNumbers = getUniqueIdsFromElevations();
        
        Solution solution = getSolution();

        // With no solution there is nothing to walk, so only the children get drawn.
        if (solution != null) {
        	
        	solution.draw2DElevationCluster(entityLayer, setting, this, elevationNumbers);
            // The solution object itself is the root of the recursive walk.
            draw2DElevationClusters(solution, entityLayer, setting, this, elevationNumbers);
        }

    }
    
    /**
     * drawIceCadDotNet - draw entity to CAD
     */
    public void drawIceCadDotNet(int displayLayer, IceCadNodeContainer container, IceCadIceApp app)
    {
    	Collection<Long> elevationNumbers = getUniqueIdsFromElevations();
    	
    	Solution solution = getSolution();
    	if (solution != null) {
    		// Every cluster entity beneath the group draws itself into the CAD container before
    		// the per-aspect cluster views are added.
    		Iterator<ElevationClusterEntity> iter = this.getChildrenByClass(ElevationClusterEntity.class, true, true).iterator();
    		while (iter.hasNext()) {
    			ElevationClusterEntity c = iter.next();
    			c.drawIceCadDotNet(displayLayer, container, app);
    		}
    		
    		drawCADElevationClusters(solution, displayLayer, container, app, elevationNumbers);
    	}
    }

    /**
     * drawCADElevationClusters - Draw CAD elevation clusters
     * @param parent
     * @param displayLayer
     * @param container
     * @param app
     * @param elevationNumbers
     */
    protected void drawCADElevationClusters(IceEntity parent, int displayLayer, IceCadNodeContainer container, IceCadIceApp app, Collection<Long> elevationNumbers)
    {
    	// Depth-first walk: an entity's own aspect is handled before its subtree, and every level
    	// is visited because the call recurses on each child.
    	Iterable<IceEntity> children = NodeAspectUtilities.getChildren(parent);
        for (IceEntity child : children) {
            IceElevationSetAspect elevationSetAspect = child.findAspect(IceElevationSetAspect.class);
            if (elevationSetAspect != null) {
                drawCADElevationCluster(displayLayer, container, app, elevationNumbers, elevationSetAspect);
            }
            
            drawCADElevationClusters(child, displayLayer, container, app, elevationNumbers);
        }
    }

    /**
     * drawCADElevationCluster - Draw CAD elevation cluster
     * @param displayLayer
     * @param container
     * @param app
     * @param elevationNumbers
     * @param elevationSetAspect
     * @return
     */
    private boolean drawCADElevationCluster(int displayLayer, IceCadNodeContainer container, IceCadIceApp app, Collection<Long> elevationNumbers, IceElevationSetAspect elevationSetAspect)
    {
        // The loop below never assigns this flag.
        boolean canDraw = false;
        
        Iterator<Long> iter = elevationNumbers.iterator();
        while (iter.hasNext()) {
            Long ceNum = iter.next();
            
            // An id from the group is skipped unless this aspect references it.
            if (elevationSetAspect.hasReferenceElevation(ceNum)) {
                
            	// Linear search over the cluster descendants, repeated for each matching id.
            	ElevationClusterEntity ce = getElevation(ceNum.longValue());

                if(elevationSetAspect.shouldDrawInClusterElevation(ce)) {
                    
                	// Each cluster that should show this aspect gets its own composite block, and
                	// all of its sides are drawn into that block.
                	IceCadCompositeBlock attachedBlock = ce.createCADBlock(container);
                    
                    drawElevationImagesCAD(elevationSetAspect, buildViewVectors(), ce, container, attachedBlock);
                }
            }
        }
        
        return canDraw;
    }
    
    /**
     * calculateCADElevationClusterCorrectionMatrix - Calculate CAD elevation cluster correction matrix
     * @param aspect
     * @param ce
     * @return
     */
    public static Matrix4f calculateCADElevationClusterCorrectionMatrix(IceElevationSetAspect aspect, ElevationClusterEntity ce)
    {
        // Same rotation and translation as the 2D path.
        Matrix4f rotationMatrix = calculateClusterElevationRotationMatrix(aspect, ce);
        Matrix4f translationMatrix = calculateClusterMatrixTranslation(aspect, ce);

        // A new Matrix4f is all zeros; its contents come from calculateTransformMatrixCAD.
        Matrix4f outputMatrix = new Matrix4f();
        
        ClusterElevation2DNode.calculateTransformMatrixCAD(ce, aspect, rotationMatrix, translationMatrix, outputMatrix);
        
        return outputMatrix;
    }
    
    /**
     * draw2DElevationClusters - Draw 2D elevation clusters
     * @param parent
     * @param entityLayer
     * @param setting
     * @param clusterGroup
     * @param collection
     */
    private void draw2DElevationClusters(IceEntity parent, int entityLayer, SolutionSetting setting,
			ElevationClusterGroup clusterGroup, Collection<Long> collection) {
        // Same depth-first walk as drawCADElevationClusters, but for the 2D canvas.
        Iterable<IceEntity> children = NodeAspectUtilities.getChildren(parent);
        for (IceEntity child : children) {
            IceElevationSetAspect elevationSetAspect = child.findAspect(IceElevationSetAspect.class);
            if (elevationSetAspect != null) {
                draw2DElevationCluster(entityLayer, setting, collection, elevationSetAspect);
            }
            
            draw2DElevationClusters(child, entityLayer, setting, clusterGroup, collection);
        }
	}
    
    /**
     * draw2DElevationCluster - Draw elevation cluster in 2D
     * @param entityLayer
     * @param setting
     * @param collection
     * @param elevationSetAspect
     * @return
     */
    private boolean draw2DElevationCluster(int entityLayer, SolutionSetting setting, Collection<Long> collection, IceElevationSetAspect elevationSetAspect)
    {
        // True once at least one cluster view has been added for this aspect.
        boolean canDraw = false;
        
        Iterator<Long> iter = collection.iterator();
        while (iter.hasNext()) {
            Long ceNum = iter.next();
            
            if (elevationSetAspect.hasReferenceElevation(ceNum)) {
                ElevationClusterEntity ce = getElevation(ceNum.longValue());

                if(elevationSetAspect.shouldDrawInClusterElevation(ce)) {
                    
                    // The new node goes onto the cluster's elevation node and uses that node's
                    // layer id, so it needs an existing elevation node.
                    Ice2DElevationNode parentNode = ce.getElevationNode();
                    
                    ClusterElevation2DNode node = new ClusterElevation2DNode(parentNode.getLayerId(), ce);
                    // Rotation about Z first, then the translation along the cluster plane, both
                    // from the static helpers below.
                    node.setElevationMatrix(ce, elevationSetAspect, calculateClusterElevationRotationMatrix(elevationSetAspect, ce), calculateClusterMatrixTranslation(elevationSetAspect, ce));
                    parentNode.add(node);
                    
                    // Side images go into the new node, so they inherit its elevation matrix.
                    drawElevationImages(elevationSetAspect, buildViewVectors(), ce, entityLayer, setting, node);
                    canDraw = true;  
                    
                }
            }
        }
        
        return canDraw;
    }
    
    /**
     * drawElevationImagesCAD - Draws the CAD elevation image for every side
     * whose view vector faces the cluster view direction.
     * @param aspect
     * @param viewVectors
     * @param ce
     * @param container
     * @param attachedBlock
     */
    private void drawElevationImagesCAD(IceElevationSetAspect aspect, Vector3f[] viewVectors, 
    		ElevationClusterEntity ce, IceCadNodeContainer container, IceCadBlock attachedBlock) {
    	
    	// The CAD twin of drawElevationImages: it uses the same face selection but writes into the
    	// attached block.
    	Point3f cluToPStart = ce.getUserClickedPlaneStart();
        Point3f cluToPEnd = ce.getUserClickedPlaneEnd();
        Point3f clusterPoint = ce.getUserClickedClusterPoint();

        Point3f pStart = aspect.convertWorldPointToLocal(cluToPStart);
        Point3f pEnd = aspect.convertWorldPointToLocal(cluToPEnd);
        Point3f clusterPoint2 = aspect.convertWorldPointToLocal(clusterPoint);
        // The clicked cluster point is dropped perpendicular onto the clicked plane line, all in
        // the aspect's local space.
        Point3f projection = MathUtilities.calculatePointNormalProjection(pStart, pEnd, clusterPoint2);
        
        Point3f viewPointVector = new Point3f(clusterPoint2);
        viewPointVector.sub(projection);
        // Reversing projection-to-point gives the unit direction from the clicked point toward the
        // plane line, which is the viewing direction. If the point lies on the line the vector has
        // zero length and normalize yields NaN components.
        Vector3f viewVector = new Vector3f(viewPointVector);
        viewVector.negate();
        viewVector.normalize();
        
        float tolerance = aspect.getViewTolerance();
        
        // Called once, before any side is drawn.
        aspect.initializePaintingTransforms();
        
        for(int i = 0; i < viewVectors.length; i++) {
            
            // Both vectors have unit length, so this is the cosine of the angle between the face
            // direction and the view.
            float angle = viewVectors[i].dot(viewVector);
            
            // A face is drawn only when the cosine beats both 0 and the aspect's tolerance, within
            // a 0.001 margin.
            if (MathUtilities.isGreaterThan(angle, 0, 0.001f) && 
            		MathUtilities.isGreaterThan(angle, tolerance, 0.001f)) {
                drawElevationImageForSideCAD(i, ce, aspect, container, attachedBlock);
            }
        }
    }
    
    /**
     * For a view direction of (0,-1,0), the dot products are 1 for FRONT, -1 for REAR and 0 for
     * the other four. FRONT passes when the tolerance is below 1, and the other faces fail the
     * test against 0.
     */
    private void drawElevationImages(IceElevationSetAspect aspect, Vector3f[] viewVectors, ElevationClusterEntity ce, int entityLayer, SolutionSetting setting, Ice2DContainer parent) {

        Point3f cluToPStart = ce.getUserClickedPlaneStart();
        Point3f cluToPEnd = ce.getUserClickedPlaneEnd();
        Point3f clusterPoint = ce.getUserClickedClusterPoint();

        Point3f pStart = aspect.convertWorldPointToLocal(cluToPStart);
        Point3f pEnd = aspect.convertWorldPointToLocal(cluToPEnd);
        Point3f clusterPoint2 = aspect.convertWorldPointToLocal(clusterPoint);
        Point3f projection = MathUtilities.calculatePointNormalProjection(pStart, pEnd, clusterPoint2);
        
        Point3f viewPointVector = new Point3f(clusterPoint2);
        viewPointVector.sub(projection);
        Vector3f viewVector = new Vector3f(viewPointVector);
        viewVector.negate();
        viewVector.normalize();
        
        float tolerance = aspect.getViewTolerance();
        
        aspect.initializePaintingTransforms();
        
        for(int i = 0; i < viewVectors.length; i++){
            
            float angle = viewVectors[i].dot(viewVector);
            
            if (MathUtilities.isGreaterThan(angle, 0, 0.001f) && 
            		MathUtilities.isGreaterThan(angle, tolerance, 0.001f)) {
                drawElevationImageForSide(i, aspect, entityLayer, setting, parent);
            }
        }
    }

    /**
     * drawElevationImageForSide - top, bottom, left, right, front, rear
     * @param side
     * @param aspect
     * @param entityLayer
     * @param setting
     * @param parent
     */
    private void drawElevationImageForSide(int side, IceElevationSetAspect aspect,
			int entityLayer, SolutionSetting setting, Ice2DContainer parent) {
        // Maps a side index to the matching aspect draw call. An index outside 0 to 5 draws
        // nothing.
        switch(side){
        case TOP:
        	aspect.drawTopElevationImage(entityLayer, parent, setting);
        	break;
        case BOTTOM:
        	aspect.drawBottomElevationImage(entityLayer, parent, setting);
            break;
        case LEFT: 
            aspect.drawLeftElevationImage(entityLayer, parent, setting);
            break;
        case RIGHT: 
            aspect.drawRightElevationImage(entityLayer, parent, setting);
            break;
        case REAR: 
            aspect.drawRearElevationImage(entityLayer, parent, setting);
            break;
        case FRONT: 
            aspect.drawFrontElevationImage(entityLayer, parent, setting);
            break;
        }
    }

    /**
     * drawElevationImageForSideCAD - top, bottom, left, right, front, rear
     * @param side
     * @param ce
     * @param aspect
     * @param container
     * @param attachedBlock
     */
    private void drawElevationImageForSideCAD(int side, ElevationClusterEntity ce, IceElevationSetAspect aspect,
			IceCadNodeContainer container, IceCadBlock attachedBlock) {
        // Same mapping as drawElevationImageForSide, for the CAD draw calls.
        switch(side){
        case TOP:
	        aspect.drawTopElevationImageCAD(ce, container, attachedBlock);
	        break;
        case BOTTOM:
        	aspect.drawBottomElevationImageCAD(ce, container, attachedBlock);
            break;
        case LEFT: 
            aspect.drawLeftElevationImageCAD(ce, container, attachedBlock);
            break;
        case RIGHT: 
            aspect.drawRightElevationImageCAD(ce, container, attachedBlock);
            break;
        case REAR: 
            aspect.drawRearElevationImageCAD(ce, container, attachedBlock);
            break;
        case FRONT: 
            aspect.drawFrontElevationImageCAD(ce, container, attachedBlock);
            break;
        }
    }
    
    /**
     * Unit axis directions, one per face. A new array is built on each call, so callers may keep
     * or change it.
     */
    private Vector3f[] buildViewVectors(){
        Vector3f[] result = new Vector3f[6];
        
        result[TOP] = new Vector3f(0,0,1);
        result[BOTTOM] = new Vector3f(0, 0, -1);
        result[LEFT] = new Vector3f(-1, 0, 0);
        result[RIGHT] = new Vector3f(1, 0, 0);
        // FRONT looks along -Y and REAR along +Y, even though REAR has the lower index.
        result[FRONT] = new Vector3f(0, -1, 0);
        result[REAR] = new Vector3f(0, 1, 0);
        
        return result;
    }
    
    /**
     * Draw the cluster
     */
    public void drawCadElevation(ElevationEntity ce, ICadBlockNode viewNode, int entityLayer, SolutionSetting solutionSetting) {
        // The superclass draws first, then the solution adds the cluster views for this group's
        // ids.
        super.drawCadElevation(ce, viewNode, entityLayer, solutionSetting);
        
        ICadRootNode transformNode = new ICadRootNode();
        
        Collection<Long> elevationNumbers = getUniqueIdsFromElevations();
        
        Solution solution = getSolution();

        if(solution != null){
        	solution.drawCadElevationCluster(transformNode, entityLayer, this, elevationNumbers);
        }
    }

    /**
     * getUniqueIdsFromElevations - Gathers the unique ids of all elevations
     * that are underneath this group.
     */
    public Collection<Long> getUniqueIdsFromElevations() {
        // A list, not a set: no duplicates are removed here, so uniqueness rests on getUniqueId.
        // It is empty when the group has no elevation descendants, and the draw loops then draw
        // nothing.
        Collection<Long> result = new ArrayList<Long>();

        Iterator<ElevationEntity> iter = getChildrenByClass(ElevationEntity.class, true, true).iterator();

        while(iter.hasNext()){
            ElevationEntity ee = iter.next();
            result.add(new Long(ee.getUniqueId()));
        }

        return result;
    }

    /**
     * Draw the cel elevation plan
     */
    public void drawCad(ICadTreeNode parent, int entityLayer) {                

        super.drawCad(parent, entityLayer);
        
    }

    /**
     * elevationReferenceDestroyed - For each destroyed elevation number, finds
     * the child elevation with that number and destroys it if it has no
     * referenced parents left.
     * 
     * @param parentElevationIds
     */
    public void elevationReferenceDestroyed(ArrayList<Long> parentElevationIds) {

        // For each number, only the first elevation descendant with that elevation number is
        // checked.
        Iterator<Long> iter = parentElevationIds.iterator();
        
        while (iter.hasNext())
        {
        	Object obj = (Object) iter.next();
        	if (obj instanceof Integer)
        	{
        		Integer idx = (Integer)obj;
	
	        	Iterator<ElevationEntity> iter2 = getChildrenByClass(ElevationEntity.class, true, true).iterator();
	        	while (iter2.hasNext())
	        	{
	        		ElevationEntity element = iter2.next();
	        		// idx is unboxed to int for the comparison.
	        		if (element.getElevationNumber() == idx)
	        		{
			            // An elevation that other parents still reference is kept, but the search
			            // still stops at it.
			            if (element.getReferencedParents().isEmpty())
			            {
			                element.destroy();
			            }
			            break;
	        		}        		
	        	}        	
        	}
        }    
        
        
    }

    /**
     * getElevation - Gets an elevation based on the unique id
     * @param uniqueId  unique Id
     * @return null if not found.
     */
    public ElevationClusterEntity getElevation(long uniqueId) {
        // Returns the first cluster descendant whose unique id matches. Ids of elevations that are
        // not cluster entities give null.
        Iterator<ElevationClusterEntity> iter = getChildrenByClass(ElevationClusterEntity.class, true, true).iterator();

        while(iter.hasNext()){
            ElevationClusterEntity ce = iter.next();
            if(ce.getUniqueId() == uniqueId){
                return ce;
            }
        }

        return null;
    }

    /**
     * Does not contribute to the autofloor bounds.
     */
    public boolean contributeToAutofloorBounds() {
        // Keeps the group out of the autofloor bounds.
        return false;
    }

    /**
     * getElevationClass - Returns the class for all children elevations.
     */
    public Class<? extends ElevationEntity> getElevationClass() {
        // Child elevations of this group are cluster elevations.
        return ElevationClusterEntity.class;
    }

    /**
     * calculateClusterElevationRotationMatrix - Returns a rotation matrix for
     * cluster elevation
     */
    public static Matrix4f calculateClusterElevationRotationMatrix(IceElevationSetAspect aspect, ElevationClusterEntity ce) {
        Matrix4f result = new Matrix4f();
        // rotZ sets the matrix to a pure rotation about the Z axis by the angle in the next step.
        result.setIdentity();

        float angle = calculateClusterElevationRotationFloat(aspect, ce);

        result.rotZ(angle);

        return result;
    }

    /**
     * calculateClusterElevationRotation - Determines the rotation angle for the
     * cluster elevation.
     * 
     * @param aspect - The elevation set aspect of the host entity.
     * @param ce     - The cluster elevation.
     */
    public static float calculateClusterElevationRotationFloat( IceElevationSetAspect aspect, ElevationClusterEntity ce) {

        // Stays 0 when aspect is null.
        float result = 0;
        // first up, get the cluster line.
        Point3f startLine = ce.getClusterPlaneEnd();
        // startLine holds the plane end and endLine the plane start. The side test and the normal
        // order below rely on that pairing.
        Point3f endLine = ce.getClusterPlaneStart();
        Point3f clickedPoint = ce.getClusterPoint();
        
        Vector3f toFront;
        
        // determine if the click point is in front or on behind the cluster
        // plane.
        float calculation = (startLine.x - endLine.x) * (clickedPoint.y - endLine.y) - (startLine.y - endLine.y)
                * (clickedPoint.x - endLine.x);

        Vector3f lineToFront = null;
        
        // The sign picks the order of the points passed to calculateNormalFromPoints. A zero
        // result, with the click on the line, takes the else branch.
        if (calculation > 0){
            lineToFront = MathUtilities.calculateNormalFromPoints(endLine, startLine);
            lineToFront.normalize();

        }else{
            lineToFront = MathUtilities.calculateNormalFromPoints(startLine, endLine);
            lineToFront.normalize();
        }

        Point3f lineToRear = null;

        if (aspect != null) {
        	
        	lineToRear = aspect.getStartPointForClusterRotation(ce);
            // The host's rotation points give the host's normal, which is then unit length and
            // reversed.
            toFront = MathUtilities.calculateNormalFromPoints(aspect.getEndPointForClusterRotation(ce), lineToRear);
            toFront.normalize();
            toFront.negate();

            // The angle is the host facing direction minus the cluster plane's front direction,
            // each normalized before subtracting and normalized again after, so the difference
            // stays in the normalized range.
            result = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(new Point3f(), new Point3f(toFront)));

            result -= MathUtilities.normalizeRotation(MathUtilities.calculateRotation(new Point3f(), new Point3f(lineToFront)));

            result = MathUtilities.normalizeRotation(result);
        }
        return result;
    }

    /**
     * calculateClusterMatrixTranslation -
     * 
     * <p>
     * Builds a translation matrix that positions the rotated cluster
     * elevation image. The view point of the cluster elevation plane, the
     * host's cluster elevation start and end points and the host base point
     * are projected onto the cluster plane. Whichever of the start and end
     * projections is closer to the view point projection becomes the
     * insertion point. The distance between the insertion point and the host
     * base projection is added to the distance between the view point
     * projection and the insertion point; this is the x translation value.
     * The y value is the height of the host entity's base point.
     * </p>
     * 
     * @param aspect ICE Elevation Set Aspect
     * @param ce Cluster Elevation
     *
     * @return Matrix translation
     */
    public static Matrix4f calculateClusterMatrixTranslation(IceElevationSetAspect aspect, ElevationClusterEntity ce) {
        // The identity with only the translation column set, so multiplying by it shifts points
        // without rotating them.
        Matrix4f result = new Matrix4f();
        result.setIdentity();

        Vector3f translation = calculateClusterVectorTranslation(aspect, ce);
        result.setTranslation(translation);

        return result;
    }

    public static Vector3f calculateClusterVectorTranslation(IceElevationSetAspect ordinaryEntityAspect, ElevationClusterEntity eceMain) {
    	
    	// A zero vector is returned when the aspect is null or the cluster has no plane child.
    	Vector3f rotationMatrixPosition = new Vector3f();
        
        Point3f startLine = eceMain.getClusterPlaneStart();
        Point3f endLine = eceMain.getClusterPlaneEnd();
        
        if (ordinaryEntityAspect != null) {
            Point3f tempStart = ordinaryEntityAspect.getStartPointForClusterElevation(eceMain);
            Point3f tempEnd = ordinaryEntityAspect.getEndPointForClusterElevation(eceMain);
        
            // The host base point is used twice: its projection feeds the x distance and its world
            // z becomes y.
            Point3f hostBase = ordinaryEntityAspect.getHostEntity().getBasePointWorldSpace();
            
             // viewpoint
            ClusterElevationPlaneEntity ee = eceMain.getChild(ClusterElevationPlaneEntity.class, true);
            if (ee != null) {
                
            	// The view point is the plane child's named point "ViewPoint", in world space.
            	Point3f viewPoint = ee.getNamedPointWorld("ViewPoint");

                // All four points are projected onto the same cluster plane line, so the distances
                // below are measured along that line.
                Point3f result1 = MathUtilities.calculatePointNormalProjection(startLine, endLine, viewPoint);
                Point3f result2 = MathUtilities.calculatePointNormalProjection(startLine, endLine, tempStart);
                Point3f result3 = MathUtilities.calculatePointNormalProjection(startLine, endLine, tempEnd);
                Point3f result4 = MathUtilities.calculatePointNormalProjection(startLine, endLine, hostBase);
                
                float distance1 = result1.distance(result2);
                float distance2 = result1.distance(result3);

                Point3f thingToUse;
                
                // The host end whose projection is nearer the view point projection becomes the
                // insertion point. On a tie the end point wins.
                if (distance1 < distance2) {
                    thingToUse = result2;
                }else{
                    thingToUse = result3;
                }

                // Example, as positions along the line: view point 0, start 2, end 5, host base 3.
                // distance1=2 and distance2=5, so the start is used; distance3=|2-3|=1 and
                // distance4=2, giving x=3.
                float distance3 = thingToUse.distance(result4);
                float distance4 = result1.distance(thingToUse);

                // The z (height) of the host base point becomes the y value of the translation.
                float yVector = ordinaryEntityAspect.getHostEntity().getBasePointWorldSpace().z;

                rotationMatrixPosition = new Vector3f(distance3 + distance4, yVector, 0);
            }
        }

        return rotationMatrixPosition;
    }
}
