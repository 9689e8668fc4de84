package net.lanmerex.utilities;
import com.dalmedex.icebox.icecore.iceblender.importing.ifc.loader.IFCFileLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.i3d.I3dProgressBar;
import net.lanmerex.icebox.ice3dviewer.i3d.ICEI3dExporterHost;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dExportable;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dMaterial;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShape;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShapeReference;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dTexture;
import net.lanmerex.icebox.ice3dviewer.i3d.Shape3DVertexAO;
import net.lanmerex.icebox.ice3dviewer.render.ao.AOWorkerThread;
import net.lanmerex.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.lanmerex.icebox.ice3dviewer.render.ao.XithAoGeometry;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.utils.export.I3dExporter;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedQuadArray;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D {

	private static Logger logger = Logger.getLogger(Utility3D.class);

    // callback invoked for each node visited while walking a scene graph
    public abstract static class NodeCallback {
        public abstract void function(Node n);
    }

    public static File export3dToI3dx(final List<Group> importedModels, String modelName, File targetI3dxFile,
    		final PropertyChangeListener importProgressListener, I3dProgressBarInterface inputProgBar, Point3d offset, boolean doDebugSave){
    	final IceI3dExportable iceImportedModel = new IceI3dExportable();
    	
    	ArrayList<IceI3dTexture> iceI3dTextures = new ArrayList<IceI3dTexture>();
    	// One-element arrays let the anonymous callbacks below update these counters and flags.
    	final int[] numShapesLeft = { 0 }; // number of unique geometries
    	final HashMap<TextureComparer, IceI3dTexture> i_uniqueTexturesMap = new HashMap<TextureComparer, IceI3dTexture>();
    	final HashMap<MaterialComparer, IceI3dMaterial> i_uniqueMaterialsMap = new HashMap<MaterialComparer, IceI3dMaterial>() ;
    	
        // sum up the total number of shapes
    	final double[] i_shapeCount = { 0.0 };

    	final Point3d i_offset = new Point3d();
    	final Point3d i_max = new Point3d();
    	final Point3d i_min = new Point3d();
    	final boolean[] i_needToSetFirst = {true};
    	final boolean[] i_determineIfInSolution = {true};
    	final boolean[] i_ignoreViewMatrix = {false};
        final BranchGroup sceneGraphRoot = ControlView3D.getSceneGraphRoot();
    	// first count the shapes and compute their bounds to get the offset
    	for (Group group : importedModels) {
	    	forEach_ignoreTrivial(Shape3D.class, group, new NodeCallback() {
	    		public void function(Node n) {
	            	// figure out if we were to process this shape do we need to use the view matrix
	            	if (i_determineIfInSolution[0]) {
	            		i_determineIfInSolution[0] = false;
	           			if (sceneGraphRoot == null)
		            		i_ignoreViewMatrix[0] = true;
		            	else {
		            		BranchGroup bgRoot2 = n.getRoot();
		            		// The view-matrix choice is made once, from the first shape visited,
		            		// and then holds for every shape in every group. The view matrix is
		            		// used only when that shape hangs under the live scene graph root.
		            		if ((bgRoot2 == null) || (bgRoot2 != sceneGraphRoot))
			            		i_ignoreViewMatrix[0] = true;
		            		else
			            		i_ignoreViewMatrix[0] = false;
		            	}
	            	}

	            	Shape3D s = (Shape3D)n;
	            	Matrix4f viewTransform = null;
	            	if (!i_ignoreViewMatrix[0])	// do we need to ignore the view matrix
	            		viewTransform = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());
	            	else {
	            		viewTransform = new Matrix4f();
	            		viewTransform.setIdentity();
	            	}
	            	Matrix4f toRootMatrix = MathLibraryConversions.toJavaMatrix4f(Utility3D.getTransformToRoot(s));
	            	// The result maps shape-local coordinates to the root and then through the
	            	// inverse view matrix, or through identity when the view matrix is ignored.
	            	viewTransform.mul(toRootMatrix);
	            	// A shape with an infinite or NaN transform adds nothing to the bounds and is
	            	// not counted in i_shapeCount.
	            	if (!validTransform(viewTransform))
	            		return;
	            	float[] coordsInCameraCoord = s.getGeometry().getCoordRefFloat();
	            	// Coordinates are read as packed x, y, z triples.
	            	for (int coordInd = 0; coordInd < coordsInCameraCoord.length; coordInd = coordInd + 3) {
		            	Point3f newPoint3 = new Point3f(coordsInCameraCoord[coordInd], coordsInCameraCoord[coordInd + 1], coordsInCameraCoord[coordInd + 2]);
		            	viewTransform.transform(newPoint3);
		            	// The first transformed point seeds both min and max, so no sentinel
		            	// values are needed.
		            	if (i_needToSetFirst[0]) {
		            		i_max.set(newPoint3);
		            		i_min.set(newPoint3);
		            		i_needToSetFirst[0] = false;	           			
		            	}
		            	else {
		            		i_max.x = Math.max(i_max.x, newPoint3.x);
		            		i_max.y = Math.max(i_max.y, newPoint3.y);
		            		i_max.z = Math.max(i_max.z, newPoint3.z);
		            		i_min.x = Math.min(i_min.x, newPoint3.x);
		            		i_min.y = Math.min(i_min.y, newPoint3.y);
		            		i_min.z = Math.min(i_min.z, newPoint3.z);
		            	}
	            	}
	        		i_shapeCount[0] = i_shapeCount[0] + 1;
	    		}
	    	});
    	}

    	// With no offset given, the model is centred on its x/y bounding-box centre and keeps its
    	// own z. For example, min (0,0,2) and max (10,4,6) give offset (5,2,0). If no shape was
    	// counted, min and max stay at the origin.
    	if (offset == null) {
        	i_offset.set(i_min);
        	i_offset.add(i_max);
        	i_offset.scale(0.5);
        	i_offset.z = 0.0;
    	}
    	else
    		i_offset.set(offset);


    	final double[] i_progress = { 0.0 };
    	final HashMap<Long, IceI3dShape> i_uniqueGeometryMap = new HashMap<Long, IceI3dShape>();
    	for (Group group : importedModels) {
	    	forEach_ignoreTrivial(Shape3D.class, group, new NodeCallback() {
	    		public void function(Node n) {
	    			if(n instanceof Shape3D) {
	    				// notify the progress listener of our progress
	    				boolean fullE3d = false;
	    				// For example, 3 of 12 shapes done gives 25 percent.
	    				int percentDone = (int) (100.0 * (i_progress[0] / i_shapeCount[0]));
	    				if (importProgressListener != null)
	    					ICE3DModelImportUtils.updateProgress(new Object(), importProgressListener, "Finalizing i3Dx - initializing...", 0, 100, percentDone, fullE3d);
	    				
	    				// get the shape3d
	    				Shape3D shapeChildren = (Shape3D)n;
	    				getEntityFromNode(shapeChildren);
	
	                    IndexedTriangleArray indexed = null;
	    				Geometry geom = shapeChildren.getGeometry();
	                    if (geom instanceof IndexedTriangleArray)
	                        indexed = (IndexedTriangleArray) geom;
	                    else if ((geom instanceof TriangleArray) || (geom instanceof QuadArray) || (geom instanceof IndexedQuadArray)) {
	                        // make a IndexedTriangleArray.
	                        XithAoGeometry newG = new XithAoGeometry(shapeChildren, false);
	                        indexed = newG.getIndexedGeom();
	
	                        if (shapeChildren instanceof Shape3DVertexAO) {
	                            float[] ao = newG.getOcclusionValues();
	                            if (ao != null) {
	                                int[] aoShades = new int[ao.length];
	                                for (int i = 0; i < aoShades.length ; i++) {
	                                    // Occlusion values in 0..1 become 0..255 shades. The cast
	                                    // truncates, so 0.5 gives 127.
	                                    aoShades[i] = (int) (255.0f * ao[i]);
	                                }
	                                ((Shape3DVertexAO)shapeChildren).setAoShades(aoShades);
	                            }
	                        }
	                        // This replaces the geometry on the caller's shape, so the imported
	                        // models are changed in place by the export.
	                        shapeChildren.setGeometry(indexed);
	                    }

                        // Geometry types other than indexed or plain triangle and quad arrays are
                        // skipped entirely, without advancing progress.
                        if (indexed != null) {
                            int[] indices = indexed.getIndex();
                            float[] coords = indexed.getCoordRefFloat();

                            // initialize all texture arrays = null
                            float[] tex0 = null;
                            float[] tex1 = null;
                            float[] colors = null;

                            // We only support texture at index 0 or both at indexes 0 & 1
                            // dont support texture at index 1
                            if (indexed.hasColors())
                                colors = indexed.getColorRefFloat();
                            Appearance app = shapeChildren.getAppearance();
                            int texUnitCount = 0;
                            int num = app.getTextureUnitsCount();
                            // A texture unit counts only when it holds a Texture2D. Other texture
                            // types are left out of the hash and the export.
                            if ((num >= 1) && (app.getTexture(0) instanceof Texture2D)) {
                                texUnitCount++;
                                tex0 = indexed.getTexCoordRefFloat(0);
                            }
                            if ((num >= 2) && (app.getTexture(1) instanceof Texture2D)) {
                                texUnitCount++;
                                if (indexed.getNumTextureUnits() >= 2)
                                    tex1 = indexed.getTexCoordRefFloat(1);
                                else {
                                    // A second Texture2D with only one set of texture coordinates
                                    // reuses the unit 0 coordinates. This relies on unit 0 also
                                    // being a Texture2D, so that tex0 was filled above. The copy
                                    // is also written back into the geometry.
                                    tex1 = tex0.clone();
                                    indexed.setTextureCoordinates(1, 0, 2, tex1);
                                }
                            }

	                        // Shapes whose indices, coordinates, texture coordinates and colors
	                        // hash equal share one IceI3dShape. Each occurrence still gets its own
	                        // IceI3dShapeReference. The map is keyed by the hash alone.
	                        long hash = Utility3D.hashOnCoordsAndTexCoords(indices, coords, tex0, tex1, colors);
	                        IceI3dShape geomObject = i_uniqueGeometryMap.get(hash);
	                        if (geomObject == null) {
	                            geomObject = new IceI3dShape(hash, shapeChildren);
	                            i_uniqueGeometryMap.put(hash, geomObject);
	                            iceImportedModel.addChild(geomObject);
	                            numShapesLeft[0]++;
	                        }

	                        IceI3dShapeReference geomRef = new IceI3dShapeReference(hash, shapeChildren, i_offset, i_ignoreViewMatrix[0]);
	                        
	                        // make sure it isn't 'infinity'. if it is, just don't export it.
	                        Matrix4f debugM = MathLibraryConversions.toJavaMatrix4f(geomRef.getTransform());
	                        // The shape geometry was already added above, so only this reference
	                        // is dropped. Progress still advances so the percentage keeps moving.
	                        if (!validTransform(debugM)) {
	                        	i_progress[0] = i_progress[0] + 1.0;
	                        	return;
	                        }
	
	                        for (int i = 0; i < 2; i++) {
	
	                            if (num >= i + 1) {
	                                Texture texture = app.getTexture(i);
	                                if (texture instanceof Texture2D) {
	                                    Texture2D tex = (Texture2D) texture;
	
	                                    IceI3dTexture i3Dtex = new IceI3dTexture();
	
	                                    File origFile = ImagePool.getImagePool().getFileOfTexture(tex);
	
	                                    // A texture the image pool has no file for gets a name
	                                    // built from its hash code.
	                                    if (origFile == null)
	                                        origFile = new File(tex.hashCode() + ".jpg");
	                                    i3Dtex.setFile(origFile);
	                                    i3Dtex.setBufferedImage(tex.getImage0().getBufferedImage());
	                                    // Textures that compare equal share the first
	                                    // IceI3dTexture found. Only that first one goes into the
	                                    // list handed to the exporter.
	                                    TextureComparer tc = new TextureComparer(i3Dtex);
	
	                                    IceI3dTexture first = i_uniqueTexturesMap.get(tc);
	                                    if (first == null) {
	        								i_uniqueTexturesMap.put(tc, i3Dtex);
	        								iceI3dTextures.add(i3Dtex);
	                                    }
	                                    else {
	                                        // there is an identical image before this one in the
	                                        // collection
	                                        // make i3Dtex == this identical.
	                                        i3Dtex = first;
	                                    }
	
	                                    geomRef.exportAddTexture(i3Dtex, app.getTextureAttributes(i));
	                                }
	                            }
	                        }
	
	                        String[] materialName = new String[1];
	                        // The material name comes back through the one-element array.
	                        IceRenderClient.getIceRenderMaterialFor3D(shapeChildren, null, null, null, materialName);
	                        IceI3dMaterial iceI3dMaterial = new IceI3dMaterial(materialName[0], app);
	                        
	                        // Materials that compare equal share the first instance. They reach
	                        // the export only through the references that use them.
	                        MaterialComparer mc = new MaterialComparer(iceI3dMaterial);
	                        IceI3dMaterial first = i_uniqueMaterialsMap.get(mc);
	                        if (first == null)
	                        	i_uniqueMaterialsMap.put(mc, iceI3dMaterial);
	                        else
	                        	iceI3dMaterial = first; // already did this material before this
	                        geomRef.exportSetMaterial(iceI3dMaterial);
	
	                        iceImportedModel.addChild(geomRef);
	
	                        i_progress[0] = i_progress[0] + 1.0;
	                    }
	                }
    			}
	    	});
    	}
    	int i3dxObjects = numShapesLeft[0];
    	ICEI3dExporterHost exporterHost = new ICEI3dExporterHost(iceImportedModel, iceI3dTextures);
    	
        File file = null;
    	if (targetI3dxFile != null) {
	        String path = targetI3dxFile.getAbsolutePath();
	        String extension = FilenameUtils.getExtension(path);
	        // The extension is appended unless it is already i3Dx in any case. "model.I3DX" is
	        // kept, while "model.obj" becomes "model.obj.i3Dx".
	        if (extension == null || !extension.equalsIgnoreCase("i3Dx")) {
	        	path += ".i3Dx";
	        }
        	file = new File(path);
    	}
    	else {
    		File tempI3DXFile = null;
    		try {
            	tempI3DXFile = Files.createTempDirectory("ICE-exportI3dxFolder_").toFile();
            	// deleteOnExit removes entries in reverse order of registration. The file
            	// registered below is therefore deleted before this folder, which is needed
            	// because only an empty folder can be deleted.
            	tempI3DXFile.deleteOnExit();
            }
            catch (IOException e) {
                IceExceptionHandler.handleCrash("Exception caught attempting to create a temp folder", e);
            }

    		if (modelName == null)
    			modelName = "" + (int)(Math.random() * Integer.MAX_VALUE);
        	File tempI3dxFile = new File(tempI3DXFile.getAbsolutePath(), "" + modelName + ".i3Dx");
        	tempI3dxFile.deleteOnExit();
        	file = tempI3dxFile;
    	}
    	    	
    	boolean debugGeom = false;
    	boolean forceZeroWorld = false;
    	// this is where we save the i3Dx
    	I3dProgressBarInterface i3dExporterProgBar = null;
    	if (inputProgBar != null)
    		i3dExporterProgBar = inputProgBar;
    	else
    		i3dExporterProgBar = new I3dProgressBar((int)i_shapeCount[0]);
    	if (importProgressListener != null)
    		ICE3DModelImportUtils.updateProgress(new Object(), importProgressListener, "Finalizing i3Dx - creating 3D objects...", 0, 100, 0, false);
    	try {
			I3dExporter.exportI3DX(exporterHost, file, forceZeroWorld, debugGeom, i3dExporterProgBar, doDebugSave);
		} catch (IOException e) {
			logger.error("Unable to export i3Dx " + file.getAbsolutePath(), e);
			// A failed export returns null rather than throwing.
			file = null;
		}
    	
    	return file;
    }
    
	/**
	 * The matrix is rejected if any of its 16 entries is infinite or NaN.
	 */
	protected static boolean validTransform(Matrix4f m) {
		float[] rowArray = new float[4];
		for (int i = 0; i < 4; i++) {
			m.getRow(i, rowArray);
			for (int j = 0; j < 4; j++)
				if (Float.isInfinite(rowArray[j]))
					return false;
				else if (Float.isNaN(rowArray[j]))
					return false;
		}
		return true;
	}
    
    /**
     * Walks from the shape up to the root, pre-multiplying each TransformGroup's transform. The
     * result is outermost times ... times innermost, which maps shape-local points to root space.
     */
    public static org.xith3d.scenegraph.Transform3D getTransformToRoot(Shape3D n) {
        org.xith3d.scenegraph.Transform3D mAdd3D = new org.xith3d.scenegraph.Transform3D();
        mAdd3D.setIdentity();

        Node child = n;
        while (child != null) {
            if (child instanceof org.xith3d.scenegraph.TransformGroup) {
                org.xith3d.scenegraph.TransformGroup tgc = (org.xith3d.scenegraph.TransformGroup) child;
                org.xith3d.scenegraph.Transform3D mPlus3D = new org.xith3d.scenegraph.Transform3D(tgc.getTransform());
                mPlus3D.mul(mAdd3D);
                mAdd3D = mPlus3D;
            }
            child = child.getParent();
        }
        return mAdd3D;
    }
    
    /**
     * The order of the arrays is fixed, so callers must pass them in the same order for equal
     * geometry to hash equal. A null array contributes nothing, so it hashes the same as an empty
     * one.
     */
    public static long hashOnCoordsAndTexCoords(int[] indices, float[] coords, float[] tex0, float[] tex1, float[] colors) {
        long hash1 = HashUtilities.startHash();
        for (int i = 0; i < indices.length; i++)
            hash1 = HashUtilities.hash(hash1, indices[i]);
        for (int i = 0; i < coords.length; i++)
            hash1 = HashUtilities.hash(hash1, coords[i]);
        if (tex0 != null)
            for (int i = 0; i < tex0.length; i++)
                hash1 = HashUtilities.hash(hash1, tex0[i]);
        if (tex1 != null)
            for (int i = 0; i < tex1.length; i++)
                hash1 = HashUtilities.hash(hash1, tex1[i]);
        if (colors != null)
            for (int i = 0; i < colors.length; i++)
                hash1 = HashUtilities.hash(hash1, colors[i]);
        return hash1;
    }
    
    /**
     * imports .skp and .dwg models
     *
     * @param pathName
     *            the path of the file to import
     * @return the resource for the imported and saved product.
     */
    public static IceResource importShaded3dModel(String pathName) {
        return importShaded3dModel(pathName, null, null);
    }

    /**
     * Only dwg and skp files are accepted. Any other extension throws, but the finally block still
     * hides the status window. The result is null if loading, export or persisting fails.
     */
    public static IceResource importShaded3dModel(String pathName, ImportModelEntityWizardModel wizard, final PropertyChangeListener importProgressListener) {
        IceResource res = null;

        try {
            final String ext = FilenameUtils.getExtension(pathName);
            
            // Four steps: load, shade, export, and persist.
            IceProgressManager.startProgressStatus("Loading " + pathName, 4, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
            Group loadComponent = null;
            if (isDWGExtension(ext)) {
                loadComponent = loadDWGOrDXFFileInto3D(new File(pathName));
            }
            else if (isSketchupExtension(ext)) {
                loadComponent = loadSKPFileInto3D(new File(pathName), wizard, importProgressListener);
            }
            else {
                throw new IllegalArgumentException("importShaded3dModel: not a currently supported file type: " + ext);
            }
            
            if (loadComponent != null) {
            	IceProgressManager.updateProgressStatus(1, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
	            ArrayList<Group> gcList = new ArrayList<Group>(1);
	            gcList.add(loadComponent);
	            // Shading runs before export so that the occlusion shades are part of the exported
	            // shapes.
	            AmbientOcclusionShading.shade3dShapes(gcList);

            	IceProgressManager.updateProgressStatus(2, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
	            File exportedI3DX = export3dToI3dx(gcList, net.dalmedex.icebox.utilities.FileUtilities.getFileName(new File(pathName)));
            	IceProgressManager.updateProgressStatus(3, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);

                if (exportedI3DX != null) {
                    String errorMessage = "Problem reading model file. Try using a different file";
                    res = processResource(exportedI3DX.getAbsolutePath(), errorMessage);
                    // The temp i3Dx is deleted once persisted. If it cannot be deleted now, it is
                    // deleted at exit.
                    if (!exportedI3DX.delete())
                        exportedI3DX.deleteOnExit();
                }
            	IceProgressManager.updateProgressStatus(4, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
            }
        }
        finally {
        	IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
        }
        return res;
    }

    /**
     * An IOException is reported to the user in a dialog, and the result is then null.
     */
    public static IceResource processResource(String pathToResource, String errorMessage) {
        IceResource res = null;
        try {
            res = persistFile(pathToResource);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), errorMessage, "Error Reading File",
                    JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }

    public static IceResource persistFile(String pathToResource) throws IOException {
        File sourceFile = new File(pathToResource);
        File persistedFile = PersistentFileManager.getInstance().persistFile(sourceFile);
        // The resource is named after the source file, not the persisted copy.
        IceResource ir = new IceResource(persistedFile, sourceFile.getName(), IceResource.Location.attached);
        return ir;
    }
    
    public static IceResource persistFile(File input) throws IOException {
        File persistedFile = PersistentFileManager.getInstance().persistFile(input);
        IceResource ir = new IceResource(persistedFile, input.getName(), IceResource.Location.attached);
        return ir;
    }

    public static boolean isI3DXExtension(final String ext) {
        return "i3dx".equalsIgnoreCase(ext);
    }

    public static boolean isSketchupExtension(final String ext) {
        return "skp".equalsIgnoreCase(ext);
    }

    public static boolean isDWGExtension(final String ext) {
        return "dwg".equalsIgnoreCase(ext);
    }

    public static boolean isIFCExtension(final String ext) {
        return "ifc".equalsIgnoreCase(ext);
    }
    
	/**
	 * Expands the index list so that each index becomes its own vertex, giving indexCount
	 * vertices. Only coordinates are copied.
	 */
	public static TriangleArray convertToTriangleArray(IndexedTriangleArray itArray) {
        int indexCount = itArray.getIndexCount();
        org.openmali.vecmath2.Point3f[] verts = new org.openmali.vecmath2.Point3f[indexCount];
        for (int i = 0; i < indexCount; i++) {
            int index = itArray.getIndex(i);
            org.openmali.vecmath2.Point3f newPt = new org.openmali.vecmath2.Point3f();
            itArray.getCoordinate(index, newPt);
            verts[i] = newPt;
        }
        TriangleArray newGeom = new TriangleArray(verts.length);
        newGeom.setCoordinates(0, verts);
        return newGeom;
	}
    
    /**
     * A path without an ifc extension, or any exception while loading, gives null. The exception
     * is logged.
     */
    public static Group importIFCGeometry(String pathName, double scale, PropertyChangeListener importProgressListener) {
        Group loadComponent = null;
		try {
			String extension = FilenameUtils.getExtension(pathName);
	        if (Utility3D.isIFCExtension(extension)) {
	            File inFile = new File(pathName);
	            loadComponent = loadIFCGeometry(inFile, scale, importProgressListener);
	        }
		}
	    catch (Exception e) {
			loadComponent = null;
			logger.error(e);
		}
        return loadComponent;
    }
    
    public static AOWorkerThread getGeometryShadingStatistics(Group loadComponent, AmbientOcclusionOptions aoSO) {
        ArrayList<Group> gcList = new ArrayList<Group>(1);
        gcList.add(loadComponent);
        AOWorkerThread aoWT = AmbientOcclusionShading.shade3dShapes(gcList, aoSO, true, false);
        return aoWT;
    }
    
    public static Group shadeGeometry(Group loadComponent) {
    	return null;

    }

	private static Group loadIFCGeometry(File inFile, double scale, PropertyChangeListener importProgressListener) {
		Group loadComponent;
		loadComponent = null;

 		IFCFileLoader fileLoader = new IFCFileLoader(scale, importProgressListener);
        fileLoader.build3DGeometry(inFile);
        loadComponent = fileLoader.getLoadedModel();

        return loadComponent;
	}

	/**
	 * Points are only compared against outMin and outMax, so the caller must seed them before the
	 * first call. Shapes without geometry and nodes that are neither shapes nor groups add
	 * nothing.
	 */
	public static void calculateModelMinMax(final Node inNode, Matrix4f tripleAdd, Point3f outMin, Point3f outMax) {
		if (inNode instanceof Shape3D) {
			Geometry geom = ((Shape3D) inNode).getGeometry();
			if (geom == null)
				return;
			Point3f tempPoint = new Point3f();
			float[] tempIntBuffer = geom.getCoordinatesData().getData();
			for (int i = 0; i < tempIntBuffer.length; i = i + 3) {
				tempPoint.x = tempIntBuffer[i];
				tempPoint.y = tempIntBuffer[i + 1];
				tempPoint.z = tempIntBuffer[i + 2];
				
				tripleAdd.transform(tempPoint);
				if (outMin.x > tempPoint.x)
					outMin.x = tempPoint.x;
				if (outMin.y > tempPoint.y)
					outMin.y = tempPoint.y;
				if (outMin.z > tempPoint.z)
					outMin.z = tempPoint.z;

				if (outMax.x < tempPoint.x)
					outMax.x = tempPoint.x;
				if (outMax.y < tempPoint.y)
					outMax.y = tempPoint.y;
				if (outMax.z < tempPoint.z)
					outMax.z = tempPoint.z;
			}
		} 
		else if (inNode instanceof GroupNode) {
			GroupNode gn = (GroupNode)inNode;

			// Plain groups pass the incoming matrix down unchanged. Only a TransformGroup gets a
			// new combined matrix.
			Matrix4f changedTriple = tripleAdd;
			
			if (gn instanceof org.xith3d.scenegraph.TransformGroup) {
				changedTriple = new Matrix4f();
				changedTriple.setIdentity();
				changedTriple.set(tripleAdd);
				// The child transform is post-multiplied, so nested groups compose parent times
				// child, the same order as getTransformToRoot.
				changedTriple.mul(MathLibraryConversions.toJavaMatrix4f(((org.xith3d.scenegraph.TransformGroup)gn).getTransform()));
			}
			int count = gn.numChildren();
			for (int i = 0; i < count; i++) {
				calculateModelMinMax(gn.getChild(i), changedTriple, outMin, outMax);
			}
		}
	}
}
