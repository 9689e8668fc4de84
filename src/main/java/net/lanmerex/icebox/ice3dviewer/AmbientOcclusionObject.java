/*
 * Holds a mesh of triangles or quads as flat vertex arrays, plus per-face data derived from it:
 * unit normals with two perpendicular axes, edge vectors and their dot products, surface areas,
 * and slightly inset per-vertex points, with per-vertex occlusion values where -1 means none yet.
 * The array constructor builds all of this from packed x,y,z floats and computes the normals
 * itself. Subdivision takes two steps: subdivideFace queues a face index in oldFaces and its
 * replacement faces in newFaces on the existing object. The copy constructor then builds a new
 * object without the queued faces, appends the replacements and clears both lists on the source.
 * Replacement faces inherit their parent's normal and keep the occlusion values of corners taken
 * unchanged from the parent.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.VertexFiveFloats;
import net.lanmerex.utilities.VertexIndexListArray;

/**
 * Vertex i belongs to face i / vertsPerFace; per-vertex arrays are indexed that way and per-face
 * arrays have numFaces entries.
 */
public class AmbientOcclusionObject{
	float vnormalAngle;
	
	/**
	 * Face corners, vertsPerFace consecutive entries per face.
	 */
	public Point3f verts[];
	/**
	 * One point per vertex, set by calcOrigins just inside the face at that corner.
	 */
	public Point3f origins[];
	/**
	 * For each vertex, the index of the vertex whose occlusion value it takes; the identity when
	 * no source array is given.
	 */
	public int sharedVertexNormals[];

	/**
	 * In a copy, each entry is the same Vector3f object as its face's normal.
	 */
	public Vector3f vnormals[];
	/**
	 * Set in a copy for vertices whose occlusion value was carried over from the source.
	 */
	public boolean did_vnormals[];
	/**
	 * ortho1 and ortho2 form, with the vertex normal, three mutually perpendicular unit vectors
	 * per vertex.
	 */
	public Vector3f ortho1[];
	public Vector3f ortho2[];

	public float occlusionValues[];	//-1 = no value for this vertex
	
    /**
     * A copy starts with a new empty map sized for twice its vertex count.
     */
    public HashMap<String,VertexIndexListArray> hm_vnormals;
	
	/**
	 * 3 for triangles or 4 for quads.
	 */
	public int vertsPerFace;
	public int numFaces;
	/**
	 * Starts equal to numFaces and drops by one for each face removed in a copy.
	 */
	public int origNumFaces;
	
	/**
	 * Per face, vec1s is p1 - p0 and vec2s is p2 - p0; the dot-product arrays below hold their
	 * products, and vecs_denom is (vec1·vec2)^2 - (vec1·vec1)(vec2·vec2), the terms used to solve
	 * for barycentric coordinates, zero for a degenerate face.
	 */
	public Vector3f vec1s[];
	public Vector3f normals_ortho1[];
	public Vector3f vec2s[];
	public Vector3f normals[];
	public Vector3f normals_ortho2[];
	public float vec1_vec1[];
	public float vec2_vec2[];
	public float vec1_vec2[];
	public float vecs_denom[];
	public float faceSurfaceArea[];
	/**
	 * Per face, the sourceFace value passed to subdivideFace for its parent, or the face's own
	 * index when built from arrays.
	 */
	public int sourceFaces[];
	
	/**
	 * Quads only: edges p2 - p0 and p3 - p0 of the second triangle (p0, p2, p3), with the same
	 * dot-product terms.
	 */
	public Vector3f vec3s[];
	public Vector3f vec4s[];
	public float vec3_vec3[];
	public float vec4_vec4[];
	public float vec3_vec4[];
	public float vecs34_denom[];
	
	/**
	 * Axis-aligned bounds of all vertices; a copy shares these Point3f objects with its source.
	 */
	public Point3f minbb;
	public Point3f maxbb;
	
	/**
	 * Scratch midpoints shared by every instance; Face copies each point it is given, so later
	 * calls may overwrite them.
	 */
	public static Point3f midA = new Point3f();
	public static Point3f midB = new Point3f();
	public static Point3f midC = new Point3f();
	public static Point3f midD = new Point3f();
	public static Point3f midE = new Point3f();
	public static Vector3f vecA = new Vector3f();
	public static Vector3f vecB = new Vector3f();
	public static Vector3f vecC = new Vector3f();
	public static Vector3f vecD = new Vector3f();
	public static Vector3f vecE = new Vector3f();

	/**
	 * Pending subdivision: replacement faces and the indices of the faces they replace, read and
	 * cleared by the copy constructor.
	 */
	public ArrayList<Face> newFaces = null;
	public ArrayList<Integer> oldFaces = null;
	
	/**
	 * Builds the subdivided mesh from source's pending lists; with no pending faces every array
	 * stays null and only the source lists are cleared.
	 */
	public AmbientOcclusionObject(AmbientOcclusionObject source) {
		
		//copy the object, replacing subdivided faces with their new faces
		if (source.newFaces != null) {
			// Each replaced face removes vertsPerFace vertices and each new face adds as many;
			// e.g. 10 triangles with one face split four ways give 30 + (4 - 1) * 3 = 39 vertices,
			// 13 faces.
			verts = new Point3f[source.verts.length + (source.newFaces.size()-source.oldFaces.size())*source.vertsPerFace];
			this.vnormalAngle = source.vnormalAngle;
			this.vertsPerFace = source.vertsPerFace;
			
			origins = new Point3f[verts.length];
			
			numFaces = verts.length / vertsPerFace;
			origNumFaces = source.origNumFaces;
			
			occlusionValues = new float[verts.length];

			sourceFaces = new int[numFaces];

			// New vertices are midpoints or centroids of existing ones, so they stay inside these
			// bounds.
			maxbb = source.maxbb;
			minbb = source.minbb;

			int vInFace = 0;
			int sourcev = 0;
			
			normals = new Vector3f[numFaces];
			normals_ortho1 = new Vector3f[numFaces];
			normals_ortho2 = new Vector3f[numFaces];
			
			// Sorts source.oldFaces ascending in place, so the single forward cursor nextOldFace
			// can match them against faces in index order.
			source.sortFaces();
			int nextOldFace = 0;
			int oldFacesCount = 0;
			if (source.oldFaces!=null)
				oldFacesCount = source.oldFaces.size();
			
			int newFaceNum = 0;
			int v = 0;
			// Source vertices are copied first in their order, skipping queued faces; once all are
			// consumed, the new faces are appended.
			while (v < verts.length) {
				
				if (sourcev >= source.verts.length) {
					Face face = source.newFaces.get(newFaceNum);
					newFaceNum++;
					
					// origFace indexes the source, so the new face takes its parent's normal and
					// axes.
					normals[v/vertsPerFace] = source.normals[face.origFace];
					normals_ortho1[v/vertsPerFace] = source.normals_ortho1[face.origFace];
					normals_ortho2[v/vertsPerFace] = source.normals_ortho2[face.origFace];
					sourceFaces[v/vertsPerFace] = face.sourceFace;
					
					verts[v] = face.p1;
					// A corner taken from the source keeps that vertex's occlusion value; a
					// midpoint gets -1.
					if (face.origVIndex1 != -1)
						occlusionValues[v] = source.occlusionValues[face.origVIndex1];
					else
						occlusionValues[v] = -1;					
					
					verts[v+1] = face.p2;
					if (face.origVIndex2 != -1)
						occlusionValues[v+1] = source.occlusionValues[face.origVIndex2];
					else
						occlusionValues[v+1] = -1;
					verts[v+2] = face.p3;
					if (face.origVIndex3 != -1)
						occlusionValues[v+2] = source.occlusionValues[face.origVIndex3];
					else
						occlusionValues[v+2] = -1;
					
					if (vertsPerFace == 4) {
						verts[v+3] = face.p4;
						if (face.origVIndex4 != -1)
							occlusionValues[v+3] = source.occlusionValues[face.origVIndex4];
						else
							occlusionValues[v+3] = -1;
					}
					
					v += vertsPerFace;
				} else {
					boolean delete = false;
					
					// Checked only at a face's first vertex, so a whole face is either kept or
					// skipped.
					if (vInFace == 0) {
						int thisFaceNum = sourcev / vertsPerFace;
						
						if (oldFacesCount > 0) {
							
							// Advance past queued indices below this face; stop at a match or at
							// an index above it.
							while (nextOldFace < oldFacesCount) {
								int oldFaceNum = source.oldFaces.get(nextOldFace).intValue();
								if (thisFaceNum == oldFaceNum) {
									delete = true;
									origNumFaces--;
									break;
								} else if (thisFaceNum < oldFaceNum)
									break;
								else if (thisFaceNum > oldFaceNum)
									nextOldFace++;
							}
							
						}
					}
		
					// Skipping moves sourcev over the whole face while v and vInFace stay put.
					if (delete) {
						sourcev += vertsPerFace;
						continue;
					}
					
					if (vInFace == 0) {
						// Per-face data is copied once, at the face's first vertex.
						normals[v/vertsPerFace] = source.normals[sourcev/vertsPerFace];
						normals_ortho1[v/vertsPerFace] = source.normals_ortho1[sourcev/vertsPerFace];
						normals_ortho2[v/vertsPerFace] = source.normals_ortho2[sourcev/vertsPerFace];
						
						sourceFaces[v/vertsPerFace] = source.sourceFaces[sourcev/vertsPerFace];
					}
					
					verts[v] = source.verts[sourcev];
					occlusionValues[v] = source.occlusionValues[sourcev];
					
					v++;
					sourcev++;
					vInFace++;
					if (vInFace == vertsPerFace)
						vInFace = 0;
				}
			}
			
			// Needs verts fully filled, since each origin reads every corner of its face.
			calcOrigins();
			
			// Every vertex starts mapped to itself and holding its face's normal object.
			sharedVertexNormals = new int[verts.length];
			vnormals = new Vector3f[verts.length];
			for (int c=0; c < verts.length; c++) {
				sharedVertexNormals[c] = c;
				vnormals[c] = normals[c/vertsPerFace];
			}
			hm_vnormals = new HashMap<String,VertexIndexListArray>(verts.length*2,0.75f);
			// With false, the normals, axes and sourceFaces copied above are kept and only the
			// edge terms are recomputed; faceSurfaceArea is reallocated and stays zero.
			calcNormals(false);
			// Passing vnormals back in allocates did_vnormals and the per-vertex axes.
			calcVNormalOrthos(vnormals);

			
			// With the identity mapping set above, this flags each vertex that already has an
			// occlusion value.
			for (int i=0; i < did_vnormals.length; i++) {
				if (occlusionValues[sharedVertexNormals[i]] != -1) {
					did_vnormals[sharedVertexNormals[i]] = true;
					occlusionValues[i] = occlusionValues[sharedVertexNormals[i]];
				}
			}
		}
		// Clearing the pending lists means later subdivideFace calls on source start new lists.
		source.newFaces = null;
		source.oldFaces = null;
		
	}
	
	/**
	 * Places each origin at 0.999 of its vertex plus 0.0005 of each of two other corners; the
	 * weights sum to 1, so the point lies just inside the corner. E.g. corners (0,0,0), (1,0,0),
	 * (0,1,0) give (0.0005, 0.0005, 0) for the first. A quad's fourth corner uses corners 0 and 2.
	 */
	public void calcOrigins() {
		
		for (int t = 0; t < numFaces; t++) {
			int v = t*vertsPerFace;
			
			origins[v] = new Point3f();
			origins[v].x = verts[v].x*0.999f+verts[v+1].x*0.0005f+verts[v+2].x*0.0005f;
			origins[v].y = verts[v].y*0.999f+verts[v+1].y*0.0005f+verts[v+2].y*0.0005f;
			origins[v].z = verts[v].z*0.999f+verts[v+1].z*0.0005f+verts[v+2].z*0.0005f;
			
			origins[v+1] = new Point3f();
			origins[v+1].x = verts[v].x*0.0005f+verts[v+1].x*0.999f+verts[v+2].x*0.0005f;
			origins[v+1].y = verts[v].y*0.0005f+verts[v+1].y*0.999f+verts[v+2].y*0.0005f;
			origins[v+1].z = verts[v].z*0.0005f+verts[v+1].z*0.999f+verts[v+2].z*0.0005f;
			
			origins[v+2] = new Point3f();
			origins[v+2].x = verts[v].x*0.0005f+verts[v+1].x*0.0005f+verts[v+2].x*0.999f;
			origins[v+2].y = verts[v].y*0.0005f+verts[v+1].y*0.0005f+verts[v+2].y*0.999f;
			origins[v+2].z = verts[v].z*0.0005f+verts[v+1].z*0.0005f+verts[v+2].z*0.999f;
			
			if (vertsPerFace == 4) {
				origins[v+3] = new Point3f();
				origins[v+3].x = verts[v].x*0.0005f+verts[v+2].x*0.0005f+verts[v+3].x*0.999f;
				origins[v+3].y = verts[v].y*0.0005f+verts[v+2].y*0.0005f+verts[v+3].y*0.999f;
				origins[v+3].z = verts[v].z*0.0005f+verts[v+2].z*0.0005f+verts[v+3].z*0.999f;
			}
		}
	}
	
	/**
	 * Takes packed x,y,z floats, three per vertex, and needs at least one vertex because the
	 * bounds start from the first. Floats past a multiple of 3 are dropped, and vertices past the
	 * last full face are stored but belong to no face.
	 */
	public AmbientOcclusionObject (
			float verts_source[], int vertsPerFace, 
			int sharedVertexNormalsSource[], 
			Vector3f inputVertexNormals[], float vnormalAngle,
            HashMap<String,VertexIndexListArray> hm_vnormals
 		) {
		
		minbb = new Point3f();
		maxbb = new Point3f();
		
		
        this.hm_vnormals = hm_vnormals;
		this.vnormalAngle = vnormalAngle;
		this.vertsPerFace = vertsPerFace;
		
		verts = new Point3f[verts_source.length/3];
		origins = new Point3f[verts.length];
		
		numFaces = verts.length / vertsPerFace;
		origNumFaces = numFaces;
		
		occlusionValues = new float[verts.length];
		
		minbb.x = verts_source[0];
		maxbb.x = verts_source[0] ;
		minbb.y = verts_source[1] ;
		maxbb.y = verts_source[1] ;
		minbb.z = verts_source[2] ;
		maxbb.z = verts_source[2] ;

		for (int i=0; i < verts.length; i++) {
			verts[i] = new Point3f(
					verts_source[i*3+0],
					verts_source[i*3+1],
					verts_source[i*3+2]
					);
			
			// Every vertex starts with no occlusion value.
			occlusionValues[i] = -1;

			if (minbb.x > verts[i].x)
				minbb.x = verts[i].x;
			if (minbb.y > verts[i].y)
				minbb.y = verts[i].y;
			if (minbb.z > verts[i].z)
				minbb.z = verts[i].z;
			if (maxbb.x < verts[i].x)
				maxbb.x = verts[i].x;
			if (maxbb.y < verts[i].y)
				maxbb.y = verts[i].y;
			if (maxbb.z < verts[i].z)
				maxbb.z = verts[i].z;
		}
		
		calcOrigins();
		
		// A non-null sharedVertexNormalsSource must have at least numFaces * vertsPerFace entries;
		// null maps each vertex to itself.
		sharedVertexNormals = new int[numFaces * vertsPerFace];
		for (int c=0; c < sharedVertexNormals.length; c++) {
			if (sharedVertexNormalsSource != null)
				sharedVertexNormals[c] = sharedVertexNormalsSource[c];
			else
				sharedVertexNormals[c] = c;
		}
		// true computes face normals, axes and areas, and sets sourceFaces[i] to i.
		calcNormals(true);
		// With null input, vnormals, did_vnormals and the per-vertex axes stay null.
		calcVNormalOrthos(inputVertexNormals);
	}

	/**
	 * Adopts the given array as vnormals and builds two unit axes per normal, perpendicular to it
	 * and to each other; does nothing on null. The array must not be longer than numFaces *
	 * vertsPerFace, the size of the axis arrays.
	 */
	public void calcVNormalOrthos(Vector3f inputVertexNormals[]) {
		Vector3f workVec = new Vector3f();
		Vector3f deflectVec = new Vector3f(-1,-1,-1);
		deflectVec.normalize();
		
		if (inputVertexNormals != null) {
			vnormals = inputVertexNormals;
			
			did_vnormals = new boolean[vnormals.length];
			
			ortho1 = new Vector3f[numFaces * vertsPerFace];
			ortho2 = new Vector3f[numFaces * vertsPerFace];
			for (int i=0; i < vnormals.length; i++) {
				
				workVec.x = deflectVec.x;
				workVec.y = deflectVec.y;
				workVec.z = deflectVec.z;
				
				// A seed nearly parallel to the normal gives a near-zero cross product; this fires
				// for normals near ±(1,1,1)/√3, against which (1,-1,1) has a cosine of only 1/3.
				if (Math.abs(vnormals[i].dot(workVec)) > 0.98) {
					workVec.x = 1;
					workVec.y = -1;
					workVec.z = 1;
				}
				
				ortho1[i] = new Vector3f();
				// ortho1 = seed × normal is perpendicular to the normal; ortho2 = ortho1 × normal
				// is perpendicular to both.
				ortho1[i].cross(workVec,vnormals[i]);
				ortho1[i].normalize();
				
				ortho2[i] = new Vector3f();
				ortho2[i].cross(ortho1[i],vnormals[i]);
				ortho2[i].normalize();
			}
		}
	}
	
	/**
	 * Computes per-face edge vectors, their dot products and the denominators; with calcTriangle
	 * true it also allocates and fills normals, their axes, surface areas and sourceFaces. A
	 * normal is (p1 - p0) × (p2 - p0), so corners counter-clockwise as seen from one side give a
	 * normal toward that side.
	 */
	public void calcNormals(boolean calcTriangle) {
		Vector3f workVec = new Vector3f();
		Vector3f deflectVec = new Vector3f(-1,-1,-1);
		deflectVec.normalize();
		
		vec1s = new Vector3f[numFaces];
		vec2s = new Vector3f[numFaces];

		if (calcTriangle) {
			normals = new Vector3f[numFaces];
			
			normals_ortho1 = new Vector3f[numFaces];
			normals_ortho2 = new Vector3f[numFaces];
			
			sourceFaces = new int[numFaces];
		}
		
		vec1_vec1 = new float[numFaces];
		vec1_vec2 = new float[numFaces];
		vec2_vec2 = new float[numFaces];
		vecs_denom = new float[numFaces];
		
		faceSurfaceArea = new float[numFaces];
		if (vertsPerFace == 4)  {
			vec3s = new Vector3f[numFaces];
			vec4s = new Vector3f[numFaces];
			vec3_vec3 = new float[numFaces];
			vec3_vec4 = new float[numFaces];
			vec4_vec4 = new float[numFaces];
			vecs34_denom = new float[numFaces];
		}

		float mag;
		Vector3f crossVec = new Vector3f();
		for (int i=0; i < numFaces; i++) {
			int pi3 = i*vertsPerFace+3;
			int pi2 = i*vertsPerFace+2;
			int pi1 = i*vertsPerFace+1;
			int pi0 = i*vertsPerFace+0;
			vec1s[i] = new Vector3f();
			vec2s[i] = new Vector3f();
			
			if (calcTriangle) {
				normals[i] = new Vector3f();
				normals_ortho1[i] = new Vector3f();
				normals_ortho2[i] = new Vector3f();
				
				sourceFaces[i] = i;
			}
			
			if (vertsPerFace == 4) {
				vec3s[i] = new Vector3f();
				vec4s[i] = new Vector3f();
			}
			
			vec2s[i] = new Vector3f(verts[pi2].x - verts[pi0].x, verts[pi2].y - verts[pi0].y, verts[pi2].z - verts[pi0].z);
			vec1s[i] = new Vector3f(verts[pi1].x - verts[pi0].x, verts[pi1].y - verts[pi0].y, verts[pi1].z - verts[pi0].z);
			
			if (calcTriangle) {
				// The cross product written out; the y line is the negated form of vec1.z*vec2.x -
				// vec1.x*vec2.z.
				normals[i].x = vec1s[i].y * vec2s[i].z - vec1s[i].z * vec2s[i].y;
				normals[i].y = -(vec1s[i].x * vec2s[i].z - vec1s[i].z * vec2s[i].x);
				normals[i].z = vec1s[i].x * vec2s[i].y - vec1s[i].y * vec2s[i].x;
				
				// The unnormalized length is twice the triangle area; e.g. the square (0,0,0),
				// (1,0,0), (1,1,0), (0,1,0) gives normal (0,0,1) and 0.5 here, and the second
				// triangle below adds 0.5 for a total of 1.0.
				mag = (float)Math.sqrt(normals[i].x*normals[i].x + normals[i].y*normals[i].y + normals[i].z*normals[i].z);
				faceSurfaceArea[i] = 0.5f * mag;
				
				normals[i].normalize();
				
				workVec.x = deflectVec.x;
				workVec.y = deflectVec.y;
				workVec.z = deflectVec.z;
				if (Math.abs(normals[i].dot(workVec)) > 0.98) {
					workVec.x = 1;
					workVec.y = -1;
					workVec.z = 1;
				}
				
				normals_ortho1[i].cross(workVec,normals[i]);
				// Crossing before normalizing ortho1 only scales ortho2, and both are normalized
				// after.
				normals_ortho2[i].cross(normals_ortho1[i],normals[i]);
				normals_ortho1[i].normalize();
				normals_ortho2[i].normalize();

			}

			vec1_vec1[i] = vec1s[i].x * vec1s[i].x + vec1s[i].y * vec1s[i].y + vec1s[i].z * vec1s[i].z;
			vec2_vec2[i] = vec2s[i].x * vec2s[i].x + vec2s[i].y * vec2s[i].y + vec2s[i].z * vec2s[i].z;
			vec1_vec2[i] = vec1s[i].x * vec2s[i].x + vec1s[i].y * vec2s[i].y + vec1s[i].z * vec2s[i].z;
			// For the unit square's first triangle this is 1*1 - 1*2 = -1.
			vecs_denom[i] = vec1_vec2[i]*vec1_vec2[i] - vec1_vec1[i] * vec2_vec2[i];

			if (vertsPerFace == 4) {
				vec4s[i] = new Vector3f(verts[pi3].x - verts[pi0].x, verts[pi3].y - verts[pi0].y, verts[pi3].z - verts[pi0].z);
				vec3s[i] = new Vector3f(verts[pi2].x - verts[pi0].x, verts[pi2].y - verts[pi0].y, verts[pi2].z - verts[pi0].z);
				
				// crossVec is scratch reused across faces; its length counts toward the area only
				// when calcTriangle is true.
				crossVec.cross(vec3s[i],vec4s[i]);
				if (calcTriangle) {
					mag = (float)Math.sqrt(crossVec.x*crossVec.x + crossVec.y*crossVec.y + crossVec.z*crossVec.z);
					faceSurfaceArea[i]+= 0.5f * mag;
				}

				vec3_vec3[i] = vec3s[i].x * vec3s[i].x + vec3s[i].y * vec3s[i].y + vec3s[i].z * vec3s[i].z;
				vec4_vec4[i] = vec4s[i].x * vec4s[i].x + vec4s[i].y * vec4s[i].y + vec4s[i].z * vec4s[i].z;
				vec3_vec4[i] = vec3s[i].x * vec4s[i].x + vec3s[i].y * vec4s[i].y + vec3s[i].z * vec4s[i].z;
				vecs34_denom[i] = vec3_vec4[i]*vec3_vec4[i] - vec3_vec3[i] * vec4_vec4[i];
			}
		}
	}
	
	
	//****** sorting of the oldFaces list
	
	public void quickSort(ArrayList<Integer> a, int lo0, int hi0) 
	{
	    int lo = lo0;
	    int hi = hi0;
	    Integer pivot;
	    
	    //get pivot
	    pivot = a.get(hi0);

	    // Lomuto partition around the last element: entries <= pivot are swapped to the front,
	    // then the pivot moves to i+1, its final sorted place p.
	    int i = lo0 - 1;
	    for (int j = lo0; j < hi0; j++) {
	    	Integer t = a.get(j);
	    	if (t <= pivot) {
	    		i++;
	    		t = a.get(j);
	    		a.set(j,a.get(i));
	    		a.set(i,t);
	    	}
	    }
	    Integer temp = a.get(i+1);
	    a.set(i+1, a.get(hi0));
	    a.set(hi0, temp);
	    int p = i+1;
	    
		// Each side of p is sorted only if non-empty; a one-element range stops here.
		if ( lo < hi ) 
	    {       
	      if ( lo < p ) 
	        quickSort(a, lo, p-1);

	      if ( p < hi ) 
	        quickSort(a, p+1, hi);
	    }
	    else
	      return;
	}
	
	/**
	 * Needs at least one entry, which subdivideFace always adds when it creates newFaces.
	 */
	public void sortFaces() {
		quickSort(oldFaces,0,oldFaces.size()-1);
	}
	
	//****** work on the faces themselves
	
	private class Face {
		/**
		 * The sourceFace value given to subdivideFace; stored in the copy's sourceFaces.
		 */
		int sourceFace;
		/**
		 * Index of the replaced face in the subdividing object, used to copy its normal.
		 */
		int origFace;
		
		/**
		 * Source vertex index per corner, or -1 for a new point with no occlusion value yet.
		 */
		int origVIndex1;
		int origVIndex2;
		int origVIndex3;
		int origVIndex4;
		
		/**
		 * Copies of the corner points, not the caller's objects.
		 */
		Point3f p1;
		Point3f p2;
		Point3f p3;
		Point3f p4;
		
		Face(int sourceFace, int origFace, Point3f _p1, Point3f _p2, Point3f _p3) {
			this.sourceFace = sourceFace;
			this.origFace = origFace;

			this.origVIndex1 = -1;
			this.origVIndex2 = -1;
			this.origVIndex3 = -1;
			this.origVIndex4 = -1;
			
			p1 = new Point3f(_p1);
			p2 = new Point3f(_p2);
			p3 = new Point3f(_p3);
		}
		
		Face(int sourceFace, int origFace, int origVIndex1, Point3f _p2, int origVIndex2, Point3f _p3, int origVIndex3) {
			this.sourceFace = sourceFace;
			this.origFace = origFace;

			this.origVIndex1 = origVIndex1;
			this.origVIndex2 = origVIndex2;
			this.origVIndex3 = origVIndex3;

			// Corner 1 always comes from an existing vertex of the enclosing object, read through
			// origVIndex1.
			p1 = new Point3f(verts[origVIndex1]);
			p2 = new Point3f(_p2);
			p3 = new Point3f(_p3);
		}
		
		Face(int sourceFace, int origFace, int origVIndex1, Point3f _p2, int origVIndex2, Point3f _p3, int origVIndex3, Point3f _p4, int origVIndex4) {
			this(sourceFace,origFace,origVIndex1,_p2,origVIndex2,_p3,origVIndex3);

			// Only this form sets p4; the triangle forms leave it null.
			p4 = new Point3f(_p4);
			this.origVIndex4 = origVIndex4;
		}
	}
	
	/**
	 * Queues face for replacement and adds its replacement faces; split is a bitmask of edges to
	 * halve. For triangles 0x1 halves p0-p1 (midA), 0x2 halves p1-p2 (midB) and 0x4 halves p2-p0
	 * (midC): one bit gives two triangles, two bits three, all bits four. For quads bit 1 halves
	 * p0-p1 and p2-p3, bit 2 halves p1-p2 and p3-p0, and 3 gives four quads around the centroid.
	 */
	public void subdivideFace(int sourceFace, int face, boolean groupFlag, int split) {
		
		int pi3 = face*vertsPerFace+3;
		int pi2 = face*vertsPerFace+2;
		int pi1 = face*vertsPerFace+1;
		int pi0 = face*vertsPerFace+0;
		
		if ((split & 0x1) != 0) {
			midA.x = (verts[pi1].x+verts[pi0].x)*0.5f;
			midA.y = (verts[pi1].y+verts[pi0].y)*0.5f;
			midA.z = (verts[pi1].z+verts[pi0].z)*0.5f;
		}
		if ((split & 0x2) != 0) {
			midB.x = (verts[pi1].x+verts[pi2].x)*0.5f;
			midB.y = (verts[pi1].y+verts[pi2].y)*0.5f;
			midB.z = (verts[pi1].z+verts[pi2].z)*0.5f;
		}
		
		if (newFaces == null) {
			newFaces = new ArrayList<Face>();
		}
		if (oldFaces == null) {
			oldFaces = new ArrayList<Integer>();
		}
		
		// Queued before the cases below, so a split value matching none still removes the face
		// with nothing in its place.
		oldFaces.add(new Integer(face));
		
		if (vertsPerFace == 3) {
			if ((split & 0x4) != 0) {
				midC.x = (verts[pi0].x+verts[pi2].x)*0.5f;
				midC.y = (verts[pi0].y+verts[pi2].y)*0.5f;
				midC.z = (verts[pi0].z+verts[pi2].z)*0.5f;
			}
			
			if (split == 0x7) {
				// New faces keep the parent's corner order, so their normals point the same way;
				// e.g. p0, midA, midC turns toward p1 then p2, as p0, p1, p2 does.
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, midC, -1));
				newFaces.add(new Face(sourceFace, face, pi1, midB, -1, midA, -1));
				newFaces.add(new Face(sourceFace, face, pi2, midC, -1, midB, -1));
				newFaces.add(new Face(sourceFace, face, midA, midB, midC));
			} else if (split == 0x1) {
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, verts[pi2], pi2));
				newFaces.add(new Face(sourceFace, face, pi1, verts[pi2], pi2, midA, -1));
			} else if (split == 0x2) {
				newFaces.add(new Face(sourceFace, face, pi0, verts[pi1], pi1, midB, -1));
				newFaces.add(new Face(sourceFace, face, pi0, midB, -1, verts[pi2], pi2));
			} else if (split == 0x4) {
				newFaces.add(new Face(sourceFace, face, pi0, verts[pi1], pi1, midC, -1));
				newFaces.add(new Face(sourceFace, face, pi1, verts[pi2], pi2, midC, -1));
			} else if (split == 0x3) {
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, verts[pi2], pi2));
				newFaces.add(new Face(sourceFace, face, pi1, midB, -1, midA, -1));
				newFaces.add(new Face(sourceFace, face, pi2, midA, -1, midB, -1));
			} else if (split == 0x5) {
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, midC, -1));
				newFaces.add(new Face(sourceFace, face, pi1, verts[pi2], pi2, midA, -1));
				newFaces.add(new Face(sourceFace, face, pi2, midC, -1, midA, -1));
			} else if (split == 0x6) {
				newFaces.add(new Face(sourceFace, face, pi0, verts[pi1], pi1, midB, -1));
				newFaces.add(new Face(sourceFace, face, pi2, midC, -1, midB, -1));
				newFaces.add(new Face(sourceFace, face, pi0, midB, -1, midC, -1));
			}
		} else {
			// Quad bit 1 also halves the opposite edge, p2-p3, into midC.
			if ((split & 1) != 0) {
				midC.x = (verts[pi3].x+verts[pi2].x)*0.5f;
				midC.y = (verts[pi3].y+verts[pi2].y)*0.5f;
				midC.z = (verts[pi3].z+verts[pi2].z)*0.5f;
			}
			// Quad bit 2 halves p3-p0 into midD, opposite midB on p1-p2.
			if ((split & 2) != 0) {
				midD.x = (verts[pi3].x+verts[pi0].x)*0.5f;
				midD.y = (verts[pi3].y+verts[pi0].y)*0.5f;
				midD.z = (verts[pi3].z+verts[pi0].z)*0.5f;
			}
			if (split == 0x3) {				
				// Centroid of all four corners, the corner shared by the four new quads.
				midE.x = (verts[pi0].x+verts[pi1].x+verts[pi2].x+verts[pi3].x)*0.25f;
				midE.y = (verts[pi0].y+verts[pi1].y+verts[pi2].y+verts[pi3].y)*0.25f;
				midE.z = (verts[pi0].z+verts[pi1].z+verts[pi2].z+verts[pi3].z)*0.25f;
			}
			if (split == 0x3) {
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, midE, -1, midD, -1));
				newFaces.add(new Face(sourceFace, face, pi1, midB, -1, midE, -1, midA, -1));
				newFaces.add(new Face(sourceFace, face, pi2, midC, -1, midE, -1, midB, -1));
				newFaces.add(new Face(sourceFace, face, pi3, midD, -1, midE, -1, midC, -1));
			} else if (split == 0x1) {
				newFaces.add(new Face(sourceFace, face, pi0, midA, -1, midC, -1, verts[pi3], pi3));
				newFaces.add(new Face(sourceFace, face, pi1, verts[pi2], pi2, midC, -1, midA, -1));
			} else if (split == 0x2) {
				newFaces.add(new Face(sourceFace, face, pi0, verts[pi1], pi1, midB, -1, midD, -1));
				newFaces.add(new Face(sourceFace, face, pi2, verts[pi3], pi3, midD, -1, midB, -1));
			}
		}
		
	}
	
	
	
	public int[] getFaces(int p1, int p2) {
		// Room for six face indices, with -1 marking an empty slot.
		int MAX_FACE_MATCHES = 6;
		int[] returnValue = new int[MAX_FACE_MATCHES];
		int count = 0;
		for (int i=0; i < MAX_FACE_MATCHES; i++)
			returnValue[i] = -1;
		
		VertexFiveFloats key1 = VertexIndexListArray.makeHashKey(verts[p1]);
    	VertexIndexListArray vil1 = hm_vnormals.get(key1);

		VertexFiveFloats key2 = VertexIndexListArray.makeHashKey(verts[p2]);
    	VertexIndexListArray vil2 = hm_vnormals.get(key2);
		
		return returnValue;
	}
	
}
