/*
 * Keeps an entity's base point and its "Camera_Target" string attribute in step in both
 * directions. An editor change goes through applyChangesFromEditor, which reparses the attribute
 * into the base point and flags both this entity and its parent as modified. A direct setBasePoint
 * call writes the coordinates into the attribute before handing them to the superclass. The world
 * matrix is copied straight from the parent-space matrix, and a nested filter lets typed searches
 * pick out instances.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.xmlFiles.XmlFileUtilities;

public class CameraTargetEntity extends CameraChildEntity
{
    /**
     * Attribute key holding the point as text; it is also the editor field id compared in
     * applyChangesFromEditor.
     */
    private static final String CAMERA_TARGET = "Camera_Target";
    public static final float DEFAULT_DISTANCE_TO_CAMERA = 60;

    public CameraTargetEntity( String id, TypeObject type )
    {
        super( id, type, type.getDefaultOption() );
    }
    
    public CameraTargetEntity( String id, TypeObject type, OptionObject option )
    {
        super( id, type, option );
    }

    public CameraTargetEntity( String id, String typeId, TypeObject type, OptionObject option )
    {
        super( id, typeId, type, option );
    }
    
    @Override
    public Object clone()
    {
        // Builds a fresh instance with the same id, current type and current option, then lets
        // buildClone copy the inherited state onto it.
        return buildClone( new CameraTargetEntity( getId(), currentType, currentOption ) );
    }
    /**
     * Returns the entity it was given after the superclass copy, so a subclass clone can chain
     * through here.
     */
    public CameraTargetEntity buildClone( CameraTargetEntity entity )
    {
        super.buildClone( entity );
        return entity;
    }
    
    @Override
    protected void populateDraw2DProvisoryAspect( IceDraw2DProvisoryAspect aspect )
    {
        // Registers the contributor that draws this entity in 2D views.
        aspect.addContributor( new CameraTarget2DDrawContributor() );
    }
    
    @Override
    public void applyChangesFromEditor( String id, PossibleValue value, Collection< PossibleValue > dropDownList, Collection< String > uiFields,
        String whichOne )
    {
        // The superclass applies the edit first, so the attribute read below already holds the new
        // value.
        super.applyChangesFromEditor( id, value, dropDownList, uiFields, whichOne );
        
        if( id.equals( CAMERA_TARGET ) )
        {
        }
        
        // The whole attribute is reparsed on every edit, whichever field changed.
        setBasePoint( XmlFileUtilities.stringToPoint3f( getAttributeValueAsString( CAMERA_TARGET ) ) );
        getAspect( IceModificationProvisoryAspect.class ).setModified( true );
        
        // The parent is flagged as well, so an edit to this child also counts as a change to the
        // parent.
        TransformableEntity parent = ( TransformableEntity )NodeAspectUtilities.getParent( this );
        parent.getAspect( IceModificationProvisoryAspect.class ).setModified( true );
    }

    @Override
    public void setBasePoint( float x, float y, float z )
    {
        try
        {
            // Coordinates go into the attribute only while the entity has a parent; before it is
            // attached only the base point is set.
            EntityObject parent = ( EntityObject )NodeAspectUtilities.getParent( this );
            if( parent != null )
            {
                // Stored as Point3f text, so x=1, y=2, z=3 becomes "(1.0, 2.0, 3.0)".
                setAttributeValue( CAMERA_TARGET, new Point3f( x, y, z ).toString(), String.class );
            }
        }
        catch( Exception e )
        {
            // A failure while writing the attribute is printed, not thrown, so the base point
            // below is still updated.
            e.printStackTrace();
        }
        
        super.setBasePoint( x, y, z );
    }

    @Override
    public void calculateEntityWorldSpaceMatrix()
    {
        this.getEntWorldSpaceMatrix().set( entityParentSpaceMatrix );       //Need to do this since this class does not use entity model space matrix.
    }
    
    /**
     * matches accepts only instances of this class and get just casts, so callers should call get
     * only after matches returns true.
     */
    public static class CameraTargetEntityFilter implements TypeFilter< CameraTargetEntity >
    {
        @Override
        public boolean matches( Object object )
        {
            return ( object instanceof CameraTargetEntity );
        }

        @Override
        public CameraTargetEntity get( Object object )
        {
            return ( CameraTargetEntity )object;
        }
    }
}
