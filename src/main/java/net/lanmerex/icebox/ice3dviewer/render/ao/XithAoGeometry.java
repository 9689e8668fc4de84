/*
 * Adapts a Xith3D Shape3D into the mesh form used by the AO baker. The constructor reads the
 * shape's geometry, which must be one of four triangle or quad array kinds, and unrolls it into a
 * flat list of triangle corners. It can move the points into world space, and it records their
 * bounding box. It then calls createVertexNormalsAndSharedIndices, which computes per-triangle
 * normals, groups corners by hash key into lists with smooth normals, splits those lists by uvs
 * and rebuilds compact coordinate, normal, uv and shade buffers with one index per corner.
 * explodeIndices undoes the sharing, setAOTexture turns baked values into a grey image, and
 * getIndexedGeom turns the stored buffers back into a local-space IndexedTriangleArray.
 */
package net.lanmerex.icebox.ice3dviewer.render.ao;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.i3d.Shape3DVertexAO;
import net.dalmedex.icescenegraph.geometry.IntHashMap;
import net.dalmedex.icescenegraph.geometry.VertexIndexList;
import net.dalmedex.icescenegraph.geometry.VertexIndexListArray;
import net.dalmedex.render.baking.ao.AmbientOcclusionObject;
import net.dalmedex.render.baking.ao.AoGeometry;
import net.dalmedex.render.baking.ao.AoShadingData;

import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedQuadArray;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TriangleArray;

public class XithAoGeometry implements AoGeometry {
	/**
	 * Source shape; its world transform is read when coordinates are moved into world space and
	 * again when getIndexedGeom moves them back.
	 */
	private Shape3D shape;
	/**
	 * Set to true only by the four recognised geometry branches of the constructor.
	 */
	private boolean canOcclude = false;
	/**
	 * Three floats (x, y, z) per vertex; after construction these are the compacted shared
	 * vertices, in world space when useTransformUponInitialize is set.
	 */
	private float[] coords;
	/**
	 * Three entries per triangle, each pointing at a vertex in coords; after sharing there is one
	 * entry per original triangle corner.
	 */
	private int[] indices;
	/**
	 * One x, y, z normal per triangle, in the same triangle order as indices.
	 */
	private float[] faceNormals;
	/**
	 * Slot 0 holds the AO uv set and slot 1 the regular uv set, two floats per vertex; either slot
	 * may stay null.
	 */
	private float[][] uvCoords = { null, null };
	/**
	 * Smooth vertex normals, one x, y, z per vertex of coords.
	 */
	private float[] vNormals;
	private IntHashMap vNormalsHashMap;
	private AoShadingData shadingData;
	/**
	 * Six floats: minimum x, y, z, then maximum x, y, z over coords.
	 */
	private float[] aabb;
	private BufferedImage aoTexture;
	private boolean isGhost = false;
	/**
	 * Texture-coordinate set that regular uvs are read from: 0 with fewer than two sets, otherwise
	 * 1.
	 */
	private int colorsFrom;
	private boolean useTransformUponInitialize;
	/**
	 * Per-vertex shade scaled to 0..1 from the shape's 0..255 values; exposed as the occlusion
	 * values and compacted along with the vertices.
	 */
	private float[] aoShades;

	/**
	 * Used only by shallowCopy, which fills the fields itself.
	 */
	private XithAoGeometry() {

	}

	/**
	 * The flag is returned by isGhostObject and copied by shallowCopy.
	 */
	public void setGhost( boolean ghost ) {
		isGhost = ghost;
	}

	@SuppressWarnings( "unused" )
	public Shape3D getShape() {
		return shape;
	}

	/**
	 * Defaults to storing coordinates in world space.
	 */
	@SuppressWarnings( "unused" )
	public XithAoGeometry( Shape3D shape ) {
		this( shape, true );
	}

	/**
	 * useTransformUponInitialize decides whether coordinates are stored in world space;
	 * getIndexedGeom checks the same flag to undo it with the inverse transform.
	 */
	@SuppressWarnings( "unused" )
	public XithAoGeometry( Shape3D shape, boolean useTransformUponInitialize ) {
		this.shape = shape;
		this.useTransformUponInitialize = useTransformUponInitialize;

		// -1 means no AO uv set is read, so uvCoords[0] stays null.
		int aoUvsFrom = -1;
		int textureUnitCount = 0;
		if( shape.getGeometry().getNumTextureUnits() > 0 ) {
			// NUMBER OF TEXTURE-COORD SETS. NOT APPEARANCE TEXTURES
			textureUnitCount = shape.getGeometry().getNumTextureUnits();
		}
		// With two or more texture-coordinate sets, set 0 holds the AO uvs and set 1 the regular uvs.
		if( textureUnitCount < 2 ) {
			this.colorsFrom = 0;
		} else {
			this.colorsFrom = 1;
			aoUvsFrom = 0;
		}

		// Only the four array kinds tested below are handled; for any other geometry the
		// constructor ends with coords, indices and aabb still null.
		Geometry nodeGeomBase = shape.getGeometry();
		if( nodeGeomBase instanceof IndexedTriangleArray ) {
			// INDEXED TRIANGLE-ARRAY
			canOcclude = true;
			IndexedTriangleArray tri = (IndexedTriangleArray) nodeGeomBase;
			// Copies are taken because initializeCoords transforms its array in place and keeps
			// it, so the shape's own buffers are never written.
			float[] newCoords = tri.getCoordinatesData().getData().clone();
			int[] indicesOriginalSNOT = tri.getIndexData().getData().clone();

			// One output corner per index entry, so shared vertices are duplicated; 12 indices
			// give 12 corners and 36 floats.
			float[] newNewCoords = new float[indicesOriginalSNOT.length * 3];
			float[] newNewUVs = null;
			float[] normalUvs = null;
			// Regular uvs are read whenever any texture-coordinate set exists, from set
			// colorsFrom.
			if( textureUnitCount > 0 ) {
				normalUvs = tri.getTexCoordsData( colorsFrom ).getData().clone();
				newNewUVs = new float[indicesOriginalSNOT.length * 2];
			}
			float[] aoUvs = null;
			float[] newNewAoUvs = new float[indicesOriginalSNOT.length * 2];
			if( aoUvsFrom != -1 ) {
				aoUvs = tri.getTexCoordsData( aoUvsFrom ).getData().clone();
			}

			int[] originalVertexShades = null;
			float[] newScales = null;
			// Shape3DVertexAO supplies one 0..255 shade per source vertex; newScales gets one
			// value per corner.
			if( shape instanceof Shape3DVertexAO ) {
				Shape3DVertexAO vertexAO = (Shape3DVertexAO) shape;
				originalVertexShades = vertexAO.getAoShades();
				newScales = new float[indicesOriginalSNOT.length];
			}

			for( int i = 0; i < indicesOriginalSNOT.length; i++ ) {
				newNewCoords[i * 3 + 0] = newCoords[indicesOriginalSNOT[i] * 3 + 0];
				newNewCoords[i * 3 + 1] = newCoords[indicesOriginalSNOT[i] * 3 + 1];
				newNewCoords[i * 3 + 2] = newCoords[indicesOriginalSNOT[i] * 3 + 2];
				if( normalUvs != null ) {
					newNewUVs[i * 2 + 0] = normalUvs[indicesOriginalSNOT[i] * 2 + 0];
					newNewUVs[i * 2 + 1] = normalUvs[indicesOriginalSNOT[i] * 2 + 1];
				}
				if( aoUvs != null ) {
					newNewAoUvs[i * 2 + 0] = aoUvs[indicesOriginalSNOT[i] * 2 + 0];
					newNewAoUvs[i * 2 + 1] = aoUvs[indicesOriginalSNOT[i] * 2 + 1];
				}
				if( originalVertexShades != null ) {
					// A shade of 255 becomes 1.0 and a shade of 51 becomes 0.2.
					newScales[i] = ( originalVertexShades[indicesOriginalSNOT[i]] ) / 255f;
				}
			}

			initializeCoords( newNewCoords );
			if( normalUvs != null ) {
				uvCoords[1] = newNewUVs;
			}
			if( aoUvs != null ) {
				uvCoords[0] = newNewAoUvs;
			}
			if( originalVertexShades != null ) {
				aoShades = newScales;
			}

			// Must follow initializeCoords, since the box is taken from the stored, possibly
			// transformed coords.
			initializeAABB();

			// The cloned index array is reused as the identity mapping, corner i to vertex i,
			// since coords is now a flat corner list.
			for( int i = 0; i < indicesOriginalSNOT.length; i++ ) {
				indicesOriginalSNOT[i] = i;
			}
			this.indices = indicesOriginalSNOT;

			// COMPUTE THE SMOOTH NORMALS.
			createVertexNormalsAndSharedIndices( true );
		} else if( nodeGeomBase instanceof TriangleArray ) {
			// TRIANGLE-ARRAY
			canOcclude = true;
			TriangleArray tri = (TriangleArray) nodeGeomBase;
			float[] origCoords = tri.getCoordinatesData().getData().clone();
			// A plain triangle array already lists every corner, so the vertex count equals the
			// corner count and no unrolling is needed.
			int[] orignIndices = new int[origCoords.length / 3];

			float[] origNewUVs = null;
			if( textureUnitCount > 0 ) {
				origNewUVs = tri.getTexCoordsData( colorsFrom ).getData().clone();
			}
			float[] aoUvs = null;
			if( aoUvsFrom != -1 ) {
				aoUvs = tri.getTexCoordsData( aoUvsFrom ).getData().clone();
			}

			int[] originalVertexShades = null;
			float[] newScales = null;
			if( shape instanceof Shape3DVertexAO ) {
				Shape3DVertexAO vertexAO = (Shape3DVertexAO) shape;
				originalVertexShades = vertexAO.getAoShades();
				if( originalVertexShades != null ) {
					newScales = new float[orignIndices.length];
					for( int i = 0; i < orignIndices.length; i++ ) {
						// Shades map one to one onto corners here, again divided by 255.
						newScales[i] = ( originalVertexShades[i] ) / 255f;
					}
				}
			}

			initializeCoords( origCoords );
			if( origNewUVs != null ) {
				uvCoords[1] = origNewUVs;
			}
			if( aoUvs != null ) {
				uvCoords[0] = aoUvs;
			}
			if( originalVertexShades != null ) {
				aoShades = newScales;
			}

			initializeAABB();

			for( int i = 0; i < orignIndices.length; i++ ) {
				orignIndices[i] = i;
			}
			this.indices = orignIndices;

			// COMPUTE THE SMOOTH NORMALS.
			createVertexNormalsAndSharedIndices( true );
		} else if( nodeGeomBase instanceof IndexedQuadArray ) {
			// INDEXED QUAD-ARRAY
			canOcclude = true;
			IndexedQuadArray quad = (IndexedQuadArray) nodeGeomBase;
			float[] oldCoords = quad.getCoordinatesData().getData().clone();
			int[] oldIndices = quad.getIndexData().getData().clone();

			// Each quad of four indices becomes two triangles of six corners; 8 indices give 12
			// corners and 36 floats.
			float[] newCoords = new float[6 * oldIndices.length / 4 * 3];

			float[] oldUVs = null;
			if( textureUnitCount > 0 ) {
				oldUVs = quad.getTexCoordsData( colorsFrom ).getData().clone();
			}

			float[] newNewUvs = new float[6 * oldIndices.length / 4 * 2];
			float[] oldAOUVs = null;
			if( aoUvsFrom != -1 ) {
				oldAOUVs = quad.getTexCoordsData( aoUvsFrom ).getData().clone();
			}
			float[] newNewAoUvs = new float[6 * oldIndices.length / 4 * 2];

			// Corners are written in the order 1,2,3,1,3,4, which splits quad (v1,v2,v3,v4) along
			// the v1-v3 diagonal; the quad starting at index i=4 writes output corners 6 to 11,
			// since b = 6*4/4 = 6.
			for( int i = 0; i < oldIndices.length; i = i + 4 ) {
				//1,2,3,1,3,4
				int b = 6 * i / 4;

				//Vertex 1:
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i] * 2 + 1];
				}

				//Vertex 2:
				b++;
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i + 1] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i + 1] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i + 1] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i + 1] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i + 1] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i + 1] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i + 1] * 2 + 1];
				}

				//Vertex 3:
				b++;
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i + 2] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i + 2] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i + 2] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i + 2] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i + 2] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i + 2] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i + 2] * 2 + 1];
				}

				//Vertex 1 BIS:
				b++;
				// The second triangle reuses corners 1 and 3, so it shares the diagonal with the
				// first and keeps the same turning order.
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i] * 2 + 1];
				}

				//Vertex 3 BIS:
				b++;
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i + 2] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i + 2] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i + 2] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i + 2] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i + 2] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i + 2] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i + 2] * 2 + 1];
				}

				//Vertex 4:
				b++;
				newCoords[b * 3 + 0] = oldCoords[oldIndices[i + 3] * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[oldIndices[i + 3] * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[oldIndices[i + 3] * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[oldIndices[i + 3] * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[oldIndices[i + 3] * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[oldIndices[i + 3] * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[oldIndices[i + 3] * 2 + 1];
				}
			}

			initializeCoords( newCoords );
			if( oldUVs != null ) {
				uvCoords[1] = newNewUvs;
			}
			if( oldAOUVs != null ) {
				uvCoords[0] = newNewAoUvs;
			}

			initializeAABB();

			// Identity indices over the six-corners-per-quad list, rebuilt from the new coords
			// length.
			int[] orignIndices = new int[coords.length / 3];
			for( int i = 0; i < orignIndices.length; i++ ) {
				orignIndices[i] = i;
			}
			this.indices = orignIndices;

			// COMPUTE THE SMOOTH NORMALS.
			createVertexNormalsAndSharedIndices( true );
		} else if( nodeGeomBase instanceof QuadArray ) {
			// QUAD-ARRAY
			canOcclude = true;
			QuadArray quad = (QuadArray) nodeGeomBase;
			float[] oldCoords = quad.getCoordinatesData().getData().clone();
			// Without an index buffer, every four consecutive vertices form one quad.
			int vertexCount = oldCoords.length / 3;

			float[] newCoords = new float[6 * vertexCount / 4 * 3];

			float[] oldUVs = null;
			if( textureUnitCount > 0 ) {
				oldUVs = quad.getTexCoordsData( colorsFrom ).getData().clone();
			}

			float[] newNewUvs = new float[6 * vertexCount / 4 * 2];
			float[] oldAOUVs = null;
			if( aoUvsFrom != -1 ) {
				oldAOUVs = quad.getTexCoordsData( aoUvsFrom ).getData().clone();
			}
			float[] newNewAoUvs = new float[6 * vertexCount / 4 * 2];

			// Same 1,2,3,1,3,4 split as the indexed branch, but it reads vertices directly by
			// position i instead of through an index buffer.
			for( int i = 0; i < vertexCount; i = i + 4 ) {
				//1,2,3,1,3,4
				int b = 6 * i / 4;

				//Vertex 1:
				newCoords[b * 3 + 0] = oldCoords[i * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[i * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[i * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[i * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[i * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[i * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[i * 2 + 1];
				}

				//Vertex 2:
				b++;
				newCoords[b * 3 + 0] = oldCoords[( i + 1 ) * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[( i + 1 ) * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[( i + 1 ) * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[( i + 1 ) * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[( i + 1 ) * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[( i + 1 ) * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[( i + 1 ) * 2 + 1];
				}

				//Vertex 3:
				b++;
				newCoords[b * 3 + 0] = oldCoords[( i + 2 ) * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[( i + 2 ) * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[( i + 2 ) * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[( i + 2 ) * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[( i + 2 ) * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[( i + 2 ) * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[( i + 2 ) * 2 + 1];
				}

				//Vertex 1 BIS:
				b++;
				newCoords[b * 3 + 0] = oldCoords[i * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[i * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[i * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[i * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[i * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[i * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[i * 2 + 1];
				}

				//Vertex 3 BIS:
				b++;
				newCoords[b * 3 + 0] = oldCoords[( i + 2 ) * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[( i + 2 ) * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[( i + 2 ) * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[( i + 2 ) * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[( i + 2 ) * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[( i + 2 ) * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[( i + 2 ) * 2 + 1];
				}

				//Vertex 4:
				b++;
				newCoords[b * 3 + 0] = oldCoords[( i + 3 ) * 3 + 0];
				newCoords[b * 3 + 1] = oldCoords[( i + 3 ) * 3 + 1];
				newCoords[b * 3 + 2] = oldCoords[( i + 3 ) * 3 + 2];
				if( oldUVs != null ) {
					newNewUvs[b * 2 + 0] = oldUVs[( i + 3 ) * 2 + 0];
					newNewUvs[b * 2 + 1] = oldUVs[( i + 3 ) * 2 + 1];
				}
				if( oldAOUVs != null ) {
					newNewAoUvs[b * 2 + 0] = oldAOUVs[( i + 3 ) * 2 + 0];
					newNewAoUvs[b * 2 + 1] = oldAOUVs[( i + 3 ) * 2 + 1];
				}

			}

			initializeCoords( newCoords );
			if( oldUVs != null ) {
				uvCoords[1] = newNewUvs;
			}
			if( oldAOUVs != null ) {
				uvCoords[0] = newNewAoUvs;
			}

			initializeAABB();

			indices = new int[coords.length / 3];
			for( int i = 0; i < indices.length; i++ ) {
				indices[i] = i;
			}

			// COMPUTE THE SMOOTH NORMALS.
			createVertexNormalsAndSharedIndices( true );
		}
	}

	/**
	 * Converts the given flat xyz array in place and keeps that same array as coords, so callers
	 * must pass an array they own. With the flag off, points only pass through Point3f and stay
	 * unchanged.
	 */
	private void initializeCoords( float[] newNewCoords ) {
		Transform3D transform3D = null;
		if( useTransformUponInitialize ) {
			transform3D = shape.getWorldTransform();
		}
		for( int i = 0; i < newNewCoords.length; i += 3 ) {
			Point3f pointNew = new Point3f( newNewCoords[i + 0], newNewCoords[i + 1], newNewCoords[i + 2] );
			if( useTransformUponInitialize ) {
				transform3D.transform( pointNew );
			}
			newNewCoords[i + 0] = pointNew.x();
			newNewCoords[i + 1] = pointNew.y();
			newNewCoords[i + 2] = pointNew.z();
		}
		coords = newNewCoords;
	}

	public boolean canOcclude() {
		return canOcclude;
	}

	/**
	 * Starts from the first vertex and widens each axis; points (1,5,2) and (3,0,4) give
	 * [1,0,2,3,5,4]. Needs at least one vertex, since coords[0..2] are read unconditionally.
	 */
	private void initializeAABB() {
		aabb = new float[6];

		// init
		aabb[0] = coords[0]; // starting x
		aabb[1] = coords[1]; // starting y
		aabb[2] = coords[2]; // starting z
		aabb[3] = coords[0]; // starting x
		aabb[4] = coords[1]; // starting y
		aabb[5] = coords[2]; // starting z

		for( int i = 3; i < coords.length; i += 3 ) {
			// minimums
			if( aabb[0] > coords[i] ) {
				aabb[0] = coords[i];
			}
			if( aabb[1] > coords[i + 1] ) {
				aabb[1] = coords[i + 1];
			}
			if( aabb[2] > coords[i + 2] ) {
				aabb[2] = coords[i + 2];
			}
			// maximums
			if( aabb[3] < coords[i] ) {
				aabb[3] = coords[i];
			}
			if( aabb[4] < coords[i + 1] ) {
				aabb[4] = coords[i + 1];
			}
			if( aabb[5] < coords[i + 2] ) {
				aabb[5] = coords[i + 2];
			}
		}
	}

	public float[] getCoords() {
		return coords;
	}

	/**
	 * Stores the reference only; aabb, normals and the hash map are not recomputed.
	 */
	public void setCoords( float[] coords ) {
		this.coords = coords;
	}

	public int[] getIndices() {
		return indices;
	}

	public void setIndices( int[] indices ) {
		this.indices = indices;
	}

	/**
	 * Regular uvs live in slot 1, while getAoUvCoords reads slot 0.
	 */
	public float[] getUvCoords() {
		return uvCoords[1];
	}

	public void setUvCoords( float[] uvCoords ) {
		this.uvCoords[1] = uvCoords;
	}

	public float[] getAoUvCoords() {
		return uvCoords[0];
	}

	public void setAoUvCoords( float[] aoUvCoords ) {
		this.uvCoords[0] = aoUvCoords;
	}

	/**
	 * The clone shares every array and the hash map with this object by reference, so an in-place
	 * edit to one is seen by the other. Fields not set here, such as canOcclude, colorsFrom, the
	 * occlusion values, the shading data and the AO texture, keep their defaults in the clone.
	 */
	public AoGeometry shallowCopy() {
		XithAoGeometry clone = new XithAoGeometry();
		clone.useTransformUponInitialize = this.useTransformUponInitialize;

		clone.shape = this.shape;

		clone.setCoords( coords );
		clone.setUvCoords( uvCoords[1] );
		clone.setAoUvCoords( uvCoords[0] );

		clone.setIndices( indices );
		clone.setFaceNormals( faceNormals );
		clone.setVNormals( vNormals );
		clone.setVNormalsHashMap( vNormalsHashMap );

		clone.aabb = aabb;

		clone.isGhost = isGhost;

		return clone;
	}

	/**
	 * Reverses the vertex sharing: every per-vertex array gets one entry per index, copied from
	 * the vertex that index pointed at, and the indices become 0,1,2,... For indices
	 * [0,1,2,1,3,2], coords grows from four vertices to six. Face normals, the hash map and aabb
	 * are left as they are.
	 */
	public void explodeIndices() {
		int[] indices = getIndices();
		float[] coords = getCoords();
		float[] rays = getOcclusionValues();
		float[] uvs = getUvCoords();
		float[] aoUvs = getAoUvCoords();
		float[] vNormals = getVNormals();

		float[] explodedCoords = new float[indices.length * 3];
		float[] explodedRays = null;
		if( rays != null ) {
			explodedRays = new float[indices.length];
		}
		float[] explodedUvs = null;
		if( uvs != null ) {
			explodedUvs = new float[indices.length * 2];
		}
		float[] explodedAoUvs = null;
		if( aoUvs != null ) {
			explodedAoUvs = new float[indices.length * 2];
		}
		float[] explodedVNormals = null;
		if( vNormals != null ) {
			explodedVNormals = new float[indices.length * 3];
		}

		for( int i = 0; i < indices.length; i++ ) {
			explodedCoords[i * 3 + 0] = coords[indices[i] * 3 + 0];
			explodedCoords[i * 3 + 1] = coords[indices[i] * 3 + 1];
			explodedCoords[i * 3 + 2] = coords[indices[i] * 3 + 2];
			if( rays != null ) {
				explodedRays[i] = rays[indices[i]];
			}
			if( uvs != null ) {
				explodedUvs[i * 2 + 0] = uvs[indices[i] * 2 + 0];
				explodedUvs[i * 2 + 1] = uvs[indices[i] * 2 + 1];
			}
			if( aoUvs != null ) {
				explodedAoUvs[i * 2 + 0] = aoUvs[indices[i] * 2 + 0];
				explodedAoUvs[i * 2 + 1] = aoUvs[indices[i] * 2 + 1];
			}
			if( vNormals != null ) {
				explodedVNormals[i * 3 + 0] = vNormals[indices[i] * 3 + 0];
				explodedVNormals[i * 3 + 1] = vNormals[indices[i] * 3 + 1];
				explodedVNormals[i * 3 + 2] = vNormals[indices[i] * 3 + 2];
			}
		}

		// The indices array is rewritten in place, so any shallow copy holding the same array sees
		// the identity order as well.
		for( int i = 0; i < indices.length; i++ ) {
			indices[i] = i;
		}

		setCoords( explodedCoords );
		// Arrays that were null stay null rather than being replaced.
		if( rays != null ) {
			setOcclusionValues( explodedRays );
		}
		if( uvs != null ) {
			setUvCoords( explodedUvs );
		}
		if( aoUvs != null ) {
			setAoUvCoords( explodedAoUvs );
		}
		if( vNormals != null ) {
			setVNormals( explodedVNormals );
		}

	}

	/**
	 * Computes the face normals (when requested) and the smooth vertex normals, then merges shared vertices
	 * into a compacted coordinate and index buffer.
	 * 
	 * @param computeNormals true to recompute the face normals from the coordinates
	 */
	public void createVertexNormalsAndSharedIndices( boolean computeNormals ) {
		// Precondition: coords must be a flat triangle list of three consecutive vertices per
		// face, because faceCount and the face-normal loop both derive from coords.length. Results
		// are built in a ResultSharedIndices and are swapped into the fields only at the end.
		ResultSharedIndices resultSharedIndices = new ResultSharedIndices();

		final int stride = 3;
		float breakAngleDegrees = 40f;

		// Counts faces from three vertices per face; for example, 36 floats give 12 vertices and 4
		// faces.
		int faceCount = ( coords.length / 3 ) / stride;
		// newFaceNormals
		if( computeNormals ) {
			resultSharedIndices.newFaceNormals = new float[faceCount * 3];
		} else {
			// Without recomputation, the existing faceNormals must already hold one normal per
			// face in this corner order.
			resultSharedIndices.newFaceNormals = faceNormals;
		}

		IntHashMap vertexNormalsHashMap = null;
		int[] replaceSharedIndex = new int[coords.length / 3];

		float[] newNormalBuffer = new float[coords.length];
		if( computeNormals ) {
			int badNormalCount = 0;
			// Loop over all faces/sets of vertices.
			Vector3f vecA = new Vector3f();
			Vector3f vecB = new Vector3f();
			Vector3f newFaceNorm = new Vector3f();
			for( int i = 0; i < faceCount; i++ ) {
				int vertex0 = ( ( ( i * stride ) + 0 ) * 3 ); // * 3 @ the end is for x,y,z coordinates of vertices.
				int vertex1 = ( ( ( i * stride ) + 1 ) * 3 ); // * 3
				int vertex2 = ( ( ( i * stride ) + 2 ) * 3 ); // * 3

				// VEC B = V2 - V1 = Vertex 2 - Vertex 1
				vecB.x = coords[vertex2] - coords[vertex1];
				vecB.y = coords[vertex2 + 1] - coords[vertex1 + 1];
				vecB.z = coords[vertex2 + 2] - coords[vertex1 + 2];
				// VEC A = V1 - V0 = Vertex 1 - Vertex 0
				vecA.x = coords[vertex1] - coords[vertex0];
				vecA.y = coords[vertex1 + 1] - coords[vertex0 + 1];
				vecA.z = coords[vertex1 + 2] - coords[vertex0 + 2];

				// Cross product A x B. For v0=(0,0,0), v1=(1,0,0) and v2=(1,1,0), A=(1,0,0) and
				// B=(0,1,0) give (0,0,1), so counter-clockwise corners face +z.
				newFaceNorm.x = ( vecA.y * vecB.z ) - ( vecA.z * vecB.y );
				newFaceNorm.y = -( ( vecA.x * vecB.z ) - ( vecA.z * vecB.x ) );
				newFaceNorm.z = ( vecA.x * vecB.y ) - ( vecA.y * vecB.x );

				float length = (float) Math.sqrt( ( newFaceNorm.x * newFaceNorm.x ) + ( newFaceNorm.y * newFaceNorm.y ) + ( newFaceNorm.z * newFaceNorm.z ) );
				// Near-zero lengths come from collapsed triangles; their normal is stored
				// unnormalised and only counted.
				if( Math.abs( length ) > 0.000001 ) {
					newFaceNorm.x = ( newFaceNorm.x ) / length;
					newFaceNorm.y = ( newFaceNorm.y ) / length;
					newFaceNorm.z = ( newFaceNorm.z ) / length;
				} else {
					badNormalCount++;
				}

				resultSharedIndices.newFaceNormals[i * 3] = newFaceNorm.x;
				resultSharedIndices.newFaceNormals[i * 3 + 1] = newFaceNorm.y;
				resultSharedIndices.newFaceNormals[i * 3 + 2] = newFaceNorm.z;
			}
			if( badNormalCount > 0 ) {
				// For example, 3 bad faces out of 200 prints 1.50%.
				System.err.println( "" + badNormalCount + " of " + faceCount + " have BAD normals = " + String.format( "%.2f", badNormalCount * 100f / faceCount ) + "%" );
			}

		}

		vertexNormalsHashMap = new IntHashMap();

		float smoothNormalsToleranceAngle = breakAngleDegrees;
		// 40 degrees gives a cosine of about 0.766, the limit handed to VertexIndexListArray for keeping vertices in one list.
		float cosAngleToBreak = (float) Math.cos( Math.toRadians( smoothNormalsToleranceAngle ) );

		// Create VNHM
		for( int i = 0; i < coords.length / 3; i++ ) {
			// Instead of looping over all vertexIndexLists, hash them and go directly to their hashId.
			IntHashMap.HashKey hashKey = VertexIndexListArray.makeHashKey( coords, null, i );

			if( vertexNormalsHashMap != null ) {
				// POPULATE HASH MAP WITH VIL ARRAYS.
				VertexIndexListArray vertexIndexListArray = (VertexIndexListArray) vertexNormalsHashMap.get( hashKey );
				// Corners whose hash keys match share one VertexIndexListArray; the face normals,
				// stride and cosine limit are handed on so that array decides how its corners are
				// divided into lists.
				if( vertexIndexListArray == null ) {
					// IA HAS NOT EXISTED YET.
					vertexNormalsHashMap.put( hashKey, new VertexIndexListArray( i, resultSharedIndices.newFaceNormals, stride, cosAngleToBreak ) );
				} else { // IA EXISTS. ADD TO THE MIX.
					vertexIndexListArray.addIndex( i, resultSharedIndices.newFaceNormals, stride, cosAngleToBreak );
				}
			}
		}

		// Compute the smooth vertex normals.
		Iterator vertexIndexListArrayIterator = null;
		if( vertexNormalsHashMap != null ) {
			vertexIndexListArrayIterator = vertexNormalsHashMap.getValues().iterator();
		}
		if( vertexIndexListArrayIterator != null ) {
			while( vertexIndexListArrayIterator.hasNext() ) {
				VertexIndexListArray vil = (VertexIndexListArray) vertexIndexListArrayIterator.next();
				VertexIndexList[] vilLists = vil.getLists();
				for( int j = 0; j < vilLists.length; j++ ) {
					// Each list computes its normal from the face normals passed in, using the
					// same stride.
					vilLists[j].calc( resultSharedIndices.newFaceNormals, stride );
				}
			}
		}

		// Split the vertex lists where the texture coordinates differ.
		if( vertexNormalsHashMap != null ) {
			vertexIndexListArrayIterator = vertexNormalsHashMap.getValues().iterator();
		}
		// Runs only when at least one uv set exists; both sets are passed, and either may be null.
		if( vertexIndexListArrayIterator != null && uvCoords != null && ( uvCoords[1] != null || uvCoords[0] != null ) ) {
			while( vertexIndexListArrayIterator.hasNext() ) {
				VertexIndexListArray vil = (VertexIndexListArray) vertexIndexListArrayIterator.next();
				vil.splitBasedOnUvs( uvCoords[1], uvCoords[0] );
			}
		}

		if( vertexNormalsHashMap != null ) {
			vertexIndexListArrayIterator = vertexNormalsHashMap.getValues().iterator();
		}
		if( vertexIndexListArrayIterator != null ) {
			while( vertexIndexListArrayIterator.hasNext() ) {
				VertexIndexListArray vil = (VertexIndexListArray) vertexIndexListArrayIterator.next();
				VertexIndexList[] vilLists = vil.getLists();
				for( int j = 0; j < vilLists.length; j++ ) {
					VertexIndexList curY = vilLists[j];
					// Every corner in a list receives that list's normal in newNormalBuffer,
					// indexed by original corner number.
					int curYVertexIndex = curY.getVertexIndex( 0 );
					for( int k = 0; k < curY.getSize(); k++ ) {
						int curY_VertexIndex_k = curY.getVertexIndex( k );

						Vector3f curYNormal = curY.getNormal();
						newNormalBuffer[curY_VertexIndex_k * 3 + 0] = curYNormal.x;
						newNormalBuffer[curY_VertexIndex_k * 3 + 1] = curYNormal.y;
						newNormalBuffer[curY_VertexIndex_k * 3 + 2] = curYNormal.z;

						replaceSharedIndex[curY_VertexIndex_k] = curYVertexIndex;
					}
				}

			}
		}

		ArrayList values = vertexNormalsHashMap.getValues();
		int newVertexCount = 0;
		// Each list becomes exactly one output vertex, so the compact vertex count equals the
		// total number of lists.
		for( int i = 0; i < values.size(); i++ ) {
			VertexIndexListArray vertexIndexListArray = (VertexIndexListArray) values.get( i );
			VertexIndexList[] lists = vertexIndexListArray.getLists();
			//ALL ADDITIONAL VERTICES ARE ADDED TO THE END.
			for( int j = 0; j < lists.length; j++ ) {
				newVertexCount++;
			}
		}

		resultSharedIndices.newCoords = new float[newVertexCount * 3];
		if( uvCoords[1] != null ) {
			resultSharedIndices.newUvs = new float[newVertexCount * 2];
		}
		if( uvCoords[0] != null ) {
			resultSharedIndices.newAoUvs = new float[newVertexCount * 2];
		}
		resultSharedIndices.newVnormals = new float[newVertexCount * 3];
		// One new index per original corner, so triangle order is unchanged and faceNormals still
		// lines up with indices.
		resultSharedIndices.newIndices = new int[coords.length / 3];
		float[] rays = getOcclusionValues();
		// Occlusion values are compacted only when some are already stored, such as shades from a
		// Shape3DVertexAO.
		if( rays != null ) {
			resultSharedIndices.newOcclusionValues = new float[newVertexCount];
		}

		// -1 marks a shared vertex that has not been assigned a new index yet.
		for( int i = 0; i < replaceSharedIndex.length; i++ ) {
			replaceSharedIndex[i] = -1;
		}

		int newVertexIndex = 0;
		// Loop over the ORIGINAL coords, not the new ones, so the hash lookups use the original positions.
		for( int i = 0; i < coords.length / 3; i++ ) {
			// Finds the list holding corner i through its hash key; the list's first corner stands
			// for the whole list.
			VertexIndexList vertexIndexList = VertexIndexListArray.getListWithVertex( vertexNormalsHashMap, coords, null, i, i );

			// IF I TOOK OUT DUPLICATE VERTICES THEN I NEED TO REFLECT THAT IN MY INDICES.
			int listFirstVertexIndex = vertexIndexList.getVertexIndex( 0 );
			if( replaceSharedIndex[listFirstVertexIndex] == -1 ) { //only do once. otherwise it messes with the calcs.
				// New vertex numbers follow first appearance in corner order. Triangles (A,B,C)
				// and (B,D,C), with each position in a single list, give new indices [0,1,2,1,3,2]
				// and four vertices.
				replaceSharedIndex[listFirstVertexIndex] = newVertexIndex;

				resultSharedIndices.newCoords[newVertexIndex * 3 + 0] = coords[listFirstVertexIndex * 3 + 0];
				resultSharedIndices.newCoords[newVertexIndex * 3 + 1] = coords[listFirstVertexIndex * 3 + 1];
				resultSharedIndices.newCoords[newVertexIndex * 3 + 2] = coords[listFirstVertexIndex * 3 + 2];

				resultSharedIndices.newVnormals[newVertexIndex * 3 + 0] = newNormalBuffer[listFirstVertexIndex * 3 + 0];
				resultSharedIndices.newVnormals[newVertexIndex * 3 + 1] = newNormalBuffer[listFirstVertexIndex * 3 + 1];
				resultSharedIndices.newVnormals[newVertexIndex * 3 + 2] = newNormalBuffer[listFirstVertexIndex * 3 + 2];

				if( uvCoords[1] != null ) {
					resultSharedIndices.newUvs[newVertexIndex * 2 + 0] = uvCoords[1][listFirstVertexIndex * 2 + 0];
					resultSharedIndices.newUvs[newVertexIndex * 2 + 1] = uvCoords[1][listFirstVertexIndex * 2 + 1];
				}

				if( uvCoords[0] != null ) {
					resultSharedIndices.newAoUvs[newVertexIndex * 2 + 0] = uvCoords[0][listFirstVertexIndex * 2 + 0];
					resultSharedIndices.newAoUvs[newVertexIndex * 2 + 1] = uvCoords[0][listFirstVertexIndex * 2 + 1];
				}

				// RAYS. REMOVE DUPLICATE VERTICES FOR COLORS.
				if( rays != null ) {
					resultSharedIndices.newOcclusionValues[newVertexIndex] = rays[listFirstVertexIndex];
				}

				newVertexIndex++;
			}
			// Corners after the first in a list reuse the number already assigned to that list.
			resultSharedIndices.newIndices[i] = replaceSharedIndex[listFirstVertexIndex];
		}

		for( int i = 0; i < resultSharedIndices.newIndices.length; i++ ) {
			// Indices at or past the corner count are reported here, not corrected.
			if( resultSharedIndices.newIndices[i] >= resultSharedIndices.newIndices.length ) {
				System.err.println( "Error, did not compact indices properly: [" + i + "]=" + resultSharedIndices.newIndices[i] + " >= " + resultSharedIndices.newIndices.length );
			}
		}
		if( resultSharedIndices.newIndices.length % 3 != 0 ) {
			System.err.println( "Problem with number of vertices: not divisible by 3." );
		}

		//Final Touches. New indices and the new stuff we crafted.
		indices = resultSharedIndices.newIndices;
		// From here on, coords holds only the compact vertices, and aoShades becomes null when no
		// occlusion values existed.
		coords = resultSharedIndices.newCoords;
		faceNormals = resultSharedIndices.newFaceNormals;
		vNormals = resultSharedIndices.newVnormals;
		if( uvCoords[1] != null ) {
			uvCoords[1] = resultSharedIndices.newUvs;
		}
		if( uvCoords[0] != null ) {
			uvCoords[0] = resultSharedIndices.newAoUvs;
		}
		vNormalsHashMap = vertexNormalsHashMap;
		aoShades = resultSharedIndices.newOcclusionValues;

	}

	public float[] getFaceNormals() {
		return faceNormals;
	}

	public void setFaceNormals( float[] faceNormals ) {
		this.faceNormals = faceNormals;
	}

	public float[] getVNormals() {
		return vNormals;
	}

	public void setVNormals( float[] vertexNormals ) {
		this.vNormals = vertexNormals;
	}

	public IntHashMap getVNormalsHashMap() {
		return vNormalsHashMap;
	}

	public void setVNormalsHashMap( IntHashMap vNormalsHashMap ) {
		this.vNormalsHashMap = vNormalsHashMap;
	}

	/**
	 * Same array as aoShades: the constructor fills it from vertex shades, sharing compacts it and
	 * explodeIndices expands it.
	 */
	public float[] getOcclusionValues() {
		return aoShades;
	}

	public void setOcclusionValues( float[] occlusionValues ) {
		this.aoShades = occlusionValues;
	}

	public void updateColorsAccordingToOptions() {

	}

	/**
	 * Number of compact vertices; getCoordCount is the number of triangle corners, three per
	 * triangle.
	 */
	public int getUniqueCoordCount() {
		return ( coords.length / 3 );
	}

	public int getCoordCount() {
		return indices.length;
	}

	public int getTriangleCount() {
		return indices.length / 3;
	}

	public AoShadingData getAoShadingData() {
		return shadingData;
	}

	public void setAoShadingData( AoShadingData shadingData ) {
		this.shadingData = shadingData;
	}

	@Override
	public float[] getAABB() {
		return aabb;
	}

	@Override
	public boolean isGhostObject() {
		return isGhost;
	}

	/**
	 * Builds a grey-scale AO image from the ray values and stores the given AO uv coordinates.
	 * 
	 * @param ao
	 * @param rays
	 * @param aoUvsP
	 * @param dimX
	 * @param dimY
	 */
	@Override
	public void setAOTexture( AmbientOcclusionObject ao, float[] rays, float[] aoUvsP, int dimX, int dimY ) {

		// rays is read row by row with dimX values per row, so it must hold at least dimX*dimY
		// entries; the given AO uvs replace slot 0 immediately.
		int TEXTURE_X = dimX;
		int TEXTURE_Y = dimY;
		uvCoords[0] = aoUvsP;

		int amountAdd = 20;
		int amountMultiply = 7;
		BufferedImage newImage = new BufferedImage( TEXTURE_X, TEXTURE_Y, BufferedImage.TYPE_INT_ARGB );
		for( int i = 0; i < TEXTURE_Y; i++ ) {
			for( int j = 0; j < TEXTURE_X; j++ ) {
				float r = ( rays[i * TEXTURE_X + j] );
				// Maps a value in 0..1 to grey levels 80..255: 0 gives 80, 0.5 gives 168 and 1
				// gives 255. Only the low eight bits are kept, so values above 1 wrap around.
				int r_int = (int) ( ( r * 175f ) + 0.5f + 80f );
				int red = ( r_int & 0xff ) << 16;
				int green = ( r_int & 0xff ) << 8;
				int blue = r_int & 0xff;

				// Alpha is forced to opaque, and red, green and blue are equal.
				newImage.setRGB( j, i, 0xff000000 | red | green | blue );
			}
		}
		//-- Draw the image.

		boolean test = false;
		if( test ) {
			BufferedImage bimg = new BufferedImage( TEXTURE_X * 2, TEXTURE_Y * 2, BufferedImage.TYPE_INT_ARGB );
			Graphics2D g2d = (Graphics2D) bimg.getGraphics();
			g2d.drawImage( newImage.getScaledInstance( bimg.getWidth(), bimg.getHeight(), Image.SCALE_SMOOTH ), 0, 0, null );
			JFrame frame = new JFrame( "AO Texture" );
			frame.getContentPane().setBackground( new Color( 30, 40, 50 ) );
			frame.setSize( TEXTURE_X + 100, TEXTURE_Y + 100 );
			frame.add( new JLabel( new ImageIcon( newImage ) ) );
			frame.setVisible( true );
		}
		BufferedImage debugTextureImage = ao.debugTexture;
		// A debug texture on the AO object takes the place of the computed image.
		if( debugTextureImage != null ) {
			newImage = debugTextureImage;
		}
		aoTexture = newImage;
	}

	@Override
	public float[] getColors() {
		return null;
	}

	/**
	 * Xith uses appearance to determine the color. Do nothing.
	 */
	public void setColorIntensities( float[] red, Object options ) {
	}

	/**
	 * Always reports visible, and setVisible stores nothing.
	 */
	public boolean isVisible() {
		return true;
	}

	public void setVisible( boolean visible ) {

	}

	public int getColorsFrom() {
		return colorsFrom;
	}

	/**
	 * Null until setAOTexture has run.
	 */
	public BufferedImage getAoTexture() {
		return aoTexture;
	}

	/**
	 * Builds a new IndexedTriangleArray from the stored compact buffers, in the shape's local
	 * space.
	 */
	public IndexedTriangleArray getIndexedGeom() {
		float[] newNewCoords = getCoords();
		int[] indicesOriginalSNOT = getIndices();

		if( useTransformUponInitialize ) {
			// The copy leaves the stored world-space coords untouched, and the inverse is taken on
			// a new Transform3D built from the world transform.
			newNewCoords = newNewCoords.clone();
			Transform3D transform3D = new Transform3D( shape.getWorldTransform() );
			transform3D.invert();
			for( int i = 0; i < newNewCoords.length; i += 3 ) {
				Point3f pointNew = new Point3f( newNewCoords[i + 0], newNewCoords[i + 1], newNewCoords[i + 2] );
				transform3D.transform( pointNew );
				newNewCoords[i + 0] = pointNew.x();
				newNewCoords[i + 1] = pointNew.y();
				newNewCoords[i + 2] = pointNew.z();
			}
		}

		// The vertex count is the compact count, and the index count is one per corner.
		IndexedTriangleArray indexedTriangleArray = new IndexedTriangleArray( getUniqueCoordCount(), indicesOriginalSNOT.length );
		indexedTriangleArray.setIndex( indicesOriginalSNOT );
		indexedTriangleArray.setCoordinates( 0, newNewCoords );

		// AO uvs, when present, take unit 0 and regular uvs the next unit, matching the set order
		// the constructor reads; with no AO uvs, the regular uvs go to unit 0.
		int indexUv = 0;
		if( getAoUvCoords() != null ) {
			indexedTriangleArray.setTextureCoordinates( indexUv++, 0, 2, getAoUvCoords() );
		}
		if( getUvCoords() != null ) {
			indexedTriangleArray.setTextureCoordinates( indexUv, 0, 2, getUvCoords() );
		}
		// Normals are per compact vertex, matching the coordinate count.
		indexedTriangleArray.setNormals( 0, getVNormals() );

		return indexedTriangleArray;
	}

	/**
	 * Holds the compacted buffers while createVertexNormalsAndSharedIndices builds them, before
	 * they replace the fields.
	 */
	public static class ResultSharedIndices {
		float[] newCoords;
		int[] newIndices;
		float[] newVnormals;
		float[] newUvs;
		float[] newAoUvs;
		float[] newFaceNormals;
		float[] newOcclusionValues;
	}

}
