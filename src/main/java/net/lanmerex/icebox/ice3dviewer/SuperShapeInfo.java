/*
 * Records vertex and index ranges for a SuperShape: each GeometryIndices holds inclusive start and
 * end positions for vertices and for indices, and this holder keeps them in insertion order in a
 * list that callers read and change directly. GeometryIndices can test whether two vertex ranges
 * overlap or sit end to end, stretch itself over an adjacent range, and sort by vertex start.
 * Together these let a caller order the list and fold neighbouring ranges into one.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.LinkedList;

public class SuperShapeInfo {

    private SuperShape superShape = null;
    /**
     * Returned live by getGeometryIndicesList, so edits made through that list change this
     * holder's state.
     */
    LinkedList<GeometryIndices> geometryIndicesList = new LinkedList<GeometryIndices>();

    /**
     * Stores a copy, so later setter calls on the caller's object leave the recorded range
     * unchanged.
     */
    void addGeometry( GeometryIndices gi ) {
        GeometryIndices thisGi = new GeometryIndices( gi );
        geometryIndicesList.add( thisGi );
    }

    void addGeometry( int vertexStartIndex, int vertexEndIndex, int indexStartIndex, int indexEndIndex ) {
        GeometryIndices gi = new GeometryIndices( vertexStartIndex, vertexEndIndex, indexStartIndex, indexEndIndex );
        geometryIndicesList.add( gi );
    }

    void setSuperShape( SuperShape ss ) {
        superShape = ss;
    }

    public SuperShape getSuperShape() {
        return superShape;
    }

    public LinkedList<GeometryIndices> getGeometryIndicesList() {
        return geometryIndicesList;
    }

    public void clearGeometryIndicesList() {
        geometryIndicesList.clear();
    }


    /**
     * Plain int ranges, inclusive at both ends; -1 in both index fields means the range has no
     * indices (see getIndexCount).
     */
    public static class GeometryIndices implements Comparable<GeometryIndices> {

        private int vertexStartIndex;
        private int vertexEndIndex;
        private int indexStartIndex;
        private int indexEndIndex;

        public GeometryIndices( int vertexStartIndex, int vertexEndIndex, int indexStartIndex, int indexEndIndex ) {
            this.vertexStartIndex = vertexStartIndex;
            this.vertexEndIndex = vertexEndIndex;
            this.indexStartIndex = indexStartIndex;
            this.indexEndIndex = indexEndIndex;
        }

        public GeometryIndices( GeometryIndices toCopy ) {
            this(
                    toCopy.vertexStartIndex,
                    toCopy.vertexEndIndex,
                    toCopy.indexStartIndex,
                    toCopy.indexEndIndex
            );
        }

        @Override
        public String toString() {
            return "" + vertexStartIndex + ", " + vertexEndIndex + ", " + indexStartIndex + ", " + indexEndIndex;
        }

        @Override
        public boolean equals( Object other ) {
            // Equal only when all four ends match; null or any other type gives false.
            if ( other instanceof GeometryIndices ) {
                GeometryIndices gi = ( GeometryIndices ) other;
                if ( other == this ) {
                    return true;
                }
                return ( vertexStartIndex==gi.vertexStartIndex &&
                         vertexEndIndex==gi.vertexEndIndex &&
                         indexStartIndex==gi.indexStartIndex &&
                         indexEndIndex==gi.indexEndIndex );
            }
            else {
                return false;
            }
        }

        public int getVertexStartIndex() {
            return vertexStartIndex;
        }

        public void setVertexStartIndex( int start ) {
            vertexStartIndex = start;
        }

        public int getVertexEndIndex() {
            return vertexEndIndex;
        }

        public void setVertexEndIndex( int end ) {
            vertexEndIndex = end;
        }

        public int getIndexStartIndex() {
            return indexStartIndex;
        }

        public void setIndexStartIndex( int start ) {
            indexStartIndex = start;
        }

        public int getIndexEndIndex() {
            return indexEndIndex;
        }

        public void setIndexEndIndex( int end ) {
            indexEndIndex = end;
        }
        /**
         * Inclusive test on vertex ranges only, with index ranges ignored: 0..9 and 9..12 overlap,
         * 0..9 and 10..12 do not.
         */
        public boolean overlaps( GeometryIndices geoIndices ) {
            // we are safe if their geoIndices normal start and stop values are
            // such that they are completely 'outside' of our start, end range
            return geoIndices.vertexEndIndex>=vertexStartIndex && geoIndices.vertexStartIndex<=vertexEndIndex;
        }

        public int getVertexCount() {
            // Both ends count: start 4 and end 7 give 4 vertices.
            return vertexEndIndex - vertexStartIndex + 1;
        }

        public int getIndexCount() {
            // Both ends at -1 mark a range with no indices; any other pair counts inclusively, so
            // 4..7 gives 4.
            if ( indexEndIndex==-1 && indexStartIndex==-1 ) {
                return 0;
            }
            return indexEndIndex - indexStartIndex + 1;
        }

        public boolean isContiguous( GeometryIndices geoIndices ) {
            // True only when the other range begins right after this one ends, e.g. this 0..9 and
            // other 10..19; with the two swapped it is false.
            return geoIndices.vertexStartIndex == vertexEndIndex + 1;
        }

        /**
         * Keeps this range's starts and takes the other's ends for both vertices and indices: 0..9
         * merged with 10..19 becomes 0..19. Nothing here checks adjacency; isContiguous is the
         * test for that.
         */
        public void consolidate( GeometryIndices geoIndices ) {
            vertexEndIndex = geoIndices.vertexEndIndex;
            indexEndIndex = geoIndices.indexEndIndex;
        }

        /**
         * Orders by vertex start alone, so two ranges with the same start compare as 0 even when
         * equals is false.
         */
        public int compareTo( GeometryIndices other ) {
            return vertexStartIndex - other.vertexStartIndex;
        }

    }

}
