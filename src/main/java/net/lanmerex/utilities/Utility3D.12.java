package net.lanmerex.utilities;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icebox.dataimport.finishmapper.UVEditEntry;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;

public class Utility3D
{
    private static Logger logger = org.apache.log4j.Logger.getLogger(Utility3D.class);
    
    private static Utility3D instance;
    static {
        instance = null;
    }

    /**
     * Indexed by face direction, like the entries of facesToProcess, and also used as the lock
     * object for UV edits.
     */
    private static final Vector3f[] vectors;

    private static final float COS_ANGLE_45;

    public static class AseFile {
        public File aseFile;
        public String aseFilename;
        public boolean aseCompanionFileExists;
    }
    
    public static abstract class ShapeCallback {
        public abstract void function( Shape3D shape );
    }
    
    public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType, double radius, Point3f offset,
            boolean createForExportMesh, int rtriangleDetail) {
        ArrayList<Point3f> coordinates = new ArrayList<Point3f>();
        ArrayList<Point2f> textureCoordinates = new ArrayList<Point2f>();

        // This changes the caller's Point3f in place, mapping (x, y, z) to (x, z, -y), the same
        // mapping applied to the vertices below.
        if (createForExportMesh && offset != null) {
            // Move offset.z into offset.y and the negated offset.y into offset.z.
            float tempOffsetY = offset.y;
            offset.y = offset.z;
            offset.z = -tempOffsetY;
        }
        
        SphereGeneration.generateSphereCoordinates(radius, offset, 16, rtriangleDetail, sphereType,
                Math.PI / 2.0d, coordinates, textureCoordinates);

        Matrix4f m = new Matrix4f();
        m.setIdentity();
        // The matrix is T(offset)*Rx(-90°)*T(-offset), a quarter turn about X pivoting on the
        // offset. For example, with offset (0,1,0) the vertex (0,2,0) moves to (0,1,-1).
        if (!createForExportMesh) {
            Matrix4f t = new Matrix4f();
            if (offset != null) {
                t.setIdentity();
                t.setTranslation(new Vector3f(offset.x, offset.y, offset.z));
                m.mul(t);
            }
            t.setIdentity();
            t.rotX((float) -Math.PI / 2f);
            m.mul(t);
            if (offset != null) {
                t.setIdentity();
                t.setTranslation(new Vector3f(-offset.x, -offset.y, -offset.z));
                m.mul(t);
            }
        }

        QuadArray quad = new QuadArray(coordinates.size());
        float[] vert = new float[coordinates.size() * 3];
        float[] texs = new float[coordinates.size() * 2];

        int c, t;
        c = 0;
        t = 0;
        for (int x = 0; x < coordinates.size(); x++) {
            Point3f p = coordinates.get(x);
            if (createForExportMesh) {
                vert[c] = p.x;
                vert[c + 1] = p.z;
                vert[c + 2] = -p.y;
            }
            else {
                // transform overwrites the generated point, which is not used again after its
                // values are copied.
                m.transform(p);
                vert[c] = p.x;
                vert[c + 1] = p.y;
                vert[c + 2] = p.z;
            }
            c += 3;
            Point2f tc = textureCoordinates.get(x);
            texs[t] = tc.x;
            texs[t + 1] = tc.y;
            t += 2;

        }
        quad.setCoordinates(0, vert);
        quad.setTextureCoordinates(0, 0, 2, texs);

        return new Shape3D(quad);
    }    

    public static void traverseAndApplyUVVisionToShapes(Node node) {
        forEachShape( node, new ShapeCallback() {
            @Override
            public void function(Shape3D shape) {
                Utility3D.traverseSetColor(shape, new Colorf((float) Math.random(), (float) Math.random(), (float) Math.random()), false, true, true);
            }} );
        // Shaders are refreshed once, after every shape has its random colour.
        Render3D.getInstance().refreshShaders();
    }
    
    public static String matrixAsVectorsString( Matrix4f matrix ) {
        String result=null;
        Vector3f translate = new Vector3f();
        Vector3f scale = new Vector3f();
        Vector3f rotate = new Vector3f();
        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, translate, rotate, scale);
        result = " translate: " + translate + " rotate: " + rotate + " scale: " + scale;
        return result;
    }
    
    private static void printMatrixAsVectors( Matrix4f matrix ) {
        String result = matrixAsVectorsString( matrix );
        logger.info(result);
    }
    
    public static void rebakeUVsForModel( final TransformableEntity entity, Group geometryGroup, final boolean extra90X, final boolean extra90Y ) {
        forEachShape(geometryGroup, new ShapeCallback() {
            @Override
            public void function( Shape3D shape ) {
                Geometry g = shape.getGeometry();
                // Only shapes with more than one texture unit are rebaked, and the result is
                // written to unit 1.
                if ( g.getNumTextureUnits()>1 ) {
                    // we need the matrix from the shape up to the root entity object of the solution.
                    Matrix4f parentSpaceToEntMatrix = new Matrix4f();
                    parentSpaceToEntMatrix.setIdentity();
                    if ( extra90X ) 
                        parentSpaceToEntMatrix.rotX( (float) Math.toRadians(90) );
                    if ( extra90Y ) 
                        parentSpaceToEntMatrix.rotY( (float) Math.toRadians(-90) );
                    // The chain is the optional extra rotation, then the matrix up to the entity
                    // root, then the entity's ASE transform.
                    parentSpaceToEntMatrix.mul( new Matrix4f( getMatrixUpToEntityRoot(entity) ) );
                    parentSpaceToEntMatrix.mul( entity.getEntityASETransformMatrix() );
                    
                    Matrix4f uvScaleFactor = new Matrix4f();
                    float scaleFactor = 1f / 19f;
                    uvScaleFactor.setIdentity();
                    uvScaleFactor.setScale( scaleFactor );
                    
                    Point3f vertices[] = new Point3f[ g.getVertexCount() ];
                    float coordinatesData[] = g.getCoordinatesData().getData();
                    // Coordinates are packed as x, y, z triples, one per vertex.
                    for(int i=0, p=0; p<g.getVertexCount(); p++, i+=3 )
                        vertices[p]=new Point3f(coordinatesData[i], coordinatesData[i+1], coordinatesData[i+2]);
                    g.setTextureCoordinates(1, 0, getCorrectCubeMapping( parentSpaceToEntMatrix, uvScaleFactor, vertices ) );
                }
            }} );
    }

   public static Matrix4d getMatrixUpToEntityRoot( EntityObject entityObject ) {
       EntityObject aentityObject = entityObject;
       EntityObject parentEntityObject = null;
       Matrix4d result = new Matrix4d();
       result.setIdentity();
       
       // Walks up from the entity and stops before the entity whose parent is a Solution, so that
       // top-level entity's own parent-space matrix is left out. Each parent matrix is
       // premultiplied, giving parent*...*self. A null input, or an entity whose parent is a
       // Solution, gives identity.
       while ( aentityObject!=null && !((parentEntityObject=aentityObject.getParentEntity()) instanceof Solution) ) {
           if ( aentityObject instanceof TransformableEntity ) {
               Matrix4d m4d=new Matrix4d( ((TransformableEntity)aentityObject).getEntParentSpaceMatrix() );
               m4d.mul( result );
               result=m4d;
           }
           aentityObject = parentEntityObject;
       }
       return result;
   }
   
   public static Matrix4f getOnlyTopLevelWorldMatrix( EntityObject entityObject ) {
       EntityObject aentityObject = entityObject;
       EntityObject parentEntityObject = null;
       TransformableEntity topEntity = null;
       Matrix4f modelMatrix = new Matrix4f();
       modelMatrix.setIdentity();
       
       // Unlike getMatrixUpToEntityRoot, this includes the entity whose parent is a Solution. The
       // highest transformable entity found supplies the bounding-cube matrix, and identity is
       // returned if there is none.
       while ( aentityObject!=null ) {
           if ( aentityObject instanceof TransformableEntity )
               topEntity = (TransformableEntity) aentityObject;
           parentEntityObject = aentityObject.getParentEntity();
           if ( parentEntityObject instanceof Solution ) 
               break;
           aentityObject = parentEntityObject;
       }
       if (topEntity!=null)
           topEntity.calcEntityBoundingCubeMatrix( modelMatrix );
       return modelMatrix;
   }
   
   public static <E> Matrix4d getMatrixUpToEntityOfClass( EntityObject entityObject, Class<E> toThisClass ) {
       EntityObject aentityObject = entityObject;
       Matrix4d result = new Matrix4d();
       result.setIdentity();
       // Stops at the first object that is an instance of toThisClass and leaves its matrix out,
       // so an entity that matches itself gives identity. With no such ancestor the whole chain is
       // multiplied.
       while ( aentityObject!=null && !toThisClass.isInstance(aentityObject) ) {
           if ( aentityObject instanceof TransformableEntity ) {
               Matrix4d m4d=new Matrix4d( ((TransformableEntity)aentityObject).getEntParentSpaceMatrix() );
               m4d.mul( result );
               result=m4d;
           }
           aentityObject = aentityObject.getParentEntity();
       }
       return result;
   }
    
    public static void afterLoadingASEReadAndApplyExt( Group loadedGeometryGroup, File aseFile, TransformableEntity uvEditEntity ) {
        // Edits are replayed in file order, each acting on the UVs left by the one before, so
        // their order affects the result.
        ArrayList<UVEditEntry> aseHistoryItems = loadAseHistoryItems( aseFile, null );
        if ( aseHistoryItems != null && !aseHistoryItems.isEmpty() ) {
            for (UVEditEntry apply : aseHistoryItems) {
                transformUVsOfFaces(apply, null, null, uvEditEntity, loadedGeometryGroup, aseFile.getName());
            }
        }
    }
    
    public static void transformUVsOfFaces( UVEditEntry apply,
            AseFile[] changedFiles, ArrayList<ArrayList<Shape3D>> illuminationNodes,
            TransformableEntity uvEditEntity,
            Group geometry, String aseFilename ) {
        // The finally releases the write lock and requests a redraw even if an edit throws.
        try {
            ControlView3D.getWriteLock();
            // vectors is a shared static array, so locking it keeps two UV edits from running at
            // once while the view's write lock is held.
            synchronized(vectors) {
                if ( changedFiles!=null && illuminationNodes!=null ) {
                    // changedFiles only sets how many entries of illuminationNodes are used, so
                    // illuminationNodes needs at least that many lists.
                    for (int i = 0; i < changedFiles.length; i++) {
                        for (Shape3D shape : illuminationNodes.get(i)) {
                            transformUVsOfShape(shape, apply, shape.getWorldTransform());
                        }
                    }
                } else {
                    if ( geometry !=null && aseFilename !=null ) {
                        //find all the UV3 shapes in the geometry that match aseFilename...
                        final ArrayList<Shape3D> shapesToChange = new ArrayList<Shape3D>();
                        matchShapesList( shapesToChange, geometry, uvEditEntity,
                                apply.getKeys(), aseFilename );
                        
                        //apply all the changes to each of the shapes now that they've been found...
                        ArrayList<org.openmali.vecmath2.Matrix4f> shapesMatrices = apply.getShapeMatrices();
                        for (int i = 0; i < shapesToChange.size(); i++) {
                            Shape3D shape = shapesToChange.get(i);
                            // shapesMatrices is indexed in the order matchShapesList found the
                            // shapes, so a stored list needs at least one matrix per matched
                            // shape. Without stored matrices the live world transform is used.
                            transformUVsOfShape( shape, apply, ( shapesMatrices !=null ? new org.xith3d.scenegraph.Transform3D(shapesMatrices.get(i)) : shape.getWorldTransform() ) );
                        }
                    }
                }
            }
        } finally {
            ControlView3D.releaseWriteLock();
            ControlView3D.setNeedToRender();
        }        
    }
    
    public static void transformUVsOfShape( Shape3D shape, UVEditEntry apply, org.xith3d.scenegraph.Transform3D shapeToHaloWorld ) {
        boolean[] facesToProcess = apply.getFaces();
        //rotate, zoom and translate the UV coordinates of the shape...
        Geometry geometry = shape.getGeometry();
        int verticesProcessed = 0;
        int vertexCount = geometry.getVertexCount();
        org.openmali.vecmath2.Point3f p1 = new org.openmali.vecmath2.Point3f();
        org.openmali.vecmath2.Point3f p2 = new org.openmali.vecmath2.Point3f();
        org.openmali.vecmath2.Point3f p3 = new org.openmali.vecmath2.Point3f();
        Vector3f u = new Vector3f();
        Vector3f v = new Vector3f();
        Vector3f normal = new Vector3f();
        TexCoord2f tc = new TexCoord2f();
        // Edits go only to the last texture unit.
        int textureLayer = geometry.getNumTextureUnits()-1;
        float[] uMin = new float[6];
        float[] uMax = new float[6];
        float[] vMin = new float[6];
        float[] vMax = new float[6];
        for (int i = 0; i < uMin.length; i++) {
            uMin[i] = Float.POSITIVE_INFINITY;
            vMin[i] = Float.POSITIVE_INFINITY;
            uMax[i] = Float.NEGATIVE_INFINITY;
            vMax[i] = Float.NEGATIVE_INFINITY;
        }        
        /*
        this little section finds the bounding rect around the UV coordinates of the
        facesToProcess before applying the uv transformations. this is necessary for the
        zoom function to work. 
        */
        for (; verticesProcessed<vertexCount; verticesProcessed+=3) {
            geometry.getVertex(verticesProcessed, p1);
            geometry.getVertex(verticesProcessed+1, p2);
            geometry.getVertex(verticesProcessed+2, p3);
            shapeToHaloWorld.transform(p1);
            shapeToHaloWorld.transform(p2);
            shapeToHaloWorld.transform(p3);
            u.set(p2.getX() - p1.getX(), p2.getY() - p1.getY(), p2.getZ() - p1.getZ() );
            v.set(p3.getX() - p2.getX(), p3.getY() - p2.getY(), p3.getZ() - p2.getZ() );
            u.normalize();
            v.normalize();
            normal.cross(u, v);
            normal.normalize();
            // A triangle belongs to a face direction when its unit normal's dot product with that
            // direction reaches COS_ANGLE_45. A degenerate triangle gives a NaN normal, every
            // comparison fails, and the triangle is left untouched.
            for (int faceDir = 0; faceDir < facesToProcess.length; faceDir++) {
                if ( facesToProcess[faceDir] 
                        && normal.dot( vectors[faceDir] )>=COS_ANGLE_45 ) {
                    for (int tri = verticesProcessed; tri < verticesProcessed+3; tri++) {
                        geometry.getTextureCoordinate(textureLayer, tri, tc );
                        uMin[faceDir] = Math.min( uMin[faceDir], tc.getS() );
                        uMax[faceDir] = Math.max( uMax[faceDir], tc.getS() );
                        vMin[faceDir] = Math.min( vMin[faceDir], tc.getT() );
                        vMax[faceDir] = Math.max( vMax[faceDir], tc.getT() );
                    }
                }
            }
        }
        /*
        this creates 1 matrix for each of the 6 faces that are selected,
        to apply the UV transformations that are in the apply parameter.
        */
        Matrix4f[] faceMatrices = new Matrix4f[6];
        // facesToProcess[0..5] is read here, so it needs at least six entries. The triangle loops
        // also index vectors and the six-entry bound arrays with faceDir, so more than six entries
        // would overflow them.
        for (int i = 0; i<faceMatrices.length; i++) {
            if ( facesToProcess[i] ) {
                Matrix4f toOrigin = new Matrix4f();
                toOrigin.setIdentity();
                // The centre comes from the rect measured before any edit. A face direction with
                // no matching triangle keeps infinite bounds and gets a NaN centre, but that
                // matrix is never used, because the apply pass uses the same face test.
                toOrigin.setTranslation( new Vector3f(-(uMax[i]+uMin[i])*0.5f, -(vMax[i]+vMin[i])*0.5f, 0) );
                Matrix4f fromOrigin = new Matrix4f();
                fromOrigin.setIdentity();
                fromOrigin.setTranslation( new Vector3f((uMax[i]+uMin[i])*0.5f, (vMax[i]+vMin[i])*0.5f, 0) );
                Matrix4f scaleMatrix = new Matrix4f();
                scaleMatrix.setIdentity();
                scaleMatrix.m00 = apply.getUScale();
                scaleMatrix.m11 = apply.getVScale();
                Matrix4f rotationMatrix = new Matrix4f();
                rotationMatrix.setIdentity();
                rotationMatrix.rotZ((float)Math.toRadians( apply.getAngle() ));
                Matrix4f translationMatrix = new Matrix4f();
                translationMatrix.setIdentity();
                translationMatrix.setTranslation( new Vector3f(apply.getUOffset(), apply.getVOffset(), 0) );
                faceMatrices[i] = new Matrix4f();
                faceMatrices[i].setIdentity();
                // The products apply right to left, so each texture coordinate is scaled first,
                // then moved by the negated rect centre, rotated about Z, moved back by the centre
                // and finally shifted by the U/V offset. Reordering these calls changes the
                // result, since the steps do not commute in general.
                faceMatrices[i].mul( translationMatrix );
                faceMatrices[i].mul( fromOrigin );
                faceMatrices[i].mul( rotationMatrix );
                faceMatrices[i].mul( toOrigin );
                faceMatrices[i].mul( scaleMatrix );
            }
        }
        /*
        this section applies the appropriate matrix from the 6-element array
        from the section above to each triangle as appropriate.
        */
        verticesProcessed = 0;
        Point3f p = new Point3f();
        // This pass recomputes each normal with the same test as the first pass, so only triangles
        // that were measured for the rect get transformed.
        for (; verticesProcessed<vertexCount; verticesProcessed+=3) {
            geometry.getVertex(verticesProcessed, p1);
            geometry.getVertex(verticesProcessed+1, p2);
            geometry.getVertex(verticesProcessed+2, p3);
            shapeToHaloWorld.transform(p1);
            shapeToHaloWorld.transform(p2);
            shapeToHaloWorld.transform(p3);
            u.set(p2.getX() - p1.getX(), p2.getY() - p1.getY(), p2.getZ() - p1.getZ() );
            v.set(p3.getX() - p2.getX(), p3.getY() - p2.getY(), p3.getZ() - p2.getZ() );
            u.normalize();
            v.normalize();
            normal.cross(u, v);
            normal.normalize();
            for (int faceDir = 0; faceDir < facesToProcess.length; faceDir++) {
                if ( facesToProcess[faceDir] 
                        && normal.dot( vectors[faceDir] ) >= COS_ANGLE_45) {
                    for (int tri = verticesProcessed; tri < verticesProcessed+3; tri++) {
                        geometry.getTextureCoordinate(textureLayer, tri, tc );
                        p.set( tc.getS(), tc.getT(), 0f );
                        faceMatrices[faceDir].transform(p);
                        tc.setS(p.x);
                        tc.setT(p.y);
                        geometry.setTextureCoordinate(textureLayer, tri, tc);
                    }
                }
            }
        }
    }
    
    public static void matchShapesList( ArrayList<Shape3D> aList,
            Group illuminationNodes,
            TransformableEntity button, List<String> keys,
            String key) {
        String shapeName, formattedName;
        for (Shape3D l : findShapesBySubstring(illuminationNodes, "_UV3", new Vector<Shape3D>() ) ) {
            // The greedy pattern drops everything up to the last "_UV3_", so "Desk_UV3_Top"
            // becomes "Top". A name containing "_UV3" but no "_UV3_" stays whole.
            shapeName = l.getName().replaceAll(".*_UV3_", "");
            if (button!=null)
                formattedName = button.formatFinishMap(key, shapeName, true);
            else
                formattedName = null;
            // The break adds each shape at most once, even when several keys match.
            for (String b : keys) {
                if ( (formattedName!=null && doesShapeNameMatch(formattedName, "NULL", b, key)) ||
                        doesShapeNameMatch(shapeName, "NULL", b, key) ) {
                    aList.add(l);
                    break;
                }
            }
        }
    }

    public static final boolean doesShapeNameMatch(String formattedName,
            String textureType, String b, String key) {
        boolean match = false;
        // b is spliced into regular expressions unquoted, so regex characters in a key act as
        // patterns. If the key itself matches b, every shape matches. For b "Top", the names
        // "Top", "Top_UV4_x", "a_UV4_Top", "a_UV4_Top_UV5_x" and "a_UV5_Top" all match.
        if ( key.matches("^"+b+"$") )
            match = true;
        else if ( formattedName.matches("^"+b+"$") )
            match = true;
        else if ( formattedName.matches("^"+b+"_UV4_.*$") )
            match = true;
        else if ( formattedName.matches("^.*_UV4_"+b+"$") )
            match = true;
        else if ( formattedName.matches("^.*_UV4_"+b+"_UV5_.*$") )
            match = true;
        else if ( formattedName.matches("^.*_UV5_"+b+"$") )
            match = true;
        return match;
    }
    /**
     * The companion file sits next to the ASE file, with the name that
     * FileUtilities.removeExtension returns plus ".aseExt".
     */
    public static File getCompanionFile( File aseFile ) {
        final String aseFilename = aseFile.getName();
        return new File( aseFile.getParent(), net.dalmedex.icebox.utilities.FileUtilities.removeExtension( aseFilename ) + ".aseExt" );
    }
    
    /**
     * Returns null when there is no companion file and no list was passed. A list that was passed
     * is cleared in that case.
     */
    public static ArrayList<UVEditEntry> loadAseHistoryItems( File aseFile, ArrayList<UVEditEntry> aseHistoryItems ) {
        File aseExtFile = getCompanionFile(aseFile);
        if ( aseExtFile.exists() ) {
            if ( aseHistoryItems==null ) 
                aseHistoryItems = new ArrayList<UVEditEntry>();
            openAndParseAseExtFile( aseExtFile, aseHistoryItems );
        } else {
            if ( aseHistoryItems!=null ) 
                aseHistoryItems.clear();
        }
        return aseHistoryItems;
    }
    
    public static void openAndParseAseExtFile( File aseExtFile, ArrayList<UVEditEntry> uvEditHistoryList ) {
        // The list is cleared first, so it ends empty when the file cannot be opened.
        uvEditHistoryList.clear();
        BufferedReader in=null;

        try {
            in=new BufferedReader( new FileReader( aseExtFile ) );
        } catch (FileNotFoundException e) {
            logger.error( "Unable to open ase extension file for reading " + aseExtFile.getAbsolutePath() );
            e.printStackTrace();
        }
        if ( in!=null ) {
            String line = null;
            int parseState=0;
            try {
                String[] items;
                while ( (line=in.readLine())!=null ) {
                    UVEditEntry parentEntry=null;
                    line = line.trim();
                    // Lines are trimmed, so '#' comments may be indented. Nothing before the
                    // *UV_TEXTURE_COORDINATE_CHANGES header is parsed.
                    if ( line.startsWith("#") )
                        continue;
                    else if ( parseState==0 && line.startsWith("*UV_TEXTURE_COORDINATE_CHANGES") )
                        parseState=1;
                    else if ( parseState!=0 ) {
                        items = line.split("\\|");
                        int version=0;
                        // Only version 1 records with exactly eight '|' fields are read, and other
                        // lines after the header are skipped. A non-numeric first field, including
                        // a blank line, throws NumberFormatException, which is not caught here.
                        if ( items.length>0 && (version=Integer.parseInt( items[0] ))==1 && items.length==8 ) {
                            String[] dateTimeItems=items[1].split("\\,");
                            Calendar dateTime = Calendar.getInstance();
                            dateTime.set( Calendar.YEAR, Integer.parseInt( dateTimeItems[0] ) );
                            // The file stores months from 1 while Calendar counts from 0, so a
                            // stored 1 becomes Calendar.JANUARY. Milliseconds keep the value from
                            // the time of parsing.
                            dateTime.set( Calendar.MONTH, Integer.parseInt( dateTimeItems[1] ) -1 );
                            dateTime.set( Calendar.DAY_OF_MONTH, Integer.parseInt( dateTimeItems[2] ) );
                            dateTime.set( Calendar.HOUR_OF_DAY, Integer.parseInt( dateTimeItems[3] ) );
                            dateTime.set( Calendar.MINUTE, Integer.parseInt( dateTimeItems[4] ) );
                            dateTime.set( Calendar.SECOND, Integer.parseInt( dateTimeItems[5] ) );
                            String author=items[2];
                            UVEditEntry.EditType uvEditType=UVEditEntry.EditType.valueOf( items[3] );
                            String[] keys=items[4].split("\\,");
                            final ArrayList<String> listOfKeys = new ArrayList<String>();
                            for (String anItem : keys) {
                                listOfKeys.add(anItem);
                            }
                            parentEntry = new UVEditEntry(listOfKeys,true);
                            
                            parentEntry.setVersion(version);
                            
                            parentEntry.setAuthor(author);
                            
                            parentEntry.setType(uvEditType);
                            
                            parentEntry.setDateTime(dateTime);
                            
                            String[] faces = items[5].split("\\,");
                            boolean[] faceSelected = new boolean[UVEditEntry.FaceDirections.values().length];
                            UVEditEntry.FaceDirections[] faceDirs = UVEditEntry.FaceDirections.values();
                            // Missing face flags stay false and extra ones are ignored. Any
                            // nonzero integer selects a face.
                            for (int i=0; i<faceSelected.length && i<faces.length; i++) {
                                faceSelected[i] = ( Integer.parseInt(faces[i])!=0 ) ? true : false;
                                parentEntry.setFace( faceDirs[i], faceSelected[i] );
                            }
                            
                            String[] values = items[6].split("\\,");

                            // The angle is in degrees; transformUVsOfShape converts it with
                            // Math.toRadians.
                            final float angle = Float.parseFloat(values[0]);
                            final float uScale = Float.parseFloat(values[1]);
                            final float vScale = Float.parseFloat(values[2]);
                            final float uOffset = Float.parseFloat(values[3]);
                            final float vOffset = Float.parseFloat(values[4]);
                            parentEntry.setAngle(angle);
                            parentEntry.setUScale(uScale);
                            parentEntry.setVScale(vScale);
                            parentEntry.setUOffset(uOffset);
                            parentEntry.setVOffset(vOffset);
                            
                            String[] shapeMatricesStrings = items[7].split( "\\;" );
                            final ArrayList<org.openmali.vecmath2.Matrix4f> shapeMatrices = new ArrayList<org.openmali.vecmath2.Matrix4f>();
                            // Segment 0 is skipped, so whatever precedes the first ';' is ignored.
                            // Empty segments are skipped, and every other segment needs at least
                            // sixteen comma-separated floats.
                            for (int i=1; i<shapeMatricesStrings.length; i++) {
                                String aMatrixString = shapeMatricesStrings[i];
                                if (aMatrixString.length()>0) {
                                    String[] aMatrixRow = aMatrixString.split("\\,");
                                    org.openmali.vecmath2.Matrix4f m4f = new org.openmali.vecmath2.Matrix4f();
                                    float[] mFloats = new float[16];
                                    for( int number=0; number<mFloats.length; number++ )
                                        mFloats[number] = Float.parseFloat(aMatrixRow[number]);
                                    m4f.set( mFloats[0], mFloats[1], mFloats[2], mFloats[3], 
                                            mFloats[4], mFloats[5], mFloats[6], mFloats[7], 
                                            mFloats[8], mFloats[9], mFloats[10], mFloats[11], 
                                            mFloats[12], mFloats[13], mFloats[14], mFloats[15] );
                                    shapeMatrices.add( m4f );
                                }
                            }
                            // When no matrices are present, the entry keeps no shape matrices.
                            if( !shapeMatrices.isEmpty() )
                                parentEntry.setShapeMatrices( shapeMatrices );
                                
                        }
                        if ( parentEntry!=null ) {
                            uvEditHistoryList.add( parentEntry );
                            parentEntry = null;
                        }
                    }
                }
            } catch (IOException e) {
                logger.error( "Error occurred while reading ase extension file " + aseExtFile.getAbsolutePath() );
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                logger.error( "Error occurred while closing the ase extension file for reading " + aseExtFile.getAbsolutePath() );
                e.printStackTrace();
            }
        }
    }
}
