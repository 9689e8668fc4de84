package net.dalmedex.icebox.icerender;

import javax.media.j3d.Transform3D;

import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;

/**
 * Base for scene-graph transfers. Every hook has a default, so a subclass overrides only the modes
 * and options it uses. Most flags default to false, but ignoreSkyDome, transferWallLightmaps,
 * transferLODMostDetailedChildOnly and allowHandleShape default to true.
 */
public abstract class SceneGraphTraversalCallback {

	/**
	 * Returned by getVNormalAngle unless a subclass overrides it.
	 */
	private static final float DEFAULT_VNORMAL_ANGLE = 40;

	/**
	 * Package-private, so only subclasses in this package can override it.
	 */
	boolean isInitialStateValid() { return true; }
	public void initializeTransfer() {}
	
	//-- Allowed Transfer Modes
	public boolean isCountMode() { return false; }
	public boolean isCountLightsMode() { return false; }
	public boolean isTransferSceneMode() { return false; }
	/**
	 * The only abstract member, so every concrete subclass must supply a transfer name.
	 */
	public abstract String getTransferName();
	public float getVNormalAngle() {return DEFAULT_VNORMAL_ANGLE; }
	public boolean isTransferLightsMode() { return false; }

	public void writeOutLight(AccessoryEntity lightEntity, float[] lightPos, String lightType, float[] lightDimensions) { }
	//-- AllowTextureOutput is used to write out the individual textures.
    public boolean allowOutputOfTexture() { return false; }
    
    //-- Gets the directory in which to output to
    public String getOutputTexturePath() { return IceRenderClient.getTempTexturePath(); }
    
	//-- Do any sort of Texture output?
	public boolean doTextureOutput() { return false; }

    //-- If true, will ignore any SkyDomes.
    public boolean ignoreSkyDome() { return true; }
    
    //-- Transfer wall lightmaps?
    public boolean transferWallLightmaps() { return true; }

    //-- Allow light materials to be transferred
    public boolean allowLightMaterials() { return false; }
    
    public boolean isAoInitMode() { return false; }
    
    //-- Allow special case handling of anodized materials
    public boolean allowSpecialCaseAnodized() { return false; }

    //-- Transform vertices via a supplied Transform3D
    public boolean allowTransformVertices() { return false; }
    
    public boolean allowBaking() { return false; }

    public boolean allowFlippingUvs() { return false; }
    
	//-- Compute vertex normals from the mesh?
    public boolean computeVertexNormals() { return false; }
    
    public void copyTexturesToRenderTransferFolder(String[] textures, String directory) {}
    
    public boolean allowTransferFxFinish() { return false; }
    
    //-- Adjust a color in the special case
    public void adjustColorSpecialCase(IceBranchGroup iceBranchGroup, Paintable paintable, float[] color) {}
    
	//-- Breakout for shapes.
	public void outputShape(
			int primitiveId, 
			Shape3D shape, 
			Transform3D xform,
			Geometry geo, 
			TextureInfo texInfo, 
			boolean isLitModel,  
			boolean isScaleWeighted,
			float[] ambientColor, 
			float[] specularColor, 
			int[] diffuseColorElement,
			boolean isAnodized,  
			float[] anodizedColor,
			float[] vertices, 
			float[] vertexNormals, 
			IceRenderTraversalCallback.PresetMaterialInfo presetMaterialInfo, 
			int materialId) {}

	/**
	 * The default leaves vertices unchanged. allowTransformVertices also defaults to false.
	 */
	public void transformVertices(float[] vertices, Transform3D xform) {}
    
    public void finishTransfer(){}

	public boolean allowUpdateProgressBar() { return false; }
	public boolean isBakeMode() { return false; }
	public boolean isAoPushMode() { return false; }
	public boolean isCalcExtentsMode() { return false; }
	public boolean transferLODMostDetailedChildOnly() { return true; }
	
	//-- Allow certain subclasses to handle the IceBranchGroup themselves
	public void handleIceBranchGroup(IceBranchGroup iceBranchGroup){}
	
	//-- Allow certain subclasses to handle the Shape3D themselves
	public boolean allowHandleShape() { return true; }
}
