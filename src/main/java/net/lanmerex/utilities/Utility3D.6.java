package net.lanmerex.utilities;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Billboard3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.ext3d.IceAnimationBG;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.ext3d.IceTextureSequenceBG;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.DynamicImage;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.tiles.GenericTile;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;

public class Utility3D
{
	private static Logger logger = Logger.getLogger( Utility3D.class );

    private static Utility3D instance=null;

    /**
     * Used for calculating door states
     */
    public class DoorState{
        private GenericDoorTileInterface door;
        private int state;
        private boolean DONE;
        public DoorState(GenericDoorTileInterface target, int state){
            door = target;
            this.state = state;
            DONE = false;
        }

        public GenericDoorTileInterface getDoor() {
            return door;
        }

        /**
         * True only for action 0 or 1 when it differs from the stored state. For example, state 0
         * with action 1 gives true. Any other action gives false.
         */
        public boolean isActionCompleted(int action){
            // Only the open (0) and close (1) actions are tracked
            switch(action){
                case 0:
                case 1:
                    if(state != action){
                        return true;
                    }
            }
            return false;
        }
        public void setDoor(GenericDoorTileInterface door) {
            this.door = door;
        }
        public int getState() {
            return state;
        }
        public void setState(int state) {
            this.state = state;
        }
		public boolean isDONE()
		{
			return DONE;
		}
		public void setDONE( boolean done )
		{
			this.DONE = done;
		}
    }

    public abstract static class ShapeCallback
    {
    	public abstract void function( Shape3D shape );
    }

    /**
     * Replaces only the texture of unit textureEnvIndex and keeps that unit's attributes. Gives up
     * silently when no texture can be had or the index is past the last unit.
     */
    public static void changeTextureStateTexture( Shape3D aShape, String fileName, int textureEnvIndex )
    {
    	Appearance oldAppr = null;
    	Texture2D temp = null;
    	oldAppr = aShape.getAppearance();

    	// Load the texture, falling back to the "file not found" texture
    	try
    	{
    		temp = ImagePool.getImagePool().getTexture(fileName, true);
    	}
    	catch (IOException ioe)
    	{
    		temp = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", fileName);
    	}

    	if (temp == null)
    	{
    		return;
    	}

    	// Only an existing texture unit can be replaced
        if ( textureEnvIndex >= oldAppr.getTextureUnitsCount())
        {
        	return;
        }
        // A new array of the same length is built and set, not one unit changed in place. A
        // negative index leaves every unit as it was.
        TextureUnit [] newTextureUnits = new TextureUnit[oldAppr.getTextureUnitsCount()];
        for (int i=0; i<oldAppr.getTextureUnitsCount(); i++)
        {
        	newTextureUnits[i] = oldAppr.getTextureUnit(i);
        	if (i == textureEnvIndex)
        	{
                newTextureUnits[i] = Ice3dAppearance.getNewOrExistingTextureUnit( temp, oldAppr.getTextureUnit(i).getTextureAttributes() );
        	}
        }
        oldAppr.setTextureUnits( newTextureUnits );
    }


    /**
     * This will leave the shape appearance in the state it
     * needs to set up to show tex-vert data.  That means
     * polygon attributes fill, material with emissive color and texture
     * for unit state 0.
     */
    public static Shape3D applyTexVertData( Shape3D dirtyShape, String textureFileName )
    {
    	// Keeps the shape's current cull mode and uses CULL_BACK when it has none.
    	FaceCullMode currentCullFace = PolygonAttributes.CULL_BACK;
    	if ( dirtyShape.getAppearance() != null && dirtyShape.getAppearance().getPolygonAttributes() != null )
    	{
    		currentCullFace = dirtyShape.getAppearance().getPolygonAttributes().getFaceCullMode();
    	}
        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes( PolygonAttributes.POLYGON_FILL, currentCullFace,  0 );
    	// The whole appearance is replaced, so settings from the old one beyond the cull mode are
    	// dropped.
    	Appearance newAppr = new Appearance();
    	newAppr.setPolygonAttributes( pa );
    	// Build lighting
    	Material newMat = new Material(false);
		newMat.setEmissiveColor( 1f, 1f, 1f );
		newAppr.setMaterial(newMat);
        Texture2D newTexture = null;
		try
		{
			newTexture = (Texture2D) ImagePool.getImagePool().getTexture(textureFileName, true);
		}
		catch (IOException ioe)
		{
			newTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", textureFileName);
		}
        newAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( newTexture, null ) );
        dirtyShape.setAppearance( newAppr );
        return dirtyShape;
    }

    /**
     * Shows the "file not found" core texture labelled with the finish signature, in the unit
     * chosen by unit count as in applyColorUVThree.
     */
    public static Shape3D applyNoMaterial( Shape3D dirtyShape, String textureFileName, boolean useCoreDir )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();
    	String finishSig = "Finish Error";
    	try
        {
        	// If the signature can't be derived, the shape name is used when not empty, else
        	// "Finish Error".
        	finishSig = Utility3D.getUV3FinishSignatureKeyFromShapeName( dirtyShape.getName() );
        } catch (Exception e) {
        	if (dirtyShape.getName() != null && dirtyShape.getName().length() > 0)
        	{
        		finishSig = dirtyShape.getName();
        	}
        }
        Texture2D texture3D = (Texture2D) ImagePool.getImagePool().getFileNotFoundTextureCore( finishSig, finishSig, false, useCoreDir );

        if ( texture3D != null )
    	{
    		if ( oldAppr.getTextureUnitsCount() == 3 )
    		{
                oldAppr.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
    		}
    		else if ( oldAppr.getTextureUnitsCount() == 2 )
    		{
                oldAppr.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
    		}
    		else
    		{
            	oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 0 ).getTextureAttributes() ) );
    		}
    	}
    	return (Shape3D) dirtyShape;
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color )
    {
    	return Utility3D.applyColorUVThree( dirtyShape, color, true );
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color, boolean cache )
    {
    	return Utility3D.applyColorUVThree( dirtyShape, color, 0, cache );
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color, float transparency, boolean cache )
    {
    	// The colour goes into the highest unit: 3 units use unit 2, 2 use unit 1, any other count
    	// uses unit 0. This mirrors applyNoMaterial.
    	Appearance oldAppr = dirtyShape.getAppearance();
    	try {
    		Texture2D texture = ImagePool.getImagePool().getColorTexture(color, cache);
    		
    		if ( oldAppr.getTextureUnitsCount() == 3 )
    		{
            	oldAppr.setTextureUnit( 2, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
    		}
    		else if ( oldAppr.getTextureUnitsCount() == 2 )
    		{
            	oldAppr.setTextureUnit( 1, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
    		}
    		else
    		{
            	oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 0 ).getTextureAttributes() ) );
    		}
		} catch (NullPointerException e) {
			// On a null pointer, unit 0 is replaced with the "0,0,0" colour texture and no
			// attributes.
			oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getColorTexture("0,0,0", true), 
                    null ) );
		}
    	// Only a positive transparency removes the material and sets transparency. At 0, the
    	// material and any existing transparency stay as they are.
    	if (transparency > 0) {
    		oldAppr.setMaterial(null);
    		TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes( transparency );
    		oldAppr.setTransparencyAttributes(ta);
    	}
    	return (Shape3D) dirtyShape;
    }


	/**
	 * 
	 * @param appr The appearance to operate on
	 * @param texture2d the texture to use
	 */
	private static void applyTextureToFinishTextureUnit(Appearance appr,
			Texture texture2d) {
		// Put the new finish texture in place (replace the old one)
		int which = -1;
		// Picks the last texture unit in the leading run of units holding no texture or a 2D
		// texture, and stops at the first other kind. For units [2D, 2D, cube, 2D] it picks 1.
		// With no units it picks 0 with new MODULATE attributes.
		int unitCount = appr.getTextureUnitsCount();
		TextureAttributes newTA = null;
		for ( int q = 0; q < unitCount; q++ )
		{
			Texture currentTexture = appr.getTexture( q );
			if ( currentTexture == null || currentTexture instanceof Texture2D)
			{
				which = q;
			}
			else
			{
				break;
			}
		}
		if ( which < 0 )
		{
			newTA = Ice3dAppearance.getNewOrExistingTextureAttributes( TextureMode.MODULATE );
			which = 0;
		}
		else
		{
			// Keeps the chosen unit's own attributes, so only the texture changes.
			newTA = appr.getTextureUnit( which ).getTextureAttributes();
		}
		appr.setTextureUnit( which, Ice3dAppearance.getNewOrExistingTextureUnit( texture2d,
				newTA ) );
		// Runs after the unit is set, so the check sees the new finish texture.
		addPerPixelTransparencyIfNeeded( appr, texture2d );
	}


	public static TransparencyAttributes addPerPixelTransparencyIfNeeded( Appearance appr )
	{
    	// Attributes already on the appearance are returned unchanged. Otherwise each 2D texture
    	// is tried in unit order, and the first one that yields attributes ends the search.
    	TransparencyAttributes taA = appr.getTransparencyAttributes();
    	if ( taA == null )
    	{
        	int unitCount = appr.getTextureUnitsCount();
			for ( int q = 0; q < unitCount; q++ )
			{
				Texture currentTexture = appr.getTexture( q );
				if ( currentTexture instanceof Texture2D )
				{
					taA = addPerPixelTransparencyIfNeeded(appr,	(Texture2D)currentTexture);
					if ( taA != null )
					{
						break;
					}
				}
			}

    	}
    	return taA;
	}



	/**
	 * @param appr
	 * @param texture2d
     * @return the transparency attributes set on the appearance, or null if none were set
	 */
	public static TransparencyAttributes addPerPixelTransparencyIfNeeded( Appearance appr, Texture texture2d )
	{
		TransparencyAttributes result = null;
		if ( texture2d != null )
		{
			TextureImage2D temp = (TextureImage2D) texture2d.getImage( 0 );
			if ( temp != null )
			{
    			BufferedImage tempBI = temp.getBufferedImage();
    			// Check image for transparency. If yes, set "background per pixel" transparency.
    			if ( tempBI.getColorModel().hasAlpha() ) {
    				if ( ImageUtilities.hasTransparency(tempBI) ) {
    					TransparencyAttributes ta = appr.getTransparencyAttributes();
   						// Keeps any transparency value already set, else uses 0.
   						TransparencyAttributes newTA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(
   								ta != null ? ta.getTransparency() : 0 );
    					appr.setTransparencyAttributes( newTA );
    					result = newTA;
    				}
    			}
			}
		}
		return result;
	}
    public static Shape3D applyTexUVThree( Shape3D dirtyShape, String textureFileName )
    {
    	return Utility3D.applyTexUVThree( dirtyShape, textureFileName, true, false, TextureBoundaryMode.WRAP );
    }

    public static Shape3D applyTexUVThree( Shape3D dirtyShape, String textureFileName, boolean useMipmaps, boolean restoreOrigIfNecessary, TextureBoundaryMode wrapMode )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();
    	Texture texture3D = null;
		// Waits in 200 ms polls until DynamicImage stops, so the pool returns the finished image.
		// An interrupt is only logged, and the wait goes on.
		try {
			// Don't try to make the texture until DynamicImage is done messing with it. ( or we won't be getting the made one. )
			while ( DynamicImage.isRunning() )
			{
				try {
					Thread.sleep( 200 );
				} catch (InterruptedException e) {
					logger.error( "Interrupted DynamicImage thread while trying to get texture. Going to use missing texture file if texture cannot be made for shape - "+dirtyShape,e );
				}
			}
			texture3D = ImagePool.getImagePool().getTexture( textureFileName, useMipmaps, restoreOrigIfNecessary, wrapMode );
		} catch (NullPointerException e) {
			texture3D = ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",textureFileName);
		} catch (IOException e) {
			texture3D = ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",textureFileName);
		}
        applyTexUVThreeFromTexture( textureFileName, oldAppr, texture3D );
    	return (Shape3D) dirtyShape;
    }


	private static void applyTexUVThreeFromTexture( String textureFileName,
			Appearance oldAppr, Texture texture3D) {
		if (texture3D != null)
    	{
    		// Put the new finish texture in place (replace the old one)
			applyTextureToFinishTextureUnit( oldAppr, texture3D );
    	}
    	// The case where the "file not found" texture is applied should be caught already ...
        else
        {
        	if ( IceApp.TEXTURE_DEBUG )
        	{
        		logger.debug("Utility3D.applyTexUVThree():Texture doesn't exist in the factory...");
        	}
                // Labels the missing texture with the text after the last "/". For "dir/wood.jpg"
                // that is "wood.jpg", and for a trailing "/" it is empty. lastIndexOf is always
                // less than length, so the +1 is always added.
                String displayNameIWant = textureFileName;
                int lastSlashLoc = textureFileName.lastIndexOf("/");
                if (lastSlashLoc > -1)
                {
                	int subStrFrom = lastSlashLoc;
                	if (lastSlashLoc != textureFileName.length())
                	{
                		subStrFrom += 1;
                	}
                     displayNameIWant = textureFileName.substring(subStrFrom);
                }
                oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getFileNotFoundTexture(" ", displayNameIWant), null ) );
        }
	}


    /**
     * Puts the texture in unit 2 when there are 3 units, else unit 1, and names the appearance
     * after the texture.
     */
    public static Shape3D applyTexUnitStateOne( Shape3D dirtyShape, String textureFileName )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();

        try {
            Texture texture3D = null;
            	texture3D = ImagePool.getImagePool().getTexture(textureFileName, true);
        if (texture3D != null)
            {
                    if ( IceApp.TEXTURE_DEBUG )
            		{
            			logger.debug("Utility3D.applyTexUnitStateOne: fileName: " +textureFileName);
            		}
                    if ( oldAppr.getTextureUnitsCount() == 3 )
                    {
                        oldAppr.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
                    }
                    else
                    {
                        oldAppr.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
                    }
            		oldAppr.setName( texture3D.getName() );
            }
            else
            {
            	if ( IceApp.TEXTURE_DEBUG )
            	{
            		logger.debug("Utility3D.applyTexUVThree():Texture doesn't exist in the factory...");
            	}
                    // A missing texture, or a null pointer on the way, falls back to LetterF.jpg
                    // on unit 0. I/O failures go to the crash handler.
                    oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getTexture( Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), null ) );
            }
        } catch (NullPointerException e) {
            try {
                oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getTexture( Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), null ) );
            } catch (IOException e1) {
                IceExceptionHandler.handleCrash("Problem applying UV three texture", e1 );
            }
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Problem applying UV three texture", e );
        }

        return dirtyShape;
    }


    /**
     * Gives each shape a deep copy of its appearance, so later edits to one shape don't reach
     * shapes that shared it. Recurses into groups.
     */
    public static void traverseCloneApps( org.xith3d.scenegraph.Node n )
    {
	    	Appearance currApprNew = null;
	    	Appearance currAppr = null;
	    	if ( n instanceof Shape3D )
	    	{
	    		currAppr = ((Shape3D) n).getAppearance();
	    	}
	    	if ( currAppr != null )
	    	{
	    		currApprNew = currAppr.cloneNodeComponent( true );
	    		currApprNew.getName();
	    		( (Shape3D) n ).setAppearance( currApprNew );
	    	}
	    	else if ( n instanceof GroupNode )
	    	{
	    		if ( ((GroupNode) n).numChildren() > 0 )
	    		{
	    			int numChildren = ((GroupNode) n).numChildren();
	    			for ( int q = 0; q < numChildren; q++ )
	    			{
	    				traverseCloneApps( ((GroupNode) n).getChild( q ) );
	    			}
	    		}
	    	}
    }
	/**
	 * Collects image nodes for every texture unit of every shape. Shapes without an appearance are
	 * skipped.
	 */
	public static void traverseCollectImages(Node n, final ArrayList<ImageMemoryViewer.ImageNode> images)
	{
		forEachShape( n, new ShapeCallback() {
			@Override
			public void function( Shape3D shape )
			{
				Appearance appr = shape.getAppearance();
				if ( appr == null )
				{
					return;
				}
				int count = appr.getTextureUnitsCount();
				for ( int q=0; q<count; q++ )
				{
					Texture tex = appr.getTexture( q );
					ImageMemoryViewer.createImageNodeFromTexture(images, tex, null, false);
				}
			}
		} );
	}
	/**
	 * Descent stops at a matching group, so LODable groups nested under a collected one are not
	 * added. The billboard, sequence and animation walks below behave the same way.
	 */
	public static void traverseCollectLods( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceBranchGroup && ((IceBranchGroup)n).getIceEntity() instanceof LODable )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof GroupNode )
        {
            if ( ((GroupNode) n).numChildren() > 0 )
            {
            	int numChildren = ((GroupNode) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectLods( ((GroupNode) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}
    public static void traverseCollectBillboards( Node n, ArrayList<Billboard3D> arrayToFill )
    {
        if ( n instanceof Billboard3D)
        {
        	arrayToFill.add( (Billboard3D)n );
        }
        else if ( n instanceof GroupNode )
        {
            if ( ((GroupNode) n).numChildren() > 0 )
            {
            	int numChildren = ((GroupNode) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectBillboards( ((GroupNode) n).getChild( q ), arrayToFill );
            	}
            }
        }
    }
	/**
	 * Descends through Group, not GroupNode, unlike the LOD and billboard walks.
	 */
	public static void traverseCollectSeqs( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceTextureSequenceBG )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof Group )
        {
            if ( ((Group) n).numChildren() > 0 )
            {
            	int numChildren = ((Group) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectSeqs( ((Group) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}
	public static void traverseCollectAnims( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceAnimationBG )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof Group )
        {
            if ( ((Group) n).numChildren() > 0 )
            {
            	int numChildren = ((Group) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectAnims( ((Group) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}

    /**
     * The instance is the enclosing object that DoorState needs, since DoorState is an inner,
     * non-static class. It is created lazily on first use.
     */
    public static Utility3D getInstance(){
        if(instance == null){
            instance = new Utility3D();
        }        
        return instance;
    }
    
    /**
     * returns a collection<DoorState> of doors from the selected objects of the 
     * solution that is passed into it
     */
    public static Collection<DoorState> getDoorTileFromSelectedEntities(Solution curSolution){
        Collection<DoorState> doors = new Vector<DoorState>();
        if(curSolution != null){
            Iterator selectedEntitiesIterator = curSolution.getSelectedEntityIterator();
            while(selectedEntitiesIterator.hasNext()){
                EntityObject next = (EntityObject)selectedEntitiesIterator.next();
                if(next instanceof GenericDoorTileInterface){
                    doors.add(Utility3D.getInstance().new DoorState((GenericDoorTileInterface)next, ((GenericDoorTileInterface)next).getDOOR_STATE()));
                }
            }
            
        }
        return doors;
    }
    
    public static Collection<DoorState> getAllDoors(Solution curSolution){
        Collection<DoorState> doors = new Vector<DoorState>();
        if(curSolution != null){
            // Walks the whole solution breadth first, not just the selection.
            Iterator selectedEntitiesIterator = new EnumerationIterator<>(curSolution.breadthFirstEnumeration());
            while(selectedEntitiesIterator.hasNext()){
                EntityObject next = (EntityObject)selectedEntitiesIterator.next();
                if(next instanceof GenericDoorTileInterface){
                    doors.add(Utility3D.getInstance().new DoorState((GenericDoorTileInterface)next, ((GenericDoorTileInterface)next).getDOOR_STATE()));
                }else if(next instanceof GenericTile){
		    GenericDoorTileInterface gdt = ((GenericTile)next).getGenericDoorTile();
		    if(gdt != null){
			doors.add(Utility3D.getInstance().new DoorState(gdt, gdt.getDOOR_STATE()));
		    }
		}
            }
        }
        return doors;
    }

    /**
     * Determines what is along a set of axis topology.  If the other TE is along the
     * X axis, it returns 1, Y, 2, moving to the MainTG local coords.
     * @param te Translatable entity
     * @param ax axis : 1,2,3 = x,y,z  x,y,z = local coords from front bottom left corner of entity.
     * @param te2 The other entity to dimension
     * @return 1, 2 or 3 for the x, y or z axis, 0 if none
     */
    public static int getParallelDimension(TransformableEntity te, int ax, TransformableEntity te2){
    	if(te == null || te2 == null){
    		return 0;
    	}
    	Point3f basePoint3f = te.getBasePoint3f();
    	Point3f lp = getOpositeEndPointLocal(te, ax);
    	Point3f szLp = MathUtilities.convertSpaces(te2.getBasePoint3f(), te2.getSolution(), te);
    	Point3f pszLpOne = new Point3f( szLp );
    	Point3f pszLpTwo = new Point3f( szLp );
    	pszLpOne.x += te2.getXDimension();
    	pszLpTwo.y += te2.getYDimension();
    	Point3f theIntPoint = MathUtilities.getIntersectionPoint(
    							basePoint3f, lp, szLp, pszLpOne, true );
    	if ( theIntPoint == null )
    	{
    		return 1;
    	}
    	theIntPoint = MathUtilities.getIntersectionPoint(basePoint3f, lp, szLp, pszLpTwo, true );
    	if ( theIntPoint == null )
    	{
    		return 2;
    	}
    	Point3f pszLpThree = new Point3f( szLp );
    	pszLpThree.z += te2.getZDimension();
    	theIntPoint = MathUtilities.getIntersectionPoint(basePoint3f,  lp, szLp, pszLpThree, true );
    	if ( theIntPoint == null )
    	{
    		return 3;
    	}
    	return 0;
    }
    
    /**
     * Moves the base point by the entity's dimension along ax (1 = x, 2 = y, 3 = z). Any other ax
     * returns the base point unmoved. A null entity gives null.
     */
    private static Point3f getOpositeEndPointLocal(TransformableEntity te, int ax){
    	if(te != null){
    		Point3f p = te.getBasePoint3f();
    		switch(ax){
    		case 2:
    			p.y += te.getYDimension();
    			break;
    		case 1:
    			p.x += te.getXDimension();
    			break;
    		case 3:
    			p.z += te.getZDimension();
    			break;
    		}
    		return p;
    	}
    	return null;
    }

    /**
     * Finds transform matrix for the TransformableEntity
     * @param TransformableEntity te
     * @return Matrix4f mf
     */
    public static Matrix4f getTransformMatrix(TransformableEntity te){
    	if(te != null){
    		TransformGroup tg = te.getEntityMainTG();
			if(tg != null){
				Transform3D x3x3 = MathLibraryConversions.toJavaTransform3D(tg.getTransform());
				Matrix4f mid = new Matrix4f();
				x3x3.get(mid);
				return mid;
			}
    	}
    	return null;
    }

    /**
     * Overwrites the whole transform of the main transform group with mf. Does nothing when the
     * entity or its group is null.
     */
    public static void setTransformMatrix(TransformableEntity te, Matrix4f mf){
    	if(te != null){
    		TransformGroup tg = te.getEntityMainTG();
			if(tg != null){
				Transform3D x3x3 = MathLibraryConversions.toJavaTransform3D(tg.getTransform());
				x3x3.set(mf);
				tg.setTransform(x3x3);
			}
    	}
    }

    /**
     * Vertical is tested before horizontal, and anything that is neither gets the diagonal step.
     * The shared static matrix is returned, not a copy, so changing it changes every later result.
     */
    public static Matrix4f getIncrementMatrix(GenericDoorTileInterface gdt){
    	if(isVerticalTransformMatrix(gdt)){
    		return VERTICAL_SINGLE_STEP;
    	}else if(isHorizontalTransformMatrix(gdt)){
    		return HORIZ_SINGLE_STEP;
    	}else{
    		return DIAGONAL_SINGLE_STEP;
    	}

    }

    /**
     * These public matrices are mutable and are returned as-is by getIncrementMatrix.
     */
    public static Matrix4f HORIZ_SINGLE_STEP = new Matrix4f(Utility3D.H_S_S);
    public static Matrix4f VERTICAL_SINGLE_STEP = new Matrix4f(Utility3D.V_S_S);
    public static Matrix4f DIAGONAL_SINGLE_STEP = new Matrix4f(Utility3D.D_S_S);
    
}
