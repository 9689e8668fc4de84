/*
 * Supplies the snappers and snap targets of one TransformableEntity host during simple snapping.
 * Snappables come from the host's current option and its type snap, and are merged into one
 * SimpleSnapper that is added once per call. Targets come from the option's snap spaces plus the
 * catalog part's SVG snap points, which are transformed into world space. Target and
 * occupied-space collection recurse into child entities through
 * EntitySnapManager.getSnappingAspectForEntity, while snappable collection recurses only when
 * selectedOnly is set. The protected methods are hooks that a subclass can override.
 */
package net.dalmedex.icecore.move.moveaids.snap;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeSnaps;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.database.SimpleSnapable;

/**
 * This aspect provides customizable snappable and target retrieval for simple
 * snapping.  These snappables are constructed from catalog based data or type
 * snaps, and retrieval can descend through the children of the host entity.
 * These behaviors can be modified by overriding the protected behavior methods.
 */
public class DefaultSimpleSnapAspect implements SimpleSnapAspect 
{
	/**
	 * The entity that every snappable and target is read from; assignHost replaces it.
	 */
	private TransformableEntity hostEntity;
	
	public DefaultSimpleSnapAspect(TransformableEntity e)
	{
		this.hostEntity = e;
	}
	
	@Override
	public void assignHost(IceEntity host) 
	{
		// A host that is not a TransformableEntity throws here, before the field is touched, so
		// the previous host stays.
		if (!(host instanceof TransformableEntity))
		{
			throw new IllegalArgumentException("DefaultSimpleSnapAspect::assignHost " +
											   "is currently for legacy purposes and " +
											   "requires being hosted on a " +
											   "TransformableEntity or one of its " +
											   "descendants.");
		}
		this.hostEntity = (TransformableEntity) host;
	}

	@Override
	public void initialize() 
	{
		
	}

	@Override
	public void collectSimpleSnappables(Collection<SimpleSnapper> hostSnappables,
										boolean selectedOnly) 
	{
		// Starts null and is created by the first snappable found, so a host without snap data
		// adds nothing to hostSnappables.
		SimpleSnapper simpleSnapper = null;
		
		// If we're targetting selected only, don't add snappables if we're selected
		if (!selectedOnly || ! hostEntity.isSelected()) 
		{
			// A suppressed or invalid host contributes no snappables of its own, though its
			// children can still be visited below.
			if (!hostEntity.isSuppressedOrInvalid())
				simpleSnapper = addSimpleSnappables(false, simpleSnapper);
		}
		
		// With selectedOnly, each child adds its own snappers through its own aspect; without it,
		// children are not visited here.
		if (selectedOnly)
		{
			// Descend via the supplied aspects to collect snappables for sub entities
			for (IceEntity child : hostEntity.getAspect(IceNodeAspect.class).getChildren())
			{
				SimpleSnapAspect trans = EntitySnapManager.getSnappingAspectForEntity(child);
				if (trans != null)
					trans.collectSimpleSnappables(hostSnappables, true);
			}
		}
		else
		{
			// If we're not descending, add snappables that do not filter occupied targets
			simpleSnapper = addSimpleSnappablesThatDoNotFilterOccupiedTargets(false, simpleSnapper);
		}
		
		// The merged snapper is added only once, after all sources have added their rules, so the
		// host itself yields at most one SimpleSnapper per call.
		if (simpleSnapper != null)
		{
			hostSnappables.add(simpleSnapper);
		}
	}

	@Override
	public void collectSimpleSnapTargets(SimpleSnapTargetCollection coll,
										 Collection<EntityObject> excludedEntities) 
	{
		// An excluded, suppressed or invalid host skips its own targets and also those of all its
		// descendants, because the child loop sits inside this check.
		if (!excludedEntities.contains(hostEntity) && !hostEntity.isSuppressedOrInvalid())
		{
			addSimpleSnapTargets(coll);
			for (IceEntity child : hostEntity.getAspect(IceNodeAspect.class).getChildren())
			{
				SimpleSnapAspect trans = EntitySnapManager.getSnappingAspectForEntity(child);
				if (trans != null)
					trans.collectSimpleSnapTargets(coll, excludedEntities);
			}
		}
	}

	@Override
	public void collectSimpleOccupiedSpaces(
			Collection<SimpleOccupiedSnapSpace> spaces,
			Collection<EntityObject> excludedObjects) 
	{
		// The default adds no occupied space for the host itself and only forwards the request to
		// its children.
		for (IceEntity child : hostEntity.getAspect(IceNodeAspect.class).getChildren())
		{
			SimpleSnapAspect snappingAspect = EntitySnapManager.getSnappingAspectForEntity(child);
			if (snappingAspect != null)
			{
				snappingAspect.collectSimpleOccupiedSpaces(spaces, excludedObjects);
			}
		}
	}

	/**
	 * If createIfMissing is set, any snapper passed in is replaced by a new default one. Otherwise
	 * a null snapper is built by the first snappable's getSnapper. For example, two option
	 * snappables plus one type snappable give one snapper carrying three rules, with the option
	 * rules added first.
	 */
	protected SimpleSnapper addSimpleSnappables(boolean createIfMissing, SimpleSnapper simpleSnapper) 
	{
		if (createIfMissing)
			simpleSnapper = buildDefaultSnapper();
		
		for (SimpleSnapable simpleSnap : hostEntity.getCurrentOption().getSimpleSnapables(hostEntity.getCurrentType().getId()))
		{
			if (simpleSnapper == null)
				simpleSnapper = simpleSnap.getSnapper(hostEntity);
			addSnappable(simpleSnapper, simpleSnap);
		}

		SimpleSnapable typeSnap = TypeSnaps.getTypeSnappable(hostEntity.getCurrentType());
		if (typeSnap != null)
		{
			if (simpleSnapper == null)
				simpleSnapper = typeSnap.getSnapper(hostEntity);
			// Runs before the rule is read from typeSnap, so an override can adjust the type
			// snappable first.
			setupTypeSnappable(typeSnap);
			addSnappable(simpleSnapper, typeSnap);
		}
		
		return simpleSnapper;
	}
	
	protected void setupTypeSnappable(SimpleSnapable typeSnap) 
	{
		
	}

	/**
	 * Chooses the rule kind. With no second point, a rotation vector gives a point rule with 3D
	 * rotation, and otherwise a point rule with the plain rotation. With a second point, a
	 * point-to-line rule is added, passing point1 and the rotation.
	 */
	protected void addSnappable(SimpleSnapper simpleSnapper, SimpleSnapable simpleSnap) 
	{
		// Use the presence of a second point to decide which add statement to use
		if (simpleSnap.getPoint2(hostEntity) == null) 
		{
			if (simpleSnap.getRotationVector(hostEntity) != null)
			{
				simpleSnapper.addPointToPointSnapRule_3DRot(
						simpleSnap.getID(), 
						simpleSnap.getPoint1(hostEntity), 
						simpleSnap.getRotationVector(hostEntity),
						simpleSnap.getTolerance(), 
						simpleSnap.isCompare2D());
			}
			else
			{
				simpleSnapper.addPointToPointSnapRule(
						simpleSnap.getID(), 
						simpleSnap.getPoint1(hostEntity), 
						simpleSnap.getRotation(hostEntity), 
						simpleSnap.getTolerance(), 
						simpleSnap.isCompare2D());
			}
		} 
		else if (simpleSnap.getPoint2(hostEntity) != null) 
		{
			simpleSnapper.addPointToLineSnapRule(
					simpleSnap.getID(), 
					simpleSnap.getPoint1(hostEntity), 
					simpleSnap.getRotation(hostEntity), 
					simpleSnap.getTolerance(), 
					simpleSnap.isCompare2D());
		}
	}

	protected void addSimpleSnapTargets(SimpleSnapTargetCollection coll)
	{
		OptionObject option = hostEntity.getCurrentOption();
		TypeObject type = hostEntity.getCurrentType();
		
		// Targets need both an option and a type; if either is null, the host adds none.
		if (option != null && type != null)
		{
			addSnapTargets(coll, option.getSnapSpaces(type.getId()));
			addSnapTargets(coll, option.getRequiredTypeSnapSpaces());
		
			collectSimpleSnapTargetsFromCatalogPart(coll, option);
		}
	}
	

	protected void collectSimpleSnapTargetsFromCatalogPart(SimpleSnapTargetCollection coll, OptionObject option) 
	{
		CatalogOptionObject ssp = option.getCatalogPart();
		// Catalog points are used only when the option and its catalog part refer to the same
		// IcePlanGVTObject instance.
		if (ssp != null && option.getIcePlanGVTObject() == ssp.getIcePlanGVTObject())
		{
			List<Point3f> sourceSnapPoints = ssp.getSVGSnapPoints();
			
			if (sourceSnapPoints != null && !sourceSnapPoints.isEmpty())
			{
				// Builds the host's CAD world-space matrix and then applies its CAD transform, so
				// the SVG points land in world space.
				Matrix4f m4 = new Matrix4f();
				Ice2DUtilities.getCADWorldSpaceMatrix(m4, true, hostEntity);
				Ice2DUtilities.applyCADTransform(m4, hostEntity);
				
				for (Point3f point : sourceSnapPoints)
				{
					// Transforms a copy, leaving the catalog part's point list unchanged.
					Point3f pointTM = new Point3f(point);
					m4.transform(pointTM);
					coll.addWorldSpaceSnapPoint("catalogPart", pointTM, null);
				}
			}
		}
	}

	private void addSnapTargets(SimpleSnapTargetCollection targetCollection, Collection<SnapSpace> snapSpaces) 
	{
		// A snap space without a second point becomes a point target carrying the host and its LW
		// type, flagged by getDefaultSnapTargetTerminatingValue. A snap space with a second point
		// becomes a line target.
		for(SnapSpace snapSpace : snapSpaces)
		{
			if (snapSpace.getPoint2(hostEntity) == null)
			{
				targetCollection.addWorldSpaceSnapPoint(
						snapSpace.getID(), 
						snapSpace.getPoint1(hostEntity), 
						snapSpace.getRotation(hostEntity), 
						snapSpace.getRotationVector(hostEntity),
						hostEntity, 
						snapSpace.getLWType())
						.setTerminating(getDefaultSnapTargetTerminatingValue());

			}
			else if (snapSpace.getPoint2(hostEntity) != null)
			{
				targetCollection.addWorldSpaceSnapLine(
						snapSpace.getID(), 
						snapSpace.getPoint1(hostEntity), 
						snapSpace.getPoint2(hostEntity), 
						snapSpace.getRotation(hostEntity), 
						hostEntity);
			}
		}
	}

	/**
	 * Overridable; the default true marks every point target built from snap spaces as
	 * terminating, while catalog part points are added without this flag.
	 */
	public boolean getDefaultSnapTargetTerminatingValue() 
	{
		return true;
	}

	/**
	 * The snapper used when a method is asked to create one rather than take it from a snappable.
	 */
	public SimpleSnapper buildDefaultSnapper() 
	{
		return new SimpleTransformableEntitySnapper(hostEntity);
	}

	/**
	 * The default adds no rules and only creates a snapper when none exists and createIfMissing is
	 * set. collectSimpleSnappables passes false, so there it returns its input unchanged.
	 */
	protected SimpleSnapper addSimpleSnappablesThatDoNotFilterOccupiedTargets(boolean createIfMissing, SimpleSnapper simpleSnapper) 
	{
		if (simpleSnapper == null && createIfMissing)
			simpleSnapper = buildDefaultSnapper();
		
		return simpleSnapper;
	}
	
	/**
	 * Final, so subclasses can read the host but cannot redirect it.
	 */
	protected final TransformableEntity getHostEntity() 
	{
		return hostEntity;
	}
}
