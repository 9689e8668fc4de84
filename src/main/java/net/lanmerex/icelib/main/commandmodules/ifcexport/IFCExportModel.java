/*
 * Wraps one scene entity for IFC export, pulling its IFC category mapping from the entity's
 * IceIFCAspect and deriving names, a finish material and per-part texture names from the entity
 * and its material children. buildlNameDescription drives the process: it fills name, shortName,
 * description and layerName, detects cabinet door handedness, records the first finish material,
 * may substitute the parent's finish, and then names each part's texture. The category getters and
 * getTolerance delegate to the mapping, so they need an entity that carries the aspect.
 * getMatrialNameByShortName supplies a fallback material name from the derived strings.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.MaterialEntityFilter;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.ifcexport.aspect.IceIFCAspect;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IceIFCRevitExportable;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IfcRevitCategoryEnum;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;

public class IFCExportModel implements IFCExportableEntity {
    /**
     * name comes from the shipping tag, shortName from the description plus a size suffix, and
     * layerName from the entity's layer. All start as empty strings until buildlNameDescription
     * runs.
     */
    private String                      name         = "";
    private String                      description  = "";
    private String                      shortName    = "";
    private String                      layerName    = "";

    private IceEntity                   entity;

    /**
     * One IFCModel per exported part. mapSurfaceFinishName assigns each one a texture name.
     */
    private java.util.List<IFCModel>    modelList    = new ArrayList<IFCModel>();
    /**
     * Null until findFinishMaterial finds a material child; it is replaced each time that method
     * succeeds.
     */
    private FinishFamily                finish;
    /**
     * Stays null when the entity has no IceIFCAspect, and every getter that delegates to it then
     * throws.
     */
    private IceIFCRevitExportable       exportable;

    // Custom for Cabinet Door
    private boolean                     isRightDoor  = false;
    private boolean                     isLeftDoor   = false;
    /**
     * Lower corner of the entity's bounding cube. It is recorded only when checkCabinetDoor finds
     * a door child, otherwise it stays null.
     */
    private Point3f                     boundingCubeLowerPoint;

    public IFCExportModel ( IceEntity entity ) {
        this.entity = entity;
        IceIFCAspect ifcAspect = this.entity.findAspect( IceIFCAspect.class );
        if( ifcAspect != null ) {
            this.exportable = ifcAspect.getIFCRevitExportable();
        }
    }

    public String getName () {
        return name;
    }

    public void setName ( String name ) {
        this.name = name;
    }

    public IceEntity getEntity () {
        return entity;
    }

    public void setEntity ( IceEntity entity ) {
        this.entity = entity;
    }

    public java.util.List<IFCModel> getModelList () {
        return modelList;
    }

    public void setModelList ( java.util.List<IFCModel> modelList ) {
        this.modelList = modelList;
    }

    /**
     * Does nothing when the entity has no IceIFCAspect. Otherwise it runs naming, cabinet door
     * detection, finish lookup and texture mapping, in that order, so that the texture step sees
     * the final finish.
     */
    public void buildlNameDescription ( IFCExportModel previousModel ) {
        StringBuffer sb;
        String tag;
        String des;
        String size = "";

        IceIFCAspect ifcAspect = this.entity.findAspect( IceIFCAspect.class );
        if( ifcAspect != null ) {
            name = ifcAspect.getShippingTag();
            if( name == null ) {
                name = "";
            }

            sb = new StringBuffer();

            des = ifcAspect.getDescription();
            if( entity instanceof TransformableEntity ) {
                // Casework and wall segments get a width x height x depth suffix, prefixed with
                // ":", and are also checked for cabinet doors.
                if( exportable.getRevitCategoryName().equals( IfcRevitCategoryEnum.CASEWORK.getRevitCategoryName() ) || entity instanceof AbstractWallSegment ) {
                    size = MeasurementUtility.parseUnitToString( ( ( TransformableEntity ) entity ).getWidth(), 2, 0 ) + " x "
                            + MeasurementUtility.parseUnitToString( ( ( TransformableEntity ) entity ).getHeight(), 2, 0 ) + " x "
                            + MeasurementUtility.parseUnitToString( ( ( TransformableEntity ) entity ).getTransformDepth(), 2, 0 );
                    size = ":" + size;
                    checkCabinetDoor( entity );
                }
            }
            else {
                // A light fixture with an empty description takes its alternate option id instead,
                // with the "Loox_LED_" prefix dropped; for example, "Loox_LED_Cap_A" becomes
                // "Cap_A".
                if( this.exportable.getRevitCategoryName().equals( IfcRevitCategoryEnum.LIGHT_FIXTURE.getRevitCategoryName() )
                        && des.equals( "" ) && ( ( EntityObject ) entity ).getAlternateOptionID().contains( "Cap" ) )
                {
                    des = ( ( EntityObject ) entity ).getAlternateOptionID().replace( "Loox_LED_", "" );
                }
            }
            des += size;

            // Feet marks become "ft" and ", " becomes "_". For example, "Shelf 2', Oak" becomes
            // "Shelf 2ft_Oak".
            sb.append( des.replaceAll( "'", "ft" ).replaceAll( ", ", "_" ) );

            shortName = sb.toString();

            sb = null;

            // The description is the entity's string form, with a leading id token removed and
            // everything from the first colon onward cut off.
            String temp = trimDescription( entity.toString() );

            if( temp != null )
                setDescription( temp );
            else {
                setDescription( "" );
            }

            // Get the finish material the entity.
            if( entity instanceof EntityObject ) {
                layerName = ( ( EntityObject ) entity ).getLayerName();
                findFinishMaterial( entity );
                // Without an equals override this is an identity check, so any other model passed
                // in, and therefore a non-null one, triggers the parent finish check.
                if( !this.equals( previousModel ) ) {
                    processMissFinishFamily( previousModel );
                }
                mapSurfaceFinishName();
            }
        }
    }

    /**
     * Returns matName when it is given. Otherwise the fallback order is: pulls become "Chrome
     * Silver", ConnectExt parts become "PVC", Loox extrusions become "LED Lighting", an empty
     * short name gives the layer name, and anything else gives the short name itself.
     */
    public String getMatrialNameByShortName ( String matName, Colorf color ) {
        if( matName == null ) {
            if( getShortName() != null ) {
                if( getShortName().contains( "Pull" ) ) {
                    return "Chrome Silver";
                }
                else if( getShortName().contains( "ConnectExt" ) ) {
                    return "PVC";
                }
                else if( getDescription().contains( "Loox_Extrusion" ) ) {
                    return "LED Lighting";
                }
                else if( getShortName().equals( "" ) ) {
                    if( layerName.equals( "Custom Items" ) ) {
                        // The Custom Items suffix is written into the layerName field, so it stays
                        // for later calls; dots in the 3D file value become underscores.
                        layerName += "_" + ( ( EntityObject ) entity ).getAttributeValueAsString( "KingMaker_3DFile" ).replace( ".", "_" );
                    }
                    return layerName;
                }
                else {
                    return getShortName();
                }
            }
            else {
                return convertColorToString( color );

            }
        }
        else {
            return matName;
        }

    }

    private String convertColorToString ( Colorf color ) {
        // For example, red 1, green 0.5, blue 0 gives "Color(r1.0_g0.5_b0.0)"; a null color gives
        // "Color()".
        StringBuffer sp = new StringBuffer( "Color(" );
        if( color != null ) {
            sp.append( "r" + color.getRed() + "_" );
            sp.append( "g" + color.getGreen() + "_" );
            sp.append( "b" + color.getBlue() );
        }

        sp.append( ")" );
        return sp.toString();
    }

    public String getShortName () {
        return shortName;
    }

    public String getDescription () {
        return description;
    }

    public void setDescription ( String des ) {
        this.description = des;
    }

    /**
     * Use Parent entity to check the every part matrial url.
     */
    public void mapSurfaceFinishName () {
        if( modelList.size() > 0 ) {
            for( IFCModel model : modelList ) {
                String materialURL = model.getTexturePath();
                if( materialURL != null ) {
                    findAllFinishMaterial( materialURL, model );
                }
            }
        }

    }

    public void findAllFinishMaterial ( String materialURL, IFCModel model ) {
        // Backslashes are turned into forward slashes so that Windows-style paths can match the
        // stored texture paths.
        materialURL = materialURL.replaceAll( "\\\\", "/" );
        Iterable<MaterialEntity> materialChildern = NodeAspectUtilities.getFilteredChildren( entity, new MaterialEntityFilter(), Integer.MAX_VALUE );
        for( MaterialEntity matEntity : materialChildern ) {
            if( matEntity != null ) {
                String textureURL = matEntity.getAttributeValueAsString( "Finish_Texture_Path", "" );
                // The first material descendant whose non-empty Finish_Texture_Path occurs in the
                // URL wins. The match has to start after the URL's first character. Its
                // Material_Description is used, or Manufacturing_Description when that is empty.
                if( !textureURL.equals( "" ) && materialURL.indexOf( textureURL ) > 0 ) {
                    String finishName = matEntity.getAttributeValueAsString( "Material_Description", "" );
                    if( finishName.equals( "" ) ) {
                        finishName = matEntity.getAttributeValueAsString( "Manufacturing_Description", "" );
                    }
                    model.setTextureName( finishName );
                    return;
                }
            }
        }
        // if material finish name not found then create new.
        model.setTextureName( createdNewTextureName( materialURL ) );
    }

    /**
     * Builds parentDir_file with dots and "%20" replaced. For example, "a/wood/Oak%20Light.jpg"
     * gives lastSlash 6 and tailSlash 1, producing "wood_Oak_Light". A URL with no slash keeps
     * only the file part, and an index error yields "".
     */
    public String createdNewTextureName ( String materialURL ) {
        String textureName = "";
        try {
            int lastSlash = materialURL.lastIndexOf( "/" );
            int tailSlash = materialURL.lastIndexOf( "/", lastSlash - 1 );
            String texturename = materialURL.substring( lastSlash + 1 );
            int pos = texturename.lastIndexOf( "." );
            if( pos > 0 ) {
                texturename = texturename.substring( 0, pos ).replaceAll( "%20", "_" ).replaceAll( "\\.", "_" );
            }
            if( lastSlash > 0 ) {
                String parentDir = materialURL.substring( tailSlash + 1, lastSlash );
                textureName = parentDir + "_" + texturename;
            }
            else {
                textureName = texturename;
            }
        }
        catch( StringIndexOutOfBoundsException e ) {
            e.printStackTrace();
        }

        return textureName;
    }

    /**
     * Use entity object to check the finish material and material ID
     */
    public void findFinishMaterial ( IceEntity ent ) {
        // Only the first non-null material child is used; it supplies the ID, the transparency
        // (default 0) and the finish family.
        Iterable<MaterialEntity> materialChildern = NodeAspectUtilities.getFilteredChildren( ent, new MaterialEntityFilter(), Integer.MAX_VALUE - 1 );
        // the finish material is the first material child
        for( MaterialEntity matEntity : materialChildern ) {
            if( matEntity != null ) {
                String materialID = getMaterialID( matEntity );
                float transparency = matEntity.getAttributeValueAsFloat( "Transparency", 0 );
                String finishMat = matEntity.getFinishFamily();
                finish = new FinishFamily( finishMat, materialID, transparency );
                return;
            }
        }
    }

    private void processMissFinishFamily ( IFCExportModel ifcExportChild ) {
        // When the previous model is a center pivot door and this part's description starts with
        // "DWL_CPD_PivotType", the finish is taken from this entity's parent instead. This
        // requires the entity to be a TransformableEntity.
        if( ifcExportChild.getRevitCategoryName().equals( IfcRevitCategoryEnum.DOORS.getRevitCategoryName() ) && IFCDoorStyleUtilities.isCenterDoor( ifcExportChild.getEntity() )
                && this.getDescription().startsWith( "DWL_CPD_PivotType" ) ) {
            findFinishMaterial( ( TransformableEntity ) ( ( TransformableEntity ) entity ).getParent() );
        }

    }

    private String getMaterialID ( MaterialEntity mat ) {
        String matID = mat.getAttributeValueAsString( "Material_ID", "" );
        // Returns the entity's own Material_ID when it is non-empty. Otherwise it searches the
        // material descendants depth-first and returns the first non-empty ID found.
        if( matID != null & !matID.equals( "" ) )
            return matID;

        Iterable<MaterialEntity> childern = NodeAspectUtilities.getFilteredChildren( mat, new MaterialEntityFilter(), Integer.MAX_VALUE - 1 );

        for( MaterialEntity subMat : childern ) {
            matID = getMaterialID( subMat );
            if( matID == null || matID.equals( "" ) ) {
                continue;
            }
            else {
                return matID;
            }
        }
        return matID;
    }

    private String trimDescription ( String str ) {
        // Removes one leading token ("id: ", "-1 ", "0 " or "1 ") and then cuts at the first colon
        // past index 0. For example, "id: Base Cabinet: 24" becomes "Base Cabinet".
        if( str.startsWith( "id: " ) ) {
            str = str.substring( 4 );
        }
        else if( str.startsWith( "-1 " ) ) {
            str = str.substring( 3 );
        }
        else if( str.startsWith( "0 " ) ) {
            str = str.substring( 2 );
        }
        else if( str.startsWith( "1 " ) ) {
            str = str.substring( 2 );
        }
        int pos = str.indexOf( ":" );
        if( pos > 0 ) {
            str = str.substring( 0, str.indexOf( ":" ) );
        }
        return str.trim();
    }

    public FinishFamily getFinish () {
        return finish;
    }

    public void setFinish ( FinishFamily finish ) {
        this.finish = finish;
    }

    public String getLayerName () {
        return layerName;
    }

    public String getRevitCategoryName () {
        return exportable.getRevitCategoryName();
    }

    public String getIfcEntityClassName () {
        return exportable.getIfcClassName();
    }

    public String getIfcType () {
        return exportable.getIfcType();
    }

    public List<String> getAttributeDefineEntity () {
        return exportable.getAttributeDefineEntity();
    }

    public String getAttributeDefineType () {
        return exportable.getAttributeDefineType();
    }

    private void checkCabinetDoor ( IceEntity ent ) {
        // Stops at the first child whose option id contains "Door" but not "Slide". The last
        // underscore-separated part then sets handedness: "Cab_Door_LH" gives left. With neither
        // LH nor RH, no flag is set. Each child must be an EntityObject.
        Iterator<? extends IceEntity> iterator = ( (TransformableEntity) ent ).getChildren();
        while( iterator.hasNext() ) {
            String optionID = ( ( EntityObject ) iterator.next() ).getOptionId();
            if( optionID.contains( "Door" ) && !optionID.contains( "Slide" ) ) {
                this.boundingCubeLowerPoint = ( (TransformableEntity)ent ).getBoundingCube().getLower();
                String[] str = optionID.split( "_" );
                if( str[ str.length - 1 ].contains( "LH" ) ) {
                    this.isLeftDoor = true;
                }
                else if( str[ str.length - 1 ].contains( "RH" ) ) {
                    this.isRightDoor = true;
                }
                break;
            }
        }

    }

    public boolean isDoor () {
        // Only a door whose option id ends with LH or RH counts, because checkCabinetDoor sets one
        // of these flags only in that case.
        return this.isRightDoor || this.isLeftDoor;
    }

    public boolean isRightDoor () {
        return this.isRightDoor;
    }

    public boolean isLeftDoor () {
        return this.isLeftDoor;
    }

    public Point3f getBoundingCubeLowerPoint () {

        return this.boundingCubeLowerPoint;
    }
    
   
    
    public float getTolerance() {
        // The tolerance is 0.0001 by default and 0.001 for the wall, door and window categories.
        float tolerance = 0.0001f;
        if( this.exportable.getRevitCategoryName().equals( IfcRevitCategoryEnum.WALLS.getRevitCategoryName() )
                || this.exportable.getRevitCategoryName().equals( IfcRevitCategoryEnum.DOORS.getRevitCategoryName() )
                || this.exportable.getRevitCategoryName().equals( IfcRevitCategoryEnum.WINDOWS.getRevitCategoryName() ) )  {
            tolerance = 0.001f;
        }
        return tolerance;

    }
    
 
}
