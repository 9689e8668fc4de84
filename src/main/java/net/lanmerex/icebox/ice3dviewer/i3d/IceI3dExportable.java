/*
 * Holds the node tree a reader builds through addChild and turns it into a Xith3D scene graph.
 * Each node owns a GroupNode. Both post-process passes recurse into each child before acting on
 * it, so subtrees are finished bottom-up. postProcessAllShapes prepares shape geometry.
 * postProcessAllBranches attaches each kept child's node under this group, wraps transforms and
 * references in TransformGroups, and drops shapes that are removed. calcSceneExtents and moveModel
 * only recurse here, casting every child to IceI3dExportable.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;

import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.FaceCullMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;

public class IceI3dExportable implements I3dExportable
{
		/**
		 * Children in the order they were added; postProcessAllBranches removes entries in place,
		 * so the contents change after that pass.
		 */
		Vector<I3dExportable> children = new Vector<I3dExportable>();
		String name =null;
		
		//node to perform operations on. usually will be a Group node
		GroupNode groupNode = null;
		
		public Node getNode()
		{
			
			// After postProcessAllBranches, groupNode may be a TransformGroup that wraps the
			// original group.
			return (Node)groupNode;
		}
		
		public void setGroupNode(GroupNode group)
		{
			// A null argument is ignored, so groupNode is never set to null here.
			if(group != null)
			{
				groupNode = group;
			}
		}
		
		
		
		public IceI3dExportable()
		{
			groupNode = new Group();
		}
		
		public void postProcessAllShapes(IceI3dFactory factory)
		{
			// Each child recurses first, so nested shapes are processed before their parents;
			// children that are not IceI3dExportable are skipped.
			for(int i=0;i<children.size();i++)
			{
				I3dExportable comp = children.get(i);
				if(comp instanceof IceI3dExportable)
				{
					IceI3dExportable expt = (IceI3dExportable)comp;
		
					expt.postProcessAllShapes(factory);
					
					//process the shape geometries in the case of Shape or Reference
					if(expt instanceof IceI3dShape || expt instanceof IceI3dReference)
					{
						IceI3dShape theShape = null;
						if(expt instanceof IceI3dShape)
						{
							theShape = (IceI3dShape)expt;
						}
						else
						{
							// The referenced object must be an IceI3dShape, or this cast throws
							// ClassCastException.
							theShape = (IceI3dShape)((IceI3dReference)expt).getReference();
						}
						
						// With betterReferences off, the legacy geometry path runs; with it on,
						// the factory is passed in instead.
						if(!factory.getOptionsHeader().getOption(I3dOptionsHeader.Option.betterReferences))
						{
							theShape.processXithGeometryLegacy();
						}
						else
						{
							theShape.processXithGeometry(factory);
						}
					}
				}
			}
		}

		/**
		 * Replaces the polygon attributes only when the cull mode differs, keeping the draw mode
		 * and polygon offset. Shapes without an appearance or polygon attributes are left alone.
		 */
		private static void fixCull(Shape3D shape,FaceCullMode cull)
		{
			if (shape != null)
			{
				Appearance app = shape.getAppearance();
				if (app != null)
				{
					PolygonAttributes pa = app.getPolygonAttributes();
					
					if (pa != null && pa.getFaceCullMode() != cull)
					{
						app.setPolygonAttributes(
								Ice3dAppearance.getNewOrExistingPolygonAttributes(
										pa.getDrawMode(),
										cull,
										pa.getPolygonOffset()
								)
						);
					}
				}
			}
		}
		
		
		public void postProcessAllBranches(IceI3dFactory factory, FaceCullMode cull, TransformableEntity entity)
		{
			for(int i=0;i<children.size();i++)
			{
				I3dExportable comp = children.get(i);
				if(comp instanceof IceI3dExportable)
				{
					IceI3dExportable expt = (IceI3dExportable)comp;
		
					expt.postProcessAllBranches(factory,cull,entity);
	
					// Decides whether the child is attached to groupNode or dropped from children
					// at the end of this step.
					boolean removeChild = false;
					
					if(expt instanceof IceI3dShapeReference)
					{
						IceI3dShapeReference shapeRef = (IceI3dShapeReference)expt;
						shapeRef.importConvertToXith(factory);
					}
					else if(expt instanceof IceI3dShape)
					{
						IceI3dShape shape = (IceI3dShape)expt;
						// Floor-like shapes are removed unless the entity is an
						// ImportedModelContainerEntity.
						if(!(entity instanceof ImportedModelContainerEntity))
						{
							if(shape.isFloorLike(factory))
							{
								removeChild = true;
							}
						}
						
						if(!removeChild)
						{
							// With betterReferences on, plain shapes are removed even when not
							// floor-like; with it off, they are kept and their culling is set to
							// cull.
							if(factory.getOptionsHeader().getOption(I3dOptionsHeader.Option.betterReferences) == false)
							{
								fixCull(shape.getShape3D(),cull);
							}
							else
							{
								removeChild = true;
							}
						}
						
					}
					else if(expt instanceof IceI3dTransform)
					{
						IceI3dTransform trans = (IceI3dTransform)expt;
						// Wraps the transform's current node in a TransformGroup that carries its
						// matrix, then makes that wrapper its node, so the parent attaches the
						// wrapper below.
						TransformGroup myGroup = new TransformGroup();
						Transform3D ic3d = new Transform3D();
						ic3d.set(trans.getTransform());
						myGroup.setTransform(ic3d);			
						
						
						myGroup.addChild(expt.getNode());

						
						
						expt.setGroupNode(myGroup);
					}
					else if(expt instanceof IceI3dReference)
					{
						TransformGroup myGroup = new TransformGroup();
						Transform3D ic3d = new Transform3D();
						ic3d.set(((IceI3dReference)expt).getTransform());
						myGroup.setTransform(ic3d);
						
						IceI3dShape shape = ((IceI3dShape)((IceI3dReference)expt).getReference());
						
						
						if(!(entity instanceof ImportedModelContainerEntity) && shape.isFloorLike(factory))
						{
							removeChild = true;
						}
						else
						{
							((Group)expt.getNode()).addChild(myGroup);
							
							
							//get xith geometry
							Shape3D newShape = null;
							Shape3D templateShape = shape.getShape3D();
							
							// Keeps the Shape3DVertexAO subtype, so the copy has the same class as
							// the template.
							if(templateShape instanceof Shape3DVertexAO)
							{
								newShape = new Shape3DVertexAO();
							}
							else
							{
								newShape = new Shape3D();
							}
							
							
							newShape.setName(templateShape.getName());
							// Geometry is shared with the template while the appearance is cloned,
							// so fixCull changes only this copy and leaves the template and other
							// references unchanged.
							newShape.setGeometry(templateShape.getGeometry());
							
							//use the template shape's appearance
							newShape.setAppearance(templateShape.getAppearance().cloneNodeComponent(true));
							
							fixCull(newShape,cull);
							
							myGroup.addChild(newShape);
						}
					}
					if(!removeChild)
					{
						groupNode.addChild(expt.getNode());
					}
					else
					{
						// Stepping i back makes the loop revisit this index, which now holds the
						// next child, so no child is skipped.
						children.remove(i);
						i--;
					}
				}
			}
		}
		

		public void calcSceneExtents(IceI3dFactory factory)
		{
			for(I3dExportable node:children)
			{
				((IceI3dExportable)node).calcSceneExtents(factory);
			}
		}
		
		@Override
		public void addChild(I3dExportable child)
		{
			children.add(child);
		}

		@Override
		public Iterator<?> getChildrenIterator()
		{
			return children.iterator();
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public void setName(String name)
		{
			this.name=name;
		}

	
		public void moveModel(Point3f offsetPt)
		{
			for(I3dExportable node:children)
			{
				((IceI3dExportable)node).moveModel(offsetPt);
			}
		}

	
}
