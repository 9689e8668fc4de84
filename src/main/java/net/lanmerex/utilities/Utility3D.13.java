package net.lanmerex.utilities;
import com.dalmedex.icebox.icecore.iceblender.importing.skp.Skp3dWarehouseCEF;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportSKP3DWarehouselWizardModel;
import com.dalmedex.icebox.sketchupimport.Skp2iceSDK;
import java.awt.color.CMMException;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.common.io.FileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D {
	private static Logger logger = Logger.getLogger(Utility3D.class);
	
	public static ArrayList<Shape3D> buildShapeSKP(final Integer matIndex, final ArrayList<Integer> faceNums, final double[] verts, final double[] texCoords, final boolean useBackTriangles, final double scale, final String[] faceLayers, final double[] transparencies, final String[] texturePathsArray, final float[] materialColors)
	{
		ArrayList<Shape3D> shapes = new ArrayList<Shape3D>(1);
		ArrayList<Point3d> pointList = new ArrayList<Point3d>();
		ArrayList<TexCoord2f> texCoordList = new ArrayList<TexCoord2f>();
	
		int firstFaceNum = -1;
		for (Object faceNumObj : faceNums) {
			int faceNum = (Integer) faceNumObj;
			collectCoords(faceNum, verts, pointList, texCoords, texCoordList, useBackTriangles, scale);
			if (firstFaceNum < 0) {
				firstFaceNum = faceNum;
			}
		}
		
		// When every triangle was degenerate no shape is built and the returned list is empty.
		if (pointList.size() > 0) {
			TriangleArray triangleArray = new TriangleArray(pointList.size());
			Point3d[] pointArray = new Point3d[pointList.size()];
			pointList.toArray(pointArray);
			triangleArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pointArray));
			TexCoord2f[] texCoordArray = new TexCoord2f[texCoordList.size()];
			texCoordList.toArray(texCoordArray);
			triangleArray.setTextureCoordinates(0, 0, texCoordArray);
			String layerName = "layer0";
			try {
				// A lookup that throws leaves the shape named "layer0".
				if (firstFaceNum > 0) { layerName = faceLayers[firstFaceNum]; }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Shape3D shape = new Shape3D(triangleArray);
			shape.setName(layerName);
			shapes.add(shape);
						
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
			appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.WHITE, ShadeModel.NICEST));
			// A material transparency of 1.0 means opaque; the attribute gets the complement, so
			// 0.25 yields 0.75.
			if (matIndex.intValue() != -1 && Math.abs(transparencies[matIndex] - 1.0) > 0.0001) {
				// Handle translucent materials from SketchUp models
				appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes((float) (1.0 - transparencies[matIndex])));
			}
			
			if (matIndex != -1 && ((texturePathsArray[matIndex] != null) && (texturePathsArray[matIndex].length() > 0))) {
				Texture2D texture = null;
				try {
					texture = ImagePool.getImagePool().getTexture(texturePathsArray[matIndex], true, false, TextureBoundaryMode.WRAP);
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				} catch (CMMException cmmEx) {
					cmmEx.printStackTrace();
				}
				// If the texture fails to load, the shape keeps the white coloring and gets no
				// texture unit.
				if (texture != null) {
					appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE)));
				}
			} else if (matIndex != -1) {
				// No texture, we just use the material color from SketchUp
				Colorf color = new Colorf(materialColors[0 + (matIndex * 3)], materialColors[1 + (matIndex * 3)], materialColors[2 + (matIndex * 3)]);
				clampDarkestColor(color);
				appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(color, ShadeModel.NICEST));
			}
			shape.setAppearance(appearance);
		}
		return shapes;
	}
	
	/**
	 * Returns null on any network or file error, otherwise the file that was written.
	 */
	public static File convert3DWarehouseSKPIntoFile(String strURL, File file, PropertyChangeListener listener) {    	
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
        	URL url = new URL(strURL);
        	
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setConnectTimeout(99999999);
            connection.setReadTimeout(99999999);
            connection.connect();

            input = connection.getInputStream();
            output = new FileOutputStream(file);
            
            double lenghtOfFile = connection.getHeaderFieldInt("Content-Length", -1);
            double total = 0;
            
            int count = 0;
            byte[] data = new byte[1024*4];
            long totalRead = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                if (listener != null) {
                	// Progress is the bytes read so far over Content-Length; 2048 of 8192 bytes
                	// reports 25.
                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Downloading file...", 0, 100, (int)(100.0 * (total / lenghtOfFile)), false);
                }
            }
            connection.disconnect();
        } catch (SocketException sex) { sex.printStackTrace(); file = null;
        } catch (MalformedURLException muex) { muex.printStackTrace(); file = null;
        } catch (IOException ioex) { ioex.printStackTrace(); file = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioex) { ioex.printStackTrace(); file = null; }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioex) { ioex.printStackTrace(); file = null; }
            }
        }
        return file;
	}
	
	public static File convert3DWarehouseSKPIntoFile(String strURL, String tempPath, String fileName, PropertyChangeListener listener) {    	
		// Backslashes become slashes and ":" becomes ":/", which restores the "//" after the
		// scheme that java.io.File collapses when the URL was held as a file path.
		strURL = strURL.replace("\\", "/").replace(":", ":/");
		File file = new File(tempPath, fileName);
		try {
			// The file name comes from the URL, so it is rejected unless it resolves inside the
			// temp folder.
			if (!isInsideFolder(new File(tempPath, ""), file)) {
				logger.error("Invalid file name " + fileName);
				return null;
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
		return convert3DWarehouseSKPIntoFile(strURL, file, listener);
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." and links before comparing. The trailing separator keeps
		// "/tmp/a" from matching "/tmp/ab".
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	public static Group loadSKPFileInto3D(File file, ImportModelEntityWizardModel model, final PropertyChangeListener listener)
	{
		Group importedModels = null;
		boolean removeFile = false;
		String fileAbsPath = file.getAbsolutePath();
		String tempLocationPath = System.getProperty("java.io.tmpdir") + "tempImportLocation" + File.separator;
	    File tempLocation = new File(tempLocationPath);
	    tempLocation.mkdirs();
		// Files already in the temp folder were fetched by the warehouse browser. This polls every
		// 50 ms until the download finishes, reporting indeterminate progress.
		if (fileAbsPath.contains(tempLocationPath)) {
			// file was already download from 3d warehouse, wait until download is finished
			if (model instanceof ImportSKP3DWarehouselWizardModel) {
				Skp3dWarehouseCEF skp3dWarehouse = ((ImportSKP3DWarehouselWizardModel)model).getSkp3dWarehouse();
				while (!skp3dWarehouse.isDownloadFinished()) {
					while ((int)(100L * (skp3dWarehouse.getRcvBytes() / skp3dWarehouse.getTotalBytes())) < 100) {
						if (listener != null) {
		                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Downloading file...", 0, 100, 0, true);
		                }
					}
					try {
						(new Thread()).sleep(50);
					} catch (InterruptedException ex) { ex.printStackTrace(); }
				}
				removeFile = true;
			}
		} else if (tempLocation.exists()) {
			String path = file.getPath();
			if (path.startsWith("http")) {
				// The local name is taken from the "fn" query parameter up to "&record":
				// "...&fn=chair.skp&record..." gives "chair.skp".
				String fileName = path.split("&fn=")[1].split("&record")[0];
				file = convert3DWarehouseSKPIntoFile(path, tempLocationPath, fileName, listener);
				if (file == null) { return null; }
			} else {
				// Local files are copied into the temp folder so that the folder can be emptied
				// afterwards. If the copy fails, the original is imported in place and nothing is
				// removed.
				File copyFile = new File(tempLocation, file.getName());
				if (IceFileUtilities.copyFile(file, copyFile)) {
					file = copyFile;
					removeFile = true;
				}
				copyFile = null;
			}
		}

		// Returns null when the download fails, the SKP import fails, or no shape is produced.
		importedModels = processLoadSKPFileInto3D(file, tempLocation, removeFile, listener);
		return importedModels;
	}
	
	public static Group processLoadSKPFileInto3D(File file, File tempLocation, boolean removeFile, PropertyChangeListener listener)
	{
        if (listener != null) {
        	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Analyzing skp geometry...", 0, 100, 0, true);
        }
		Group importedModels = null;
		boolean backworks = true;
    	ArrayList<Shape3D> shapes = new ArrayList<Shape3D>(1);

        // Import SKP file into ICE SDK with an integrated SKP SDK
        Skp2iceSDK skp2ice = new Skp2iceSDK();
        int errCode = skp2ice.importSkpFile(file.getAbsolutePath());
    	// Only error code 0 counts as a successful import; any other code logs and returns null.
    	if(errCode == 0) {
    	    double scale = 1.0;
    	    String UNITS_INCHES = "Inches";
    	    String UNITS_FEET = "Feet";
    	    String UNITS_METER = "meter";
    	    String UNITS_M = "m";
    	    String UNITS_MM = "mm";
    	    String UNITS_CM = "cm";
    	    String unitsString = skp2ice.getUnits();
    	    // Scale converts model units to inches: mm is 1/25.4, cm is 1/2.54, feet is 12 and m
    	    // is 39.37. Unrecognised units keep 1.0 and are treated as inches.
    	    if(unitsString.equalsIgnoreCase(UNITS_INCHES)) {
    	        scale = 1.0;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_MM)) {
    	        scale = 0.03937007874015748;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_CM)) {
    	    	scale = 0.39370078740157477;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_FEET)) {
    	        scale = 12.0;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_METER) || unitsString.equalsIgnoreCase(UNITS_M)) {
    	    	scale = 39.37007874015748;
    	    }

    	    int numFaces = skp2ice.getFaceCount();
    	    // For each triangle, get its material index
    	    int[] faceMatArray = skp2ice.getFaceMaterials();
    	    // For each triangle, get its material index from Back side
    	    int[] faceMatBackArray = backworks ? skp2ice.getFaceMaterialsBackSide() : null;
    	    // Get material color array
    	    float[] matColorArray = skp2ice.getMaterialColors();
    	    // Get material count in the SKP file
    	    int numMats = skp2ice.getMaterialCount();
    	    // Get material texture scale array
    	    double[] matTextureScaleArray = skp2ice.getMaterialTextureScales();
    	    // Get material types array
    	    int[] matTypeArray = skp2ice.getMaterialTypes();
    	    // Texture paths for each material
    	    String[] texturePathsArray = skp2ice.getTexturePaths();
    	    // Vertex texture coordinates
    	    double[] texCoordArray = skp2ice.getTextureVerts();
    	    // Vertex texture coordinates from the back sides
    	    double[] texCoordBackArray = backworks ? skp2ice.getTextureVertsBackSide() : null;
    	    // Vertex count
    	    int numVerts = skp2ice.getVertexCount();
    	    // Vertex array with the 3D coordinates of each vertex
    	    double[] vertArray = skp2ice.getVerts();
    	    // Get material transparencies array for each material
    	    double[] transArray = skp2ice.getMaterialTransparencies();
    	    // Get layer name array for each triangle face
    	    String[] layersArray = skp2ice.getFaceLayers();

    	    // Get the groups with the triangle face ids for each Component 
    	    Map<String, Vector<Integer>> map = skp2ice.getGuidFaceIdsMap();
            double progress = 0;
    	    for (Map.Entry<String, Vector<Integer>> entry : map.entrySet()) {
                if (listener != null) {
                	// Progress counts finished components over all components in the map.
                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Building geometry...", 0, 100, (int)(100.0 * (progress / (double)map.entrySet().size())), false);
                }
    	    	String guid = entry.getKey();
    	    	// for each group we build a shape
    	    	Vector<Integer> faceUniqueIdsForGUID = entry.getValue();
    	    	Map<Integer, Integer> idMaterialMap = new HashMap<Integer, Integer>();

    	    	int lastFaceNum = 0;
    	    	int lastFaceNumBack = 0;
    	    	int faceNumCount = 0;
    	    	int backFaceNumCount = 0;
            	double facesTotal = 0.0;
    	    	// First we group by face order and material
    	    	Map<String, ArrayList<Integer>> faceNumMaterialMap = new HashMap<String, ArrayList<Integer>>();
    	    	for (Integer faceNumObj : faceUniqueIdsForGUID) {
    				int faceNum = faceNumObj;
        	    	// lastFaceNum holds the previous id plus one, so the count rises whenever an
        	    	// id does not directly follow the previous one. Ids 4,5,6,9 with materials
        	    	// A,A,B,A give keys "A:1", "A:1", "B:1" and "A:2", so each shape is one
        	    	// material within one run of consecutive faces.
        	    	if (lastFaceNum != faceNum) {
        	    		faceNumCount++;
        	    	}
    				Integer matIdx = faceMatArray[faceNum];
    				String fullMatId = (matIdx + ":" + faceNumCount);
    				ArrayList<Integer> listArray = faceNumMaterialMap.get(fullMatId);
    				if (listArray == null) {
    					listArray = new ArrayList<Integer>();
    					listArray.add(faceNum);
    					faceNumMaterialMap.put(fullMatId, listArray);
    				} else {
    					listArray.add(faceNum);
    					faceNumMaterialMap.put(fullMatId, listArray);
    				}
    				lastFaceNum = faceNum + 1;
    				facesTotal += 1;
    	    	}

    	    	// Same grouping for the back sides
    	    	Map<String, ArrayList<Integer>> backFaceNumMaterialMap = new HashMap<String, ArrayList<Integer>>();
    	    	if (backworks) {
        	    	for (Integer faceNumObj : faceUniqueIdsForGUID) {
        				int faceNum = faceNumObj;
            	    	// The back sides are grouped the same way but keyed by the back material,
            	    	// so one face can land in different groups for its two sides.
            	    	if (lastFaceNumBack != faceNum) {
            	    		backFaceNumCount++;
            	    	}
        				Integer matIdx = faceMatBackArray[faceNum];
        				String fullMatId = (matIdx + ":" + backFaceNumCount);
        				ArrayList<Integer> listArray = backFaceNumMaterialMap.get(fullMatId);
        				if (listArray == null) {
        					listArray = new ArrayList<Integer>();
        					listArray.add(faceNum);
        					backFaceNumMaterialMap.put(fullMatId, listArray);
        				} else {
        					listArray.add(faceNum);
        					backFaceNumMaterialMap.put(fullMatId, listArray);
        				}
        				lastFaceNumBack = faceNum + 1;
        				facesTotal += 1;
        	    	}
    	    	}

    	    	// Second we process the previous grouped information
    	    	for (String fullMaterialId : faceNumMaterialMap.keySet()) {
    				ArrayList<Integer> listArray = faceNumMaterialMap.get(fullMaterialId);
					// The material index is recovered from the "material:run" key; -1 for faces
					// without a material parses back to -1.
					int matIdx = Integer.parseInt(fullMaterialId.split(":")[0]);
		    		ArrayList<Shape3D> subShapeArray = buildShapeSKP(matIdx, listArray, vertArray, texCoordArray, false, scale, layersArray, transArray, texturePathsArray, matColorArray);
		    		shapes.addAll(subShapeArray);
    	    	}

    			// We process the previous grouped information again for the back sides
    	    	for (String fullMaterialId : backFaceNumMaterialMap.keySet()) {
    				ArrayList<Integer> listArray = backFaceNumMaterialMap.get(fullMaterialId);
					int matIdx = Integer.parseInt(fullMaterialId.split(":")[0]);
		    		// Back groups use the back texture coordinates and reversed winding, so each
		    		// side becomes its own shape with its own appearance.
		    		ArrayList<Shape3D> subShapeArray = buildShapeSKP(matIdx, listArray, vertArray, texCoordBackArray, true, scale, layersArray, transArray, texturePathsArray, matColorArray);
		    		shapes.addAll(subShapeArray);
    	    	}
    	    	
    	    	progress += 1;
    	    }

    	    // The importer is closed before the temp files are deleted.
    	    skp2ice.close();
        	if (!shapes.isEmpty()) {
        		Group group = new Group();
        		for (Shape3D shape : shapes) {
        			group.addChild(shape);
                }
        		importedModels = group;
        	}
    	} else {
    		logger.error("Failed to import file " + file.getAbsolutePath());
        }

    	// Remove temporary files from folder
    	if (removeFile) {
	    	File[] listFiles = tempLocation.listFiles();
	    	for (File tempFile : listFiles) {
	    		FileUtilities.deleteAllFilesTree(tempFile);
	    	}
    	}
    	
    	return importedModels;
	}
	
	private static void clampDarkestColor(Colorf color)
	{
		// Only colors with all three channels below 0.15 are lifted. The minimum channel is kept
		// and the others are stretched so the brightest becomes 0.15: (0.02, 0.05, 0.10) becomes
		// (0.02, 0.06875, 0.15). A grey with no spread becomes (0.15, 0.15, 0.15).
		if (color.r() < 0.15f && color.g() < 0.15f && color.b() < 0.15f) {
			float max = Math.max(color.r(), Math.max(color.g(), color.b()));
			float min = Math.min(color.r(), Math.min(color.g(), color.b()));
			float delta = max - min;
			// A near-zero spread would divide by about zero in the stretch below.
			if (delta < 0.0001f) {
				color.set(0.15f, 0.15f, 0.15f);
			} else {
				float threshold = 0.15f - min;
				color.r(((color.r() - min) / delta) * threshold + min);
				color.g(((color.g() - min) / delta) * threshold + min);
				color.b(((color.b() - min) / delta) * threshold + min);
			}
		}
	}
	
	/**
	 * Collect 3DPoint and TextPoint coordinates of the SKP triangle faces data
	 */
	private static void collectCoords(final int faceNum, final double[] verts, ArrayList<Point3d> pointList, final double[] texCoords, ArrayList<TexCoord2f> texCoordList, final boolean useBackTriangles, final double scale)
	{
		// Corner k of a face is triangle index faceNum*3+k, and its xyz sits at
		// verts[triNum*3..+2]; for face 2 the front corners are 6,7,8, so pt1 reads verts[18..20].
		// Back triangles take corners in order 2,1,0, reversing the winding so they survive
		// back-face culling when seen from the other side.
		int triNum1 = faceNum * 3 + (useBackTriangles ? 2 : 0);
		int triNum2 = faceNum * 3 + (useBackTriangles ? 1 : 1);
		int triNum3 = faceNum * 3 + (useBackTriangles ? 0 : 2);
		
		Point3d pt1 = new Point3d();
		pt1.x = (float) (verts[0 + (triNum1 * 3)]);
		pt1.y = (float) (verts[1 + (triNum1 * 3)]);
		pt1.z = (float) (verts[2 + (triNum1 * 3)]);
		pt1.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord1 = new TexCoord2f();
		// Texture coordinates use the same stride of 3 per corner as the vertices; only the first
		// two values are read as s and t.
		textCoord1.s((float) (texCoords[0 + (triNum1 * 3)]));
		textCoord1.t((float) (texCoords[1 + (triNum1 * 3)]));
		
		Point3d pt2 = new Point3d();
		pt2.x = (float) (verts[0 + (triNum2 * 3)]);
		pt2.y = (float) (verts[1 + (triNum2 * 3)]);
		pt2.z = (float) (verts[2 + (triNum2 * 3)]);
		pt2.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord2 = new TexCoord2f();
		textCoord2.s((float) (texCoords[0 + (triNum2 * 3)]));
		textCoord2.t((float) (texCoords[1 + (triNum2 * 3)]));
		
		Point3d pt3 = new Point3d();
		pt3.x = (float) (verts[0 + (triNum3 * 3)]);
		pt3.y = (float) (verts[1 + (triNum3 * 3)]);
		pt3.z = (float) (verts[2 + (triNum3 * 3)]);
		pt3.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord3 = new TexCoord2f();
		textCoord3.s((float) (texCoords[0 + (triNum3 * 3)]));
		textCoord3.t((float) (texCoords[1 + (triNum3 * 3)]));
		
		// Skip degenerate triangles
		if (isGoodTriangle(pt1, pt2, pt3)) {
			pointList.add(pt1);
			pointList.add(pt2);
			pointList.add(pt3);
			texCoordList.add(textCoord1);
			texCoordList.add(textCoord2);
			texCoordList.add(textCoord3);
		}
	}
	
	/**
	 * Check that the 3 points int 3D space create a good triangle
	 */
	public static boolean isGoodTriangle(Point3d pt1, Point3d pt2, Point3d pt3) {
		boolean isGoodTriangle = true;
		double delta = 0.00001f;
		// Check Exceptions for triangles that have same point twice, or are a line, or any other special case
		if (!pt1.epsilonEquals(pt2, delta) && !pt1.epsilonEquals(pt3, delta) && !pt2.epsilonEquals(pt3, delta)) {
			Vector3d vect1 = new Vector3d(pt2);
			vect1.sub(pt1);
			// With both edges normalized, the cross product length is the sine of the angle
			// between them, so the collinear test does not depend on triangle size.
			vect1.normalize();
			Vector3d vect2 = new Vector3d(pt3);
			vect2.sub(pt2);
			vect2.normalize();
			Vector3d normal = new Vector3d();
			normal.cross(vect1, vect2);
			if (normal.length() < delta) {
				isGoodTriangle = false;
			}
		} else {
			isGoodTriangle = false;
		}

		return isGoodTriangle;
	}

}
