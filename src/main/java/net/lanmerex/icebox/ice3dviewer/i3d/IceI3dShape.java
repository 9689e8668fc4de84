/*
 * Adapts a Xith3D shape to the I3D exportable-shape interface, for both export and import. For
 * export, a wrapped Shape3D whose geometry must be an IndexedTriangleArray is read back as
 * iterators or little-endian byte arrays of coordinates, indices, texture coordinates and
 * occlusion shades. For import, a factory-backed instance first collects raw arrays through the
 * setters. Then processXithGeometryLegacy builds a Shape3D carrying the material's appearance, or
 * processXithGeometry builds an occlusion-processed geometry and registers it with the factory
 * under its geometry id. The setters must run before either process method, because geometry
 * creation reads verts, indices, the UV arrays, vertexShades and importApp.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.render.ao.XithAoGeometry;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.io.IOUtility;
import net.dalmedex.i3d.model.I3dExportableMaterial;
import net.dalmedex.i3d.model.I3dExportableShape;
import net.dalmedex.i3d.model.I3dExportableTexture;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

public class IceI3dShape extends IceI3dExportable implements I3dExportableShape
{
    /**
     * The wrapped shape on export; on legacy import it stays null until processXithGeometryLegacy
     * creates it, so getNode and the UV and shading getters depend on that step.
     */
    private Shape3D shapeLegacy = null;
    /**
     * Export geometry, cast from the wrapped shape in the Shape3D constructor; every export getter
     * reads from it.
     */
    private IndexedTriangleArray ita = null;
    
    /**
     * Geometry built on import by createGeometry, then replaced by the occlusion-processed result
     * in processXithGeometry.
     */
    private Geometry importGeometry = null;
    /**
     * Set only by the named factory constructor; setGeometryTexture returns early unless it is
     * true.
     */
    private boolean importLegacy;
    private IceI3dMaterial material;
    private int[] indices;
    /**
     * Flat x,y,z coordinates, three floats per vertex.
     */
    private float[] verts;
    /**
     * Two floats per vertex, applied with a coordinate size of 2.
     */
    private float[] uvs0;
    private float[] uvs1;
    private IceI3dFactory iceI3dFactory;

    private int numGeomTexturesOnImport = 0;
    private long geomId = 0;
    private int[] vertexShades;
    private Appearance importApp;
    
    /**
     * Holds 1 once setExportGeometryTexture has run, otherwise 0.
     */
    @Deprecated
    private int countExportGeometryTexture = 0;
    
    @Deprecated private IceI3dTexture exportGeometryTexture = null;
    
    public IceI3dShape(String name, IceI3dFactory factory)
    {
        importLegacy = true;
        
        iceI3dFactory = factory;
        setName(name);
    }
    
    public IceI3dShape(IceI3dFactory factory)
    {
        importLegacy = false;
        
        iceI3dFactory = factory;
    }

    /**
     * Rejects any geometry that is not already indexed, because every export getter reads index
     * and coordinate arrays from ita.
     */
    public IceI3dShape(Shape3D s)
    {
        shapeLegacy = s;
        Geometry g = shapeLegacy.getGeometry();
        if (!(g instanceof IndexedTriangleArray))
        {
            throw new IllegalArgumentException("Convert to IndexedTriangleArray before exporting.");
        }
        ita = (IndexedTriangleArray)g;
    }
    
    public IceI3dShape(long geomId, Shape3D s)
    {
        this(s);
        this.geomId = geomId;
    }
    
    public Shape3D getShape3D()
    {
        return shapeLegacy;
    }
    
    public int[] importGetVertexShades()
    {
        return vertexShades;
    }
    
    @Override
    public Node getNode()
    {
        return shapeLegacy;
    }

    /**
     * Requires a wrapped shape; the new geometry is also kept as importGeometry so the later
     * import steps use it.
     */
    public void setGeometry(Geometry geometry)
    {
        this.importGeometry = geometry;
        shapeLegacy.setGeometry(importGeometry);
    }
    
    public int getIndexValuesCount()
    {
        return ita.getIndexCount();
    }

    public Iterator<Integer> getIndicesIterator()
    {
        int[] intArray = ita.getIndex();
        ArrayIterator arrayIterator = new ArrayIterator(intArray);
        return arrayIterator;
    }

    public Object getMaterial()
    {
        return material;
    }

    /**
     * Returns null for a plain Shape3D, so callers must check for null before iterating.
     */
    public Iterator<Integer> getShadingIterator()
    {
        if (shapeLegacy instanceof Shape3DVertexAO)
        {
            int[] shading = ((Shape3DVertexAO)shapeLegacy).getAoShades();
            return new ArrayIterator(shading);
        }
        else
        {
            return null;
        }
    }

    /**
     * The index is checked against the count of 2D textures and not against unit positions, so
     * with units 0 and 1 both textured, indices 0 and 1 are valid. Returns null when the index is
     * out of range or the level has no coordinates.
     */
    public Iterator<Float> getUVCoordinates(int index)
    {
        float[] coords = null;
        if (index < countExportableTextures(shapeLegacy))
        {
            coords = ita.getTexCoordRefFloat(index);
        }

        if (coords != null)
        {
            return new ArrayIterator(coords);
        }

        return null;
    }

    /**
     * Uses the same range check as getUVCoordinates and returns 0 where that method returns null.
     */
    public int getUVValuesCount(int index)
    {
        float[] coords = null;
        if (index < countExportableTextures(shapeLegacy))
        {
            coords = ita.getTexCoordRefFloat(index);
        }

        if (coords != null)
        {
            return coords.length;
        }

        return 0;
    }

    /**
     * Lists consecutive levels, for example {0, 1} when both of the first two units hold 2D
     * textures, and an empty array when neither does.
     */
    public int[] getUVLevels()
    {
        int nTextures = countExportableTextures(shapeLegacy);
        int[] uvlevels = new int[nTextures];

        if (nTextures > 0)
        {
            for (int m = 0; m < uvlevels.length; m++)
            {
                uvlevels[m] = m;
            }
        }
        return uvlevels;
    }

    // Counts the 2D textures among the first two texture units
    private static int countExportableTextures(Shape3D shape)
    {
        // Counts the textures but does not record their positions: a null unit 0 with a Texture2D
        // in unit 1 gives 1. The shape must have an appearance.
        int nTextures = 0;
        TextureUnit[] tu_array = shape.getAppearance().getTextureUnits();
        for (int texture = 0; texture < 2; texture++)
        {
            if (tu_array != null && texture < tu_array.length)
            {
                TextureUnit tu = tu_array[texture];

                if (tu != null)
                {
                    Texture t = tu.getTexture();
                    if (t != null && t instanceof Texture2D) nTextures++;
                }
            }
        }
        return nTextures;
    }

    public int getVertexValuesCount()
    {
        return ita.getCoordRefFloat().length;
    }

    public Iterator<Float> getVertexIterator()
    {
        float[] floatArray = ita.getCoordRefFloat();
        ArrayIterator arrayIterator = new ArrayIterator(floatArray);
        return arrayIterator; 
    }

    public void setIndices(int[] values)
    {
        indices = values;
    }
    
    public int[] getIndices()
    {
        return indices;
    }

    /**
     * Gives one index per vertex in order, for example 9 floats, which is 3 vertices, give {0, 1,
     * 2}, so an unindexed mesh can still go through the indexed path.
     */
    public void initializeIndices()
    {
        indices = new int[verts.length / 3];
        for (int m = 0; m < indices.length; m++) indices[m] = m;
    }
    
    /**
     * Keeps only the material's appearance for import; getMaterial returns the field set by
     * setExportMaterial instead.
     */
    public void setMaterial(I3dExportableMaterial tm)
    {
        IceI3dMaterial m = (IceI3dMaterial)tm;
        importApp = m.getAppearance();
    }

    /**
     * When both UV sets exist, uvs0 goes to unit 0 and uvs1 to unit 1; when only one exists it
     * goes to unit 0. For example, uvs1 alone ends up as the coordinates of unit 0.
     */
    public void processUvs()
    {
        int texVal0 = 0;
        int texVal1 = 0;
        if ((uvs0 != null) && (uvs1 != null))
        {
            texVal0 = 1;
            texVal1 = 0;
        }
        else if (uvs0 != null)
        { 
            texVal1 = 0;
        }
        else if (uvs1 != null)
        { 
            texVal0 = 0;
        }

        if (indices != null)
        {
            if (uvs0 != null) importGeometry.setTextureCoordinates(texVal1, 0, 2, uvs0);
            if (uvs1 != null) importGeometry.setTextureCoordinates(texVal0, 0, 2, uvs1);
        }
        
        // When coordinates sit in unit 0 but the only texture sits in unit 1, the appearance is
        // reduced to that single unit so that texture and coordinates line up.
        if ((importGeometry.hasTextureCoordinates(0)) && 
            (shapeLegacy.getAppearance().getTextureUnit(0) == null) &&
            (shapeLegacy.getAppearance().getTextureUnit(1) != null))
        {
            // move the second texture unit into the first slot
            TextureUnit[] t = new TextureUnit[1];
            t[0] = shapeLegacy.getAppearance().getTextureUnit(1);
            
            // The units are cleared before the single-element array is set, so no stale unit 1
            // remains.
            shapeLegacy.getAppearance().setTextureUnits(null);
            shapeLegacy.getAppearance().setTextureUnits(t);
        }
    }

    /**
     * Only texNum 0 or 1 is stored and other levels are dropped, but the texture count is recorded
     * in every case.
     */
    public void setUVCoordinates(float[] uvs, int texNum, int geomTextureCount)
    {
        if (texNum == 0)
        {
            uvs0 = uvs;
        }
        else if (texNum == 1)
        {
            uvs1 = uvs;
        }
        
        numGeomTexturesOnImport = geomTextureCount;
    }

    /**
     * Needs importGeometry from processVertices. Each shade scales the base colour, white unless
     * the appearance has coloring attributes: a shade of 128 on base (1, 0.5, 0) gives about
     * (0.502, 0.251, 0).
     */
    public void processVertexShades()
    {
        if (shapeLegacy instanceof Shape3DVertexAO)
        {
            int[] aoShades = ((Shape3DVertexAO)shapeLegacy).getAoShades();
            if (aoShades!=null && indices!=null)
            {
                Colorf baseColor = new Colorf(1,1,1);
                if ((shapeLegacy.getAppearance()!=null) && (shapeLegacy.getAppearance().getColoringAttributes()!=null))
                {
                    baseColor = shapeLegacy.getAppearance().getColoringAttributes().getColor();
                }
    
                Colorf[] colors = new Colorf[aoShades.length];
                for (int m=0;m<aoShades.length;m++)
                {
                    colors[m] = new Colorf();
                    float percent = ((float) aoShades[m]) / 255.0f;
                    colors[m].set(percent*baseColor.getRed(), percent*baseColor.getGreen(), percent*baseColor.getBlue());
                }
                importGeometry.setColors(0, colors);
            }
        }
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the shape; values must
     * not be null.
     */
    public void setVertexShades(int[] values)
    {
        vertexShades = values.clone();
    }

    /**
     * Does nothing when no vertices were set. Texture coordinates fill consecutive units, so uvs1
     * alone goes to unit 0. The geometry from XithAoGeometry replaces importGeometry before the
     * shape is registered under geomId.
     */
    public void processXithGeometry(IceI3dFactory factory)
    {
        if (verts != null)
        {
            if (indices == null)
            {
                initializeIndices();
            }
            
            createGeometry();

            int texIndex = 0;
            if (uvs0 != null)
            {
                importGeometry.setTextureCoordinates(texIndex++, 0, 2, uvs0);
            }

            if (uvs1 != null)
            {
                importGeometry.setTextureCoordinates(texIndex++, 0, 2, uvs1);
            }

            Shape3D s3d = null;
            if (vertexShades != null)
            {
                s3d = new Shape3DVertexAO();
                ((Shape3DVertexAO)s3d).setAoShades(vertexShades);
                s3d.setGeometry(importGeometry);
            }
            else
            {
                s3d = new Shape3D(importGeometry);
            }
            
            XithAoGeometry aoG;
            aoG = new XithAoGeometry(s3d, false);
            importGeometry = aoG.getIndexedGeom();
            if (vertexShades != null)
            {
                // Occlusion values are scaled by 255 and truncated toward zero, for example 0.5
                // becomes 127, replacing the shades supplied by setVertexShades.
                float[] temp = aoG.getOcclusionValues();
                vertexShades = new int[temp.length];
    
                for (int m = 0; m < temp.length; m++)
                    vertexShades[m] = (int) (255.0f * temp[m]);
            }

            factory.importPutGeometry(geomId, this);
        }
    }

    /**
     * Needs both vertices and indices and a shape created beforehand; it also widens the factory's
     * scene bounds before the geometry is attached.
     */
    public void processVertices(IceI3dFactory factory)
    {
        if (verts != null && indices != null)
        {
            createGeometry();
            
            calcSceneExtents(factory);
            
            shapeLegacy.setGeometry(importGeometry);
        }
    }
    
    /**
     * An unindexed TriangleArray is used when each vertex has its own index or the exploded option
     * is on. For example, 12 floats and 6 indices give 4 vertices with an indexed array. The
     * exploded case discards the indices and reads the vertices in order.
     */
    private void createGeometry()
    {
        if ((verts.length / 3 == indices.length) || 
            iceI3dFactory.getOptionsHeader().getOption(I3dOptionsHeader.Option.explodedGeometry))
        {
            importGeometry = new TriangleArray(verts.length / 3);

        }
        else
        {
            importGeometry = new IndexedTriangleArray(verts.length / 3, indices.length); 
            ((IndexedTriangleArray) importGeometry).setIndex(indices);
        }
        importGeometry.setCoordinates(0, verts);
    }

    public void setVertices(float[] value)
    {
        verts = value;
    }

    @Override
    public void calcSceneExtents(IceI3dFactory factory)
    {
        // Each vertex is passed to both addMin and addMax, so the factory can grow its bounding
        // box one point at a time.
        float[] verts = importGeometry.getCoordinatesData().getData();
        for (int m = 0; m < verts.length; m += 3)
        {
            factory.addMin(verts[m], verts[m + 1], verts[m + 2]);
            factory.addMax(verts[m], verts[m + 1], verts[m + 2]);
        }
    }
    
    @Override
    public void setName(String name)
    {
        super.setName(name);
    }

    @Override
    public void moveModel(Point3f point)
    {
        // The offset is added to the coordinate data in place and then written back, so the
        // geometry sees the shifted vertices before the parent class moves its own state.
        float[] verts = importGeometry.getCoordinatesData().getData();
        for (int m = 0; m < verts.length; m += 3)
        {
            verts[m] += point.x;
            verts[m + 1] += point.y;
            verts[m + 2] += point.z;
        }
        importGeometry.setCoordinates(0, verts);
        
        super.moveModel(point);
    }
    
    /**
     * Flat means a Z spread under 0.001 with a top below z = 0.5, and the shape must cover more
     * than 95% of the scene's X and Y extents. For example, a 9.6 by 7.7 shape in a 10 by 8 scene
     * gives ratios of 0.96 and about 0.96, so it counts.
     */
    public boolean isFloorLike(IceI3dFactory factory)
    {
        boolean isFloorLike = false;
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        float[] verts = importGeometry.getCoordinatesData().getData();
        for (int m = 0; m < verts.length; m += 3)
        {
            if (minX>verts[m])      minX = verts[m];
            if (minY>verts[m+1])    minY = verts[m+1];
            if (minZ>verts[m+2])    minZ = verts[m+2];
            
            if (maxX<verts[m])      maxX = verts[m];
            if (maxY<verts[m+1])    maxY = verts[m+1];
            if (maxZ<verts[m+2])    maxZ = verts[m+2];
        }

        if ((verts.length>0) && (maxZ<0.5f) && ((maxZ-minZ)<0.001))
        {
            float x = maxX-minX;
            float y = maxY-minY;

            float fx = factory.getMax().x - factory.getMin().x;
            float fy = factory.getMax().y - factory.getMin().y;

            // The minimum scene extent keeps the ratios from dividing by a zero or near-zero scene
            // size.
            if ((fx>0.001) && (fy>0.001) &&
                ((x/fx)>0.95f) && ((y/fy)>0.95f))
            {
                isFloorLike = true;
            }
        }
        
        return isFloorLike;
    }
    
    @Deprecated
    public int getNumGeometryTextures()
    {
        return countExportGeometryTexture;
    }
    
    @Deprecated
    public void setExportGeometryTexture(IceI3dTexture tex)
    {       
        exportGeometryTexture = tex;
        countExportGeometryTexture = 1;
    }
    
    /**
     * The level is ignored; the single stored texture is returned for every level.
     */
    @Deprecated
    public I3dExportableTexture getGeometryTexture(int level)
    {
        I3dExportableTexture mat = exportGeometryTexture;
        return mat;
    }
    
    /**
     * Requires setMaterial first, because the texture is written into importApp. A texture with
     * alpha gets transparency attributes that keep any existing transparency value. The unit's
     * texture attributes are reused when that unit exists, and MODULATE is used otherwise.
     */
    @Deprecated
    public void setGeometryTexture(int level, I3dExportableTexture tm)
    {
        if (importLegacy == false)
        {
            return;
        }
        
        Appearance a = importApp;
        
        TextureUnit[] tu_array = a.getTextureUnits();
        if (tu_array == null || level < tu_array.length)
        {
            Texture2D t2D = IceI3dMaterial.getTexture2D(iceI3dFactory.getTextureLocation(), tm);

            if (Utility3D.textureHasAlpha(t2D))
            {
                TransparencyAttributes ta = a.getTransparencyAttributes();
                
                float transparency = 0f;
                if (ta != null)
                {
                    transparency = ta.getTransparency();
                }

                ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
                a.setTransparencyAttributes(ta);
            }
            
            TextureAttributes tA;
            if ((tu_array != null) && (tu_array[level] != null))
            {
                tA = tu_array[level].getTextureAttributes();
            }
            else
            {
                tA = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
            }
            a.setTextureUnit(level, Ice3dAppearance.getNewOrExistingTextureUnit(t2D, tA));
        }
    }
    
    @Deprecated
    public void setExportMaterial(IceI3dMaterial mat)
    {
        material = mat;
    }

    public IceI3dFactory getFactory()
    {
        return iceI3dFactory;
    }
    
    // Writes each value as little-endian using the given number of bytes
    public byte[] intArrayToByteArray(int[] values, int bytes)
    {
        byte[] data = new byte[values.length * bytes];

        int idx = 0;
        for (int m = 0; m < values.length; m++)
        {
            for (int i=0;i<bytes;i++)
            {
                data[idx++] = (byte)((values[m]>>(8*i)) & 0xFF);
            }
        }
        return data;
    }
    
    /**
     * Writes IEEE 754 bits low byte first, for example 1.0f, bits 0x3F800000, becomes {0x00, 0x00,
     * 0x80, 0x3F}.
     */
    public byte[] floatArrayToByteArray(float[] values)
    {
        byte[] data = new byte[values.length * 4];

        int idx = 0;
        for (int m = 0; m < values.length; m++)
        {
            int intBits = Float.floatToIntBits(values[m]);
            data[idx++] = (byte) (intBits & 0xFF);
            data[idx++] = (byte) ((intBits >> 8) & 0xFF);
            data[idx++] = (byte) ((intBits >> 16) & 0xFF);
            data[idx++] = (byte) ((intBits >> 24) & 0xFF);
        }

        return data;
    }
    
    public byte[] getVertexByteArray()
    {
        return floatArrayToByteArray(ita.getCoordRefFloat());
    }
    
    /**
     * One byte per shade, which fits values from 0 to 255; a plain Shape3D gives an empty array.
     */
    public byte[] getShadingByteArray()
    {
        if (shapeLegacy instanceof Shape3DVertexAO)
        {
            int[] aoShades = ((Shape3DVertexAO)shapeLegacy).getAoShades();
            return intArrayToByteArray(aoShades, 1);
        }
        
        return new byte[0];
    }
    
    public byte[] getIndicesByteArray()
    {
        // The byte width per index is chosen by IOUtility from the number of index entries.
        return intArrayToByteArray(ita.getIndex(),IOUtility.getRequiredBytes(ita.getIndex().length));
    }
    
    /**
     * Uses the same texture-count range check as getUVCoordinates, returning an empty array where
     * that method returns null.
     */
    public byte[] getUVCoordinatesByteArray(int index)
    {
        float[] coords = null;
        if (index < countExportableTextures(shapeLegacy))
        {
            coords = ita.getTexCoordRefFloat(index);
        }

        if (coords != null)
        {
            return floatArrayToByteArray(coords);
        }

        return new byte[0];
    }

    public long exportGetGeometryId()
    {
        return geomId;
    }
    
    public void importSetGeometryId(long id)
    {
        geomId = id;
    }
    
    public boolean exportHasVertexShading()
    {
        if ((shapeLegacy instanceof Shape3DVertexAO) && ((Shape3DVertexAO)shapeLegacy).getAoShades()!=null)
        {
            return true;
        }
        return false;
    }
    
    public Geometry importGetGeometry()
    {
        return importGeometry;
    }

    /**
     * Creates a new shape, replacing any earlier one. The calls at the end must run in this order:
     * processVertices creates the geometry that processVertexShades and processUvs then modify.
     */
    public void processXithGeometryLegacy()
    {        
        if (getIndices() == null)
        {
            initializeIndices();
        }

        boolean vertShade = false;
        
        // Occlusion shading is kept only when the option is on, shades exist, the appearance is
        // fully opaque and has no alpha texture, and at least one shade is not 255.
        boolean vShading = iceI3dFactory.getOptionsHeader().getOption(I3dOptionsHeader.Option.vertexShading);
        if (vertexShades != null && vShading)
        {
            // Check opaque first
            TransparencyAttributes ta = importApp.getTransparencyAttributes();
            float opaque = 0;
            if (ta != null)
            {
                opaque = ta.getTransparency();
            }
            boolean hasAlphaTex = false;
            if (opaque == 0f)
            {
                TextureUnit[] tu_array = importApp.getTextureUnits();
                if (tu_array != null)
                {
                    for (int m = 0; hasAlphaTex == false && m < tu_array.length; m++)
                    {
                        TextureUnit tu = tu_array[m];
                        if (tu == null) continue;
                        // Every non-null unit is assumed to hold a Texture2D.
                        Texture2D t2D = (Texture2D)tu.getTexture();
                        if (Utility3D.textureHasAlpha(t2D))
                        {
                            hasAlphaTex = true;
                        }
                    }
                }
            }
            else
            {
                hasAlphaTex = true;
            }
            
            if (hasAlphaTex == false)
            {
                // Now loop through the shades to see if any non-white
                for (int m = 0; m < vertexShades.length; m++)
                {
                    if (vertexShades[m] != 255)
                    {
                        vertShade = true;
                        break;
                    }
                }
            }
        }
        
        if (vertShade)
        {
            shapeLegacy = new Shape3DVertexAO();
            ((Shape3DVertexAO) shapeLegacy).setAoShades(vertexShades);
        }
        else
        {
            shapeLegacy = new Shape3D();
        }
        
        shapeLegacy.setName(getName());
        shapeLegacy.setAppearance(importApp);
        
        // Imported shapes are always made pickable.
        shapeLegacy.setPickable(true);

        processVertices(iceI3dFactory);

        processVertexShades();
        processUvs();
    }
}
