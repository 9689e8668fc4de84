/*
 * Builds and locates elevation entities for selected entities. The getElevation and
 * getElevationGeneral overloads all end in one method. That method resolves the source's elevation
 * class, finds the matching required child type on its typed aspect, and builds the elevation by
 * reflection with a side and base point. getFosterParentForElevationGeneral wraps such an
 * elevation in a solved foster parent. The other static helpers pick the clicked side of a line,
 * filter, sort and measure selected elevation paintables, flatten an entity's world matrix into
 * elevation space, and flip text rotations.
 */
package net.dalmedex.icecore.basemodule.util;

import com.dalmedex.icebox.icecore.aspects.IceElevationMasterProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.geom.Line2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FosterParentEntity;
import net.lanmerex.icelib.main.ILineElevationPaintable;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

import org.apache.log4j.Logger;

public class ElevationUtility{
    
    public static Logger logger = Logger.getLogger(ElevationUtility.class);
    
    /**
     * Maps Line2D.relativeCCW onto 0 or 1. For the line (0,0)-(10,0), the point (5,5) yields -1
     * and so side 1, while (5,-5) yields 1 and a point on the segment yields 0; both of those give
     * side 0.
     */
    public static int getElevationSide(TypeableEntity source, Point3f beginCanvas, Point3f endCanvas, Point3f canvasClicked){
        
        Line2D line2D=new Line2D.Float( beginCanvas.x,
                beginCanvas.y,
                endCanvas.x,
                endCanvas.y);
        
        int side=line2D.relativeCCW(canvasClicked.x, canvasClicked.y);
        
        int returnSide=0;
        if(side == -1){
            returnSide=1;
        }
        return returnSide;
    }
    
    /**
     * True when getSelectedEntitiesByClass, with its second argument true, finds at least one
     * ElevationPaintable in the selection.
     */
    public static boolean isSelectionSetValidForElevation(Solution solution){
        
        //first get all the elevation elements for the selection
        List elevationPaintables=solution.getSelectedEntitiesByClass( ElevationPaintable.class, true );
        return !elevationPaintables.isEmpty();
    }
    public static FosterParentEntity getFosterParentForElevation(int side, int elevationCount, Point3f basePoint3f, EntityObject source ){
        return getFosterParentForElevationGeneral( side, elevationCount, basePoint3f, source );
    }
    
    /**
     * Returns null when no elevation could be built, while a missing elevation class still throws
     * IllegalArgumentException from getElevationGeneral. The foster parent points back to source
     * as its real parent and is solved before it is returned.
     */
    public static FosterParentEntity getFosterParentForElevationGeneral(int side, int elevationCount, Point3f basePoint3f, IceEntity source ){
        ElevationEntity elevationEntity = getElevationGeneral(side,elevationCount,basePoint3f, source, true);
        if(elevationEntity != null){
            FosterParentEntity fosterParentEntity = new FosterParentEntity("FosterParent for: "+elevationEntity );
            fosterParentEntity.setRealParentEntity(source);
            fosterParentEntity.addToTree( elevationEntity );
            fosterParentEntity.solve();
            return fosterParentEntity;
        }
        return null;
    }
    
    public static ElevationEntity getElevation(int side, int elevationCount, Point3f basePoint3f, TransformableEntity source ){
        return getElevationGeneral( side, elevationCount, basePoint3f, source );
    }
    
    /**
     * Defaults findOptionAttribute to true.
     */
    public static ElevationEntity getElevationGeneral(int side, int elevationCount, Point3f basePoint3f, IceEntity source ){
        return ElevationUtility.getElevationGeneral(side,elevationCount,basePoint3f, source, true);
    }
    
    /**
     * An elevation master aspect takes precedence over the class declared by an EntityObject; a
     * null result makes getElevationGeneral throw.
     */
    private static Class<? extends ElevationEntity> getElevationClassFor(IceEntity source){
        IceElevationMasterProvisoryAspect elevation = source.findAspect(IceElevationMasterProvisoryAspect.class);
        if(elevation != null){
            return elevation.getElevationClass();
        }else if(source instanceof EntityObject){
            return ((EntityObject)source).getElevationClass();
        }
        return null;
    }

    public static ElevationEntity getElevation(int side, int elevationCount, Point3f basePoint3f, TransformableEntity source, boolean findOptionAttribute  ){
        return getElevationGeneral( side, elevationCount, basePoint3f, source, findOptionAttribute );
    }
	
    public static ElevationEntity getElevationGeneral(int side, int elevationCount, Point3f basePoint3f, IceEntity source, boolean findOptionAttribute  ){
        return getElevationGeneral(side, elevationCount, basePoint3f, source, findOptionAttribute , getElevationClassFor(source));
    }

    public static ElevationEntity getElevation(int side, int elevationCount,
	        Point3f basePoint3f, IceEntity source, boolean findOptionAttribute,
	        Class<?> elevationClass) throws IllegalArgumentException
	{
		return getElevationGeneral(side, elevationCount, basePoint3f, source, findOptionAttribute, elevationClass);
	}
	
	/**
	 *
	 * @param side the side of the provided source in which the elevation should appear; on side 1 the base point
	 * is moved by the x dimension of a transformable source
	 * @param elevationCount the elevation count given to the renderer, or -1 to leave it unchanged
	 * @param basePoint3f the base point that you would like to set the base of the elevation to.
	 * @param source the entity the elevation is created for, which must offer a required type of the elevation class
	 * @param findOptionAttribute passed on to the constructor of the elevation
	 * @param elevationClass the class of the elevation to create
	 * @return the built elevation or null
	 * @throws IllegalArgumentException if the passed elevationClass is null
	 */
	public static ElevationEntity getElevationGeneral(int side, int elevationCount,
	        Point3f basePoint3f, IceEntity source, boolean findOptionAttribute,
	        Class<?> elevationClass) throws IllegalArgumentException
	{
		// Checked first, so the elevation count is left untouched for a source without an
		// elevation class.
		if (elevationClass == null)
			throw new IllegalArgumentException(
			        "There is no elevation class for the provided entity.");
		
		// The count is set statically and before the type lookup, so it changes even when no
		// elevation is built below.
		if( elevationCount != -1 ) Render2D.setElevationCount( elevationCount );
		
		TypeObject elevationType = getTypeFromClass( source, elevationClass );
		ElevationEntity elevationEntity=null;
		if( elevationType!=null ){
			try{
				// getConstructor finds only a public constructor taking exactly (String,
				// TypeObject, IceEntity, boolean). An elevation class without one ends in
				// NoSuchMethodException, which is logged and leaves the result null.
				Constructor cons = elevationClass.getConstructor(new Class[]{String.class,TypeObject.class,IceEntity.class, boolean.class});
				try{
					elevationEntity = (ElevationEntity) cons.newInstance( new Object[]{"Elevations",elevationType,source, findOptionAttribute});
                    // Side and base point are applied after construction. On side 1, a
                    // transformable source shifts x by its x dimension: base x 100 with x
                    // dimension 48 gives 148.
                    elevationEntity.setSide(side);
                    if (side == 1 ){
                        if (source instanceof TransformableEntity) {
                            elevationEntity.setBasePoint( basePoint3f.x + ((TransformableEntity) source).getXDimension(),
                                    basePoint3f.y,
                                    basePoint3f.z) ;
                        }
                    } else
                    elevationEntity.setBasePoint( basePoint3f.x,basePoint3f.y,basePoint3f.z) ;
                    elevationEntity.setModified(true);
				} catch (IllegalArgumentException e) {
					// Failures here are logged and not rethrown; a failure inside newInstance or
					// the cast leaves the result null.
					logger.error(e.getStackTrace());
				} catch (InstantiationException e) {
					logger.error(e.getStackTrace());
				} catch (IllegalAccessException e){
					logger.error(e.getStackTrace());
				} catch (InvocationTargetException e){
					logger.error(e.getStackTrace());
				}catch(ClassCastException cce){
					logger.error(cce.getStackTrace());
				}
			} catch (SecurityException e){
				logger.error(e.getStackTrace());
			} catch (NoSuchMethodException e){
				logger.error(e.getStackTrace());
			}
		} else {
			// A source without a matching required type is only logged at trace level and yields
			// null.
			logger.trace(source.toString() + " does not contain an elevation required type, can not create elevation.");
		}
		return elevationEntity;
	}

    /**
     * Goes through the required child types of the option of the {@code IceTypedProvisoryAspect} of the provided source,
     * looking for a type object in which its {@link TypeObject#getEntityClass()} matches the provided one.
     *
     * @param source The {@link IceEntity} that has an aspect of {@code IceTypedProvisoryAspect}.
     * @param elevationClass The class in which the appropriate type should belong to.
     * @return the matching type, or null if there is none
     */
    private static TypeObject getTypeFromClass(IceEntity source, Class<?> elevationClass) {
        TypeObject foundType = null;
        IceTypedProvisoryAspect requiredAspect = source.findAspect(IceTypedProvisoryAspect.class);
        // A source without the typed aspect, or whose aspect has no option, yields null.
        if( requiredAspect != null && requiredAspect.getOption() != null ){
            Iterator itte = requiredAspect.getOption().getTypeKeyList().iterator();
            while(itte.hasNext()){
                RequiredChildTypeContainer container = (RequiredChildTypeContainer)itte.next();
                TypeObject possibleType=container.getLwType().getType();
                if (possibleType != null){
                    // Matching uses equals on the class, so a type whose entity class is only a
                    // subclass or superclass of elevationClass is not taken; the first exact match
                    // in key-list order wins.
                    if(elevationClass.equals(possibleType.getEntityClass())){
                        foundType=possibleType;
                        break;
                    }
                }
            }
        }
        return foundType;
    }
    
    /**
     * Adds π to rotations strictly between π/2 and 3π/2: π becomes 2π. π/2 itself and values
     * outside that range, such as negative angles, are returned unchanged.
     */
    public static float normalizeTextRotation(float normalRotation){
        float returnRotation=normalRotation;

        if(shouldNormalize(normalRotation)){
            returnRotation=(float)(normalRotation+Math.PI);
        }
        return returnRotation;
    }
    public static boolean shouldNormalize(float normalRot){
        return normalRot > (float)(Math.PI/2) && normalRot < (float)(3*Math.PI/2);
    }
    /**
     * The result is the inverse of the node's elevation matrix multiplied by a translation. That
     * translation goes to the point (0,0,0), passed through MathUtilities.convertSpaces with the
     * entity world matrix and that inverse, shifted by xOffset in x and yOffset in y.
     */
    public static Matrix4f getFlattenedWorldMatrix(Ice2DElevationNode node, TransformableEntity origEnt,float xOffset, float yOffset){
        //start from the identity matrix
        Matrix4f flattenedWorldSaceMatrix=new Matrix4f();
        flattenedWorldSaceMatrix.setIdentity();

        //lets get inv
        Matrix4f inverseElevationMatrix=new Matrix4f(node.getElevationMatrix());
        // Inverting a copy keeps the node's own elevation matrix unchanged; a singular matrix
        // makes the vecmath invert throw.
        inverseElevationMatrix.invert();
        // Multiplying the identity by the inverse leaves just the inverse.
        flattenedWorldSaceMatrix.mul(inverseElevationMatrix);

        //flatten it using the inverse and the entity world matrix
        Point3f convertedBasePoint3f=MathUtilities.convertSpaces(new Point3f(), origEnt.getEntWorldSpaceMatrix(), flattenedWorldSaceMatrix);
        //set up the new world matrix
        Matrix4f flatEntWorldMatrix=new Matrix4f();
        flatEntWorldMatrix.setIdentity();
        // The z of the converted point is kept as is; only x and y receive the offsets.
        flatEntWorldMatrix.setTranslation(new Vector3f(convertedBasePoint3f.x+xOffset, convertedBasePoint3f.y+yOffset, convertedBasePoint3f.z));
        //mul in the translation
        flattenedWorldSaceMatrix.mul(flatEntWorldMatrix);
        return flattenedWorldSaceMatrix;
    }
    /**
     * The first ElevationPaintable in selection order decides the side; the result is -1 when none
     * is selected.
     */
    public static int getSideForSelectedElevationPaintable( Solution solution, Point3f placementPoint ){
        int foundSide = -1;
        Iterator itte = solution.getSelectedEntityIterator();
        while( itte.hasNext() ){
            Object object = itte.next();
            if( object instanceof ElevationPaintable ){
                ElevationPaintable paintable = (ElevationPaintable) object;
                foundSide = paintable.getElevationSide( placementPoint );
                break;
            }
        }
        return foundSide;
    }
    /**
     * Works like the Solution overload, but only selected entities that also appear in the list
     * from source.getChildrenByClass count; each selected entity costs a linear contains on that
     * list.
     */
    public static int getSideForSelectedElevationPaintable(EntityObject source, Point3f placementPoint) {
        List allPaintables = source.getChildrenByClass( EntityObject.class, true, true );
        int foundSide = -1;
        Iterator itte = source.getSolution().getSelectedEntityIterator();
        while( itte.hasNext() ){
            Object object = itte.next();
            if( allPaintables.contains( object ) && object instanceof ElevationPaintable ){
                ElevationPaintable paintable = (ElevationPaintable) object;
                foundSide = paintable.getElevationSide( placementPoint );
                break;
            }
        }
        return foundSide;
    }
    /**
     * Keeps selected paintables whose shouldDrawSingleElevation is true. The multiple-elevation
     * variant below filters the same selection on shouldDrawMultipleElevation, so one paintable
     * can appear in both results.
     */
    public static Collection<ElevationPaintable> getSelectedElevationPaintables( Solution solution ){
        Collection<ElevationPaintable> found=new Vector<ElevationPaintable>();
        //first get all the elevation elements for the selection
        List elevationPaintables=solution.getSelectedEntitiesByClass( ElevationPaintable.class, true );
        Iterator itte = elevationPaintables.iterator();
        while(itte.hasNext() ){
            ElevationPaintable paintable = (ElevationPaintable) itte.next();
            if( paintable.shouldDrawSingleElevation() ){
                found.add( paintable );
            }
        }
        return found;
    }

    /**
     * Keys each paintable by calculateLength from start to the midpoint of its start and end
     * points. Paintables that are not ILinePaintable all get key 1, which places them among lines
     * whose key is near 1.
     */
    public static SortedCollection<Float, ILineElevationPaintable> getSortedILinesFromPoint(Collection<ILineElevationPaintable> selectedElevationPaintables, Point3f start)
    {
        SortedCollection<Float, ILineElevationPaintable> sortedElevations = new SortedCollection<Float, ILineElevationPaintable>();
        
        Iterator itte1 = selectedElevationPaintables.iterator();
        while(itte1.hasNext() ){
            ILineElevationPaintable obj = (ILineElevationPaintable) itte1.next();
            Float distance = 1f;
            if (obj instanceof ILinePaintable)
            {
                ILinePaintable ilinePaintable = (ILinePaintable) obj;
                Point3f midpoint = MathUtilities.calculateMidpoint(ilinePaintable.getStartPoint3f(), ilinePaintable
                        .getEndPoint3f());
                distance = new Float( MathUtilities.calculateLength(start, midpoint));
            }
            sortedElevations.add(distance, obj);
        }
        return sortedElevations;
    }

    /**
     * Consumes the iterator and ignores items that are not ElevationPaintable. Starts at 0, so an
     * empty iterator, or only negative heights, gives 0.
     */
    public static float getHighestElevationHeight(Iterator itte)
    {
        float highestElevationHeight = 0f;
        while (itte.hasNext())
        {
            Object object = itte.next();
            if (object instanceof ElevationPaintable)
            {
                ElevationPaintable obj = (ElevationPaintable) object;
                if (obj.getHeight() > highestElevationHeight)
                {
                    highestElevationHeight = obj.getHeight();
                }
            }
        }
        return highestElevationHeight;
    }
    
    public static Collection<ElevationPaintable> getSelectedMultipleElevationPaintables( Solution solution ){
        Collection<ElevationPaintable> found=new Vector<ElevationPaintable>();
        //first get all the elevation elements for the selection
        List elevationPaintables=solution.getSelectedEntitiesByClass( ElevationPaintable.class, true );
        Iterator itte = elevationPaintables.iterator();
        while(itte.hasNext() ){
            ElevationPaintable paintable = (ElevationPaintable) itte.next();
            if( paintable.shouldDrawMultipleElevation() ){
                found.add( paintable );
            }
        }
        return found;
    }
    
   
}
