/*
 * Draws a 2D shape only while its camera context is selected. shouldPaintShape finds the
 * CameraEntity for the node's entity, or uses the entity itself when it is a camera. It returns
 * true when the entity, that camera, or any IceEntity child of the camera is selected.
 * isSelectable and isPickable both add this test to the superclass result, so a hidden shape also
 * cannot be clicked or picked.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.TransformableEntity;

public class CameraVisibleWhenSelected2DLightShapeNode extends Ice2DLightShapeNode
{
    public CameraVisibleWhenSelected2DLightShapeNode( String id, TransformableEntity entity, Shape shape, Color color )
    {
        super( id, entity, shape, color );
    }
    
    @Override
    public boolean shouldPaintShape()
    {
        // Takes the CameraEntity that getParent returns for the camera filter; this is null when
        // none is found.
        CameraEntity cameraEntity = ((TransformableEntity) getEntity()).getParent(new CameraEntity.CameraEntityFilter());
        // When the node's entity is itself a camera, it serves as its own camera reference.
        if ( null == cameraEntity && getEntity() instanceof CameraEntity) {
            cameraEntity = (CameraEntity) getEntity();
        }
        
        // A selected entity or camera settles the answer without scanning the children.
        if (getEntity().isSelected() || (cameraEntity != null && cameraEntity.isSelected())) {
            return true;
        }
        
        if (cameraEntity != null) {
            // Get a list of camera's ice entities.
            Iterable<?> allChildren = NodeAspectUtilities.getFilteredChildren(cameraEntity, new EntityClassFilter(IceEntity.class));
            // Each child has already passed the IceEntity class filter, so the cast below holds.
            Iterator<?> allChildrenIterator = allChildren.iterator();
            while (allChildrenIterator.hasNext()) {
            	IceEntity entity = ( (IceEntity)allChildrenIterator.next() );
	            // Children without a selection aspect are passed over rather than counted as
	            // unselected.
	            IceSelectionProvisoryAspect selection = entity.findAspect( IceSelectionProvisoryAspect.class );
	            if ( selection != null && selection.isSelected() ) {
	            	return true;
	            }
            }
        }
        
        return false;
    }
    
    
    @Override
    public boolean isSelectable()
    {
        //------------------------------------------
        //  frustum is Selectable if it is selected
        //------------------------------------------
        return super.isSelectable() && this.shouldPaintShape();
    }

    @Override
    public boolean isPickable()
    {
        //------------------------------------------
        //  frustum is pickable if it is selected
        //------------------------------------------
        return super.isPickable() && this.shouldPaintShape();
    }
    
    @Override
    protected void paint( Graphics2D gh, Transform3D viewMatrix, Matrix4f projectMatrix, byte paintType )
    {
        super.paint( gh, viewMatrix, projectMatrix, paintType );
        
    }
}
