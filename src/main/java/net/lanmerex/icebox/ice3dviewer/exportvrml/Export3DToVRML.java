/*
 * Writes an Xith3D scene graph out as a VRML 2.0 text file. exportAction opens the writer and puts
 * a camera header into the shared StringBuffer. exportToVRML then walks the graph depth first, and
 * each group node decides whether the leaves below it are exported. Each exported Shape3D becomes
 * a Transform/Shape/IndexedFaceSet block. Its points are moved into world space by
 * multiplyParentMatrices, which also copies or encodes its texture into the export directory. The
 * buffer goes to the writer after each Shape3D leaf and writeToWRLFile closes it at the end, so
 * currentTransform, textureMaterialPath, exportData and sb carry state between these steps and the
 * calls must keep that order.
 */
package net.lanmerex.icebox.ice3dviewer.exportvrml;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.BoundingGrid;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.filehandling.FileFilters.WRLFileFilter;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.SceneGraphObject;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

/**
 * Per-export state lives in instance fields, while the progress counters and the last entity id
 * are static and therefore shared by every instance.
 */
@SuppressWarnings("unchecked")
public class Export3DToVRML
{
	private static final Logger logger = Logger.getLogger(Export3DToVRML.class);
	private Object tempParent = null;
	/**
	 * Supplies the camera position, yaw, pitch and parent frame used by the header and the save
	 * dialog.
	 */
	private ControlView3D controlView3D = null;
	/**
	 * World transform of the shape being written, reset to identity and rebuilt by
	 * multiplyParentMatrices before its coordinates are transformed.
	 */
	private Transform3D currentTransform = new Transform3D();
	/**
	 * Scratch point reused by transformFloatPoints for every vertex.
	 */
	private Point3f currentTuple = new Point3f();
	/**
	 * Floats per vertex; transformFloatPoints emits a point each time its counter reaches this
	 * value.
	 */
	private static int TUPLE_LOCATION = 3;

	/**
	 * Scratch list of ancestor transforms, filled nearest first while climbing from a leaf and
	 * cleared once they are multiplied together.
	 */
	private Vector<Transform3D> allMatrices = new Vector<Transform3D>();
	/**
	 * Opened by exportAction, written by resetStringBuffer and closed by writeToWRLFile.
	 */
	private BufferedWriter writer = null;
	/**
	 * Texture URL for the next Appearance block: either a bare file name inside the export
	 * directory or null for no ImageTexture node. It is cleared only in getTexturePath, which runs
	 * only when the leaf has an IceBranchGroup ancestor.
	 */
	String textureMaterialPath = "";

	/**
	 * Pending VRML text, handed to the writer and replaced by a fresh buffer after each Shape3D
	 * leaf.
	 */
	StringBuffer sb = new StringBuffer();
	/**
	 * Material list of the entity last examined by getTexturePath.
	 */
	Vector materials = new Vector();
	
	/**
	 * Suffix that makes the DEF names of each exported shape distinct; it is only incremented, and
	 * exportAction does not reset it.
	 */
	int shapeIndex = 0;
	/**
	 * Whether leaves reached now are written; every group node sets it for its children, and a
	 * bounding cube or shadow leaf clears it only while that leaf is handled.
	 */
	private boolean exportData = true;
	/**
	 * Export directory, i.e. the target path with the file name removed, where copied and
	 * generated texture files go.
	 */
	private String absolutePath;
	/**
	 * Number of Shape3D nodes under the root, used as the progress bar's end value.
	 */
	private static int goal;
	/**
	 * Counts Shape3D leaves visited, skipped ones included, so it runs up to goal.
	 */
	private static int currProgress;
	/**
	 * Geometry of the shape currently being written.
	 */
	Geometry currentGeometry = null;
	/**
	 * Id of the entity from the last IceBranchGroup visited, appended to error logs when a texture
	 * transform cannot be read.
	 */
	private static String entityId = null;
	
	public Export3DToVRML(ControlView3D controlView3D)
	{
		this.controlView3D = controlView3D;
	}

	/*$ For each Transform : DEF <defName> Transform { 
	 *  */
	public void openNewTransform(String defName)
	{
		// A null or blank name yields an anonymous Transform. Callers pass names with a leading
		// space, which passes the trim check and is read as plain whitespace in VRML.
		if(defName != null && !defName.trim().equalsIgnoreCase(""))
		{
			sb.append("	DEF "+defName+" Transform { \n");
		} else
		{
			sb.append("	Transform { \n");
		}
	}

	/*$ 
	 * 		children [ \n
	 */
	public void openNewChildren()
	{
		sb.append("		children [ \n");
	}

	/*$ Each Box has : - 1 Shape
	 * 
	 * 			Shape { \n
	 * */
	public void openNewShape()
	{
		sb.append("			Shape { \n");
	}	
	
	/*$ Each Shape has : - 1 geometry
	 * 
	 * 	geometry DEF <defName> IndexedFaceSet {
	 * */
	public void openNewGeometry(String defName, String ccw, String solid,String convex)
	{
		// Opens the IndexedFaceSet without closing it; coord, texCoord and index fields are
		// appended inside, and closeSquiglyBracket ends it. ccw and solid are written verbatim, so
		// callers pass VRML booleans such as TRUE.
		if(defName != null && !defName.trim().equalsIgnoreCase(""))
		{
			sb.append("geometry DEF "+defName+" IndexedFaceSet { \n");
			sb.append("ccw "+ccw+"\n");
			sb.append("solid "+solid+"\n");
		} else
		{
			sb.append("geometry IndexedFaceSet { \n");
			sb.append("ccw "+ccw+"\n");
			sb.append("solid "+solid+"\n");
		}
	}	

	/*$ 
	 * 		0,0,1,1,0,1,1,1,1,0,1,1
	 * */
	public void formatFloatPoints(float[] values, StringBuffer buffer)
	{
		// Joins the values with commas after turning NaN or infinite entries into 0, then drops
		// the last comma; {0, 1, NaN} becomes "0.0,1.0,0.0".
		for (int index = 0; index < values.length; index++)
		{
			buffer.append(getValidValue(values[index])+",");
		}
		if(buffer.charAt(buffer.length()-1) == ',')
		{
			buffer.deleteCharAt(buffer.length()-1);
		}
	}
	/*$ 
	 * 		0 1, 1 1, 1 0, 0 0
	 * */
	public void formatFloatTexturePoints(float[] values, StringBuffer buffer)
	{
		// Writes values as space-led pairs with a comma before every third value; {0, 1, 1, 1}
		// gives " 0.0 1.0, 1.0 1.0".
		int valuePerTexture = 0;
		for (int index = 0; index < values.length; index++)
		{
			if(valuePerTexture == 2)
			{
				buffer.append(",");
				valuePerTexture = 0;
			}			
			buffer.append(" "+getValidValue(values[index]));
			valuePerTexture++;
		}
		if(buffer.charAt(buffer.length()-1) == ',')
		{
			buffer.deleteCharAt(buffer.length()-1);
		}
	}

	/*$ Each geometry has : - 1 appearance
	 * 
	 *  */
	/*$
	 * appearance Appearance {
                 material Material {
                         diffuseColor 0.5882 0.5882 0.5882
                         ambientIntensity 1.0
                         specularColor 0 0 0
                         shininess 0.145
                         transparency <transparency-value>
                 }
                 texture ImageTexture {
                        url "<texturePath>"
                 }
         }
	 * 
	 *  */
	public void openNewAppearanceMaterialTexture(boolean withMaterial, String texturePath, float transparency)
	{
		// The material block is always written, with a fixed grey diffuse colour, no specular
		// colour and the given transparency. An ImageTexture node follows only when texturePath is
		// non-null, and a bare file name there resolves relative to the .wrl file.
		sb.append(" appearance Appearance { \n");
		{
			sb.append("     material Material { \n");
			sb.append("     diffuseColor 0.5882 0.5882 0.5882 \n");
			sb.append("     ambientIntensity 1.0 \n");
			sb.append("     specularColor 0 0 0 \n");
			sb.append("     shininess 0.145 \n");
			sb.append("     transparency " + transparency + " \n");
			sb.append(" }");
			
			if (texturePath != null)
			{
				sb.append("     texture ImageTexture { \n");
				sb.append("url \"" + texturePath + "\" }");
			}
		}
			
		sb.append(" } \n");		
	}
	
	/*$ Transform point by transformation that specifies its location in space.
	 * 	
	 * */
	public void transformFloatPoints(float[] values, StringBuffer buffer)
	{
		// A counter runs 1..3; on each third value the last three values form one point, which is
		// transformed through currentTransform, so that transform must be built first. Point3f is
		// transformed as a point, so translation applies. A trailing remainder of fewer than three
		// floats is dropped, so 7 floats give two points, written "x,y,z,x,y,z".
		currentTuple.set(0, 0, 0);
		int index = 1;
		int counter = 0;
		for (int count = 0; count < values.length; count++)
		{
			if(index == TUPLE_LOCATION)
			{
				currentTuple.set(values[count-2], values[count-1], values[count]);				
				currentTransform.transform(currentTuple);
				buffer.append(getValidValue(currentTuple.x)+","+getValidValue(currentTuple.y)+","+getValidValue(currentTuple.z)+",");
				currentTuple.set(0f, 0f, 0f);
				index = 0;
				counter++;
			}
			index++;
		}
		if (buffer.charAt(buffer.length() - 1) == ',')
		{
			buffer.deleteCharAt(buffer.length() - 1);
		}
	}
	
	/**
	 * Climbs from the leaf to the root. It collects every TransformGroup ancestor that has a
	 * transform, nearest first. Each IceBranchGroup ancestor triggers getTexturePath, which resets
	 * textureMaterialPath first, so the topmost such group decides the texture. Every ancestor is
	 * cast to GroupNode to keep climbing.
	 */
	public void multiplyParentMatrices(Leaf leaf)
	{
		Object temp = null;		
		if(leaf != null && currentTransform != null)
		{		
			temp = leaf.getParent();
			while (temp != null)
			{	
				if(temp instanceof IceBranchGroup)
				{
					getTexturePath((GroupNode) temp, leaf);
				}
				
				if (temp instanceof net.dalmedex.xith.TransformGroup)
				{
					TransformGroup tg = (net.dalmedex.xith.TransformGroup) temp;
					if (tg.getTransform() != null)
					{
						Transform3D transform3D = MathLibraryConversions.toJavaTransform3D(tg.getTransform());						
						allMatrices.add(transform3D);
					}
				} 
				temp = ((GroupNode) temp).getParent();
			}
			temp = null;
			// Multiplying from the end of the list puts root transforms on the left, giving
			// local-to-world. A leaf under A (translate x by 1) inside B (scale 2) gets B·A, so
			// its origin maps to (2,0,0).
			for (int index = allMatrices.size() - 1; index >= 0; index--)
			{
				temp = allMatrices.get(index);
				currentTransform.mul((Transform3D) temp);
			}
			allMatrices.clear();
		}
	}
	
	/**
	 * Copies the file at src into parentDir under the same name in 1024-byte chunks and returns
	 * just that name, which the Appearance block uses as a relative URL. An empty src returns
	 * null. An IOException goes to IceExceptionHandler, and the name is still returned.
	 */
	public String exportTextureImageFile(String src, String parentDir)
	{
		File srcFile = new File(src);
		File destFile = new File(parentDir + "\\" + srcFile.getName());
		
		if(src != null && !src.equals("")) 
		{
			try
			{
				InputStream in = new FileInputStream(srcFile);
				OutputStream out = 
				new FileOutputStream(destFile);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
			catch (IOException e)
			{
				IceExceptionHandler.handleCrash("Can't export texture", e);
			}
			
			return destFile.getName();
		} 
		
		return null;
		
	}
	
	/**
	 * Clears textureMaterialPath, then reads the material list of the group's entity. The last
	 * QuoteMaterialContainer whose description contains "SurfaceFinish", and whose image path is
	 * set and lacks the text "null", is copied into the export directory. If none matched and the
	 * leaf is a Shape3D with exactly two texture units, the image of unit 1 is saved as a JPEG
	 * instead. A group without a TypeableEntity leaves the path null.
	 */
	private void getTexturePath(GroupNode temp, Leaf leaf)
	{		
		TypeableEntity te = null;
		textureMaterialPath = null;
		
		if(materials != null)
			materials.clear();
			
		Object obj = ((IceBranchGroup) temp).getIceEntity();
		
		if(obj != null && obj instanceof TypeableEntity)
		{
			te = (TypeableEntity)obj;
			te.compileMaterialList();
			materials =  te.getListOfMaterials();					
		
			if(materials != null)
			{
				// Holding the list's monitor keeps other code that synchronizes on it from
				// changing the list mid-iteration.
				synchronized (materials)
				{								
					Iterator it = null;
					it = materials.iterator();
					Object matObj = null;
					while(it.hasNext())
					{
						matObj = it.next();
						if(matObj instanceof QuoteMaterialContainer)
						{
							QuoteMaterialContainer qMaterial = (QuoteMaterialContainer)matObj;
													
							String description = qMaterial.getDescription();
							if(description != null && description.indexOf("SurfaceFinish") != -1 && qMaterial.getImagePath() != null && qMaterial.getImagePath().indexOf("null") == -1)
							{							
								textureMaterialPath = qMaterial.getImagePath();	
								
								// Replaced by the copied file's bare name; a later matching
								// material overrides an earlier one.
								textureMaterialPath = exportTextureImageFile(textureMaterialPath, absolutePath);																							
								
							}
						}
					}
				}				
			}
			
			if(textureMaterialPath == null && leaf instanceof Shape3D)
			{						
				Shape3D shp = (Shape3D)leaf;				
				
				if(shp.getAppearance().getTextureUnitsCount() == 2 && shp.getAppearance() != null)
				{
					
					try
					{
					TextureUnit textureUnit = shp.getAppearance().getTextureUnit(1);
										
					Texture tex = textureUnit.getTexture();									
					
					if(tex != null)
					{
						TextureImage2D img = ((TextureImage2D) tex.getImage(0));
						
						if(img != null)
						{						
							BufferedImage buffImg = img.getBufferedImage();
							
							if(buffImg != null)
							{
								// The name comes from the texture's hash code, so one texture
								// object shared by several shapes maps to one file, rewritten each
								// time.
								File file = new File(absolutePath+"\\"+textureUnit.getTexture().hashCode()+".jpg");											
								textureMaterialPath = file.getName();
								ImageIO.write(buffImg, "jpg",file);							
							}
						}
					}
					} catch (IOException e)
					{
						IceExceptionHandler.handleCrash("Could not export texture file", e);
					}
				}
			}
		}
	}
	
	/**
	 * Writes world-space points via transformFloatPoints, so currentTransform must already hold
	 * this leaf's transform. The Coordinate node is left open for the caller to close.
	 */
	public void openNewCoordinate(String defName, float[] values)
	{
		if(defName != null && !defName.trim().equalsIgnoreCase(""))
		{
			sb.append(" coord DEF "+defName+" Coordinate { point [ \n");
			transformFloatPoints(values, sb);
		} else
		{
			sb.append(" coord Coordinate { point [ \n");
			transformFloatPoints(values, sb);
		}
		sb.append(" ]");
	}

	/**
	 * Writes texture coordinate pairs via formatFloatTexturePoints and leaves the
	 * TextureCoordinate node open for the caller to close.
	 */
	public void openNewTextureCoordinate(String defName, float[] values)
	{
		if(defName != null && !defName.trim().equalsIgnoreCase(""))
		{
			sb.append(" texCoord DEF "+defName+" TextureCoordinate { point [ \n");
			formatFloatTexturePoints(values, sb);
		} else
		{
			sb.append(" texCoord TextureCoordinate { point [ \n");
			formatFloatTexturePoints(values, sb);
		}
		sb.append(" ]");
	}

	

	/*$ Writes sequential point indices, closing each face of <format> points with -1
	 * 
	 * 		0,1,2,-1,3,4,5,-1
	 * */
	public void formatPointsIndexBasedOnGeomtryFormat(StringBuffer buffer, int pointsLength, int format)
	{
		// Vertex count is floats divided by 3, rounded up to whole faces. For example, 36 floats
		// with format 4 give indices 0..11 as "0,1,2,3,-1,4,5,6,7,-1,8,9,10,11,-1".
		double value = Math.ceil(pointsLength/3.0/format)*format;		
		int counter = 1;
		for (int index = 0; index < value; index++)
		{
			buffer.append(index + ",");
			if(counter == format)
			{
				buffer.append("-1,");
				counter = 0;;
			}
			counter++;
		}
		if(buffer.charAt(buffer.length()-1) == ',')
		{
			buffer.deleteCharAt(buffer.length()-1);
		}
	}

	/*$ Writes the given point indices, closing each face of <format> points with -1
	 * */
	public void formatPointsIndexBasedOnGeomtryFormat(StringBuffer buffer, int[] pointsCount, int format)
	{
		// Writes the indices as given and adds -1 after every format-th one; {0,1,2,2,1,3} with
		// format 3 gives "0,1,2,-1,2,1,3,-1".
		for (int index = 0; index < pointsCount.length; index++)
		{
			buffer.append(pointsCount[index] + ",");
			if ((index + 1.0) % format == 0.0)
			{
				buffer.append("-1,");
			}
		}
		if (buffer.charAt(buffer.length() - 1) == ',')
		{
			buffer.deleteCharAt(buffer.length() - 1);
		}
	}

	/**
	 * Face size follows the geometry type: QuadArray gives four-vertex faces and TriangleArray
	 * three-vertex faces, both over sequential indices, while IndexedTriangleArray uses its own
	 * index array in triangles. Any other geometry gets an empty coordIndex. Only the length of
	 * pointsCount, the coordinate float array, is used.
	 */
	public void openNewCoordIndex(float[] pointsCount, Geometry geometry)
	{
		sb.append(" coordIndex [ \n");
		if(geometry instanceof QuadArray)
		{
			formatPointsIndexBasedOnGeomtryFormat(sb, pointsCount.length, 4);
		} else if(geometry instanceof TriangleArray)
		{
			formatPointsIndexBasedOnGeomtryFormat(sb, pointsCount.length, 3);
		} else if(geometry instanceof IndexedTriangleArray)
		{
			IndexedTriangleArray inTriangleArray = (IndexedTriangleArray)geometry;
			formatPointsIndexBasedOnGeomtryFormat(sb, inTriangleArray.getIndex(), 3);
		}
		sb.append(" ]\n");
	}

	/**
	 * Mirrors openNewCoordIndex without the indexed case; for IndexedTriangleArray the list stays
	 * empty, and VRML then reuses coordIndex for texture lookup.
	 */
	public void openNewTextureCoordIndex(float[] pointsCount, Geometry geometry)
	{
		sb.append(" texCoordIndex [ \n");
		if(geometry instanceof QuadArray)
		{
			formatPointsIndexBasedOnGeomtryFormat(sb, pointsCount.length, 4);
		} else if(geometry instanceof TriangleArray)
		{
			formatPointsIndexBasedOnGeomtryFormat(sb, pointsCount.length, 3);
		}
		sb.append(" ]\n");
	}
	
	/**
	 * Closes a children list opened by openNewChildren.
	 */
	public void closeSquareBracket()
	{
		sb.append(" ]\n");
	}
	
	/**
	 * Closes the innermost open node, so it must be called once per node opened.
	 */
	public void closeSquiglyBracket()
	{
		sb.append(" }\n");
	}

	
	/**
	 * Places the viewpoint through three nested Transforms: the outer one translates to the
	 * camera, the middle one turns about Y by -(yaw + π/2), and the inner one tilts about X by
	 * pitch. The view is therefore pitched, then yawed, then moved; with yaw 0 the Y angle is
	 * about -1.5708. All three are closed before any shape follows.
	 */
	public void writeHeaderInformation()
	{
		sb.append("#VRML V2.0 utf8\n");
		sb.append("#Produced by ICEBox : "+IceBoxApp.getIceVersion()+"\n");
		sb.append("#Date: "+new Date()+" \n");
		
		Point3f cameraPosition = controlView3D.getCameraPosition();
		
		float cameraRotationY = -(controlView3D.getCameraYaw() + (float) Math.PI / 2f);
		float cameraRotationX = controlView3D.getCameraPitch();
		
		sb.append("Transform{\n");
		sb.append("translation "+ cameraPosition.x+" "+ cameraPosition.y+" "+ cameraPosition.z+"\n");
		sb.append("children[\n");
		
		sb.append("Transform{\n");
		sb.append("rotation 0.0 1.0 0.0  "+cameraRotationY+"\n");
		sb.append("children[\n");
		
		sb.append("Transform{\n");
		sb.append("rotation 1.0 0.0 0.0  "+cameraRotationX+"\n");
		sb.append("children[\n");
				
		sb.append(	"DEF Camera01 Viewpoint{\n"+
					"position 0.0 0.0 0.0\n"+
					"orientation 0 0 1 0\n"+
					"fieldOfView "+(ControlView3D.getFieldOfView()*1.895f)+"\n"+
					"description \"Camera01\"\n}\n");
		
		sb.append("]\n}\n");
		sb.append("]\n}\n");
		sb.append("]\n}\n");
	}
	
	
	/**
	 * The directory is set before the header and the walk, so textures land beside the .wrl file.
	 * The header sits in sb until the first shape flush. With a null file the progress bar still
	 * opens and closes, but nothing is written.
	 */
	public void exportAction(BranchGroup root, File file)
	{		
		String description = "Exporting WRL";
		IceProgressManager.displayStatusMessage(description, IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);	
		goal = Utility3D.traverseCountInstances(root, new Shape3D());
		IceProgressManager.startProgressStatus(description, goal,
				IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
		currProgress = 0;
		
			sb = new StringBuffer();
			if (file != null)
			{
				try
				{
					FileWriter fStream = new FileWriter(file);
					writer = new BufferedWriter(fStream);
					
					// A target of /out/scene.wrl gives /out/ as the export directory.
					setDestinationAbsolutePath(file.getAbsolutePath().replace(file.getName(), ""));					
					
					writeHeaderInformation();
					
					exportToVRML(root);
					
					writeToWRLFile(sb, file);
												
				} catch (IOException e)
				{
					// Covers failures opening the FileWriter or writing; the status window is
					// hidden either way.
					IceExceptionHandler.handleCrash("Could not write to a file", e);						
				}
				
			}
			
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
	}

	private void setDestinationAbsolutePath(String absolutePath) 
	{	
		this.absolutePath = absolutePath;	
	}

	/**
	 * Closes the writer, which flushes the BufferedWriter; the text was already handed over shape
	 * by shape in resetStringBuffer. It needs the writer opened by exportAction.
	 */
	public void writeToWRLFile(StringBuffer sb,File file)
	{
		if (file != null)
		{		
			try
			{
				writer.close();
			} catch (IOException e)
			{
				IceExceptionHandler.handleCrash("Could not write to a file", e);						
			}				
		}
	}

	/**
	 * Opens a save dialog over the viewer's parent frame, filtered to .wrl files.
	 */
	private File saveChooser()
	{		
		return IceFileUtilities.saveFile(new WRLFileFilter(),
				controlView3D.getParentFrame(), ".wrl");
		
	}
	
	/**
	 * Walks recursively. A Shape3D leaf advances the progress bar and, when allowed, writes one
	 * complete block. A group node sets exportData for its children and visits them in child
	 * order.
	 */
	public void exportToVRML(SceneGraphObject sceneGraphObject)
	{		
		GroupNode groupNode = null;
		Shape3D shape3D = null;	
		TypeableEntity te = null;		
		TextureAttributes textureAttributes  = null;
		
		if(sceneGraphObject instanceof Leaf)
		{
			
			if(sceneGraphObject instanceof Shape3D)
			{
				currProgress++;
				IceProgressManager.updateProgressStatus(currProgress,	IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
				shape3D = (Shape3D) sceneGraphObject;				
				
				// A null geometry fails this test, so such shapes are neither written nor flushed.
				if(shape3D.getGeometry() instanceof Geometry)									
				{
					currentGeometry = shape3D.getGeometry();
					Leaf leaf = (Leaf)sceneGraphObject;
					
					// restored after this leaf so skipped leaves don't affect their siblings
					boolean myExportData = exportData;
					
					// Bounding cubes and leaves named Shadow are dropped for this leaf only.
					if (leaf.getClass().equals(Ice3DBoundingCube.class) || leaf.getName().trim().equalsIgnoreCase("Shadow"))
					{
						exportData = false;
					}	
					
					if(exportData)
					{
						if(leaf.getParent() != null)
						{
							// Leaves whose parent is a BoundingGrid are skipped.
							if(!leaf.getParent().getClass().equals(BoundingGrid.class))								
							{
								// multiplyParentMatrices multiplies into the existing value, so
								// without this reset transforms of earlier shapes would pile up.
								// It also sets textureMaterialPath, so it must come before the
								// appearance block.
								currentTransform.setIdentity();
								multiplyParentMatrices(leaf);
								
								// VRML comment naming the parent, its class and the leaf's hash
								// code, for tracing a block back to its scene node.
								sb.append("\n # Comment : "+leaf.getParent().getName()+" Class : "+leaf.getParent().getClass()+" HASH : "+leaf.hashCode()+ "\n");
								
								/*$ For each Transform : DEF <defName> Transform 
								 * */
								
								openNewTransform(" GeomtryTransform_" + shapeIndex);

								/*$ Each Transform has : - 1 children
								 * */										
								openNewChildren();
								
								/*$ Each children has : - 1 shape
								 * */
								openNewShape();							
																							
								// Stays 0, fully opaque, when the appearance has no transparency
								// attributes.
								float transparencyValue = 0;
								
								TransparencyAttributes transparencyAttr = shape3D.getAppearance().getTransparencyAttributes();
								if(transparencyAttr != null)
								{
									transparencyValue = transparencyAttr.getTransparency();
								}
								
								openNewAppearanceMaterialTexture(true, textureMaterialPath, transparencyValue);
													
								/*$ Each Shape has : - 1 geometry
								 * */
								openNewGeometry(" GeometryShape_" + shapeIndex, "TRUE", "TRUE", "FALSE");
																		
								/*$ Each geometry has : - 1 coordinate
								 * */
								openNewCoordinate("GeometryCoord_" + shapeIndex, currentGeometry.getCoordinatesData().getData());
								
								// Closes the Coordinate node left open by openNewCoordinate.
								closeSquiglyBracket();
												
								// Stays null when no texture unit or attributes are found, leaving
								// texture coordinates untransformed; it becomes identity if
								// reading the transform fails.
								Transform3D textureTransform3D = null;		
								
								// With three texture coordinate sets, set 1 is exported, using the
								// transform of the last texture unit.
								if(currentGeometry.getTexCoordSetCount() == 3)
								{																	
									TextureUnit textureUnit = shape3D.getAppearance().getTextureUnit(shape3D.getAppearance().getTextureUnitsCount()-1);
									
									if(textureUnit != null)
									{									
										
										try
										{
											textureAttributes = textureUnit.getTextureAttributes();
											if(textureAttributes != null)
												textureTransform3D = MathLibraryConversions.toJavaTransform3D(textureAttributes.getTextureTransform());										
										} catch (Exception e)
										{
											logger.error("Automatically Generated Exception Log(Export3DToVRML.java,732)[" + e.getClass() + "]: " + e.getMessage());
											logger.error("Export to VRML: can't get texture transform");
											if (entityId != null)
												logger.error("Entity: " + entityId);
											textureTransform3D = new Transform3D();
											textureTransform3D.setIdentity();
										}
									}
									
									/*$ Each geometry has : - 1 textureCoordinate
									 * */
									openNewTextureCoordinate("TextureCoord_" + shapeIndex, getTransformedTexCoords(currentGeometry.getTexCoordsData(1).getData(), textureTransform3D));
									
									closeSquiglyBracket();
								} 
								
								// With two sets, set 1 is exported too. The texture unit is looked
								// up only for shapes whose name is non-null and lacks "Frame";
								// other shapes keep raw coordinates.
								if(currentGeometry.getTexCoordSetCount() == 2)
								{																	
									TextureUnit textureUnit = null;									
									
									String parentName = shape3D.getName();									
										
									if(parentName != null && parentName.indexOf("Frame") == -1)
									{
										Appearance appearance = shape3D.getAppearance();
										if (appearance != null)
											textureUnit = appearance.getTextureUnit(appearance.getTextureUnitsCount() - 1);	
									}
									if(textureUnit != null)
									{
										
										try
										{
											textureAttributes = textureUnit.getTextureAttributes();
											if(textureAttributes != null)
												textureTransform3D = MathLibraryConversions.toJavaTransform3D(textureAttributes.getTextureTransform());										
										} catch (Exception e)
										{
											logger.error("Automatically Generated Exception Log(Export3DToVRML.java,762)[" + e.getClass() + "]: " + e.getMessage());
											logger.error("Export to VRML: can't get texture transform");
											if (entityId != null)
												logger.error("Entity: " + entityId);
											textureTransform3D = new Transform3D();
											textureTransform3D.setIdentity();
										}
									}
									
									/*$ Each geometry has : - 1 textureCoordinate
									 * */
									openNewTextureCoordinate("TextureCoord_" + shapeIndex, getTransformedTexCoords(currentGeometry.getTexCoordsData(1).getData(), textureTransform3D));
									
									closeSquiglyBracket();
								} 
								
								// With one set, set 0 is exported, using the last texture unit's
								// transform.
								if(currentGeometry.getTexCoordSetCount() == 1)							
								{									
									TextureUnit textureUnit = shape3D.getAppearance().getTextureUnit(shape3D.getAppearance().getTextureUnitsCount()-1);								
									
									if(textureUnit != null)
									{
										
										try
										{
											textureAttributes = textureUnit.getTextureAttributes();
											if(textureAttributes != null)
												textureTransform3D = MathLibraryConversions.toJavaTransform3D(textureAttributes.getTextureTransform());										
										} catch (Exception e)
										{
											logger.error("Automatically Generated Exception Log(Export3DToVRML.java,732)[" + e.getClass() + "]: " + e.getMessage());
											logger.error("Export to VRML: can't get texture transform");
											if (entityId != null)
												logger.error("Entity: " + entityId);
											textureTransform3D = new Transform3D();
											textureTransform3D.setIdentity();
										}
									}
									
									/*$ Each geometry has : - 1 textureCoordinate
									 * */
									openNewTextureCoordinate("TextureCoord_" + shapeIndex, getTransformedTexCoords(currentGeometry.getTexCoordsData(0).getData(), textureTransform3D));
									
									closeSquiglyBracket();
								} 
								
								
								/*$ Each geometry has : - 1 coordIndex
								 * */
								openNewCoordIndex(currentGeometry.getCoordinatesData().getData(), currentGeometry);								
																	
								/*$ Each geometry has : - 1 textureCoordIndex
								 * */
								if(currentGeometry.getTexCoordSetCount() > 0)
								{
									// Written whenever the geometry reports texture sets, with the
									// same face layout as coordIndex.
									openNewTextureCoordIndex(currentGeometry.getCoordinatesData().getData(), currentGeometry);
								}
								
								/*$ Close Geometry field
								 * */
								closeSquiglyBracket();
														
								/*$ Close Shape field
								 * */
								closeSquiglyBracket();
								
								/*$ Close Children field
								 * */
								closeSquareBracket();
								
								
								/*$ Close Transform field
								 * */
								closeSquiglyBracket();				
								
								// Only shapes actually written use up a number, keeping DEF names
								// distinct within the file.
								shapeIndex++;
							}
						}
					}	
					
					exportData = myExportData;
					// Runs for every Shape3D with geometry, written or not, and the first call
					// also delivers the header.
					resetStringBuffer();
				}
				
			}
		} else if (sceneGraphObject instanceof GroupNode)
		{
			groupNode = (GroupNode) sceneGraphObject;	
			
			// For a group named LOD, only the last child of the first Switch found below it is
			// walked; if no Switch is found the group is walked as is. The cast assumes that child
			// is a GroupNode.
			if(sceneGraphObject.getName().equalsIgnoreCase("LOD"))
			{
				GroupNode lodTheSame = groupNode;
				
				groupNode = getSwitchFromGroup(groupNode);
				
				if(groupNode != null)
				{
					groupNode = (GroupNode)((Switch)groupNode).getChild(((Switch)groupNode).numChildren()-1);
				}
				
				if(groupNode == null)
					groupNode = lodTheSame;
			}			
			
			// te stays null for entities that are not TypeableEntity, so the no-tile test below is
			// false for them.
			if(groupNode instanceof IceBranchGroup)
			{
				Object obj = ((IceBranchGroup) groupNode).getIceEntity();
				
				if(obj instanceof TypeableEntity)
				{
					te = (TypeableEntity)obj;
					entityId = te.getId();
				} else
				{
					entityId = "Non TypeableEntity - Using classname as ID " + (obj != null ? obj.getClass().getName() : null);
				}
			}
			
			// Excludes Cross3D markers, StaticGroup groups and their direct children, wall
			// shadows, Leap_Base and no-tile tiles. Since every group sets the flag anew, a nested
			// group decides again for its own leaves.
			if (groupNode.getClass().equals(Cross3D.class) ||
					groupNode.getName().equalsIgnoreCase("StaticGroup") ||
					groupNode.getClass().equals(WallShadow.class) ||
					(groupNode.getParent() != null && groupNode.getParent().getName().equalsIgnoreCase("StaticGroup")) ||
					groupNode.getName().trim().equalsIgnoreCase("Leap_Base") ||
					isTileEntityNoTile(te))
			{
				exportData = false;
			} else 
			{
				exportData = true;				
			} 			
				
			for (int index = 0; index < groupNode.numChildren(); index++)
			{
				exportToVRML(groupNode.getChild(index));
			}
		}
	}

	/**
	 * True only for a BasicTile whose getIsNoTile is set; null gives false.
	 */
	private boolean isTileEntityNoTile(TypeableEntity te)
	{
		boolean isNoTile = false;
		
		if (te != null && te instanceof BasicTile && ((BasicTile)te).getIsNoTile())
		{
			isNoTile = true;
		}
		
		return isNoTile;
	}

	/**
	 * Hands the buffer to the writer and starts a new one. If the write fails the old buffer is
	 * kept, so its text is tried again with the next flush.
	 */
	private void resetStringBuffer()
	{
		try
		{
			writer.write(sb.toString());
			sb = new StringBuffer();
		} catch (IOException e1)
		{
			IceExceptionHandler.handleRecoverableException("Could not write to a file", e1);			
		}
		
	}
	
	/**
	 * Returns the group itself if it is a Switch. Otherwise it descends into the first GroupNode
	 * child only and returns that branch's result, so Switches under later children are not found.
	 * It returns null when the chain ends without a Switch.
	 */
	private GroupNode getSwitchFromGroup(GroupNode group)
	{
		Object s = null;
		
		if(group != null)
		{
			if(group instanceof GroupNode && group instanceof Switch)
			{
				return group;					
			}
			
			
			ArrayList ary = new ArrayList();
			group.getChildren(ary);
			Iterator it = ary.iterator();
			
			while(it.hasNext())
			{
				s = it.next();
				if(s instanceof GroupNode)
				{
					return getSwitchFromGroup((GroupNode)s);
				}
			}
			
		}
		return null;
	}
	
	/**
	 * After an export this holds only text appended since the last flush.
	 */
	public StringBuffer getResultStringBuffer()
	{
		return sb;
	}
	

	/**
	 * Treats each (u,v) pair as a point with z = 0, transforms it and writes it back into the same
	 * array, which is returned. A null transform returns the input untouched; a translation by 0.5
	 * in x maps (0,1) to (0.5,1).
	 */
	public static float[] getTransformedTexCoords(float[] texCoords, Transform3D transform3D)
	{
		int length = texCoords.length/2;
		int index = 0;
		int count = 0;
		
		Point3f point3f = null;
		
		if(transform3D != null)			
		{
			for (int in = 0; in < length-1; in++)
			{
				point3f = new Point3f();
				point3f.x = texCoords[index++];
				point3f.y = texCoords[index++];
				point3f.z = 0;
				
				transform3D.transform(point3f);
				
				// NaN or infinite coords are replaced by a safe value
				count += 2;
				texCoords[count-2] = getValidValue(point3f.x);
				texCoords[count-1] = getValidValue(point3f.y);
				
				point3f = null;				
			}
		}
		return texCoords;		
	}
	
	/**
	 * Maps NaN and ±infinity to 0 and passes other values through, so exported numbers are finite.
	 */
	public static float getValidValue(float value)
	{
		if(Float.isNaN(value) || Float.isInfinite(value))
		{
			value = 0f;
		}
		return value;		
	}
}
