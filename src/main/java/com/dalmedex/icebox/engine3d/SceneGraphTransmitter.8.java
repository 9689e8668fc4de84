package com.dalmedex.icebox.engine3d;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.HashUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import org.apache.log4j.Logger;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.xith3d.GeometryClass;
import org.xith3d.RenderFilter;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedLineArray;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineStripArray;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.Transform3D;

public class SceneGraphTransmitter
{
    private static Logger logger = Logger.getLogger(SceneGraphTransmitter.class);
    /**
     * Maps texture names to composite asset strings. It is private, so it is read only in this
     * class.
     */
    private static Map<String, String> compositeAssetMap = new HashMap<>();

    /**
     * Gates diagnostic logging.
     */
    private static boolean verboseTransfer = false;

    public static String getDrawerDimensionsParameters(IceEntity Entity)
    {

        Vector3f v = new Vector3f(1, 1, 1);
        float yscale = 1;

        IceEntity parent = Entity;

        while (parent != null)
        {
            // Walks up the ancestors until one lacks a provisory aspect or its type id matches
            // Millwork_Space_.*_Type. parent ends at that ancestor, or null once the root is
            // passed.
            parent = NodeAspectUtilities.getParent(parent);
            if (parent == null)
            {
                break;
            }
            IceTypedProvisoryAspect provisoryNodeAspect = parent.getAspect(IceTypedProvisoryAspect.class);
            if (provisoryNodeAspect == null
                    || provisoryNodeAspect.getType().getId().matches("Millwork_Space_.*_Type"))
            {
                break;
            }
        }

        // Without such an ancestor, v.z keeps its default of 1 and is sent as 0.0254.
        if (parent != null)
        {
            // These casts require the entities to be TransformableEntity.
            float y = ((TransformableEntity) parent).getYDimension();
            v.z = y;
        }

        v.x = ((TransformableEntity) Entity).getXDimension();
        v.y = ((TransformableEntity) Entity).getYDimension();
        yscale = ((TransformableEntity) Entity).getZDimension();
        v.x *= 0.0254F;
        v.y *= 0.0254F;
        v.z *= 0.0254F;

        yscale *= 0.0254F;

        // For example, a 24 by 18 by 6 inch entity under an ancestor whose Y dimension is 30
        // returns about "0.6096,0.4572,0.762,0.1524". yscale carries the entity's Z dimension.
        return v.x + "," + v.y + "," + v.z + "," + yscale;
    }

    private static void updateEntityWithLineArray(IceEntity Entity, Matrix4f transform, Geometry Geometry, float[] color,
            List<Double> lineverts, List<Float> lineColors)
    {
        Point3d p = new Point3d();
        // The combined matrix is the inverse view times the given transform, so points go through
        // the transform first and then the inverse view.
        Matrix4d matrixD = new Matrix4d(Xith3DViewTransform.getInverseViewMatrix4d());
        Matrix4d transformD = new Matrix4d(transform);
        matrixD.mul(transformD);

        int linesWritten = 0;

        if (Geometry instanceof LineArray)
        {
            float[] linearray = Geometry.getVerticesFast();
            // Each line is two vertices of three floats, so six floats per line. Trailing floats
            // that don't fill a whole line are ignored.
            linesWritten = linearray.length / 6;
            for (int i = 0; i < linesWritten * 6;)
            {
                p.x = (double) linearray[i++];
                p.y = (double) linearray[i++];
                p.z = (double) linearray[i++];
                transformAndAddLineVertex(lineverts, matrixD, p);
            }
        }

        if (Geometry instanceof LineStripArray)
        {

            float[] stripArray = Geometry.getVerticesFast();
            LineStripArray strip = (LineStripArray) Geometry;
            int stripcount = strip.getNumStrips();
            int[] stripVertsCount = strip.getStripVertexCounts();

            int offset = 0;
            for (int j = 0; j < stripcount; j++)
            {
                int vertsInThisStrip = stripVertsCount[j];
                p.x = stripArray[0 + offset];
                p.y = stripArray[1 + offset];
                p.z = stripArray[2 + offset];

                // A strip of n vertices becomes n-1 separate segments with both ends written. For
                // example, 4 vertices give 3 segments and 6 output vertices. A strip with fewer
                // than 2 vertices adds nothing, but offset still advances past it.
                for (int i = 1; i < vertsInThisStrip; i++)
                {
                    // Copies are passed because transformAndAddLineVertex transforms its point in
                    // place. p must stay in model space so the end of one segment can start the
                    // next.
                    transformAndAddLineVertex(lineverts, matrixD, new Point3d(p));
                    p.x = stripArray[i * 3 + 0 + offset];
                    p.y = stripArray[i * 3 + 1 + offset];
                    p.z = stripArray[i * 3 + 2 + offset];
                    transformAndAddLineVertex(lineverts, matrixD, new Point3d(p));
                    linesWritten++;
                }
                offset += vertsInThisStrip * 3;
            }
        } else if (Geometry instanceof IndexedLineArray)
        {

            IndexedLineArray indexedLines = (IndexedLineArray) ((Object) Geometry);
            float[] linearray = indexedLines.getVerticesFast();
            int[] index = indexedLines.getIndex();
            // There are two indices per line, and each index selects three floats from the vertex
            // array.
            linesWritten = index.length / 2;

            for (int i = 0; i < linesWritten; i++)
            {
                int start = index[i * 2 + 0];
                int end = index[i * 2 + 1];
                p.x = linearray[start * 3 + 0];
                p.y = linearray[start * 3 + 1];
                p.z = linearray[start * 3 + 2];

                transformAndAddLineVertex(lineverts, matrixD, p);

                p.x = linearray[end * 3 + 0];
                p.y = linearray[end * 3 + 1];
                p.z = linearray[end * 3 + 2];

                transformAndAddLineVertex(lineverts, matrixD, p);
            }
        }

        // add the color to the color list
        for (int i = 0; i < linesWritten; i++)
        {
            // One color is appended per line segment, not per vertex. Without a color, each
            // segment gets four 1s.
            if (color != null)
            {
                for (float c : color)
                {
                    lineColors.add(c);
                }
            } else
            {
                for (int j = 0; j < 4; j++)
                {
                    lineColors.add(1f);
                }
            }
        }
    }

    /**
     * Transforms the point in place, scales it from inches to meters and appends it to the vertex list.
     */
    private static void transformAndAddLineVertex(List<Double> verts, Matrix4d matrixD, Point3d p)
    {
        matrixD.transform(p);
        // The factor is 0.0254F widened to double, so line vertices match the float scaling used
        // for meshes.
        p.scale(0.02539999969303608);
        verts.add(p.x);
        verts.add(p.y);
        verts.add(p.z);
    }

    /**
     * Sends the shape's texture to the avenues that don't have it yet.
     * 
     * @param shape the shape in Xith3D that is being transmitted.
     * @param textureIndex index of the texture unit in the shape's appearance
     * @return the texture id, or the given one if no texture was found
     */
    private static long addEntityTexture(Shape3D shape, int textureIndex, long texturePathHash, boolean fence)
    {
        boolean lightMapMesh = false;

        // Light-map shapes are not sent textures unless fence is set.
        if (shape.getName()
                .equalsIgnoreCase("Parametric_Segment_LightMap")
                || shape.getName()
                        .equalsIgnoreCase("Parametric_Door_LightMap")
                || shape.getName()
                        .equalsIgnoreCase("Parametric_Window_LightMap")
                || shape.getName()
                        .contains("UV3_ColumnRound")
                || shape.getName()
                        .contains("UV3_ColumnSquare"))
        {
            lightMapMesh = true;
        }

        if (lightMapMesh == false || fence)
        {

            Texture2D texture = null;
            if (fence)
            {
                BufferedImage fenceBufferedTexture = VRStage.getFenceTexture();
                try
                {
                    texture = ImagePool.getImagePool()
                            .getTexture(fenceBufferedTexture, true);

                } catch (IOException e1)
                {
                    // texture stays null, so the incoming id is returned unchanged.
                    logger.info("Unable to get texture for chaperone.");
                }
            } else
            {
                texture = (Texture2D) shape.getAppearance()
                        .getTexture(textureIndex);
            }

            if (texture != null)
            {
                texturePathHash = getUniqueTextureId(texture);

                for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
                {
                    // notify the avenue that a texture may need to be added
                    if (transAv.hasTexture(texturePathHash) == false)
                    {

                        String textureName = null;
                        if (texture.getName() != null)
                        {
                            File textureFile = new File(texture.getName());
                            // Keys in compositeAssetMap take this form: "icetextures/" plus the
                            // lower-cased file name without its directory.
                            textureName = "icetextures/" + textureFile.getName()
                                    .toLowerCase();
                        }
                        if (IceApp.USE_IMAGE_CACHE && IceApp.runRemoteComposite && textureName != null
                                && compositeAssetMap.containsKey(textureName))
                        {
                            // Sends the mapped asset string instead of pixels.
                            transAv.addTexture(texturePathHash, compositeAssetMap.get(textureName));

                        } else
                        {

                            // Only the first image is sent.
                            int numImages = 1;
                            int width = texture.getWidth();
                            int height = texture.getHeight();

                            int totalLength = 0;
                            for (int i = 0; i < numImages; i++)
                            {
                                TextureImage2D edgeTexture2D = (TextureImage2D) texture.getImage(i);
                                // Four bytes per pixel, in RGBA order. For example, 256 by 128
                                // needs 131072 bytes.
                                totalLength += edgeTexture2D.getWidth() * edgeTexture2D.getHeight() * 4;
                            }
                            byte[] data = new byte[totalLength];

                            int offset = 0;
                            for (int i = 0; i < numImages; i++)
                            {
                                TextureImage2D edgeTexture2D = (TextureImage2D) texture.getImage(i);
                                PixelBuffer pixelBuffer = edgeTexture2D.getDataBuffer();
                                // data is sized from the image's width times height, so the buffer
                                // capacity must not exceed that pixel count.
                                for (int j = 0; j < pixelBuffer.capacity(); j++)
                                {
                                    data[offset++] = (byte) pixelBuffer.getPixelRedByte(j);
                                    data[offset++] = (byte) pixelBuffer.getPixelGreenByte(j);
                                    data[offset++] = (byte) pixelBuffer.getPixelBlueByte(j);
                                    data[offset++] = (byte) pixelBuffer.getPixelAlphaByte(j);
                                }
                            }
                            transAv.addTexture(texturePathHash, numImages, width, height, data);
                        }
                    }
                }
            }
        }
        // Returns the computed id when a texture was found, otherwise the value passed in.
        return texturePathHash;
    }

    /**
     * Builds an id from the texture's size and its name, or its pixels if it has no name.
     */
    public static long getUniqueTextureId(Texture2D naughtyTexture)
    {

        // -1 is returned for a null texture.
        long textureId = -1;

        if (null != naughtyTexture)
        {
            // The seed is -1; the value startHash returns is not used here.
            HashUtilities.startHash();
            textureId = HashUtilities.hash(textureId, naughtyTexture.getWidth());
            textureId = HashUtilities.hash(textureId, naughtyTexture.getHeight());

            // A named texture's id depends only on its size and name, so the same name and size
            // give the same id whatever the pixels.
            if (naughtyTexture.getName() != null)
            {
                textureId = HashUtilities.hash(textureId, naughtyTexture.getName());
            } else
            {
                // An unnamed texture hashes every pixel row by row, so the cost grows with image
                // area.
                BufferedImage b = naughtyTexture.getImage0()
                        .getBufferedImage();
                for (int y = 0; y < b.getHeight(); y++)
                {
                    for (int x = 0; x < b.getWidth(); x++)
                    {
                        textureId = HashUtilities.hash(textureId, b.getRGB(x, y));
                    }
                }
            }
        }
        return textureId;

    }

    /**
     * @param shape
     * @param textureIndex
     * @param oldTexture
     * @param newTexture
     * @param chaperone
     */
    public static void replaceTexture(Shape3D shape, int textureIndex, Texture2D oldTexture, Texture2D newTexture,
            boolean chaperone)
    {

        // newTexture only supplies the id. The pixels sent come from the shape's appearance at
        // textureIndex, or from the fence texture, so the shape must already hold the new texture
        // there.
        long newTextureId = getUniqueTextureId(newTexture);
        addEntityTexture(shape, textureIndex, newTextureId, chaperone);

        if (oldTexture != null)
        {
            long oldTextureId = getUniqueTextureId(oldTexture);
            // This runs after the new texture is sent, so avenues hold it before references are
            // moved to it.
            for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
            {
                transAv.replaceTextureReferences(oldTextureId, newTextureId);
            }
        }
    }

    /**
     * updateEntity quad data
     */
    private static void updateEntityWithQuadArray(IceEntity Entity, long entityId, Shape3D shape, int textureIndex,
            float[] primaryColor, int textureSet0, int textureSet1, long texturePathHash, long texture2PathHash,
            String name, Geometry Geometry, float[] flatMatrix, double[] BoundingBox, String ShapeGroups,
            float[] unwrappedUVs)
    {

        // This runs before the normals are read below, so the recalculated shared normals are the
        // ones sent.
        Utility3D.calcSharedVertexNormals(shape);

        // Now assemble a properly ordered set of triangle vertices in a float array:
        QuadArray array = (QuadArray) Geometry;
        float[] in_vertices = (float[]) array.getCoordinatesData()
                .getData()
                .clone();
        // quadCount counts vertices, not quads, at three floats per vertex. The count must be a
        // multiple of 4.
        int quadCount = in_vertices.length / 3;

        // For example, 2 quads are 8 vertices, which give 12 output vertices and 36 floats.
        int triangleCount = quadCount * 6 / 4; // 2 triangles (6 vertices) per 4 quad vertices
        float[] out_vertices = new float[triangleCount * 3];
        int[] indices = null;

        float[] in_texCoords0 = null;
        float[] in_texCoords1 = null;
        if (unwrappedUVs == null)
        {
            if (textureSet0 != -1)
            {

                in_texCoords0 = (float[]) array.getTexCoordsData(textureSet0)
                        .getData()
                        .clone();
            }
            if (textureSet1 != -1)
            {
                in_texCoords1 = (float[]) array.getTexCoordsData(textureSet1)
                        .getData()
                        .clone();
            }
        } else
        {
            // Unwrapped UVs replace set 0, leave set 1 empty and skip the texture transform below.
            in_texCoords0 = unwrappedUVs;
        }

        float[] out_texCoords0 = null;
        float[] out_texCoords1 = null;
        out_texCoords0 = new float[triangleCount * 2];
        out_texCoords1 = new float[triangleCount * 2];

        float[] in_normals = null;

        if (Geometry.hasNormals())
        {
            in_normals = (float[]) Geometry.getNormalsData()
                    .getData()
                    .clone();
        }

        float[] out_normals = null;
        // one normal per output vertex
        out_normals = new float[triangleCount * 3];

        for (int i = 0; i < quadCount; i += 4)
        {

            // offset is the first output vertex of this quad. Quad (0,1,2,3) is split into
            // triangles (0,1,2) and (0,2,3).
            int offset = i * 6 / 4;

            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i, offset);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 1, offset + 1);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 2, offset + 2);

            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i, offset + 3);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, +i + 2, offset + 4);
            explodeQuadVertex(in_vertices, out_vertices, in_texCoords0, out_texCoords0, in_texCoords1, out_texCoords1,
                    in_normals, out_normals, i + 3, offset + 5);
        }

        if (indices == null)
        {
            indices = new int[out_vertices.length / 3];
            for (int i = 0; i < indices.length; i++)
            {
                indices[i] = i;
            }
        }

        // Scale vertices from inches to meters
        for (int i = 0; i < out_vertices.length; i++)
        {
            out_vertices[i] *= 0.0254F;
        }

        // Remove invalid textures
        if (texturePathHash == 0 || textureSet0 == -1)
        {
            texturePathHash = 0;
            out_texCoords0 = null;
        }
        if (texture2PathHash == 0 || textureSet1 == -1)
        {
            texture2PathHash = 0;
            out_texCoords1 = null;
        }

        if (unwrappedUVs == null)
        {
            out_texCoords0 = transformUvs(shape, textureSet0, out_texCoords0);
            out_texCoords1 = transformUvs(shape, textureSet1, out_texCoords1);
        }

        for (int i = 0; i < out_normals.length; i++)
        {
            // A single NaN or infinite component drops all normals rather than sending a partial
            // set.
            if (Float.isNaN(out_normals[i]) || Float.isInfinite(out_normals[i]))
            {
                if (verboseTransfer)
                {
                    logger.info("error with normals " + shape.getName());
                }
                out_normals = null;
                break;
            }
        }

        if (verboseTransfer)
        {
            logger.info("UnigineLibrary.updateEntity quad " + out_vertices.length / 3);
        }

        // The id covers only the scaled positions and the set 0 coordinates. Meshes that differ
        // only in normals or set 1 share an id.
        long meshId = hashOnCoordsAndTexCoords(out_vertices, out_texCoords0);

        // Each avenue gets the entity mesh, the cached mesh and the instance, in that order.
        for (SceneGraphTransmitterAvenue transAv : SceneGraphTransmitterAvenueManager.getAvenues())
        {
            // Add Mesh
            transAv.updateEntityWithMesh(entityId, meshId, textureIndex, primaryColor, out_vertices, out_normals,
                    out_texCoords0, out_texCoords1, flatMatrix, name, texturePathHash, texture2PathHash,
                    getGeometryClassesFromShape(shape), BoundingBox, ShapeGroups);

            // Mesh cache
            transAv.addMesh(meshId, out_vertices, null, out_normals, out_texCoords0, out_texCoords1);

            // Add MeshInstance
            transAv.updateEntityWithMeshInstance(entityId, meshId, textureIndex, primaryColor, flatMatrix, name,
                    texturePathHash, texture2PathHash, getGeometryClassesFromShape(shape), BoundingBox, ShapeGroups);
        }
    }

    /**
     * Transforms in place, unlike transformUvs, which returns a copy. Uvs is read as u,v pairs, so
     * its length must be even.
     */
    public static void transformUvsB(Shape3D shape, int textureSet, float[] Uvs)
    {
        if (textureSet != -1)
        {
            if (null != Uvs)
            {
                TextureAttributes textureAttributes = shape.getAppearance()
                        .getTextureAttributes(textureSet);
                if (null != textureAttributes)
                {
                    Transform3D t = textureAttributes.getTextureTransform();
                    if (null != t)
                    {
                        for (int i = 0; i < Uvs.length; i = i + 2)
                        {
                            org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(Uvs[i], Uvs[i + 1], 0.0f);
                            t.transform(p);
                            Uvs[i] = (float) p.x();
                            Uvs[i + 1] = (float) p.y();
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns null for null uvs. Otherwise it always returns a new array, left untransformed when
     * textureSet is -1 or no texture transform is set. The length must be even.
     */
    public static float[] transformUvs(Shape3D shape, int textureSet, float[] uvs)
    {

        float[] outUvs = null;

        if (null != uvs)
        {
            outUvs = new float[uvs.length];

            Transform3D t = null;
            if (textureSet != -1)
            {
                TextureAttributes textureAttributes = shape.getAppearance()
                        .getTextureAttributes(textureSet);
                if (null != textureAttributes)
                {
                    t = textureAttributes.getTextureTransform();
                }
            }

            for (int i = 0; i < outUvs.length; i++)
            {
                outUvs[i] = uvs[i];
            }

            if (null != t)
            {
                for (int i = 0; i < outUvs.length; i = i + 2)
                {
                    org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f(outUvs[i], outUvs[i + 1], 0.0f);
                    t.transform(p);
                    outUvs[i] = (float) p.x();
                    outUvs[i + 1] = (float) p.y();
                }
            }

        }
        return outUvs;
    }

    public static long hashOnCoordsAndTexCoords(float[] meshCoords, float[] meshTextureCoords)
    {
        long workingHashString = HashUtilities.startHash();
        // Order matters: coordinates are hashed before texture coordinates. Null texture
        // coordinates are skipped, but meshCoords must not be null.
        for (int i = 0; i < meshCoords.length; i++)
        {
            workingHashString = HashUtilities.hash(workingHashString, meshCoords[i]);
        }
        if (meshTextureCoords != null)
        {
            for (int i = 0; i < meshTextureCoords.length; i++)
            {
                workingHashString = HashUtilities.hash(workingHashString, meshTextureCoords[i]);
            }
        }
        return workingHashString;
    }

    public static long hashOnCoordsIndicesAndTexCoords(float[] meshCoords, int[] indices, float[] meshTextureCoords)
    {
        long workingHashString = hashOnCoordsAndTexCoords(meshCoords, meshTextureCoords);
        // Null indices give the same id as hashOnCoordsAndTexCoords.
        if (indices != null)
        {
            for (int i = 0; i < indices.length; i++)
            {
                workingHashString = HashUtilities.hash(workingHashString, indices[i]);
            }
        }
        return workingHashString;
    }

    public static String getGeometryClassesFromShape(Shape3D shape)
    {
        String ShapeGroups = null;
        List<?> gClass = RenderFilter.getShapeGeometryClasses(shape);
        if (gClass != null)
        {
            StringBuilder gClassStringBuilder = new StringBuilder();
            for (Iterator<?> iterator = gClass.iterator(); iterator.hasNext();)
            {
                GeometryClass g = (GeometryClass) iterator.next();
                // Every name is followed by a comma, as in "A,B,". An empty list gives "" and no
                // list gives null.
                gClassStringBuilder.append(g.name() + ",");
            }
            ShapeGroups = gClassStringBuilder.toString();
        }
        return ShapeGroups;
    }
}
