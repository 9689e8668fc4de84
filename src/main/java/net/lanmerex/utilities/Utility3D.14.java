package net.lanmerex.utilities;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImportManager;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImportProperties;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImporter;
import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcDbMeshable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcGiMaterialColorType;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcDbMaterial;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcGiMapper;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTableRecord;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.common.io.FileUtilities;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.tools.newimport.assets.RealDWGException;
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

public class Utility3D
{
    private static Logger logger = Logger.getLogger(Utility3D.class);

    /**
     * Imports a DWG or DXF file and returns one Shape3D per material and colour group under a
     * single Group, or null when nothing could be built. Failures are logged rather than thrown.
     */
    public static Group loadDWGOrDXFFileInto3D(final File file) {
        Group group = null;

        File fileToImport = file;
        boolean usedTemporaryDirectory = false;
        // The file is copied into a temp folder before import. If the folder cannot be made or the
        // copy fails, the original is imported in place and no cleanup runs.
        final String tempImportDir = getTempDwgDxfImportLocation();
        final File tempImportDirFile = new File(tempImportDir);
        {
            // create the temp directory
            tempImportDirFile.mkdirs();
            if (tempImportDirFile.exists()) {
                final File destFile = new File(tempImportDirFile, file.getName());
                if (IceFileUtilities.copyFile(file, destFile)) {
                    fileToImport = destFile;
                    usedTemporaryDirectory = true;
                }
            }
        }
        
        
        final ArrayList<Shape3D> arrayToAdd = new ArrayList<Shape3D>(1);
        final DwgDxfImporter importer = new DwgDxfImporter();
        try {
            final DwgDxfImportProperties properties = importer.getImportProperties();
            properties.setFaceterMeshType(2);
            properties.setFaceterMaxGrid(100);
            importer.importDwgFile(fileToImport);
    
            final IceAcDbLayerTable iceAcDbLayerTable = importer.getIceAcDbLayerTable();
            final Set<IceAcDbLayerTableRecord> layers = iceAcDbLayerTable.getLayers();
            final HashMap<Long, Color> layerColorMap = new HashMap<Long, Color>();
            for (final IceAcDbLayerTableRecord layer : layers) {
                layerColorMap.put(layer.getObjectId(), layer.getColor());
            }
    
            
            final DwgDxfImportManager manager = new DwgDxfImportManager(importer);
            final double unitConversion = manager.getDrawingUnit().getFactor();
            final Set<IceAcDbMeshable> allMeshables = manager.getAllMeshableEntities();
           
            importer.getIceAcDbBlockTable();
            final HashMap<Long, IceAcDbMaterial> materialMap = importer.getIceAcDbMaterialDictionary().getMaterialMap();
            final Set<Map.Entry<Long, IceAcDbMaterial>> entrySet = materialMap.entrySet();
            // Faces are gathered only under ids present in the material dictionary. An empty
            // dictionary yields no shapes and a null result.
            final ArrayList<Long> allMaterialIdList = new ArrayList<Long>(1);
            for (final Map.Entry<Long, IceAcDbMaterial> entry : entrySet) {
                allMaterialIdList.add(entry.getKey());
            }
            
            // The set is copied to an array once so every material pass walks the meshes in the
            // same order.
            final IceAcDbMeshable[] meshables = new IceAcDbMeshable[allMeshables.size()];
            allMeshables.toArray(meshables);
            
            // iterate for each, to make groups
    
            //////////////////////////////////////
            // for each unique material
            // then assemble by color map
            for (final long materialId : allMaterialIdList) {
                // A diffuse image or any non-Inherit colour type marks the material as textured or
                // coloured in its own right. That decides the grouping key below.
                boolean usesTextureOrMaterial = false;
                final String globalMap = "__combine___";
                final IceAcDbMaterial materialFromTheOldSkool = materialMap.get(materialId);
                if (materialFromTheOldSkool != null) {
                    final IceAcGiMaterialColorType localMaterialColorType = materialFromTheOldSkool.getMaterialColorType();
                    final String diffuseImage = materialFromTheOldSkool.getDiffuseImage();
                    if (diffuseImage != null && diffuseImage.length() > 0) {
                        // if there is an image, then it uses the texture or material
                        usesTextureOrMaterial = true;
                    }
                    else if (localMaterialColorType == IceAcGiMaterialColorType.Inherit) {
                        usesTextureOrMaterial = false;
                    }
                    else {
                        usesTextureOrMaterial = true;
                    }
                }
                
                // group and extract the information for each color combination
                final HashMap<String, IceAcDbMeshable> localMaterialFirstMeshableMap = new HashMap<String, IceAcDbMeshable>();
                final HashMap<String, ArrayList<Point3f>> localMaterialVertexMap = new HashMap<String, ArrayList<Point3f>>();
                final HashMap<String, ArrayList<TexCoord2f>> localMaterialTextureCoordinateMap = new HashMap<String, ArrayList<TexCoord2f>>();
                for (int i = 0; i < allMeshables.size(); i++) {
                    final IceAcDbMeshable mesh = meshables[i];
                    
                    mesh.getFaceCount();
                    final long[] faceMaterialIds = mesh.getFaceMaterialIds();
                    final Point3d textureVertices[] = mesh.getTextureVertices();
                    mesh.getVertexCount();
                    final int vertexIndices[] = mesh.getVertexIndices();
                    final Point3d vertices[] = mesh.getVertices();
                    
                    final long localDefaultMaterialId = mesh.getMaterialType().getMaterialId(importer, mesh);
                    final IceAcDbMaterial localMaterialFromTheOldSkool = materialMap.get(localDefaultMaterialId);
                    mesh.getColorType().getColor(importer, mesh);
                    
                    // vertexIndices is a run of faces, each a count followed by that many vertex
                    // indices, so [3,0,1,2, 4,2,3,4,5] holds two faces. z jumps 0, 4, 9 and m
                    // counts faces to index faceMaterialIds in step.
                    for (int z = 0, m = 0;  z < vertexIndices.length;) {
                        final int vertexOffsetCount = vertexIndices[z];
                        long faceMaterialId = -1;
                        // A face takes this pass's material when its own id matches. It falls back
                        // to the mesh default when there are no per-face ids, too few of them, or
                        // the id is 0. Otherwise it stays -1 and the check below leaves it out of
                        // this pass.
                        if (faceMaterialIds != null && m < faceMaterialIds.length && materialId == faceMaterialIds[m]) {
                            faceMaterialId = faceMaterialIds[m];
                        }
                        else if (faceMaterialIds == null || (faceMaterialIds != null && m >= faceMaterialIds.length)
                                || (faceMaterialIds != null && m < faceMaterialIds.length && faceMaterialIds[m] == 0)) {
                            faceMaterialId = localDefaultMaterialId;
                        }
                        
                        // only create it if the material id stored is the material id we are looking for in this iteration
                        // and only add faces that have that id defined
                        if (materialId == faceMaterialId) {
                            final String map;
                            // Inherit-coloured materials are split into one shape per resolved
                            // colour, keyed by Color.toString(). Every other material collects all
                            // its faces under the single shared key.
                            if (usesTextureOrMaterial == false) {
                                // For Inherit materials the key is the colour the material
                                // resolves to for this particular mesh. Meshes that resolve to
                                // equal colours end up in one shape.
                                final Color materialColor = localMaterialFromTheOldSkool.getMaterialColorType().getMaterialColor(importer, mesh, localMaterialFromTheOldSkool);
                                map = materialColor.toString();
                            }
                            else {
                                map = globalMap;
                            }
                            
                            
                            // The first mesh to reach a key is kept. Its colour and material
                            // lookups later stand for the whole group.
                            IceAcDbMeshable meshable = localMaterialFirstMeshableMap.get(map);
                            ArrayList<Point3f> vertexList = localMaterialVertexMap.get(map);
                            ArrayList<TexCoord2f> textureList = localMaterialTextureCoordinateMap.get(map);
                            if (meshable == null) {
                                meshable = mesh;
                                localMaterialFirstMeshableMap.put(map, meshable);
                            }
                            
                            
                            if (vertexList == null) {
                                vertexList = new ArrayList<Point3f>(0);
                                localMaterialVertexMap.put(map, vertexList);
                            }
                            if (textureList == null) {
                                textureList = new ArrayList<TexCoord2f>(0);
                                localMaterialTextureCoordinateMap.put(map, textureList);
                            }
                            
                            // there are numerous ways this data defines shapes
                            // Create triangles when the arrays are in the correct order and sizes
                            int idx1, idx2, idx3;
                            boolean doTexture = true;
                            // A four-index face whose last index repeats the third, ignoring sign,
                            // is handled as a triangle. For [4,7,8,9,-9], only 7, 8 and 9 are used
                            // and the repeated fourth index is skipped.
                            final boolean isFacetedQuad = vertexOffsetCount == 4 && vertexIndices[z + 3] == Math.abs(vertexIndices[z + 4]);
                            if (vertexOffsetCount == 3 || isFacetedQuad) {
                                idx1 = vertexIndices[z + 1];
                                idx2 = vertexIndices[z + 2];
                                idx3 = vertexIndices[z + 3];
                                
                                final Point3d point1 = vertices[idx1];
                                final Point3d point2 = vertices[idx2];
                                final Point3d point3 = vertices[idx3];
    
                                // A triangle rejected by isGoodTriangle adds neither vertices nor
                                // texture coordinates. This keeps both lists the same length when
                                // texture data is present.
                                if (isGoodTriangle(point1,point2,point3)) {
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point2));
                                    vertexList.add(new Point3f(point3));
                                }
                                else {
                                    doTexture = false;
                                }
                                
                                if (doTexture && textureVertices != null && textureVertices.length == vertices.length) {
                                    // Texture indices drop the sign with Math.abs. textureVertices
                                    // must line up one-to-one with vertices, which the length
                                    // check guarantees.
                                    final Point3f textureLocation1 = new Point3f(textureVertices[Math.abs(idx1)]);
                                    final Point3f textureLocation2 = new Point3f(textureVertices[Math.abs(idx2)]);
                                    final Point3f textureLocation3 = new Point3f(textureVertices[Math.abs(idx3)]);
                                    
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation2.x, textureLocation2.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                }
                            }
                            else if (vertexOffsetCount == 4 && isFacetedQuad == false) {
                                final int idx4;
                                idx1 = Math.abs(vertexIndices[z + 1]);
                                idx2 = Math.abs(vertexIndices[z + 2]);
                                idx3 = Math.abs(vertexIndices[z + 3]);
                                idx4 = Math.abs(vertexIndices[z + 4]);
                                
                                final Point3d point1 = vertices[idx1];
                                final Point3d point2 = vertices[idx2];
                                final Point3d point3 = vertices[idx3];
                                final Point3d point4 = vertices[idx4];
                                
                                // split the quad into two triangles
                                if (isGoodTriangle(point1,point2,point3) && isGoodTriangle(point4,point1,point3)) {
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point2));
                                    vertexList.add(new Point3f(point3));
        
                                    vertexList.add(new Point3f(point4));
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point3));
                                }
                                else {
                                    doTexture = false;
                                }
                                
                                if (doTexture && textureVertices != null && textureVertices.length == vertices.length) {
                                    final Point3f textureLocation1 = new Point3f(textureVertices[Math.abs(idx1)]);
                                    final Point3f textureLocation2 = new Point3f(textureVertices[Math.abs(idx2)]);
                                    final Point3f textureLocation3 = new Point3f(textureVertices[Math.abs(idx3)]);
                                    final Point3f textureLocation4 = new Point3f(textureVertices[Math.abs(idx4)]);
                                    
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation2.x, textureLocation2.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                    
                                    textureList.add(new TexCoord2f(textureLocation4.x, textureLocation4.y));
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                }
                            }
                           
                        }
                        
                        // skip the count entry and the indices of this face
                        z = z + vertexOffsetCount + 1;
                        m++;
                    }
                }
                
                // The loop below pairs these three arrays by index. Keep the three maps filled
                // with the same keys in the same order, or vertices, texture coordinates and the
                // meshable used for colour will come from different groups.
                ArrayList<Point3f>[] vertexLists = new ArrayList[localMaterialVertexMap.values().size()];
                localMaterialVertexMap.values().toArray(vertexLists);
                ArrayList<TexCoord2f>[] textureCoordLists = new ArrayList[localMaterialTextureCoordinateMap.values().size()];
                localMaterialTextureCoordinateMap.values().toArray(textureCoordLists);
                IceAcDbMeshable[] meshablesAgain = new IceAcDbMeshable[localMaterialFirstMeshableMap.values().size()];
                localMaterialFirstMeshableMap.values().toArray(meshablesAgain);
                
                for (int iterationCount = 0; iterationCount < vertexLists.length; iterationCount++) {
                    IceAcDbMeshable mesh = meshablesAgain[iterationCount];
                    final ArrayList<Point3f> vertexList = vertexLists[iterationCount];
                    final ArrayList<TexCoord2f> textureList = textureCoordLists[iterationCount];
                    if (vertexList.size() > 0) {
                        
                        
                        // scale to the drawing unit
                        for (int count = 0; count < vertexList.size(); count++) {
                            // Scaling happens after grouping, once per gathered vertex. A factor
                            // of 2.0 maps (1,0,3) to (2,0,6).
                            vertexList.get(count).scale((float)unitConversion);
                        }
                        
                        
                        // load the triangleArray Vertexes
                        final TriangleArray triangleArray = new TriangleArray(vertexList.size());
        
                        final Point3f xithVertices[] = new Point3f[vertexList.size()];
                        vertexList.toArray(xithVertices);
                        
                        triangleArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(xithVertices));
    
                        // Texture coordinates are used only when there is exactly one per vertex.
                        // A group that mixes meshes with and without texture vertices gets none
                        // here.
                        if (textureList.size() > 0 && textureList.size() == vertexList.size()) {
                            final TexCoord2f xithTextureCoordinates[] = new TexCoord2f[textureList.size()];
                            textureList.toArray(xithTextureCoordinates);
                            triangleArray.setTextureCoordinates(0, 0, xithTextureCoordinates);
                        }
                        
                        final Shape3D shape3D = new Shape3D(triangleArray);
                        arrayToAdd.add(shape3D);
                        
                        if (iceAcDbLayerTable != null) {
                            final Set<IceAcDbLayerTableRecord> recordSet = iceAcDbLayerTable.getLayers();
                            for (final IceAcDbLayerTableRecord r : recordSet) {
                                // The shape is named after the last layer whose material id
                                // matches. A shape with no matching layer keeps no name.
                                if (r.getMaterialId() == materialId) {
                                    shape3D.setName(r.getName());
                                }
                            }
                        }
                        
                        final Appearance appearance = new Appearance();
                        // Back faces are culled, so the winding order of the triangles decides
                        // which side is visible.
                        appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
                        final IceAcDbMaterial material = materialMap.get(materialId);
                        if (material != null) {
                            // The material colour is resolved against the first mesh of the group
                            // before clampDarkestColor adjusts it.
                            final Color materialColor = material.getMaterialColorType().getMaterialColor(importer, mesh, material);
                            final Colorf colorf = new Colorf(materialColor);
                            clampDarkestColor(colorf);
                            
                            appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(colorf, ShadeModel.NICEST));
                        } else {
                            // This branch uses the first mesh's own colour when the material id
                            // has no dictionary entry.
                            final Color color = mesh.getColorType().getColor(importer, mesh);
                            appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color), ShadeModel.NICEST));
                        }
                        
                        if (material != null) {
                            final double transparency = material.getTransparency();
                            // The appearance takes 1 - transparency, so a material value of 0.25
                            // is passed as 0.75. Values within 0.0001 of 1.0 set no transparency
                            // attributes at all.
                            if (Math.abs(transparency - 1.0d) > 0.0001d) {
                                appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes((float)(1d - transparency)));
                            }
                        }
                        final String diffuseImage = material != null ? material.getDiffuseImage() : null ;
                        if (material != null && diffuseImage != null && diffuseImage.length() > 0) {
                            // try recreating the scale matrix
                            final Vector3d scale = new Vector3d(1, 1, 1);
                            
                            boolean transformExists = false;
                            // When the mesh supplied no usable texture coordinates, they are
                            // generated from the vertices instead. The scale is taken from the
                            // diffuse mapper's transform, or falls back to 1/19 when it has none.
                            if (vertexList.size() == 0 || vertexList.size() != textureList.size()) {
                                final Matrix4f matrix = new Matrix4f();
                                matrix.setIdentity();
                                {
                                    final IceAcGiMapper diffuseImageMapper = material.getDiffuseImageMapper();
                                    if (diffuseImageMapper != null) {
                                        final Matrix4d matrixd = diffuseImageMapper.getTransform();
                                        
                                        if (matrixd != null) {
                                            transformExists = true;
                                            
                                            // Only the x component of the extracted scale is
                                            // applied, uniformly on all axes.
                                            MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrixd, null, null, scale);
                                            
                                            // scale the texture size manually
                                            matrix.setScale((float)scale.x);
                                        }
                                    }
                                    // default texture scale when the mapper has no transform
                                    if (!transformExists) {
                                        matrix.setScale(1 / 19f);
                                    }
                                    
                                    
                                    
                                    final Matrix4f m = new Matrix4f();
                                    m.setIdentity();
                                    triangleArray.setTextureCoordinates(0, 0, getCorrectCubeMapping(m, matrix, xithVertices));
                                }
                            }
                            Texture2D texture2D = null;
                            try {
                                // A texture that fails to load is only printed. The shape still
                                // gets its colour and transparency, just no texture unit.
                                texture2D = ImagePool.getImagePool().getTexture(diffuseImage, true, false, TextureBoundaryMode.WRAP);
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                            if (texture2D != null) {
                                // MODULATE combines the texture with the colouring set above.
                                appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture2D,
                                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE)));
                            }
                        }
                        
                        shape3D.setAppearance(appearance);
                    }
                }
            }
            
            
            // The result stays null when the import throws or no face produced a triangle. Callers
            // must handle null.
            if (!arrayToAdd.isEmpty()) {
                final Group group2 = new Group();
                for (final Shape3D shape3D : arrayToAdd) {
                    group2.addChild(shape3D);
                }
                group = group2;
            }
        }
        catch (final FileNotFoundException e) {
            logger.error("loadDWGOrDXFFileInto3D: File not found : " + file.getAbsolutePath(), e);
        }
        catch (final IOException e) {
            logger.error("loadDWGOrDXFFileInto3D: Problem loading file : " + file.getAbsolutePath(), e);
        }
        catch (final RealDWGException e) {
            logger.error("loadDWGOrDXFFileInto3D: Problem with dwg/dxf file, failed to import : " + file.getAbsolutePath(), e);
        }
        catch (final Exception e) {
            logger.error(e);
        }
        finally {
            // Every entry in the temp folder is deleted, not only this import's copy.
            if (usedTemporaryDirectory) {
                final File files[] = tempImportDirFile.listFiles();
                for (final File file2 : files) {
                    FileUtilities.deleteAllFilesTree(file2);
                }
            }
        }
        
        return group;
    }

    private static String getTempDwgDxfImportLocation() {
        return System.getProperty("java.io.tmpdir") + "tempDwgDxfImportLocation" + File.separator;
    }

    /**
     * Exports under the given name, with no output file.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final String name) {
    	return export3dToI3dx(modelArray,name,null);
    }
    /**
     * Exports to the given file, with no name.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final File out) {
    	return export3dToI3dx(modelArray,null,out);
    }
    public static File export3dToI3dx(final List<Group> modelArray, final String name, final File out) {
        return export3dToI3dx(modelArray, name, out, null, null,  null);
    }
    
    /**
     * Passes true as the final argument to the full overload.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final String name, final File out, final PropertyChangeListener propertyChangeListener, final I3dProgressBarInterface i3dProgressBarInterface, Point3d cameraPos) {
    	return export3dToI3dx(modelArray, name, out, propertyChangeListener, i3dProgressBarInterface,  cameraPos, true);
    }
}
