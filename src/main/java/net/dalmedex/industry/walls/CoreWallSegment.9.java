package net.dalmedex.industry.walls;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.electrical.PowerSourceIntent;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.materials.Material;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericStartEndExtrusion;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

/**
 * The Core Wall Segment is a wall segment composed of frames, extrusions,
 * and other core pieces.
 */
public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface,
                                                                    Measureable,
                                                                    InfoPaintable,
                                                                    ILineChildrenInterface,
                                                                    ElevationPaintable,
                                                                    PlanDetailPaintable,
                                                                    AutoDimensionable,
                                                                    SegmentInterface,
                                                                    StyleEditableSegment,
                                                                    ModularityReportable,
                                                                    DoorInterface,
                                                                    AttributeExplorerChangeListener,Flippable,BasicAttributeGrippable,CustomReportableEntity,FrameStyleHandler,HorizontallyWireableParent,ICEcycleSizeable,PlanTagDrawer{
    private boolean styleNameChanged=false;
    /**
     * This is static and not final, so it is shared by all segments. It stays 0 until assigned,
     * which makes the width comparison in isModular effectively exact.
     */
    public static float SEGMENT_MODULARITY_TOLARENCE;
    /**
     * The value is wrapped in IntWithUndo so that changes to it can be undone.
     */
    private IntWithUndo doubleBarnDoorStyleConfiguration = new IntWithUndo(0);
    private boolean isCreatedFromWallRemainderIntersection = false;

    //segment length grip stuff
    private BasicAttributeGrip leftWidthGrip = null;
    private BasicAttributeGrip rightWidthGrip = null;
	
    @Override
	public void getQuoteNotes(Collection<String> quoteNotes) {
		super.getQuoteNotes(quoteNotes);

		if (hasCarrierParts()) {
			quoteNotes.add("With carrier parts");
		}
		if (hasNonCarrierParts()) {
			quoteNotes.add("With non-carrier parts");
		}
		addQuoteNotesFromFrame(quoteNotes);
		getExtrusionProfileNotes(quoteNotes);
		if (hasElectrical()) {
			quoteNotes.add("With electrical");
		}

        appendHardwareNotes(quoteNotes);
        appendSegmentedNotes(quoteNotes);

        // This value must not be null, because isEmpty() is called on it directly; an empty string
        // means no note.
        String hybOutElevNotes = getTypeOfHydroBaseProfile();
        if (!hybOutElevNotes.isEmpty())
            quoteNotes.add(hybOutElevNotes);

        String carpetGripperNotes = getTypeOfCarpetGripper();
        // Unlike the hydro base profile note, null here means no note.
        if (carpetGripperNotes != null) {
            quoteNotes.add(carpetGripperNotes);
        }

        if (isSeismic()) {
            quoteNotes.add("Includes seismic bracing");
        }

        if(isWiredHorizontally())
            quoteNotes.add(getWiredHorizontallyDescription());
    }

    private void addQuoteNotesFromFrame(Collection<String> quoteNotes) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            //pass this wall so the frame structure can add its wall-specific notes
            frame.getQuoteNotesForWall(this, quoteNotes);
        }
    }

    private final void appendSegmentedNotes(Collection<String> quoteNotes) {
        // This walks all frame descendants at any depth, not only the frames of the first frame
        // structure.
        Iterator allFramesInWall = getAllDescendantsOfType(AbstractFrame.class);

        // The TreeSet removes notes repeated by several frames and sorts them alphabetically
        // before they are appended.
        SortedSet<String> notesFromFrames = new TreeSet<String>();
        while (allFramesInWall.hasNext()) {
            AbstractFrame currentFrame = (AbstractFrame)allFramesInWall.next();
            currentFrame.addSegmentQuoteNotes(notesFromFrames);
        }

        for (String note: notesFromFrames) {
            quoteNotes.add(note);
        }
    }

    private final void appendHardwareNotes(Collection<String> quoteNotes) {
        // Each registered extension adapter may append its own hardware notes for this segment, in
        // the order the plugin manager lists them.
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.appendHardwareNotes(quoteNotes, this);
        }
    }
    private String getWiredHorizontallyDescription() {
        return getAttributeValueAsString("HorizontalWireDescription", "");
    }
    
    public void getExtrusionProfileNotes(Collection<String> quoteNotes) {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			frame.getExtrusionProfileNotes(quoteNotes);
		}
	}
	public boolean hasRectilinearParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasRectilinearParts();
		}
		return false;
	}
    public boolean hasCarrierParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasCarrierParts();
		}
		return false;
	}
    public boolean hasNonCarrierParts() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null) {
			return frame.hasNonCarrierParts();
		}
		return false;
	}
	@Override
	public String getStyleNameAttributeName() {
		return "DWL_Frame_Style_Name";
	}
	protected String getSegmentLengthKeyAttributeName() {
		return "Segment_Length_Key";
	}
	@Override
	public float getElevationWidth() {
		return getXDimension();
	}
    @Override
    public boolean drawSideBElevation() {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null && frame.sideBExist()) {
            return true;
        }
        return false;
    }
	@Override
	public float getElevationHeight() {
		float height;
		height = getZDimension();
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null && frame.sideBExist()) {
            // When side B exists, the elevation is drawn 5 units taller than the segment. A Z
            // dimension of 120 gives an elevation height of 125.
            height = height + 5.0f;
        }
		return height;
	}
	@Override
	public Point3f getElevationBasePoint() {
		return getBasePoint3f();
	}
	@Override
	public boolean hasFrameSet() {
		CoreFrameStructureInterface frame = getFirstFrameStructureChild();
		if (frame != null && frame.isFrameSet()) {
			return true;
		}
		return false;
	}
	public String getDoorLockTypeNotes() {
        Collection<GenericDoorTileInterface> doors = null;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            doors = frame.getGenericDoorTiles();
        }
        if (doors != null) {
            // Only the first non-null door's lock notes are returned. The result is null when
            // there is no frame structure or no door.
            for (GenericDoorTileInterface door : doors) {
                if (door != null) {
                    return door.getLockTypeNotes();
                }
            }
        }
        return null;
    }
    public Collection<OutletIntent> getOutletIntents() {
        /* An intent on a corner would otherwise be duplicated in every segment
        that it touches. We only want the one on the segment that its geo center
        point is over */
        Collection<OutletIntent> outletIntents = new Vector<OutletIntent>();
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<OutletIntent> parentOutletIntents = parent.getOutletIntents();
            for (OutletIntent currentOutletIntent : parentOutletIntents) {
                Point3f outletCenterMax = currentOutletIntent.getGeometricCenterPointLocal();
                outletCenterMax = MathUtilities.convertSpaces(outletCenterMax, currentOutletIntent, this);
                // The centre is converted into this segment's local space, so x runs from 0 at the
                // start to the segment length at the end. Only a centre strictly inside that range
                // is kept. On a 48-long segment, x = 30 is kept, while x = -2 and x = 48 are not.
                if ((outletCenterMax.x > 0) && (outletCenterMax.x < getXDimension()) ) {
                    outletIntents.add(currentOutletIntent);
                }
            }
        }
        return outletIntents;
    }

    public Collection<PowerSourceIntent> getPowerSourceIntents() {
        Collection<PowerSourceIntent> powerSourceIntents = new Vector<PowerSourceIntent>();
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<PowerSourceIntent> parentPowerSourceIntents = parent.getPowerSourceIntents();
            for (PowerSourceIntent currentPowerSourceIntent : parentPowerSourceIntents) {
                Point3f srcCenterMax = currentPowerSourceIntent.getGeometricCenterPointLocal();
                srcCenterMax = MathUtilities.convertSpaces(srcCenterMax, currentPowerSourceIntent, this);
                // This uses the same strictly-inside rule as outlet intents, so an intent at a
                // corner is returned only by the segment its centre lies over.
                if ((srcCenterMax.x > 0) && (srcCenterMax.x < getXDimension()) ) {
                    powerSourceIntents.add(currentPowerSourceIntent);
                }
            }
        }
        return powerSourceIntents;
    }

    @Override
    public Collection<PowerIntent> getPowerIntents() {
        Collection<PowerIntent> powerIntents = new Vector<PowerIntent>();
        AbstractWallSet parent = getParent(AbstractWallSet.class);
        if (parent != null) {
            Collection<PowerIntent> parentPowerIntents = parent.getPowerIntents();
            for (PowerIntent currentPowerIntent : parentPowerIntents) {
                Point3f currentCenterMax = currentPowerIntent.getGeometricCenterPointLocal();
                currentCenterMax = MathUtilities.convertSpaces(currentCenterMax, currentPowerIntent, this);
                // This uses the same strictly-inside rule as outlet and power source intents.
                if ((currentCenterMax.x > 0) && (currentCenterMax.x < getXDimension()) ) {
                    powerIntents.add(currentPowerIntent);
                }
            }
        }
        return powerIntents;
    }

    @Override
    public Collection<AbstractWallSegment> getConnectingSegments(){
        // Only add() is overridden, so the set-like rule holds just for entries added one at a
        // time. It drops this segment and any segment already listed. That matters because an
        // intersection can report the same segment through several arms, and an adjacent segment
        // may already have come from an intersection.
        Collection<AbstractWallSegment> connectingSegs = new Vector<AbstractWallSegment>(){
            @Override
            public synchronized boolean add(AbstractWallSegment e){
                if(contains(e) || e == CoreWallSegment.this)
                    return false;
                else
                    return super.add(e);
            }
        };
       
        for(AbstractIntersection i : getIntersectionsForSegment(false)){
            Collection chilluns = i.getSegmentsFromArms();
            for(Object o : chilluns)
                if(o instanceof AbstractWallSegment)
                    connectingSegs.add((AbstractWallSegment)o);
        }
        SegmentInterface next = getAdjacentSegment(true);
        if(next != null && next instanceof AbstractWallSegment)
            connectingSegs.add((AbstractWallSegment) next);
        SegmentInterface prev = getAdjacentSegment(false);
        if(prev != null && prev instanceof AbstractWallSegment)
            connectingSegs.add((AbstractWallSegment) prev);
      
        return connectingSegs;
    }

	@Override
    public boolean is3DInteractive() {
        return false;
    }
	@Override
	public void draw3D(Group parentGroup, int type) {
			// The dirty flag is cleared before rebuilding. The old scene graph, including the
			// width grips, is then destroyed so the model is not added twice.
			if (isDirty(type)) {
				setNotDirty(type);
				destroy3D();
				entityMainTG = new TransformGroup();
				entityMainT = new Transform3D();

				Matrix4f localtransform;
				Matrix4f world = Xith3DViewTransform.getViewMatrix();
				localtransform = new Matrix4f();
				localtransform.setIdentity();

				// The product is identity × view × entity world; matrix multiplication order
				// matters and must not be swapped.
				localtransform.mul(world);
				localtransform.mul(getEntWorldSpaceMatrix());
				    
				entityDebugTG = new TransformGroup();
				debugSwitch = new Switch();

				entityDebugT = new Transform3D();
				// The debug transform is cloned before the ASE matrix is multiplied in, so debug
				// geometry gets the view and world transforms but not the ASE one.
				entityDebugT.set((Matrix4f) localtransform.clone());

				localtransform.mul(getEntityASETransformMatrix());

				entityMainT.set(localtransform);
				entityMainTG.setTransform(entityMainT);
				iceBranch = new IceBranchGroup(this);
				String texture = null;

				model3D = currentOption.get3dModel(null, null);

				IceMaterial icemat = CoreWallSegment.this.getIceMaterial(getMaterialKey());
				if (icemat != null) {
					Vector foundShapes = new Vector();
					// The material is applied only to shapes whose names contain "_UV3"; other
					// shapes keep the look of the loaded model.
					foundShapes = Utility3D.findShapesBySubstring(model3D, "_UV3", foundShapes);
					if (foundShapes.size() > 0) {
						for (Iterator iterator = foundShapes.iterator(); iterator.hasNext();) {
							Shape3D element = (Shape3D) iterator.next();
							icemat.applyTo(element);
						}
					}
				}

                if(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                    Utility3D.traverseSetTransparency(model3D,IceBoxApp.TRANSPARENCY_LEVEL_3D);

				entityMainTG.addChild(model3D);
				// Child 0 is an empty group and child 1 holds the model. Selecting child 1 shows
				// the segment, and selecting 0 hides it without removing it.
				layer3DSwitch = new Switch();
				layer3DSwitch.addChild(new Group());
				layer3DSwitch.addChild(entityMainTG);
				layer3DSwitch.setWhichChild(1);
				iceBranch.addChild(layer3DSwitch);
				parentGroup.addChild(iceBranch);
                transparencyLevelToggle();

                if(leftWidthGrip != null)
                    leftWidthGrip.draw3D(parentGroup,type);
                if(rightWidthGrip != null)
                    rightWidthGrip.draw3D(parentGroup,type);

                syncSelections();
            }
            // Children are drawn on every call, even when this segment itself was not dirty.
            drawChildren3D(parentGroup, type);
    }

    @Override
    public void destroy3D() {
        super.destroy3D();
        // The grips are drawn into the parent group rather than under this segment's branch, so
        // they are torn down here separately.
        if(leftWidthGrip != null)
            leftWidthGrip.destroy3D();
        if(rightWidthGrip != null)
            rightWidthGrip.destroy3D();
    }


    public String getTextureFromOption() {
		String texturePath = null;
		texturePath = getCurrentOption().getAttributeValueAsString("TextureFile");
		if (texturePath == null) {
			// When the option has no texture, the children are scanned. Because the loop does not
			// stop early, the last Material or MaterialAreaEntity child wins.
			for (Iterator<EntityObject> iterator = getChildren(); iterator.hasNext();) {
				EntityObject element = iterator.next();
				if (element instanceof Material) {
					texturePath = ((Material)element).getTextureFromOption();
				}else if (element instanceof MaterialAreaEntity) {
					texturePath = ((MaterialAreaEntity)element).getMaterialImage();
				}
			}
		}
		return texturePath;
	}    
    @Override
    public boolean drawElevationCeilingLine() {
        return true;
    }
    @Override
    public boolean drawElevationStartLine() {
        return true;
    }
    @Override
    public boolean drawElevationEndLine() {
        return true;
    }
    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public Vector<String> getTemplateWidths() {
        Vector<String> templates = new Vector<String>();
        // Widths are listed largest first and converted to strings in the current display units.
        templates.add(MeasurementUtility.parseUnitToString(48.0f));
        templates.add(MeasurementUtility.parseUnitToString(36.0f));
        templates.add(MeasurementUtility.parseUnitToString(32.0f));
        templates.add(MeasurementUtility.parseUnitToString(24.0f));
        return templates;
    }

    @Override
    public Vector<String> getTemplateHeights() {
        Vector<String> templates = new Vector<String>();
        // Heights are listed largest first in the current display units.
        templates.add(MeasurementUtility.parseUnitToString(144f));
        templates.add(MeasurementUtility.parseUnitToString(120f));
        return templates;
    }


    public boolean hasStyleNameChanged() {
        return styleNameChanged;
    }
    @Override
    public void setStyleNameChanged(boolean styleNameChanged) {
       this.styleNameChanged = styleNameChanged;
    }
    @Override
    public boolean stripTheChildren() {
        return true;
    }
    @Override
    public Collection<AbstractFrame> getMyFrames(){
        // This returns an empty collection rather than null when there is no frame structure.
        CoreFrameStructureInterface strucWithMe = getFirstFrameStructureChild();
        if(strucWithMe != null)
            return strucWithMe.getFrames();
        else
            return new Vector<AbstractFrame>(); 
    }
    @Override
    public boolean isModular(EntityObject other){        
        if(other instanceof AbstractWallSegment && other != this){
            // For another segment, this returns true only when the two widths differ by more than
            // SEGMENT_MODULARITY_TOLARENCE. Non-segments and this segment itself always return
            // true.
            return !MathUtilities.isSameFloat(getWidth(), ((AbstractWallSegment)other).getWidth(),SEGMENT_MODULARITY_TOLARENCE);
        }        
        return true;
    }
       
    @Override
	protected Matrix4f getEntityWarningPlanTransformMatrix(){
		Matrix4f localtransform = new Matrix4f();
		localtransform.setIdentity();

		Transform3D tt = new Transform3D();
		tt.setIdentity();
		tt.rotZ(-rotationVector.getZ());
		Matrix4f mtt = new Matrix4f();
		tt.get(mtt);

		Point3f ref_segment_point = getGeometricCenterPointLocal();
		if (ref_segment_point == null) {
			ref_segment_point = new Point3f();
		}

		// The warning marker is offset from the geometric centre by -6.8 in x and -2.0 in y. When
		// the centre is null, the origin is used instead.
		javax.vecmath.Vector3f dragOffset = new javax.vecmath.Vector3f(ref_segment_point.x - 6.8f, ref_segment_point.y - 2.0f, ref_segment_point.z);
		Transform3D dragTransform = new Transform3D();
		dragTransform.setTranslation(dragOffset);
		Matrix4f dragTransformMatrix = new Matrix4f();
		dragTransform.get(dragTransformMatrix);

		localtransform.mul(dragTransformMatrix);

		// The rotation is post-multiplied, so points are turned by the negative of the segment's Z
		// rotation first and then moved to the offset position.
		localtransform.mul(mtt);
		return localtransform;
	}

    @Override
    public boolean isFrameMonogamy(){
        boolean isMonogamous = false;

        // This is true if any frame of the first frame structure is monogamous. Every frame is
        // checked even after a match.
        for(AbstractFrame f : getMyFrames()){
            if(f.isMonogamy()){
                isMonogamous = true;
            }
        }
        return isMonogamous;
    }
    @Override
    public boolean isFrameExpandable(){
        boolean expandable = false;
        // Unlike isFrameMonogamy, this searches frames at any depth and stops at the first
        // expandable one.
        Iterator frames = getAllDescendantsOfType(new AbstractFrameFilter());
        while(frames.hasNext()){
            AbstractFrame frame = (AbstractFrame)frames.next();
            if(frame.isExpandable()){
                expandable = true;
                break;
            }
        }
        return expandable;
    }
    public int getDoubleBarnDoorStyleConfiguration() {
        return doubleBarnDoorStyleConfiguration.getValue();
    }
    public void setDoubleBarnDoorStyleConfiguration(int doubleBarnDoorConfiguration) {
        doubleBarnDoorStyleConfiguration.setValue(doubleBarnDoorConfiguration);
    }
    @Override
    public void getDoorHandleManufacturingDescription(Collection<String> descriptions) {
        Collection<GenericDoorTileInterface> doors = null;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            doors = frame.getGenericDoorTiles();
        }
        if (doors != null) {
            // Unlike the lock notes, every non-null door contributes a description here.
            for (GenericDoorTileInterface door : doors) {
                if (door != null) {
                    door.getDoorHandleManufacturingDescription(descriptions);
                }
            }
        }
    }
    @Override
    public void addToPickedArray(Solution s, Ray ray, Point3f intersection) {
        if (isPivotDoor()) {
            // A pivot door segment is expected to have a bottom frame with a surrounding extrusion
            // group. The end post is tested before the start post, so when a ray hits both, the
            // end post wins.
            AbstractFrame bottomFrame = getBottomFrame();
            GenericStartEndExtrusion startPost = bottomFrame.getGenericSurroundingExtrusionGroup().getStartExtrusion();
            GenericStartEndExtrusion endPost = bottomFrame.getGenericSurroundingExtrusionGroup().getEndExtrusion();
            if (endPost != null && endPost.contains(ray)) {
                endPost.addToPickedArray(s, ray, intersection);
            } else if (startPost != null && startPost.contains(ray)) {
                startPost.addToPickedArray(s, ray, intersection);
            } else {
                // A ray that misses both posts selects the segment itself.
                s.addPickEntity(this);
            }
        } else {
            super.addToPickedArray(s, ray, intersection);
        }
    }
    @Override
    public void handleCadSelection(){
        this.setSelected(true);
    }
    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode) {
        Collection<Attribute> attributes = super.getAttributesForAttributeExplorer(mode);

        // The door hand is offered only for a single door that is not a pass-through door.
        if (!isDoor() || isDoubleDoor() || isPassThroughDoor()) {
            attributes.remove(getAttributeObject("DWL_DoorHand"));
        }
        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
           // Under the new solve, a system remainder's length is decided by the solve, so the
           // fixed-length attribute is hidden.
           if(isSystemRemainder()){
               attributes.remove(getAttributeObject("DWL_FixedSegmentLength"));
           }
        }

        // The carpet gripper choice is hidden on seismic segments.
        if(isSeismic()){
            attributes.remove(getAttributeObject("DWL_CarpetGripper"));
        }
        return attributes;
    }
    @Override
    public boolean isCreatedFromWallRemainderIntersection() {
        return isCreatedFromWallRemainderIntersection;
    }
    @Override
    public void setCreatedFromWallRemainderIntersection(boolean isCreatedFromWallRemainderIntersection) {
        this.isCreatedFromWallRemainderIntersection = isCreatedFromWallRemainderIntersection;
    }

    
}
