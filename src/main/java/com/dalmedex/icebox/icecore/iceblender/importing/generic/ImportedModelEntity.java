/*
 * Places an imported 3D model in a solution through an ImportedModelContainer, which supplies the
 * model resource, the raw 2D line data and the exploded flag. The 3D group is leased from the
 * asset cache, and the entity's bounding cube is sized from that model after it is moved by the
 * entity's matrices. In 2D a line shape is built once from the container's line data, re-attached
 * to the parent on each draw and scaled by Custom_Scale. handleSelect stores the control, shift
 * and box flags, and the next setSelected uses them to toggle individual lines. Saving writes the
 * container's files, the line data, static2D and the shading flag, and loading reads them back.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.icerender.aspects.ImportedModelContainerShadeableAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGroupedLinesNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.BasicSimplePlanLineHostAspect;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.icelib.undo.iceobjects.TransformWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

public class ImportedModelEntity extends TransformableEntity implements ImportedModelContainerEntity {

	private static final long serialVersionUID = -3204480547308040857L;
	/**
	 * Created by the constructor; setModelContainer also links the container back to this entity.
	 */
	private ImportedModelContainer modelContainer;
	private static Logger logger = Logger.getLogger(ImportedModelEntity.class);
	/**
	 * The 2D shape is built lazily in draw2D and cached. destroy2D sets it back to null, while
	 * cutFromTree2D only detaches it.
	 */
	private Ice2DLightShapeNode drawnShape = null;
	/**
	 * handleSelect records these modifiers and setSelected reads them. setSelected resets control
	 * and shift afterwards, but boxSelect keeps its value until the next handleSelect.
	 */
	private boolean controlDown = false;
	private boolean shiftDown = false;
	private boolean boxSelect = false;

	public ImportedModelEntity(String id, TypeObject currentType, OptionObject currentOption) {
		super(id, currentType, currentOption);
		initModelContainer();
	}

	/**
	 * Protected, so a subclass can supply its own container; the constructor calls it once.
	 */
	protected void initModelContainer() {
		ImportedModelContainer imc = new ImportedModelContainer(this);
		setModelContainer(imc);
	}

	/**
	 * Lets the superclass fill in the clone, then returns that same instance so clone can return
	 * it.
	 */
	public ImportedModelEntity buildClone(ImportedModelEntity nImportedModelEntity) {
		super.buildClone(nImportedModelEntity);
		return nImportedModelEntity;
	}

	@Override
	public void calculateBoundingCube() {
		get3DModel();
	}

	@Override
	public Object clone() {
		ImportedModelEntity nImportedModelEntity = new ImportedModelEntity(getId(), currentType, currentOption);
		modelContainer.cloneContainer(nImportedModelEntity.getModelContainer());
		cloneAspects(nImportedModelEntity);
		return buildClone(nImportedModelEntity);
	}

	/**
	 * Copies only the shaded flag, and only when both entities carry a GeometryShaderAspect.
	 */
	public void cloneAspects(ImportedModelEntity nImportedModelEntity) {
		GeometryShaderAspect originalShadeAspect = this
				.findAspect(GeometryShaderAspect.class);
		GeometryShaderAspect cloneShadeAspect = nImportedModelEntity
				.findAspect(GeometryShaderAspect.class);

		if (originalShadeAspect != null && cloneShadeAspect != null) {
			cloneShadeAspect.setShaded(originalShadeAspect.isShaded());
		}

	}

	@Override
	public ImportedModelContainer getModelContainer() {
		return modelContainer;
	}

	@Override
	public Group get3DModel() {
		Group model = null;
		IceResource modelResource = null;
		try {
			modelResource = modelContainer.getIceResource();
			if (modelResource != null) {
				File customItemFile = modelResource.getFile();
				model = AssetCache.getAssetCache().leaseASE(customItemFile, this);
				setBoundingCubeFrom3DModel(model);
			}
		} catch (AssetFileException afe) {
			logger.error("Cannot obtain custom 3D model. " + (modelResource == null ? "null resource" : modelResource.getFile()));
		}
		return model;
	}

	@Override
	public void calculateASETransformMatrix() {
		if (modelContainer.getIceResource() != null) {
			entityASETransformMatrix.setIdentity();

			// calculate matrix from the custom scale
			Matrix4f aseTransformMatrix = calculate3DTransform();

			// combine
			entityASETransformMatrix.mul(aseTransformMatrix);
		} else {
			super.calculateASETransformMatrix();
		}
	}
	
	/**
	 * Uses zero translation, zero rotation and a uniform scale; for example, a Custom_Scale of 2
	 * gives the scale vector (2, 2, 2).
	 */
	public Matrix4f calculate3DTransform() {
		TransformWithUndo transform = new TransformWithUndo();
		float scale = getAttributeValueAsFloat("Custom_Scale");
		Vector3f trans = new Vector3f(0, 0, 0);
		Vector3f rot = new Vector3f(0, 0, 0);
		Vector3f scaleVec = new Vector3f(scale, scale, scale);
		transform.setTransform(trans, rot, scaleVec);
		return transform.getMatrix();
	}

	@Override
	public String getDefaultLayerName() {
		return "Imported Geometry";

	}

	/**
	 * Copies the model's lower and upper corners into the entity's own cube, converting them to
	 * Xith points. A null cube leaves the existing one unchanged.
	 */
	private void setBoundingCubeFrom3DModel(Group model) {

		BoundingCube modelBC = getBoundingCubeAtBasePoint(model);

		if (modelBC == null) {
			return;
		}

		float xMax = modelBC.getUpperX();
		float xMin = modelBC.getLowerX();
		float yMax = modelBC.getUpperY();
		float yMin = modelBC.getLowerY();
		float zMax = modelBC.getUpperZ();
		float zMin = modelBC.getLowerZ();
		
		Point3f lower = new Point3f(xMin, yMin, zMin);
		Point3f upper = new Point3f(xMax, yMax, zMax);
		
		getBoundingCube().set(MathLibraryConversions.toXithPoint3f(lower), MathLibraryConversions.toXithPoint3f(upper));

	}

	private BoundingCube getBoundingCubeAtBasePoint(Group model) {
		Matrix4f mat = new Matrix4f();
		// Fills mat with the entity's ASE-and-beyond matrix so the bounds are computed for the
		// model as transformed by it.
		getASEAndBeyondMatrix(mat);

		BoundingCube modelBC = Utility3D.calculateBoundingCube(model, true, false, mat);
		return modelBC;
	}

	@Override
	public void draw2D(int layer, Ice2DContainer parent, SolutionSetting currentSetting) {
		super.draw2D(layer, parent, currentSetting);
		
		ImportedModelContainer modelContainer = getModelContainer();
		if (drawnShape == null && modelContainer != null){
			drawnShape = ICE3DModelImportUtils.build2DShapeFromPointData(modelContainer.getRawLineDataFor2D(), this, modelContainer.isExploded(), parent);
		} 
		
		if (drawnShape != null){
			// Detaches the shape from any earlier parent before adding it, so it never has two
			// parents.
			if (drawnShape.getParent() != null){
				drawnShape.removeFromParent();
			}
			
			parent.add(drawnShape);
			
			if (drawnShape instanceof Ice2DGroupedLinesNode){
				Ice2DGroupedLinesNode linesDrawnShape = (Ice2DGroupedLinesNode) drawnShape;
				Map<String, Ice2DLayerNode> lineLayers = linesDrawnShape.getLineLayers();
				for (Ice2DLayerNode layerNode : lineLayers.values()){
					// Any line layer not yet attached is added to the parent, which must then be
					// an Ice2DRootNode; another container type fails the cast with
					// ClassCastException.
					if (layerNode != null && layerNode.getParent() == null){
						Ice2DRootNode rootNode = (Ice2DRootNode) parent;
						rootNode.addLayer(layerNode);
					}
				}
			}
		}
		
		// The scale is applied on every draw, so a changed Custom_Scale shows on the next redraw.
		if (drawnShape != null && drawnShape instanceof Ice2DGroupedLinesNode){
			Ice2DGroupedLinesNode lineNode = (Ice2DGroupedLinesNode) drawnShape;
			lineNode.scaleLines(getAttributeValueAsFloat("Custom_Scale"));
		}
	}
	
	@Override
	public void destroy2D(){
		super.destroy2D();
		if (drawnShape != null){
			if (drawnShape instanceof Ice2DGroupedLinesNode){
				Ice2DGroupedLinesNode linesNode = (Ice2DGroupedLinesNode) drawnShape;
				linesNode.resetPickedLines();
			}
			
			drawnShape.removeFromParent();
			drawnShape = null;
		}
	}
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (drawnShape != null){
			drawnShape.removeFromParent();
		}
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return drawnShape;
	}

	@Override
	public void writeFilesToXML(XMLWriter writer, boolean copyFiles, PersistentFileManager.FileWriter rSysWriter) throws IOException {
		super.writeFilesToXML(writer, copyFiles, rSysWriter);

		if (modelContainer != null) {
			modelContainer.writeFilesToXML(writer, copyFiles, rSysWriter);
		}
	}

	@Override
	public void loadFilesFromXML(Node entityElement, PersistentFileManager.FileReader rSysReader) throws IOException {
		super.loadFilesFromXML(entityElement, rSysReader);
		IceResource resource = rSysReader.getResource("asset3D", entityElement, false);
		if (resource != null) {
			modelContainer.setModel3D(resource);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, boolean copyFiles, PersistentFileManager.FileWriter rSysWriter)
			throws IOException {
		super.writeXMLFields(writer, copyFiles, rSysWriter);

		if (modelContainer != null) {
			ICE3DModelImportUtils.writeLineDataToXML(writer, modelContainer);
			writer.writeTextElement("static2D", !modelContainer.isExploded() + "");
		}
		
		GeometryShaderAspect bsa = findAspect(GeometryShaderAspect.class);
		if (bsa != null){
			writer.writeTextElement("isShaded", bsa.isShaded() + "");
		}
	}

	@Override
	protected void setFieldInfoFromXML(Node entityElement,
			DefaultMutableTreeNode xmlTree, PersistentFileManager.FileReader rSysReader) {
		super.setFieldInfoFromXML(entityElement, xmlTree, rSysReader);
		
		List rawLineData = ICE3DModelImportUtils.loadLineDataFromXML(entityElement, xmlTree, rSysReader);
		modelContainer.setRawLineData(rawLineData);
		String static2DString = XmlFileUtilities.getStringValueFromXML("static2D", entityElement, "true");
		boolean static2D = Boolean.parseBoolean(static2DString);
		modelContainer.setExploded(!static2D);
		
		GeometryShaderAspect bsa = findAspect(GeometryShaderAspect.class);
		if (bsa != null){
			String isShadedString = XmlFileUtilities.getStringValueFromXML("isShaded", entityElement, "false");
			boolean shaded = Boolean.parseBoolean(isShadedString);
			bsa.setShaded(shaded);
		}
		
	}

	@Override
	public void setModelContainer(ImportedModelContainer nModelContainer) {
		this.modelContainer = nModelContainer;
		this.modelContainer.setEntity(this);
	}

	@Override
	protected void createAspects() {
		super.createAspects();
		ImportedModelContainerShadeableAspect shadingAspect = new ImportedModelContainerShadeableAspect(this);
		putAspect(SimplePlanLineHostAspect.class, new BasicSimplePlanLineHostAspect(this));
		putAspect(GeometryShaderAspect.class, shadingAspect);	
	}
	
	@Override
	public void setSelected(boolean isSelected, Solution solution) {
		
		//Check if individual lines of the 2D shape should be selected
		boolean propagate3D = false;
		if (drawnShape != null && drawnShape instanceof Ice2DGroupedLinesNode){
			Ice2DGroupedLinesNode lineShape = (Ice2DGroupedLinesNode) drawnShape;
			boolean individualLineSelection = lineShape.isIndividualLineSelection();
			if (individualLineSelection){
				LineData picked = lineShape.getPickedLine();
				List<LineData> boxSelected = lineShape.getBoxSelectedLines();
				
				// A plain deselect with no modifier clears every picked line.
				if (!isSelected && !controlDown && !shiftDown){
					lineShape.resetPickedLines();
				}
				
				// With control or shift, the clicked line toggles between picked and unpicked.
				if (picked != null && (controlDown || shiftDown)){
					propagate3D = true;
					if (picked.isPicked()){
						lineShape.removeSelectedLine(picked);
					} else {
						lineShape.addSelectedLine(picked);
					}
				}
				
				// A box selection with a modifier toggles each boxed line individually.
				if (boxSelect && boxSelected != null && boxSelected.size() > 0 && (controlDown || shiftDown)){
					propagate3D = true;
					Iterator boxSelectedItr = boxSelected.iterator();
					while (boxSelectedItr.hasNext()){
						LineData nextPicked = (LineData) boxSelectedItr.next();
						if (nextPicked.isPicked()){
							lineShape.removeSelectedLine(nextPicked);
						} else {
							lineShape.addSelectedLine(nextPicked);
						}
					}
				}
				
				// A plain select adds the clicked line and the boxed lines without toggling.
				if (isSelected && !propagate3D){
					if (picked != null){
						lineShape.addSelectedLine(picked);
					}
					if (boxSelected != null && boxSelected.size() > 0){
						Iterator boxSelectedItr = boxSelected.iterator();
						while (boxSelectedItr.hasNext()){
							LineData nextPicked = (LineData) boxSelectedItr.next();
							lineShape.addSelectedLine(nextPicked);
						}
					}
				}
			}
		}
		
		super.setSelected(isSelected, solution);
		
		if (propagate3D){
			super.setSelected(true, solution);
		}
		
		// Clears control and shift so stale modifiers cannot affect a later selection.
		controlDown = false;
		shiftDown = false;
	}
	
	@Override
	public void handleSelect(boolean controlDown, boolean shiftDown, boolean boxSelect){
		this.controlDown = controlDown;
		this.shiftDown = shiftDown;
		this.boxSelect = boxSelect;
		
		super.handleSelect(controlDown, shiftDown, boxSelect);
		
	}
	
	@Override
	public void solve(){
		super.solve();
		if (getMainSolution() != null){
			KingMakerMigrationUtilities.upgradeLegacyImportedModelEntityToKingMakerCustomItem(getMainSolution(), this);
		}
	}
	
	@Override
	public boolean isShadeable() {
		return true;
	}

}
