package net.lanmerex.icelib.main;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTQuestionNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTWarningNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DSimpleSnappableNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.NamedPointFormatter;
import net.lanmerex.icebox.canvas2d.NamedPointPainter;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.Render2DInterface;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.SuperShapeFactory;
import net.lanmerex.icebox.ice3dviewer.shaders.EntityBaseShader;
import net.lanmerex.icebox.ice3dviewer.shaders.EntityReflectionShader;
import net.lanmerex.icebox.ice3dviewer.shaders.GlassShader;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.ext3d.TextureUtilities;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;

/**
 * Placeable entity that carries a 3D model, lighting shaders, 2D plan nodes (tags, warnings,
 * questions, custom text) and CAD xdata. Most 2D nodes are created once, then updated and re-added
 * only when detached, so repeated draws do not stack duplicates.
 */
public class TransformableEntity extends TypeableEntity implements MaterialApplicable,TransformableInterface,LODable,SnapGuest,SnapHost,Customizable,Paintable3D,TriggerUser{
    
    
	protected GLSLContext shaderContext = null;
	public Group model3D = null;
	public IceBranchGroup iceBranch = null;
	@Deprecated
	public Switch layer3DSwitch;
	protected Ice2DSimpleSnappableNode simpleSnappableNode;
	protected Ice2DMultipleTextNode tagNode;
    
	private IceDimension iceDimension;

	/**
	 * Returns null when the option has no mapping table or no entry for the signature. The current
	 * option must be non-null.
	 */
	public FinishMapping getFinishMappingForSignature(String finishSig) {
		HashMap<String, FinishMapping> hash = this.getCurrentOption().getFinishMappingHash();
		FinishMapping ret = null;

		if (hash != null) {
			ret = hash.get(finishSig);
		}
		return ret;
	}

	/**
	 * The material found by the shape name's finish signature wins over the passed one. The grain
	 * rotation is applied only for the call and then undone, so a shared material keeps its own
	 * rotation. For example, grain 90 and stored rotation 30 apply 60, then 30 is restored.
	 */
	public void oldApplyMaterialsTo3DShape(String shapeName, IceMaterial mat, Shape3D shape) {
		String finishSig = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
		if (finishSig != null) {
			IceMaterial likely = getIceMaterial(finishSig);
			if (likely != null) {
				mat = likely;
			}
		}
		
		if (mat != null) {
			float oldrot = mat.getUvRotation();
			double dir = getGrainDirection();
			// A grain direction of -1 leaves the material's rotation unchanged.
			if (dir != -1) {
				mat.setUvRotation((float) (dir - oldrot));
			}
			mat.applyTo(shape, rescaleU(mat), rescaleV(mat), this);
			mat.setUvRotation(oldrot);
		}
		// The custom texture is applied after the material, even when no material was found.
		Texture texture = getCustomTexture();
		if (texture != null) {
			TextureUtilities.applyTexture(texture, shape);
		}
	}

	public Group get3DModel() {
		File f = Resource.getASEFile(currentOption);
		if (f == null) {
			return currentOption.get3dModel(null, null);
		} else {
			// The directory is the full path with the file name removed, so "/a/b/chair.ase" gives
			// "chair.ase" and "/a/b/".
			return currentOption.get3dModel(f.getName(), f.getPath().replace(f.getName(), ""));
		}
	}

	@Override
	public void prepareShapeForLighting(Shape3D shape) {
		Appearance app = shape.getAppearance();
		if (app != null) {
			addNormalsToShape(shape);
			// Cleared first because createShaderProgramContext leaves the field untouched when
			// lighting is off. Without this, a previous context would outlive the disabled state.
			this.shaderContext = null;

			GLSLContext context = createShaderProgramContext(shape);
			if (context != null) {
				String sName = ((GLSLShaderProgram) context.getProgram()).getName();
				// The context takes its program's name.
				context.setName(sName);
			}

			// A null context is set as well, which takes any shader off the appearance when
			// lighting is disabled.
			app.setShaderProgramContext(context);
		}
	}

	protected void addNormalsToShape(Shape3D shape) {
		if (LightingOptions.isLightingEnabled()) {
			Utility3D.calcSharedVertexNormals(shape);
		}
	}

	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape) {
		if (LightingOptions.isLightingEnabled()) {
			// Turns GLSL debugging on globally, on every call.
			GLSLContext.setDebuggingEnabled(true);

			Appearance app = shape.getAppearance();
			// Pick the shader by the kind of environment map
			int envMapIndex = Ice3dAppearance.getEnvMapIndex(app);
			if (envMapIndex != -1) {
				Texture texture = app.getTexture(envMapIndex);

				if (texture == Ice3dAppearance.getSineCubeMap() || texture == Ice3dAppearance.getFixedImageCubeMap()) {
					shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(GlassShader.class));
				} else {
					shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(EntityReflectionShader.class));
				}
			} else {
				shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(EntityBaseShader.class));
			}

			return shaderContext;
		}
		return null;
	}

	@Override
	public void set3DLayer(String layerName, int childIndex) {
		// With super shapes, the factory handles every layer name; otherwise only this entity's
		// own layer, compared ignoring case, is switched. The superclass is always called
		// afterwards.
		if (SuperShapeAspectUtilities.hasSuperShapes(this) == false) {
			if (layer3DSwitch != null) {
				if (getLayerName().equalsIgnoreCase(layerName)) {
					layer3DSwitch.setWhichChild(childIndex);

					// A null branch means the 3D branch is not built yet, so nothing is pushed to
					// the scene graph.
					if (iceBranch != null) { // to detect early calls
						// Child 0 queues a full update of the entity; any other child only
						// refreshes the shapes already in the branch.
						if (childIndex == 0) {
                            SceneGraphTransmitter.addToUpdateQueue(this, null);
						} else {
                            SceneGraphTransmitter.updateShapesInGroup(iceBranch);
						}
					}
				}
			}
		} else {
			SuperShapeFactory.getSingleton().setSuperShapes3DLayer(layerName, childIndex);
		}
		super.set3DLayer(layerName, childIndex);
	}

	@Override
	public void set3DTransparency(String layerName, float xparency) {
		// Same split as set3DLayer: super shapes go to the factory, otherwise only a matching
		// layer with a loaded model changes.
		if (SuperShapeAspectUtilities.hasSuperShapes(this) == false) {

			if (getLayerName().equalsIgnoreCase(layerName)) {
				if (model3D != null) {
					Utility3D.traverseSetLayerTransparency(model3D, xparency);
				}
			}
		} else {
			SuperShapeFactory.getSingleton().setSuperShapes3DTransparency(layerName, xparency);
		}

		super.set3DTransparency(layerName, xparency);
	}

	@Override
	public void draw2D(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		// The host-call bracket is closed in finally so an exception from the aspect cannot leave
		// it open.
		HostEntityCallOnThread.beginHostCall();
		try {
			this.getAspect(IceDraw2DProvisoryAspect.class).draw(drawPass, container, solution);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	protected String getTags() {
		return null;
	}

	protected void refreshTagNode(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		String modTags = getTags();

		// A null or empty tag string removes and forgets an existing tag node.
		if (modTags != null && !modTags.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] lines = modTags.split("\n");
			int numLines = lines.length;

			// Do this if node is null
			if (tagNode == null) {
				// The label is centred on the width and raised by half the text height, using
				// integer division. For example, font 10 with 3 lines gives y = -5 - 15 = -20.
				tagNode = new Ice2DMultipleTextNode("Dimensions", this, getEntWorldSpaceMatrix(), modTags, Color.blue, new Point3f(getXDimension() / 2, -5 - (fontSize * numLines) / 2, 0.0f));
				tagNode.showWithWhiteBackground(true);
				tagNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
				tagNode.setCentered(true);

			} else {
				tagNode.setText(modTags);
				// The font is rebuilt on each refresh so a changed tag font size is picked up.
				tagNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
				tagNode.setInsertPoint(new Point3f(getXDimension() / 2, -5 - (fontSize * numLines) / 2, 0.0f));
			}

			// Added only when detached, so refreshing an attached node does not add it twice.
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		} else {
			// Else if it is null destroy it and undraw it if it exists
			if (tagNode != null) {
				tagNode.removeFromParent();
				tagNode = null;
			}
		}
	}
	
	public void refreshTagNodePublic(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		refreshTagNode(drawPass,  container,  solution);
	}
	
    /**
     * Draws the registered debug named points of this entity.
     */
    public void drawNamedPoints(Ice2DContainer container){
        drawNamedPointDebug(container, getDebugPointPainters());
    }
         
    private Vector<NamedPointFormatter> getDebugPointPainters(){
        return debugPointPainters;
    }
    
    protected void addDebugPointPainter(String namedPointToDraw){
        addDebugPointPainter(namedPointToDraw, Color.RED);
    }
        
    /**
     * Painters are keyed by point name; a second request for the same name is ignored, even with
     * another colour.
     */
    protected void addDebugPointPainter(String namedPointToDraw, Color paintColor){
        if(debugPointPainters == null){
            debugPointPainters = new Vector<NamedPointFormatter>();
        }
        //Check to see if we have already added this.
        boolean found = false;
        for(NamedPointFormatter point : debugPointPainters){
            if(point.getName().equals(namedPointToDraw)){
                found = true;
                break;
            }
        }
        if(!found){
            debugPointPainters.add(new NamedPointPainter(this, namedPointToDraw, paintColor));
        }
    }

    protected void clearDebugPointPainters(){
        if(debugPointPainters != null){
            debugPointPainters.clear();
        }
        // Left null rather than empty, so the list is recreated on the next add.
        debugPointPainters = null;
    }
    
    
	private Vector<NamedPointFormatter> debugPointPainters = null;

    @Deprecated
    public final void draw2DsnapNode(Ice2DContainer container){
        if (IceBoxApp.SNAP_HIGHLIGHT) {
			// The old node is removed before a new one replaces it.
			if (simpleSnappableNode != null) {// might not be null if draw2D is called twice in a row, without a destroy
				container.removeNode(simpleSnappableNode);
			}

			simpleSnappableNode = new Ice2DSimpleSnappableNode(getLayerName(), this, getEntWorldSpaceMatrix());
			container.add(simpleSnappableNode);
		}
    }
    
	private Ice2DTextNode customText;

    @Deprecated
    protected final void applyCustomText(Ice2DContainer container){
        Matrix4f m = new Matrix4f();
		m.setIdentity();
		// The text matrix is the world matrix followed by the offset from moveText.
		m.mul(getEntWorldSpaceMatrix());
		moveText(m);
		String t = "CUSTOM ITEM";

		if (customText == null) {
			customText = new Ice2DTextNode(getLayerName(), this, m, t, getCustomItemTextColor());
		}
		customText.setMatrix(m);
		float w = getWidth() / 17;
		// The font size is a seventeenth of the width, truncated and at least 1. A width of 170
		// gives 10; a width of 10 gives 1.
		Font font = new Font("Sans", Font.BOLD | Font.ITALIC, w < 1 ? 1 : (int) w);
		customText.setFont(font);
		if (!container.containsNode(customText)) {
			container.add(customText);
		}
    }
    
    public Color getCustomItemTextColor() { return Color.WHITE; }
    
    /**
     * Centers the custom text horizontally on the entity and offsets it
     * by a fraction of the depth.
     */
    @Deprecated
    private void moveText(Matrix4f m) {
		float w = getWidth() / 17;

		Point3f tipCross = getGeometricCenterPointLocal();
		// Estimated text width is 11 characters times the scaled size. A width of 170 gives 11 *
		// 10 * 1.2 = 132, so the text starts 66 left of centre.
		float textAreaTipCross = "CUSTOM ITEM".length() * (w * getFontMultiplier());
		Matrix4f t = new Matrix4f();
		t.setIdentity();
		t.setTranslation(new Vector3f(tipCross.x - textAreaTipCross / 2, tipCross.y + (float)(getTransformDepth() / 2.5), 0));
		m.mul(t);
    }
    
	protected float getFontMultiplier() {
		return 1.2f;
	}
	
	public float getFontMultiplierPublic() {
		return getFontMultiplier();
	}

	@Override
	public void destroy() {
		// The superclass is destroyed first, then the owned dimension, which is dropped so it is
		// destroyed once.
		super.destroy();
		if (iceDimension != null) {
			iceDimension.destroy();
			iceDimension = null;
		}
	}

    protected final boolean drawSVGNotFoundBox(){
        return false;
    }

	public boolean drawSVGNotFoundBoxPublic() {
		return drawSVGNotFoundBox();
	}

	private BoxPainter boxPainter;

    @Deprecated
    protected void drawBoxIfSVGNotFound(int drawPass, Ice2DContainer container, SolutionSetting solution){
        
		if (hasInvalidSVG()) {
			if (boxPainter == null) {
				boxPainter = new BoxPainter(this, Color.BLUE, Color.RED);
			}
			boxPainter.draw2D(drawPass, container, solution);

		} else {
			// The painter is kept after removal and reused if the box is needed again.
			if (boxPainter != null) {
				boxPainter.cutFromTree2D();
				boxPainter.destroy2DAsset();
			}
		}
    }
    
    protected boolean hasInvalidSVG() {
		OptionObject op = this.getCurrentOption();
		CatalogOptionObject coo = op != null ? op.getCatalogPart() : null;

		boolean ret = false;

		if (op != null) {
			File ret2D = op.getSVGFile();
			if (ret2D == null && coo != null) {
				ret2D = op.getSVGFile();
			}
			if (ret2D != null) {
				ret = true;
			}
		}

		return ret;
	}

    @Deprecated
	protected void drawExtraDebugNode(Ice2DContainer container) { }
    
    public void drawLegacyExtraDebugNode(Ice2DContainer container) {drawExtraDebugNode(container);}
    
    public void setExtraDebugVisible(boolean debug) { }
    
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// WARNINGS //
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void addWarning(WarningReason changeReason) {
		// Suppressed or invalid entities ignore warnings. The host is set before the reason is
		// stored, and quote stoppers do not pass it upward.
		if (!isSuppressedOrInvalid()) {
			changeReason.setHost(this);
			warning.addReason(changeReason);
			// If we have an ancestor, we want to add that as a host.
			if (!isItemQuoteStopper()) {
				applyWarningOnParentTransformable(changeReason);
			}
		}
	}

	@Override
	protected void applyWarningOnParentTransformable(WarningReason changeReason) {
		
		// Only reasons that allow it are recorded here, with this entity as a nominal host.
		// Climbing stops where applyWarningToParent is false.
		if( changeReason.allowApplyWarningOnParentTransformable() ){
			warning.addReason(changeReason);
			changeReason.addNominalHosts(this);
			if (applyWarningToParent()) {
				super.applyWarningOnParentTransformable(changeReason);
			}
		}
	}

	protected boolean applyWarningToParent() {
		return !isItemQuoteStopper();
	}
	
	protected Ice2DGVTWarningNode warningNode;
    
    @Deprecated
    protected void drawWarning(Ice2DContainer container){
        
        if (shouldDrawPlanWarning() && hasVisibleWarning()) {
			Matrix4f svg = new Matrix4f();
			svg.setIdentity();
			if (warningNode == null) {
				warningNode = new Ice2DGVTWarningNode("Notifications", this, getFlattenedDrawingMatrixForWarning(), svg);
				container.add(warningNode);
			} else {
				warningNode.setMatrix(getFlattenedDrawingMatrixForWarning());
				warningNode.setEntitySVGTransformMatrix(svg);
				if (!container.containsNode(warningNode)) {
					container.add(warningNode);
                }
            }
        } else {
            if (warningNode != null) {
				warningNode.removeFromParent();
                warningNode = null;
			}
		}
        
    }
	
	@Deprecated
	private static Render2D getRender2DFromRoot(Ice2DContainer container) {
		if (container instanceof Ice2DRootNode){
			Render2DInterface rend = ((Ice2DRootNode)container).getCurrentRenderer();
			if (rend instanceof Render2D){
				return  (Render2D) rend;
			}
		}
		return null;
	}
	
	@Deprecated
    protected void drawQuestionNodes(Ice2DContainer container){
        
        Render2D r2d = getRender2DFromRoot(container);
        
        // Proxy containers never track their question nodes, so only tracked nodes are
        // unregistered from the renderer and removed.
        if(questionNodes != null && !(container instanceof Ice2DEntityProxyNode)){
            for(Ice2DGVTQuestionNode qnode : questionNodes){
                if(r2d != null){
                    r2d.removeEventListener(qnode);
                }
                container.removeNode(qnode);
            }
            questionNodes.clear();
        }
        
        if(IceBoxMainPanel.questionState && willDrawQuestions()){
            Collection<Question> qs = new Vector<Question>();
            // Calls the superclass directly because this class's override skips collection for
            // entities that draw their own questions.
            super.collectQuestionsForParentDraw(qs);
            if(qs != null && qs.size() > 0){
                collapseQuestionNodes(qs);
                if(questionNodes == null && !(container instanceof Ice2DEntityProxyNode)){
                    questionNodes = new Vector<Ice2DGVTQuestionNode>();
                }
                if (questionGVT == null) {
                    // The icon is static, loaded once and shared by all entities. Its path is
                    // relative to the working directory.
                    questionGVT = new IceGVTObject((new File("").toURI()) + Path.SVG_ICE_ICONS + "Question.svg");
                }
                
                for(Question q : qs){
                    Matrix4f svg = new Matrix4f();
                    svg.setIdentity();
                    Ice2DGVTQuestionNode qNode = new Ice2DGVTQuestionNode("Unconfirmed Changes",
                            this, getFlattenedDrawingMatrixForWarning(), svg, questionGVT, q);
                    container.add( qNode );
                    if(!(container instanceof Ice2DEntityProxyNode)){
                        questionNodes.add(qNode);
                    }
                    if(r2d != null){
                        r2d.addEventListener(qNode);
                    }
                }
            }
        }
        
        
    }
	private Collection<Ice2DGVTQuestionNode> questionNodes = null;
    public static IceGVTObject questionGVT;
    
    
    public final Matrix4f getFlattenedDrawingMatrix() {
        AssetFlattener flattener = new AssetFlattener(this);
        flattener.calculateWorldGVTMatrix();
        return flattener.getWorldMatrixForGVTPlan();
    }
    
    private final Matrix4f getFlattenedDrawingMatrixForWarning() {
        AssetFlattener flattener = new AssetFlattener(this);
        
        // Falls back to the base point when the entity has no warning location point.
        Point3f pt = getNamedPointWorld("Warning_Location_Point");
        if(pt == null){
            pt = getBasePointWorldSpace();
        }
        
        flattener.calculateWorldGVTMatrix(pt);
        return flattener.getWorldMatrixForGVTPlan();
    }
	
	public Matrix4f getFlattenedDrawingMatrixForWarningPublic() {
		return getFlattenedDrawingMatrixForWarning();
	}
	
    @Override
    protected void collectQuestionsForParentDraw(Collection<Question> qs){
        // Entities that draw their own questions do not hand them on to the parent
        if(!willDrawQuestions()){
            super.collectQuestionsForParentDraw(qs);
        }
    }
    
    protected boolean willDrawQuestions(){
        if(draw2D()){
            return true;
        }
        return false;
    }
	
	public boolean willDrawQuestionsPublic() {
		return willDrawQuestions();
	}
	
    protected boolean shouldDrawPlanWarning(){
        return true;
    }
	
	public boolean shouldDrawPlanWarningPublic() {
		return shouldDrawPlanWarning();
	}
    
    /**
     * Adds a warning node drawn with the given world matrix.
     */
    protected void drawAngryElevation(Ice2DContainer container, Matrix4f worldMatrix ) {
		Matrix4f svg = getEntityWarningPlanElevationTransformMatrix();
		container.add(new Ice2DGVTWarningNode("Notifications", this, worldMatrix, svg));
}
    /**
     * Adds a warning node drawn with the entity's world matrix.
     */
    protected void drawAngryElevation(Ice2DContainer container) {
			drawAngryElevation( container, getEntWorldSpaceMatrix() );
    }

	@Override
	public void drawPlanDetail(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		// Children are drawn before this entity's own plan node.
		drawPlanDetailChildren(drawPass, container, solution);
		drawPlanDetailGVTNode(container);
	}
	
	public void drawPlanDetailGVTNode(Ice2DContainer container) {
		IceGVTObject gvt2d = getIcePlanGVTObject();
		if (gvt2d != null) {
			container.add(new Ice2DGVTPlanNode(getLayerName(), this, getEntWorldSpaceMatrix(), gvt2d));
		}
	}
	
	/**
	 * Both ids stay -1 until set.
	 */
	private int cadWarningBlockRefId = -1;
	private int cadWarningTextId = -1;

	public int getCadWarningBlockRefId()
	{
		return this.cadWarningBlockRefId;
	}

	public void setCadWarningBlockRefId(int id)
	{
		this.cadWarningBlockRefId = id;
	}

	public int getCadWarningTextId()
	{
		return this.cadWarningTextId;
	}

	public void setCadWarningTextId(int id)
	{
		this.cadWarningTextId = id;
	}

	public EntityObject getCADSelectionTarget() { return this; }

    /**
     * Returns the xdata types of this entity.
     * @return
     */
	public short[] getXDataTypes() {
		// The types must stay parallel to getXDataValues: 1001 is the DXF xdata application-name
		// code and 1000 a string.
		short[] ret = new short[2];
		ret[0] = 1001;
		ret[1] = 1000;
		return ret;
	}

    /**
     * @return Returns an array of all values corresponding to the types in the same exact order
     */
	public Object[] getXDataValues() {
		Object[] ret = new Object[2];
		ret[0] = "Ice_Application";
		// Unique per transformable
		ret[1] = "Ice_Transformable_" + this.hashCode();

		return ret;
	}

	protected String getCADBlockName(String base) {
		String base2 = base;
		// Only an all-lower or all-upper extension is stripped, so "wall.dwg" gives "wall" and
		// "wall.Dwg" is kept whole.
		if (base2.endsWith(".dwg") || base2.endsWith(".DWG")) {
			base2 = base2.substring(0, base2.length() - 4);
		}

		return base2;
	}

    public boolean isCadPaintable() {
		return (containsAttributeKey("CAD_File") && containsAttributeKey("CAD_Path"));
	}

   public boolean isCadElevationPaintable()
    {
		return (containsAttributeKey("Cad_Elevation_File") && containsAttributeKey("Cad_Elevation_Path"));
	}

    protected String get2DCadBlockFileName()
    {
   		String ret = null;

		if (this.getCurrentOption() != null) {
			ret = this.getCurrentOption().get2DCadBlockFileName();
		}

    	// Falls back to "subwall.dwg" when there is no option or it names no file.
    	return (ret != null) ? ret : "subwall.dwg";
    }

	protected final String get2DCadBlockPath() {
		// Unlike the file name, the path has no fallback and is null without an option.
		return (this.getCurrentOption() != null) ? this.getCurrentOption().get2DCadBlockPath() : null;
	}

}
