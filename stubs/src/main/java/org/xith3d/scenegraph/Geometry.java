// Stand-in for Xith3D (org.xith3d.scenegraph): geometry data (coordinates, normals, colours, texture coordinates).
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

import org.jagatoo.opengl.enums.GeometryArrayType;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.TexCoord2f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public abstract class Geometry extends NodeComponent
{
	private final GeometryArrayType type;
	private final int vertexCount;
	private int validVertexCount;
	private final GeomNioFloatData coords;
	private GeomNioFloatData normals = null;
	private GeomNioFloatData colors = null;
	private final List<GeomNioFloatData> texCoords = new ArrayList<GeomNioFloatData>();
	private final List<GeomNioFloatData> vertexAttributes = new ArrayList<GeomNioFloatData>();

	protected Geometry( GeometryArrayType type, int vertexCount )
	{
		this.type = type;
		this.vertexCount = vertexCount;
		this.validVertexCount = vertexCount;
		this.coords = new GeomNioFloatData( vertexCount, 3 );
	}

	public final GeometryArrayType getType()
	{
		return type;
	}

	/** the vertices of one face: 2 for lines, 3 for triangles, 4 for quads */
	public final int getFaceSize()
	{
		switch ( type )
		{
			case LINES:
			case LINE_STRIP:
				return 2;
			case QUADS:
				return 4;
			default:
				return 3;
		}
	}

	/** the number of vertices in use */
	public int getVertexCount()
	{
		return validVertexCount;
	}

	public final int getMaxVertexCount()
	{
		return vertexCount;
	}

	/* coordinates */

	public final GeomNioFloatData getCoordinatesData()
	{
		return coords;
	}

	public final float[] getCoordRefFloat()
	{
		return coords.getData();
	}

	/** the coordinates (the live array, three floats per vertex) */
	public final float[] getVerticesFast()
	{
		return coords.getData();
	}

	/** how many vertices are in use */
	public final void setValidVertexCount( int count )
	{
		this.validVertexCount = Math.max( 0, Math.min( count, vertexCount ) );
	}

	public final void setCoordinate( int vertex, float x, float y, float z )
	{
		final float[] d = coords.getData();
		d[ vertex * 3 ] = x;
		d[ vertex * 3 + 1 ] = y;
		d[ vertex * 3 + 2 ] = z;
	}

	public final void setCoordinate( int vertex, Tuple3f p )
	{
		setCoordinate( vertex, p.getX(), p.getY(), p.getZ() );
	}

	/** sets coordinates from x, y, z triples, starting at the vertex */
	public final void setCoordinates( int vertex, float[] xyz )
	{
		System.arraycopy( xyz, 0, coords.getData(), vertex * 3, Math.min( xyz.length, coords.getData().length - vertex * 3 ) );
	}

	public final void setCoordinates( int vertex, Tuple3f[] points )
	{
		for ( int i = 0; i < points.length && vertex + i < vertexCount; i++ )
			setCoordinate( vertex + i, points[ i ] );
	}

	public final void getCoordinate( int vertex, Tuple3f p )
	{
		final float[] d = coords.getData();
		p.set( d[ vertex * 3 ], d[ vertex * 3 + 1 ], d[ vertex * 3 + 2 ] );
	}

	/** the coordinate of a vertex (as {@link #getCoordinate(int, Tuple3f)}); false when there is no such vertex */
	public final boolean getVertex( int vertex, Tuple3f p )
	{
		if ( vertex < 0 || vertex >= vertexCount )
			return false;
		getCoordinate( vertex, p );
		return true;
	}

	/** fills the points from the vertex on (as many as the array holds or the geometry has) */
	public final void getCoordinates( int vertex, Point3f[] points )
	{
		for ( int i = 0; i < points.length && vertex + i < vertexCount; i++ )
		{
			if ( points[ i ] == null )
				points[ i ] = new Point3f();
			getCoordinate( vertex + i, points[ i ] );
		}
	}

	/* normals */

	public final boolean hasNormals()
	{
		return ( normals != null );
	}

	public final GeomNioFloatData getNormalsData()
	{
		return normals;
	}

	public final float[] getNormalRefFloat()
	{
		return ( normals == null ? null : normals.getData() );
	}

	public final void setNormals( int vertex, float[] xyz )
	{
		if ( normals == null )
			normals = new GeomNioFloatData( vertexCount, 3 );
		System.arraycopy( xyz, 0, normals.getData(), vertex * 3, Math.min( xyz.length, normals.getData().length - vertex * 3 ) );
	}

	public final void setNormals( int vertex, Tuple3f[] values )
	{
		final float[] xyz = new float[ values.length * 3 ];
		for ( int i = 0; i < values.length; i++ )
		{
			xyz[ i * 3 ] = values[ i ].getX();
			xyz[ i * 3 + 1 ] = values[ i ].getY();
			xyz[ i * 3 + 2 ] = values[ i ].getZ();
		}
		setNormals( vertex, xyz );
	}

	/**
	 * Gives every face its own normal (from the winding of its first three vertices); each
	 * vertex of the face gets that normal.
	 */
	public void calculateFaceNormals()
	{
		final int faceSize = getFaceSize();
		if ( faceSize < 3 )
			return;
		if ( normals == null )
			normals = new GeomNioFloatData( vertexCount, 3 );
		final float[] n = normals.getData();
		final int faceCount = getFaceVertexCount() / faceSize;
		final Point3f p0 = new Point3f(), p1 = new Point3f(), p2 = new Point3f();
		final Vector3f a = new Vector3f(), b = new Vector3f(), normal = new Vector3f();
		for ( int f = 0; f < faceCount; f++ )
		{
			getCoordinate( getFaceVertex( f * faceSize ), p0 );
			getCoordinate( getFaceVertex( f * faceSize + 1 ), p1 );
			getCoordinate( getFaceVertex( f * faceSize + 2 ), p2 );
			a.sub( p1, p0 );
			b.sub( p2, p0 );
			normal.cross( a, b );
			normal.normalize();
			for ( int k = 0; k < faceSize; k++ )
			{
				final int v = getFaceVertex( f * faceSize + k );
				n[ v * 3 ] = normal.getX();
				n[ v * 3 + 1 ] = normal.getY();
				n[ v * 3 + 2 ] = normal.getZ();
			}
		}
	}

	/** the number of face corners (vertices, or indices for indexed geometry) */
	int getFaceVertexCount()
	{
		return validVertexCount;
	}

	/** the vertex at a face corner */
	int getFaceVertex( int corner )
	{
		return corner;
	}

	/* colours */

	public final boolean hasColors()
	{
		return ( colors != null );
	}

	public final GeomNioFloatData getColorData()
	{
		return colors;
	}

	public final float[] getColorRefFloat()
	{
		return ( colors == null ? null : colors.getData() );
	}

	/** 3 (RGB) or 4 (RGBA) floats per colour; 0 when there are no colours */
	public final int getColorsSize()
	{
		return ( colors == null ? 0 : colors.getElemSize() );
	}

	public final void setColors( int vertex, Colorf[] values )
	{
		boolean alpha = false;
		for ( Colorf c : values )
			alpha |= ( c != null && c.hasAlpha() );
		final int size = ( colors != null ) ? colors.getElemSize() : ( alpha ? 4 : 3 );
		if ( colors == null )
			colors = new GeomNioFloatData( vertexCount, size );
		final float[] d = colors.getData();
		for ( int i = 0; i < values.length && vertex + i < vertexCount; i++ )
		{
			final int o = ( vertex + i ) * size;
			d[ o ] = values[ i ].getRed();
			d[ o + 1 ] = values[ i ].getGreen();
			d[ o + 2 ] = values[ i ].getBlue();
			if ( size == 4 )
				d[ o + 3 ] = values[ i ].getAlpha();
		}
	}

	/** sets colours of colorSize floats each, starting at the vertex */
	public final void setColors( int vertex, int colorSize, float[] values )
	{
		if ( colors == null || colors.getElemSize() != colorSize )
			colors = new GeomNioFloatData( vertexCount, colorSize );
		System.arraycopy( values, 0, colors.getData(), vertex * colorSize, Math.min( values.length, colors.getData().length - vertex * colorSize ) );
	}

	/** replaces the colour data (null removes the colours) */
	public final void setColorData( GeomNioFloatData data )
	{
		this.colors = data;
	}

	public final void getColor( int vertex, Colorf color )
	{
		final float[] d = colors.getData();
		final int size = colors.getElemSize();
		if ( size == 4 )
			color.set( d[ vertex * 4 ], d[ vertex * 4 + 1 ], d[ vertex * 4 + 2 ], d[ vertex * 4 + 3 ] );
		else
			color.set( d[ vertex * 3 ], d[ vertex * 3 + 1 ], d[ vertex * 3 + 2 ] );
	}

	/* texture coordinates */

	/** the number of texture units that have coordinates (the highest unit set plus one) */
	public final int getNumTextureUnits()
	{
		return texCoords.size();
	}

	public final int getTexCoordSetCount()
	{
		return texCoords.size();
	}

	public final boolean hasTextureCoordinates( int unit )
	{
		return ( unit >= 0 && unit < texCoords.size() && texCoords.get( unit ) != null );
	}

	/** the texture coordinates of a unit, or null */
	public final GeomNioFloatData getTexCoordsData( int unit )
	{
		return ( hasTextureCoordinates( unit ) ? texCoords.get( unit ) : null );
	}

	public final float[] getTexCoordRefFloat( int unit )
	{
		return ( hasTextureCoordinates( unit ) ? texCoords.get( unit ).getData() : null );
	}

	private GeomNioFloatData texCoordsOf( int unit, int size )
	{
		while ( texCoords.size() <= unit )
			texCoords.add( null );
		GeomNioFloatData d = texCoords.get( unit );
		if ( d == null || d.getElemSize() != size )
		{
			d = new GeomNioFloatData( vertexCount, size );
			texCoords.set( unit, d );
		}
		return d;
	}

	/** the floats per texture coordinate of a unit (0 without coordinates) */
	public final int getTexCoordSize( int unit )
	{
		return ( hasTextureCoordinates( unit ) ? texCoords.get( unit ).getElemSize() : 0 );
	}

	public final void getTextureCoordinate( int unit, int vertex, TexCoord2f tc )
	{
		final GeomNioFloatData d = texCoords.get( unit );
		final int size = d.getElemSize();
		tc.set( d.getData()[ vertex * size ], size > 1 ? d.getData()[ vertex * size + 1 ] : 0f );
	}

	public final void setTextureCoordinate( int unit, int vertex, TexCoord2f tc )
	{
		setTextureCoordinate( unit, vertex, tc.getS(), tc.getT() );
	}

	public final void setTextureCoordinate( int unit, int vertex, float s, float t )
	{
		final float[] d = texCoordsOf( unit, 2 ).getData();
		d[ vertex * 2 ] = s;
		d[ vertex * 2 + 1 ] = t;
	}

	/** sets one texture coordinate of as many floats as the array has */
	public final void setTextureCoordinate( int unit, int vertex, float[] values )
	{
		System.arraycopy( values, 0, texCoordsOf( unit, values.length ).getData(), vertex * values.length, values.length );
	}

	public final void setTextureCoordinates( int unit, int vertex, TexCoord2f[] values )
	{
		final float[] d = texCoordsOf( unit, 2 ).getData();
		for ( int i = 0; i < values.length && vertex + i < vertexCount; i++ )
		{
			d[ ( vertex + i ) * 2 ] = values[ i ].getS();
			d[ ( vertex + i ) * 2 + 1 ] = values[ i ].getT();
		}
	}

	/** sets texture coordinates of size floats each, starting at the vertex */
	public final void setTextureCoordinates( int unit, int vertex, int size, float[] values )
	{
		final float[] d = texCoordsOf( unit, size ).getData();
		System.arraycopy( values, 0, d, vertex * size, Math.min( values.length, d.length - vertex * size ) );
	}

	/* generic vertex attributes */

	/** sets values of a vertex attribute, size floats per vertex, starting at the vertex */
	public final void setVertexAttributes( int attribIndex, int vertex, float[] values, int size )
	{
		while ( vertexAttributes.size() <= attribIndex )
			vertexAttributes.add( null );
		GeomNioFloatData d = vertexAttributes.get( attribIndex );
		if ( d == null || d.getElemSize() != size )
		{
			d = new GeomNioFloatData( vertexCount, size );
			vertexAttributes.set( attribIndex, d );
		}
		System.arraycopy( values, 0, d.getData(), vertex * size, Math.min( values.length, d.getData().length - vertex * size ) );
	}

	/** min x, y, z and max x, y, z of the vertices, or null when there are none */
	final float[] computeBox()
	{
		final int n = getVertexCount();
		if ( n <= 0 )
			return null;
		final float[] d = coords.getData();
		float[] box = null;
		for ( int i = 0; i < n; i++ )
			box = Node.extend( box, d[ i * 3 ], d[ i * 3 + 1 ], d[ i * 3 + 2 ] );
		return box;
	}

	/** a new, empty geometry of the same kind and size */
	protected abstract Geometry newInstance();

	/** a copy of this geometry and all its data */
	public Geometry cloneNodeComponent( boolean forceDuplicate )
	{
		final Geometry g = newInstance();
		copyUserDataTo( g );
		copyDataTo( g );
		return g;
	}

	void copyDataTo( Geometry g )
	{
		System.arraycopy( coords.getData(), 0, g.coords.getData(), 0, coords.getData().length );
		if ( normals != null )
			g.setNormals( 0, normals.getData() );
		if ( colors != null )
			g.setColors( 0, colors.getElemSize(), colors.getData() );
		for ( int u = 0; u < texCoords.size(); u++ )
		{
			final GeomNioFloatData d = texCoords.get( u );
			if ( d != null )
				g.setTextureCoordinates( u, 0, d.getElemSize(), d.getData() );
		}
		for ( int a = 0; a < vertexAttributes.size(); a++ )
		{
			final GeomNioFloatData d = vertexAttributes.get( a );
			if ( d != null )
				g.setVertexAttributes( a, 0, d.getData(), d.getElemSize() );
		}
	}
}
