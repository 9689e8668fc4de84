package net.lanmerex.utilities;

/**
 * Five-float value key compared field by field with no tolerance: equals needs all five equal,
 * compareTo orders lexicographically, and hashCode uses only the first float, so keys that compare
 * equal land in the same hash bucket. Keys built from three floats leave the last two at 0.
 */
public class VertexFiveFloats implements Comparable {
    
    public final float[] keys = new float[5];
    
    public VertexFiveFloats() {
    }
    
    /**
     * Copies the values, so the new key does not change when hashSource is later cleared or
     * refilled.
     */
    public VertexFiveFloats(VertexFiveFloats hashSource) {
        for (int i =0; i < 5; i++) {
            this.keys[i] = hashSource.keys[i];
        }
    }
    
    public VertexFiveFloats(float a, float b, float c) {
        this(a, b, c, 0.0f, 0.0f);
    }
    
    public VertexFiveFloats(float a, float b, float c, float d, float e) {
        keys[0] = a;
        keys[1] = b;
        keys[2] = c;
        keys[3] = d;
        keys[4] = e;
    }
    
    public void clear() {
        keys[0] = 0.0f;
        keys[1] = 0.0f;
        keys[2] = 0.0f;
        keys[3] = 0.0f;
        keys[4] = 0.0f;
    }
    
    public int hashCode() {
        return Float.floatToIntBits(keys[0]);
    }
    
    public boolean equals(Object compare) {
        if (!(compare instanceof VertexFiveFloats)) {
            return false;
        }
        
        VertexFiveFloats hashComparer = (VertexFiveFloats)compare;
        
        if (keys == null && hashComparer.keys == null) {
            return true;
        } else if (keys != null && hashComparer.keys == null) {
            return false;
        } else if (keys == null && hashComparer.keys != null) {
            return false;
        }
        
        // A key differing at any position in either direction fails one of the two checks; only
        // five equal pairs reach true.
        if (keys[0] < hashComparer.keys[0] || keys[1] < hashComparer.keys[1] || keys[2] < hashComparer.keys[2] ||
            keys[3] < hashComparer.keys[3] || keys[4] < hashComparer.keys[4]) {
            return false;
        } else if (keys[0] > hashComparer.keys[0] || keys[1] > hashComparer.keys[1] || keys[2] > hashComparer.keys[2] ||
                keys[3] > hashComparer.keys[3] || keys[4] > hashComparer.keys[4]) {
            return false;
        } else {
            return true;
        }
    }
    
    public int compareTo(Object o) {
        // Any argument that is not a VertexFiveFloats, null included, sorts before this key.
        if (!(o instanceof VertexFiveFloats)) {
            return -1;
        }
        
        VertexFiveFloats compare = (VertexFiveFloats)o;
        
        if (keys == null && compare.keys == null) {
            return 0;
        } else if (keys != null && compare.keys == null) {
            return 1;
        } else if (keys == null && compare.keys != null) {
            return -1;
        }
        
        // The first differing position decides: (1,2,3,0,0) against (1,2,4,0,0) returns -1 at
        // index 2.
        for (int i = 0; i < 5; i++) {
            if (keys[i] < compare.keys[i]) {
                return -1;
            } else if (keys[i] > compare.keys[i]) {
                return 1;
            }
        }
        return 0;
    }
}
