package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.lanmerex.icebox.ice3dviewer.SuperShapeInfo.GeometryIndices;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.apache.log4j.Logger;
import org.openmali.spatial.bounds.BoundingBox;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

public class SuperShape extends Shape3D {

	private static Logger logger = Logger.getLogger(SuperShape.class);
	
    private HashSet<IceEntity> entities = new HashSet<IceEntity>();

    /**
     * Key used with the entity to look up that entity's SuperShapeInfo for this shape.
     */
    private int appearanceHash = 0x0;
    
    private LinkedList<GeometryIndices> holes = new LinkedList<GeometryIndices>();
    
    public SuperShape(Geometry geom, Appearance app, int appHash) {
        super(geom, app);
        
        appearanceHash = appHash;
    }

	public int getAppearanceHash() {
		return appearanceHash;
	}
    
    public boolean hasContributingEntity(IceEntity entity) {
        return entities.contains(entity);
    }
    
    public void addContributingEntity(IceEntity entity) {
        // Throws for entities without a super-shape aspect; adding an entity that is already
        // present changes nothing, since the set ignores it.
        if(!SuperShapeAspectUtilities.hasSuperShapes(entity)) {
            throw new IllegalArgumentException("Entity of type " + entity.getClass().getSimpleName() +
            " cannot be added to a SuperShape because it does not have a IceSuperShapesAspect.  Override the createAspects method and add an " +
            "IceSuperShapeAspect to " + entity.getClass());
        }
        entities.add(entity);
    }
    
    public void destroySubShapes() {
        for(IceEntity entity: entities) {
            SuperShapeAspectUtilities.cleanSceneGraphAfterSuperShapeCreation(entity);
        }
    }

    /**
     * Save the geometry indices list for this entity/shape combination as a hole.
     * There is an assumption here that entities can only be part of one SuperShape
     * for a given appearance.
     * 
     * @param entity
     */
    public void removeEntityAndLeaveHole(IceEntity entity) {
    	
    	// Nothing happens for an entity that is not part of this shape.
    	if(entities.remove(entity))
    	{
    		SuperShapeInfo ssi = SuperShapeAspectUtilities.getSuperShapeInfo(entity, appearanceHash);

    		// Holes are recorded only when the info still points at this shape, but the entity's
    		// list is cleared in either case.
    		if(ssi.getSuperShape() == this)
    		{
    			for(GeometryIndices gi: ssi.getGeometryIndicesList())
    			{
    				// contains uses equals, so a range that is already recorded is logged and not
    				// added twice.
    				if(!holes.contains(gi))
    				{
    					// The hole is copied because the entity's
    					// GeometryIndices will be cleared out.
    					holes.add(new GeometryIndices(gi));
    				}
    				else
    				{
    					logger.error("Duplicate Hole!");
    				}
    			}
    		}
    		ssi.clearGeometryIndicesList();
    	}
    }

    /**
     * Only neighbouring entries are compared, so this is meaningful only on a sorted list, and it
     * stops at the first overlap found.
     */
    private boolean checkForOverlappingHoles()
    {
    	GeometryIndices lastGi = null;
    	for(GeometryIndices gi: holes)
    	{
    		if(lastGi != null && gi.overlaps(lastGi))
    		{
    			logger.error("Overlapping holes!");
    			return true;
    		}
    		lastGi = gi;
    	}
    	lastGi = null;
    	return false;
    }
    
    /**
     * First fit: the first hole in list order that is large enough for both vertices and indices
     * is removed from the list and returned, and null means no hole fits.
     */
    public GeometryIndices findHoleThatFits(int vertexCountNeeded, int indexCountNeeded) 
    {
    	Iterator<GeometryIndices> giIter = holes.iterator();
    	
    	LinkedList<GeometryIndices> extraHoles = new LinkedList<GeometryIndices>();
    	
    	while(giIter.hasNext())
    	{
    		GeometryIndices gi = giIter.next();
    		
    		int vertexSizeForHole = gi.getVertexCount();
    		int indexSizeForHole = gi.getIndexCount();
    		
    		if(vertexSizeForHole >= vertexCountNeeded 
    		&& indexSizeForHole >= indexCountNeeded)
    		{
    			if(vertexSizeForHole > vertexCountNeeded
    			&& indexSizeForHole > indexCountNeeded)
    			{
    				// Record the part of the hole that is left over in extraHoles.
    				GeometryIndices extraHole =
    					new GeometryIndices(gi.getVertexStartIndex() + vertexCountNeeded,
    										gi.getVertexEndIndex(),
    										gi.getIndexStartIndex() + indexCountNeeded, 
    										gi.getIndexEndIndex());
    				
    				extraHoles.add(extraHole);
    				
    			}
    			else if(vertexSizeForHole >= vertexCountNeeded)
    			{
    				// This situation occurs when the hole is filled using all of the vertices
    				// but none of the indices.  In this case, the extra hole is recorded
    				// only for the vertices.  The index count is not reduced.
    				
    				// The case where the hole is filled using all of the indices, but none
    				// of the verts is impossible, because there should always be at least
    				// the same number of verts as indices.  This fact is assumed by the
    				// code in this file.
    				GeometryIndices extraHole =
    					new GeometryIndices(gi.getVertexStartIndex() + vertexCountNeeded,
    										gi.getVertexEndIndex(),
    										-1, 
    										-1);

    				extraHoles.add(extraHole);
    			}
    			
    			// Remove the hole because it's spoken for
    			giIter.remove();
    			holes.addAll(extraHoles);

    			return gi;
    		}
    	}
    	
    	return null;
    }

    /**
     * Removes all the remaining holes from the geometry and shifts the
     * entity indices to make up for the removed holes.
     */
    public void clearRemainingHoles() {

    	if(holes.size() > 0)
    	{
	    	// Sorting comes first because duplicate removal, consolidation and the overlap check
	    	// only compare neighbouring holes, and the geometry copy walks the holes in ascending
	    	// order.
	    	Collections.sort(holes);
	    	
	    	// Keep a copy of the holes for debug purposes when an overlapping hole exists.
	    	String debugInfo = "";
	    	// Deep copies, since consolidation merges holes in place and this list is the fallback
	    	// if merging produces an overlap.
	    	LinkedList<GeometryIndices> debugHoles = new LinkedList<GeometryIndices>();
	
	    	for(GeometryIndices hole: holes)
	    	{
	    		debugHoles.add(new GeometryIndices(hole));
	    	}
	
	    	consolidateHoles();
	
	    	if(checkForOverlappingHoles())
			{
				debugInfo = " \n";
				for(GeometryIndices gi: debugHoles)
				{
					debugInfo+=gi.toString()+"\r\n ";
				}
	
				logger.error("Overlapping holes: \n" + debugInfo);
				
				// Fall back to the holes as they were before consolidation.
				holes.clear();
				holes.addAll(debugHoles);
			}
	
	    	// Both the geometry rebuild and the entity fixup read the same final, sorted hole
	    	// list, which is emptied only afterwards.
	    	removeHolesFromGeometry();
	    	
	    	fixupEntityIndicesAfterHoleRemoval();
    	}
    	
    	// Runs even when there were no holes, so the shape always leaves this method with an empty
    	// hole list.
    	holes.clear();

    }

    /*
     * Calculate the total of vertices and indices for all holes that
     * are before each entity index and shift the entity's vertex and index offsets accordingly.
     * */
    private void fixupEntityIndicesAfterHoleRemoval()
    {
    	// Each entity's GeometryIndices are shifted in place so they keep pointing at their own
    	// data after the holes are cut out.
    	Iterator<IceEntity> entIter = entities.iterator();

    	while(entIter.hasNext())
    	{
    		SuperShapeInfo ssi = SuperShapeAspectUtilities.getSuperShapeInfo(entIter.next(), appearanceHash);
    		List<GeometryIndices> giList = ssi.getGeometryIndicesList();
    		
    		for(GeometryIndices gi: giList)
        	{
				int offsetVertices = 0;
    			int offsetIndices = 0;
    			
    			// Relies on the holes being sorted: the first hole starting at or after this range
    			// ends the sum. For example, holes at vertices 0-9 and 20-24 move a range starting
    			// at vertex 30 down by 15, to start at 15.
    			for(GeometryIndices hole: holes)
    			{
    				if(gi.getVertexStartIndex() <= hole.getVertexStartIndex())
    				{
    					// Current hole is after the entity index that we're updating.
    					break;
    				}
    				
    				offsetVertices += hole.getVertexCount();
    				offsetIndices += hole.getIndexCount();
    			}
    			
    			gi.setVertexStartIndex(gi.getVertexStartIndex() - offsetVertices);
    			gi.setVertexEndIndex(gi.getVertexEndIndex() - offsetVertices);
    			gi.setIndexStartIndex(gi.getIndexStartIndex() - offsetIndices);
    			gi.setIndexEndIndex(gi.getIndexEndIndex() - offsetIndices);
        	}
    	}
    }
    
    /**
     * Builds a new geometry holding everything except the holes, and sets it
     * on this shape together with the new bounds.  The copied indices are
     * displaced to make up for the hole sizes that precede them.
     */
    private void removeHolesFromGeometry() {
        // Calculate the sum of the hole sizes.
    	int[] totalVertexHoleSizes = new int[]{0};
    	// Single-element arrays act as out parameters for calculateTotalHoleSize.
    	int[] totalIndexHoleSizes = new int[]{0};
        calculateTotalHoleSize(totalVertexHoleSizes, totalIndexHoleSizes);
        
        Geometry oldGeometry = getGeometry();
        
        // Allocate the new geometry, using the index count only for indexed geometry.
        Geometry newGeometry;
        // Non-indexed geometry keeps an index count of zero, which createGeometry ignores for
        // those types.
        int newVertexCount = oldGeometry.getVertexCount() - totalVertexHoleSizes[0];
        int newIndexCount = 0;
        if(oldGeometry instanceof IndexedTriangleArray)
        {
            newIndexCount = ((IndexedTriangleArray)oldGeometry).getIndexCount() - totalIndexHoleSizes[0];
        }
        
        // Throws when the holes cover every vertex, because a geometry with no vertices is not
        // built.
        if(newVertexCount < 1)
        {
        	// An empty SuperShape is expected to be destroyed before this point.
        	// See SuperShapeFactory.removeModelFromSuperShapes.
            throw new IllegalStateException("This should not happen, the SuperShape should be destroyed before" +
            		" reaching this code.  See SuperShapeFactory.removeModelFromSuperShapes.");
        }

        newGeometry = createGeometry(this, newVertexCount, newIndexCount);
        
        // Copy all of the good parts to the new geometry
        int currentSrcVertex = 0;
        int currentDstVertex = 0;
        int currentSrcIndex = 0;
        int currentDstIndex = 0;
        
        Point3f maxBounds = new Point3f();
        Point3f minBounds = new Point3f();
        // Start at the opposite extremes so the first copied vertex sets both corners of the
        // bounds.
        maxBounds.x(-Float.MAX_VALUE);
        maxBounds.y(-Float.MAX_VALUE);
        maxBounds.z(-Float.MAX_VALUE);
        minBounds.x(Float.MAX_VALUE);
        minBounds.y(Float.MAX_VALUE);
        minBounds.z(Float.MAX_VALUE);
        
        // Displacement applied to the copied indices, reduced by the size of each hole passed.
        int vertOffset = 0;
        
        // Each pass copies the block before the hole, then jumps past it. Indices copied before a
        // hole are shifted only by the holes already passed; for example, after a 4-vertex hole at
        // 10-13, an index that pointed at vertex 14 becomes 10.
        for(GeometryIndices hole: holes)
        {
        	int copySizeVert = hole.getVertexStartIndex() - currentSrcVertex;
        	int copySizeIndex = 0;
        	
        	if(hole.getIndexStartIndex() != -1)
        	{
        		// If there was actually space used by the hole.
        		copySizeIndex = hole.getIndexStartIndex() - currentSrcIndex;
        	}
        		
            // A negative block size means this hole starts before the end of the previous one,
            // which happens only with unsorted or overlapping holes.
            if(copySizeVert < 0)
            {
            	String debugInfo = " \n";
				for(GeometryIndices gi: holes)
				{
					debugInfo+=gi.toString()+"\r\n ";
				}
            	
            	throw new IllegalStateException("Should not have negative copy size.  Check for overlapping holes." +
            		" currentSrcVertex = " + currentSrcVertex + " holes.size() = " + holes.size() + " hole = " + hole.toString() + debugInfo);
            }
            
            if(copySizeVert > 0)
            {
            	currentDstVertex = copyVerticesFromShapeToNewGeometry(
                    currentDstVertex, 
                   	currentSrcVertex, 
                   	copySizeVert,  
                   	newGeometry, 
                   	this, 
                   	minBounds, 
                   	maxBounds);
            	
                currentDstIndex = copyIndicesFromShapeToNewGeometry(
            		currentDstIndex, 
            		currentSrcIndex, 
            		copySizeIndex,  
            		newGeometry, 
            		this, 
            		vertOffset);
            }

            // Don't calculate the vertOffset according to the number of holes, because the holes need not be a contiguous block.
            vertOffset -= hole.getVertexCount();
            
            // Continue reading after the end of the hole.
            currentSrcVertex = hole.getVertexEndIndex() + 1;
            currentSrcIndex = hole.getIndexEndIndex() + 1;
        }
        
        // Copies the vertices after the last hole; the remaining count is passed explicitly.
        if(currentSrcVertex < oldGeometry.getVertexCount())
        {
            copyVerticesFromShapeToNewGeometry(
                currentDstVertex, 
               	currentSrcVertex, 
               	oldGeometry.getVertexCount() - currentSrcVertex, 
               	newGeometry, 
               	this, 
               	minBounds, 
               	maxBounds);
        }

        // Copies the indices after the last hole, shifted by the total size of all holes.
        if(oldGeometry instanceof IndexedTriangleArray
        && currentSrcIndex < ((IndexedTriangleArray)oldGeometry).getIndexCount())
        {
            // Copy the rest
            copyIndicesFromShapeToNewGeometry(
            	currentDstIndex, 
            	currentSrcIndex, 
            	((IndexedTriangleArray)oldGeometry).getIndexCount() - currentSrcIndex,
            	newGeometry, 
            	this, 
            	vertOffset);
        }

        setGeometry(newGeometry);
		// The bounds come from the world-transformed vertices collected during the copy.
		setBounds(new BoundingBox(minBounds, maxBounds));
    }

    // Fills the arrays with the total vertex and index hole sizes respectively.
    private void calculateTotalHoleSize(int[] vertexTotals, int[] indexTotals) 
    {
        vertexTotals[0] = 0;
        indexTotals[0] = 0;
        
        for(GeometryIndices hole: holes) 
        {
        	vertexTotals[0] += hole.getVertexCount();
        	indexTotals[0] += hole.getIndexCount();
        }
    }

    
    /**
     * Use this when the completed list of holes is generated.  The contiguous holes are joined so that it will
     * be faster to do block copies when copying the good memory.
     * 
     */
    private void consolidateHoles()
    {
    	// Duplicates are dropped first so that an identical pair is not treated as contiguous and
    	// merged.
    	removeDuplicateHoles();
    	    	
    	GeometryIndices saveGi = null;
    	Iterator<GeometryIndices> giIter = holes.iterator();

    	while(giIter.hasNext())
    	{
    		GeometryIndices currentGi = giIter.next();
    		
    		if(saveGi != null)
    		{
    			// saveGi grows in place, so a run of several contiguous holes collapses into the
    			// first hole of the run.
    			if(saveGi.isContiguous(currentGi))
    			{
    				// Make one giant hole
    				saveGi.consolidate(currentGi);
    				
    				// Remove the current hole because it's been consolidated into saveGi.
    				giIter.remove();
    			}
    			else
    			{
    				saveGi = currentGi;
    			}
    		}
    		else
    		{
    			saveGi = currentGi;
    		}
    	}
    }
    
    /**
     * Only neighbouring equal holes are removed, so duplicates are caught only on a sorted list.
     */
    private GeometryIndices removeDuplicateHoles()
    {
    	GeometryIndices saveGi = null;
    	Iterator<GeometryIndices> giIter = holes.iterator();

    	while(giIter.hasNext())
    	{
    		GeometryIndices currentGi = giIter.next();
    		
    		if(saveGi != null)
    		{
    			if(currentGi.equals(saveGi))
    			{
    				// Remove the current hole because it duplicates saveGi.
    				giIter.remove();
    			}
    			else
    			{
    				saveGi = currentGi;
    			}
    		}
    		else
    		{
    			saveGi = currentGi;
    		}
    	}
    	return saveGi;
    }
    
    public boolean hasHoles() {
        return !holes.isEmpty();
    }

    /**
     * The new geometry has the same type as the shape's current geometry; any other type throws,
     * so null is never returned.
     */
    static Geometry createGeometry(Shape3D shape, int vertCount, int indexCount) 
    {
        Geometry geom = null;

        if(shape.getGeometry() instanceof QuadArray)
        {
            geom = new QuadArray(vertCount);
        }
        else if(shape.getGeometry() instanceof TriangleArray)
        {
            geom = new TriangleArray(vertCount);
        }
        else if(shape.getGeometry() instanceof IndexedTriangleArray)
        {
            geom = new IndexedTriangleArray(vertCount, indexCount);
        }
        else
        {
            illegalGeometry(shape.getGeometry());
        }
        return geom;
    }

    /**
     * Copy vertices to the new geometry in the destination object.
     * @param dstVertIndex The vertex in the destination where the copy begins.
     * @param srcVertIndex The vertex in the source where the copy begins.
     * @param copySize number of vertices to copy.  Use -1 to indicate all vertices in the source.
     * @param newGeom The destination geometry
     * @param entShape The shape that the new geometry is getting built from.
     * @param operatorVertexMin Accumulates the minimum of the transformed vertices, or null.
     * @param operatorVertexMax Accumulates the maximum of the transformed vertices, or null.
     * @return The resulting vertex index in the destination where the next copy should begin.
     */
    static int copyVerticesFromShapeToNewGeometry(
        int dstVertIndex, 
        int srcVertIndex, 
        int copySize,  
        Geometry newGeom, 
        Shape3D entShape, 
        Point3f operatorVertexMin,
        Point3f operatorVertexMax) 
    {
        Point3f myVertex = new Point3f();
        Matrix4f myMatrix = new Matrix4f();
        Geometry shapeGeom = entShape.getGeometry();
        float[] coords = shapeGeom.getCoordinatesData().getData();
        // Vertices are written through the shape's world transform, so the new geometry and the
        // accumulated bounds are in world space.
        entShape.getWorldTransform().get(myMatrix);

    	// A negative size, or one that runs past the end of the source, is clamped to the rest of
    	// the source vertices.
    	if(shapeGeom.getVertexCount() - srcVertIndex < copySize || copySize < 0)
    	{
    		copySize = shapeGeom.getVertexCount() - srcVertIndex;
    	}
    	
    	if(copySize > newGeom.getVertexCount())
    	{
    		throw new IllegalStateException("Destination geometry is too small for the number of verts being copied.");
    	}
    	
        int coordsPerVertex = 3;
        
        // Three floats per vertex: source vertex 5 starts at coordinate 15, and float offset i
        // maps to destination vertex dstVertIndex + i / 3.
        int srcCoordIndex = srcVertIndex * coordsPerVertex;
        for(int i = 0; i < copySize * coordsPerVertex; i += coordsPerVertex) {

            myVertex.set(coords[srcCoordIndex + i], coords[srcCoordIndex + i + 1], coords[srcCoordIndex + i + 2]);
            myMatrix.transform(myVertex);
            if(operatorVertexMax != null)
            {
                operatorVertexMax.x(Math.max(operatorVertexMax.x(), myVertex.x()));
                operatorVertexMax.y(Math.max(operatorVertexMax.y(), myVertex.y()));
                operatorVertexMax.z(Math.max(operatorVertexMax.z(), myVertex.z()));
            }
            if(operatorVertexMin != null)
            {
                operatorVertexMin.x(Math.min(operatorVertexMin.x(), myVertex.x()));
                operatorVertexMin.y(Math.min(operatorVertexMin.y(), myVertex.y()));
                operatorVertexMin.z(Math.min(operatorVertexMin.z(), myVertex.z()));
            }
            
            newGeom.setCoordinate(dstVertIndex + i / 3, myVertex);
        }

        for(int i = 0; i < shapeGeom.getNumTextureUnits(); i++) 
        {
        	float[] texCoords = shapeGeom.getTexCoordsData(i).getData();
        	// Components per vertex are derived from the array length; for example, 200 floats
        	// over 100 vertices gives 2.
        	int texCoordsPerVertex = texCoords.length / shapeGeom.getVertexCount();
        	
        	int srcTexIndex = srcVertIndex * texCoordsPerVertex;
        	
            for(int j = 0; j < copySize * texCoordsPerVertex; j += texCoordsPerVertex) {

                // The destination vertex is j / 2 and only two components are read, which matches
                // a layout of two texture components per vertex.
                newGeom.setTextureCoordinate(
                	i, //tex unit
                	(dstVertIndex + j / 2),//vertex index 
                	texCoords[srcTexIndex + j], 
                	texCoords[srcTexIndex + j + 1]);
            }
        }
        
        return dstVertIndex + copySize;
    }

    /**
     * Copy indices to the new geometry in the destination object.
     * @param dstIndex The index in the destination where the copy begins.
     * @param srcIndex The index in the source where the copy begins.
     * @param copySize number of indices to copy.
     * @param indexOffset Value added to every copied index.
     * @return The resulting index in the destination where the next copy should begin.
     */
    static int copyIndicesFromShapeToNewGeometry(
        int dstIndex, 
        int srcIndex, 
        int copySize,  
        Geometry newGeom, 
        Shape3D entShape, 
        int indexOffset) 
    {
    	// Non-indexed destinations have no index buffer, so the destination position is returned
    	// unchanged.
    	if(!(newGeom instanceof IndexedTriangleArray))
    	{
    		return dstIndex;
    	}
    	
        IndexedTriangleArray newGeometry = (IndexedTriangleArray)newGeom;
        
    	if(copySize <= 0)
    	{
    		return dstIndex;
    	}
    	
        Point3f myVertex = new Point3f();
        
    	if(entShape.getGeometry() instanceof IndexedTriangleArray) 
    	{
    		IndexedTriangleArray shapeGeom = (IndexedTriangleArray)entShape.getGeometry();
            int[] indexList = shapeGeom.getIndex();
        	
        	// Same clamping as for vertices: a size that runs past the end of the source index
        	// list is cut to what remains.
        	if(shapeGeom.getIndexCount() - srcIndex < copySize || copySize < 0)
        	{
        		copySize = shapeGeom.getIndexCount() - srcIndex;
        	}
        	
        	if(copySize > newGeometry.getIndexCount())
        	{
        		throw new IllegalStateException("Destination geometry is too small for the number of indices being copied.");
        	}
        	
            for(int i = 0; i < copySize; i++) {

                // indexOffset is zero or negative when called from removeHolesFromGeometry, so
                // indices drop by the size of the holes before them.
                newGeometry.setIndex(dstIndex + i, indexList[srcIndex + i] + indexOffset);
            }
            dstIndex += copySize;
    	}
    	
    	return dstIndex;
    }
    
    public void calculateAndSetBounds()
    {
		Point3f maxBounds = new Point3f();
		Point3f minBounds = new Point3f();
		maxBounds.x(-Float.MAX_VALUE);
		maxBounds.y(-Float.MAX_VALUE);
		maxBounds.z(-Float.MAX_VALUE);
		minBounds.x(Float.MAX_VALUE);
		minBounds.y(Float.MAX_VALUE);
		minBounds.z(Float.MAX_VALUE);
		
		// Reads the stored coordinates directly with no transform applied.
		float[] data = getGeometry().getCoordinatesData().getData();
		for(int i = 0; i < data.length; i+=3)
		{
	        maxBounds.x(Math.max(maxBounds.x(), data[i]));
	        maxBounds.y(Math.max(maxBounds.y(), data[i + 1]));
	        maxBounds.z(Math.max(maxBounds.z(), data[i + 2]));
	        minBounds.x(Math.min(minBounds.x(), data[i]));
	        minBounds.y(Math.min(minBounds.y(), data[i + 1]));
	        minBounds.z(Math.min(minBounds.z(), data[i + 2]));
		}
		
		setBounds(new BoundingBox(minBounds, maxBounds));
    }

    public boolean isEmpty()
    {
        return entities.isEmpty();
    }
    
    /**
     * Turns a primitive index into a position in the buffer: for example, triangle 7 becomes
     * position 21, which is then matched against index ranges for indexed geometry and vertex
     * ranges otherwise.
     */
    public IceEntity getPickedEntity(int pickIndex) {
    	
    	int index = pickIndex;
        Geometry geom = getGeometry();
    	
		if(geom instanceof TriangleArray) {
	        index *= 3;
		}
		else if(geom instanceof QuadArray) {
            index *= 2;
		}
		else if(geom instanceof IndexedTriangleArray) {
            
			index *= 3;
		}
		else {
		    illegalGeometry(geom);
		}
		
    	// The set's iteration order decides which entity is found first, and the method throws if
    	// no range contains the position.
    	for(IceEntity entity: entities) {
            for(GeometryIndices gi: SuperShapeAspectUtilities.getSuperShapeInfo(entity, appearanceHash).getGeometryIndicesList()) {
            	
            	if(geom instanceof IndexedTriangleArray) {
            		
            		if(index >= gi.getIndexStartIndex() &&
            		   index <= gi.getIndexEndIndex()) {
            			
            			return entity;
            		}
            	}
            	else {
            		
            		if(index >= gi.getVertexStartIndex() &&
            		   index <= gi.getVertexEndIndex()) {
            			
            			return entity;
            		}
            	}
            }
        }
    	throw new IllegalStateException("This should have picked something. Index = " + index + " Geometry size = " + getGeometry().getVertexCount());
    }

    private static void illegalGeometry(Geometry geom) {
        throw new IllegalArgumentException(
            "This type of geometry currently unsupported by SuperShapeFactory: " + geom.getClass().getName());
    }

	public boolean doShadersForClassic() 
	{
		for(IceEntity entity: entities)
		{
			if(entity instanceof TransformableEntity)
			{
				((TransformableEntity)entity).doShadersForClassic();
			}
		}
		// Always returns false, whatever the entities do.
		return false;
	}

	public void prepareShapeForLighting()
    {
		// Let the first entity do the lights prep for the whole shape.
		Iterator<IceEntity> entIter = entities.iterator();
		// Throws if the shape has no entities, and which entity comes first depends on the set's
		// iteration order.
		IceEntity entity = entIter.next();
		if(entity instanceof Paintable)
		{
			((Paintable)entity).prepareShapeForLighting(this);
		}
    }

	public Iterable<IceEntity> getEntities() {
		// Returns the live set, not a copy.
		return entities;
	}
}
