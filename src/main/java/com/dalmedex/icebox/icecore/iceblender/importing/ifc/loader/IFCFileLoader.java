/*
 * Reads an IFC file, plain STEP or zipped, into an IfcModel, lets the toolbox IfcLoader interpret
 * it into CAD tree nodes, and turns each usable triangulated solid into a Xith3D shape under one
 * Group. build3DGeometry works in two passes: first it collects product and shape pairs, skipping
 * spaces and plates, and counts their shapes; then it converts them, reporting percentage progress
 * to the optional listener. The loaded flag is set at the end, or when reading fails, so callers
 * can poll stillLoading before calling getLoadedModel. The shape counters are static and therefore
 * shared by every instance.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.ifc.loader;

import com.apstex.gm3d.core.Solid;
import com.apstex.gm3d.core.TriSolid;
import com.apstex.gui.core.j3d.util.j3d.Java3DConverter;
import com.apstex.ifctoolbox.ifc.IfcPlate;
import com.apstex.ifctoolbox.ifc.IfcSpace;
import com.apstex.ifctoolbox.ifcmodel.IfcModel;
import com.apstex.javax.media.j3d.Appearance;
import com.apstex.javax.media.j3d.Geometry;
import com.apstex.javax.media.j3d.IndexedTriangleArray;
import com.apstex.javax.media.j3d.Shape3D;
import com.apstex.loader3d.core.CadTreeNode;
import com.apstex.loader3d.core.StepLoaderProgressListener;
import com.apstex.loader3d.ifc.IfcLoader;
import com.apstex.step.core.ClassInterface;
import com.apstex.step.parser.util.ProgressEvent;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelImportPropertyChangedEvent;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * Loads IFC files into a scene graph group.
 */
public class IFCFileLoader {
	private static Logger logger = Logger.getLogger(IFCFileLoader.class);
	
	/**
	 * False from construction until build3DGeometry either finishes both passes or gives up on a
	 * read error; stillLoading returns its negation.
	 */
	private boolean loaded = false;
	
	// Scale applied to the loaded coordinates. The default of 1.0 keeps the
	// units of the file.
	private double scaleMultiplier = 1.0;
	
	/**
	 * Created only when the first pass finds at least one product with shapes, and set to null on
	 * a read failure, so getLoadedModel can return null.
	 */
	private Group loadedGroup;
	
	/**
	 * Both counters are doubles so the progress ratio divides in floating point. totalShapeCount
	 * is filled in the first pass and currentShapeCount rises by one per shape in the second.
	 */
	public static double totalShapeCount = 0;
	public static double currentShapeCount = 0;
	private PropertyChangeListener changeListener;
	
	/**
	 * sets up the object to take in a property change listener
	 * @param scaleMultiplier - units scaling applied to the loaded coordinates.
	 * The listener will provide updates.
	 * @param changeListener - can be null
	 */
	public IFCFileLoader(double scaleMultiplier, PropertyChangeListener changeListener)
	{
		this.scaleMultiplier = scaleMultiplier;
		// May be null; every progress report checks it before firing.
		this.changeListener = changeListener;
	}
	
	/**
	 * Builds a 3D geometry from a {@link File}.
	 * @param file
	 */
	public void build3DGeometry(File file) {
		ModelImportPropertyChangedEvent updateEvent = null;
		
		if (null != this.changeListener)
		{
			// A 0 of 100 event is sent before the file is read, so the listener shows activity
			// while parsing runs.
			updateEvent = ModelImportPropertyChangedEvent.createEvent(this, "Loading IFC Geometry - calculating...", false, 0, 100, 0);
			this.changeListener.propertyChange(updateEvent);
		}
			
		IfcModel model = new IfcModel();
		
		try {
			// The name is lower-cased, so ".ZIP" also matches; any other name is read as a STEP
			// file.
			if (file.getName().toLowerCase().endsWith("zip")) {
				model.readZipFile(file);
			}
			else {
				model.readStepFile(file);	
			}
		} catch (Exception exception) {
			// Any read failure ends the build here with no loaded group, and loading is marked
			// finished.
			logger.error("Error reading ifc file " + file, exception);
			loadedGroup = null;
			loaded = true;
			return;
		}
		
		Texture2D texture = null;

		// Reset on each build because the field is static and would otherwise keep counts from an
		// earlier build.
		totalShapeCount = 0;
		
		List ifcEntities = new ArrayList();
		IfcLoader loader = new IfcLoader();  
		
		// Forwards the toolbox's own progress: a blank or missing stage message becomes generic
		// text, and the percentage is the event's current state. Inside this anonymous class
		// "this" is the listener object, so these events have a different source from the others.
		loader.addProgressListener( new StepLoaderProgressListener()
		{
			@Override
			public void progressActionPerformed(ProgressEvent event)
			{
				if (changeListener != null && event != null)
				{
					String stageMessage = event.getMessage();
					String message;
					if (stageMessage == null || stageMessage.trim().isEmpty())
						message = "Loading IFC Geometry - creating geometry...";
					else 
						message = "Loading IFC Geometry - " + stageMessage;
					ModelImportPropertyChangedEvent progressEvent = ModelImportPropertyChangedEvent.createEvent(this, message, false, 0, 100, event.getCurrentState());
					changeListener.propertyChange(progressEvent);
				}
			}
		});

		// Progress events from interpretation reach the listener registered above, so registration
		// has to come before this call.
		loader.interpretModel(model);    

		// The result is cast to ArrayList, so getCadObjects must hand back that type.
		ArrayList entities = (ArrayList) loader.getCadObjects();
		for (Iterator iterator = entities.iterator(); iterator.hasNext();)
		{
			CadTreeNode cadTreeNode = (CadTreeNode) iterator.next();
			ClassInterface product = cadTreeNode.getProduct();
			if (product instanceof IfcSpace || product instanceof IfcPlate)
			{
				// spaces and plates are not drawn
				continue;
			}
			Collection shapes = cadTreeNode.getShapes();
			if (shapes != null && !shapes.isEmpty())
			{
				// we will create geometry for these
				Object[] objects = new Object[2];
				objects[0] = product;
				objects[1] = shapes;
				ifcEntities.add(objects);
				// Every shape is counted, including ones the second pass later skips, so progress
				// reaches 100 at the last shape either way.
				totalShapeCount = totalShapeCount + shapes.size();
			}
		}
		
		currentShapeCount = 0;
		if (ifcEntities.size() > 0)
			loadedGroup = new Group();
		for (Iterator iterator = ifcEntities.iterator(); iterator.hasNext();)
		{
			Object[] array = (Object[]) iterator.next();
			ClassInterface product = (ClassInterface) array[0];
			Collection shapes = (Collection) array[1];
			for (Iterator iterator2 = shapes.iterator(); iterator2.hasNext();)
			{
				Solid shape = (Solid) iterator2.next();
				currentShapeCount++;
				updateEvent = null;
				if (null != this.changeListener)
				{
					// Sent before the TriSolid check, so skipped shapes still advance it. Example:
					// shape 3 of 8 gives 3 / 8 = 0.375, times 100 is 37.5, cast to 37.
					updateEvent = ModelImportPropertyChangedEvent.createEvent(this, "Loading IFC Geometry - creating lines", false, 0, 100, (int) ((currentShapeCount / totalShapeCount)*100));
					this.changeListener.propertyChange(updateEvent);
				}
				// Break a single shape apart into an IndexedTriangleArray.
				if (!(shape instanceof TriSolid))
					continue;
				
				TriSolid triSolid = (TriSolid) shape;
				List faces = triSolid.getFaces();
				
				if (faces != null && faces.size() > 0)
				{
					try
					{ 	
						Shape3D j3dShape = Java3DConverter.createShape(triSolid);
						if (j3dShape == null)
						{
							logger.error( "Error loading ifc shape when converting TriSolid into Shape3D" );
							continue;
						}
						else 
						{
							Geometry j3dGeometry = j3dShape.getGeometry();
							if (j3dGeometry == null || !(j3dGeometry instanceof IndexedTriangleArray) )
								continue;

							IndexedTriangleArray j3dArray = (IndexedTriangleArray) j3dGeometry;
							int indexCount = j3dArray.getIndexCount();
							int indexes[] = new int[indexCount];
							j3dArray.getCoordinateIndices(0, indexes);
							// The largest coordinate index tells how many leading vertices the
							// triangles actually use.
							int highestIndex = 0;
							for (int index = 0; index < indexes.length; index++)
							{
								int currentVal = indexes[index];
								if (currentVal > highestIndex)
									highestIndex = currentVal;
							}
							int numberOfVertices =  j3dArray.getVertexCount();
							float coordinates[] = new float[numberOfVertices * 3 ];
							j3dArray.getCoordinates(0, coordinates);

							// keep only the coordinates up to the highest referenced index
							float trimmedCoords[] = new float[(highestIndex + 1 )* 3 ];
							for (int placement = 0; placement < trimmedCoords.length; placement++)
							{
								trimmedCoords[placement] = coordinates[placement];
							}
							org.xith3d.scenegraph.IndexedTriangleArray indexedTriangles = new org.xith3d.scenegraph.IndexedTriangleArray(trimmedCoords.length, indexCount);
							// scale them now
							for (int placement = 0; placement < trimmedCoords.length; placement++)
							{
								// Each coordinate is multiplied by the scale set in the
								// constructor; with 0.001, a value of 2500 becomes 2.5.
								trimmedCoords[placement] = (float) ((double) trimmedCoords[placement] * this.scaleMultiplier );
							}
							indexedTriangles.setCoordinates(0, trimmedCoords);
							indexedTriangles.setIndex(indexes);
							
							Group group2 = new Group();
							
							// With child 0 selected the Switch shows basicsGroupNode. Each shape
							// ends up nested as loadedGroup, then group2, then the Switch, then
							// basicsGroupNode, then a TransformGroup, then the shape.
							Switch hideBasics = new Switch();
							
							Group basicsGroupNode = new Group();
							hideBasics.addChild(basicsGroupNode);
							hideBasics.setWhichChild(0);
							
							org.xith3d.scenegraph.Shape3D basicShape = null;
							// create shape if values present
							if (indexedTriangles != null){
								
								Appearance j3dApp = j3dShape.getAppearance();
								com.apstex.javax.media.j3d.ColoringAttributes j3dColorAttributes = j3dApp.getColoringAttributes();
								com.apstex.javax.media.j3d.TransparencyAttributes j3dTransparencyAttributes = j3dApp.getTransparencyAttributes();
								// Stays null when the source appearance has no transparency
								// attributes, and getShape then adds none.
								Float transparencyValue = null;
								if (j3dTransparencyAttributes != null)
									transparencyValue = j3dTransparencyAttributes.getTransparency();
								com.apstex.javax.media.j3d.Material j3dMaterial = j3dApp.getMaterial();
								com.apstex.javax.vecmath.Color3f j3dAmbientColor = new com.apstex.javax.vecmath.Color3f();
								com.apstex.javax.vecmath.Color3f j3dDiffuseColor = new com.apstex.javax.vecmath.Color3f();
								com.apstex.javax.vecmath.Color3f j3dSpecularColor = new com.apstex.javax.vecmath.Color3f();
								com.apstex.javax.vecmath.Color3f j3dEmissiveColor = new com.apstex.javax.vecmath.Color3f();
								j3dMaterial.getAmbientColor(j3dAmbientColor);
								j3dMaterial.getDiffuseColor(j3dDiffuseColor);
								j3dMaterial.getSpecularColor(j3dSpecularColor);
								j3dMaterial.getEmissiveColor(j3dEmissiveColor);
								Color initColor = null;
								// Coloring attributes take priority; without them the material's
								// diffuse color is used.
								if (j3dColorAttributes != null)
								{
									com.apstex.javax.vecmath.Color3f j3dColor3f = new com.apstex.javax.vecmath.Color3f();
									j3dColorAttributes.getColor(j3dColor3f);
									initColor = j3dColor3f.get();
								}
								else
								{
									initColor = j3dDiffuseColor.get();
								}
								// texture is still null at this point, so getShape skips its
								// texture branch.
								basicShape = getShape(indexedTriangles, texture, 0,
										initColor, transparencyValue);
								// set the name
								basicShape.setName(product.getClassName());
							}
							
							TransformGroup trans = null;
							if (basicShape != null){
								trans = new TransformGroup();
								// set the name
								basicShape.setName(product.getClassName());
								trans.addChild(basicShape);
							}
							basicsGroupNode.addChild(trans);
							group2.addChild(hideBasics);
							loadedGroup.addChild(group2);
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
		}

		// Set only after every collected shape has been handled.
		loaded = true;
	}
	
	/**
	 * @return boolean isLoading
	 */
	public boolean stillLoading() {
		// True from construction until build3DGeometry has finished or given up.
		return !loaded;
	}
	
	/**
	 * Builds a filled, back-face culled shape from the given triangles, with
	 * optional texture, color (white if null) and transparency.
	 */
	public org.xith3d.scenegraph.Shape3D getShape(
			org.xith3d.scenegraph.IndexedTriangleArray indexedArray,
			Texture2D texture, float radius, Color color, Float transparency) {

		org.xith3d.scenegraph.Appearance appearance = new org.xith3d.scenegraph.Appearance();

		// Filled polygons with back faces culled; the zero is passed as the polygon offset
		// argument.
		appearance.setPolygonAttributes(
				Ice3dAppearance.getNewOrExistingPolygonAttributes(
				org.xith3d.scenegraph.PolygonAttributes.POLYGON_FILL,
				org.xith3d.scenegraph.PolygonAttributes.CULL_BACK, 0.0f));

		// convert from indexedtrianglearray to trianglearray
		org.xith3d.scenegraph.TriangleArray newTa = Utility3D.convertToTriangleArray(indexedArray);

		if (texture != null) {
			Matrix4f worldTransform = new Matrix4f();
			worldTransform.setIdentity();
			
			// texture coordinates are cube mapped at a scale of 1/19
			Matrix4f scale = new Matrix4f();
			scale.setIdentity();
			scale.setScale(1f / 19f);
			
			// Each vertex of the expanded array is copied out as a point so cube-mapped texture
			// coordinates can be computed from the positions.
			Point3f[] pnts = new Point3f[newTa.getVertexCount()];
			
			for (int i = 0; i < newTa.getVertexCount(); i++) {
				Point3f pnt = new Point3f();
				newTa.getCoordinate(i, pnt);
				pnts[i] = pnt;
			}
			
			newTa.setTextureCoordinates(0, 0, Utility3D.getCorrectCubeMapping(worldTransform, scale, MathLibraryConversions.toJavaArrayPoint3f(pnts)));

			org.xith3d.scenegraph.TextureUnit[] textureUnitAry = new org.xith3d.scenegraph.TextureUnit[1];
			org.xith3d.scenegraph.TextureAttributes ta = new org.xith3d.scenegraph.TextureAttributes();
			ta.setTextureMode(TextureMode.MODULATE);

			// The texture unit modulates the texture with the coloring set below.
			org.xith3d.scenegraph.TextureUnit tu = Ice3dAppearance
					.getNewOrExistingTextureUnit(texture, ta);
			
			textureUnitAry[0] = tu;
			appearance.setTextureUnits(textureUnitAry);
		}

		Color usedColor = color;
		// A null color falls back to white, so every shape gets coloring attributes.
		if (usedColor == null)
			usedColor = Color.WHITE;

		
		Colorf colorf = new Colorf( usedColor );
		appearance.setColoringAttributes(Ice3dAppearance
				.getNewOrExistingColoringAttributes(colorf));

		// Transparency attributes are added only when a value was given.
		if (transparency != null) {
			appearance.setTransparencyAttributes(Ice3dAppearance
					.getNewOrExistingTransparencyAttributes(transparency
							.floatValue()));
		}

		org.xith3d.scenegraph.Shape3D shape = new org.xith3d.scenegraph.Shape3D(
				newTa, appearance);
		
		shape.setName("Shape for IFC Face");
		return shape;
	}
	
	/**
	 * Returns the group object that contains the loaded / constructed IFC file
	 * information.
	 * 
	 * @return Group
	 */
	public Group getLoadedModel() {
		// Null until a build creates the group, and also after a failed read.
		return this.loadedGroup;
	}
}
