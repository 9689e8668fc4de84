/*
 * Builds 64-bit hashes incrementally. A caller seeds a chain with startHash, passes the running
 * value through any sequence of hash overloads, and may fold it to an int with hashToInt. Every
 * overload ends in the same XOR-then-multiply step applied per byte or per value, so the result
 * depends on the order values are fed. Colors, tuples, matrices and arrays feed their parts in a
 * fixed order.
 */
package net.lanmerex.utilities;

import java.awt.Color;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

public class HashUtilities
{

    private static final long OFFSET_BASIS = 2166136261L;

    /**
     * Multiplying in long arithmetic simply wraps modulo 2^64 on overflow.
     */
    private static final long PRIME = (1L << 40) + (1L << 8) + 0xb3;

    /**
     * Seed for a new chain; the same values fed in the same order from this seed always give the
     * same result.
     */
    public static long startHash()
    {
        return OFFSET_BASIS;
    }

    /**
     * XORs the next value into the state, then multiplies so each input bit spreads into higher
     * bits.
     */
    private static long hashFunction(long hashSoFar, long nextValue)
    {
        return (hashSoFar ^ nextValue) * PRIME;
    }

    public static long hash(long hashSoFar, int nextValue)
    {
        // Feeds the four bytes lowest first, each masked to 0-255; the arithmetic shift's sign
        // extension never reaches the output because the loop stops after four bytes.
        for (int b = 0; b < 4; ++b)
        {
            hashSoFar = hashFunction(hashSoFar, nextValue & 0xff);
            nextValue >>= 8;
        }

        return hashSoFar;
    }

    /**
     * Same scheme over eight bytes; doubles arrive here through their raw bits.
     */
    public static long hash(long hashSoFar, long nextValue)
    {
        for (int b = 0; b < 8; ++b)
        {
            hashSoFar = hashFunction(hashSoFar, nextValue & 0xff);
            nextValue >>= 8;
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, short nextValue)
    {
        for (int b = 0; b < 2; ++b)
        {
            hashSoFar = hashFunction(hashSoFar, nextValue & 0xff);
            // The compound shift narrows back to short; two bytes are fed, low byte first.
            nextValue >>= 8;
        }

        return hashSoFar;
    }

    /**
     * No 0xff mask here: the byte widens with sign extension, so (byte) -1 XORs all 64 bits,
     * whereas the int -1 feeds 0xff four times. byte[] elements go through this overload.
     */
    public static long hash(long hashSoFar, byte nextValue)
    {
        return hashFunction(hashSoFar, nextValue);
    }

    public static long hash(long hashSoFar, double nextValue)
    {
        // Raw bits keep 0.0 and -0.0 distinct, so values that compare equal can still hash
        // differently.
        return hash(hashSoFar, Double.doubleToRawLongBits(nextValue));
    }

    public static long hash(long hashSoFar, float nextValue)
    {
        return hash(hashSoFar, Float.floatToRawIntBits(nextValue));
    }

    /**
     * Only the String's hashCode is fed, so strings with equal hashCode give equal results; null
     * throws NullPointerException.
     */
    public static long hash(long hashSoFar, String nextValue)
    {
        return hash(hashSoFar, nextValue.hashCode());
    }

    /**
     * Each component, 0 to 255, is fed as a full four-byte int, red, green, blue, then alpha.
     */
    public static long hash(long hashSoFar, Color color)
    {
        hashSoFar = hash(hashSoFar, color.getRed());
        hashSoFar = hash(hashSoFar, color.getGreen());
        hashSoFar = hash(hashSoFar, color.getBlue());
        hashSoFar = hash(hashSoFar, color.getAlpha());

        return hashSoFar;
    }

    /**
     * Uses the object's own hashCode, so results are only as distinct as that method; null throws
     * NullPointerException.
     */
    public static long hash(long hashSoFar, Object nextValue)
    {
        return hash(hashSoFar, nextValue.hashCode());
    }

    /**
     * Array overloads feed elements in index order through the matching scalar overload; an empty
     * array returns hashSoFar unchanged.
     */
    public static long hash(long hashSoFar, byte[] nextValues)
    {
        for (byte value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, int[] nextValues)
    {
        for (int value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, long[] nextValues)
    {
        for (long value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, short[] nextValues)
    {
        for (short value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, float[] nextValues)
    {
        for (float value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    public static long hash(long hashSoFar, double[] nextValues)
    {
        for (double value : nextValues)
        {
            hashSoFar = hash(hashSoFar, value);
        }

        return hashSoFar;
    }

    /**
     * Order x, y, z matters: swapped coordinates give a different hash.
     */
    public static long hash(long hashSoFar, Tuple3f nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.x);
        hashSoFar = hash(hashSoFar, nextValue.y);
        hashSoFar = hash(hashSoFar, nextValue.z);

        return hashSoFar;
    }

    public static long hash(long hashSoFar, Tuple3d nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.x);
        hashSoFar = hash(hashSoFar, nextValue.y);
        hashSoFar = hash(hashSoFar, nextValue.z);

        return hashSoFar;
    }

    /**
     * Matrices, 3x3 and 4x4 alike, are fed row by row.
     */
    public static long hash(long hashSoFar, Matrix3d nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.m00);
        hashSoFar = hash(hashSoFar, nextValue.m01);
        hashSoFar = hash(hashSoFar, nextValue.m02);

        hashSoFar = hash(hashSoFar, nextValue.m10);
        hashSoFar = hash(hashSoFar, nextValue.m11);
        hashSoFar = hash(hashSoFar, nextValue.m12);

        hashSoFar = hash(hashSoFar, nextValue.m20);
        hashSoFar = hash(hashSoFar, nextValue.m21);
        hashSoFar = hash(hashSoFar, nextValue.m22);

        return hashSoFar;
    }

    public static long hash(long hashSoFar, Matrix3f nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.m00);
        hashSoFar = hash(hashSoFar, nextValue.m01);
        hashSoFar = hash(hashSoFar, nextValue.m02);

        hashSoFar = hash(hashSoFar, nextValue.m10);
        hashSoFar = hash(hashSoFar, nextValue.m11);
        hashSoFar = hash(hashSoFar, nextValue.m12);

        hashSoFar = hash(hashSoFar, nextValue.m20);
        hashSoFar = hash(hashSoFar, nextValue.m21);
        hashSoFar = hash(hashSoFar, nextValue.m22);

        return hashSoFar;
    }

    public static long hash(long hashSoFar, Matrix4f nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.m00);
        hashSoFar = hash(hashSoFar, nextValue.m01);
        hashSoFar = hash(hashSoFar, nextValue.m02);
        hashSoFar = hash(hashSoFar, nextValue.m03);

        hashSoFar = hash(hashSoFar, nextValue.m10);
        hashSoFar = hash(hashSoFar, nextValue.m11);
        hashSoFar = hash(hashSoFar, nextValue.m12);
        hashSoFar = hash(hashSoFar, nextValue.m13);

        hashSoFar = hash(hashSoFar, nextValue.m20);
        hashSoFar = hash(hashSoFar, nextValue.m21);
        hashSoFar = hash(hashSoFar, nextValue.m22);
        hashSoFar = hash(hashSoFar, nextValue.m23);

        hashSoFar = hash(hashSoFar, nextValue.m30);
        hashSoFar = hash(hashSoFar, nextValue.m31);
        hashSoFar = hash(hashSoFar, nextValue.m32);
        hashSoFar = hash(hashSoFar, nextValue.m33);

        return hashSoFar;
    }

    public static long hash(long hashSoFar, Matrix4d nextValue)
    {
        hashSoFar = hash(hashSoFar, nextValue.m00);
        hashSoFar = hash(hashSoFar, nextValue.m01);
        hashSoFar = hash(hashSoFar, nextValue.m02);
        hashSoFar = hash(hashSoFar, nextValue.m03);

        hashSoFar = hash(hashSoFar, nextValue.m10);
        hashSoFar = hash(hashSoFar, nextValue.m11);
        hashSoFar = hash(hashSoFar, nextValue.m12);
        hashSoFar = hash(hashSoFar, nextValue.m13);

        hashSoFar = hash(hashSoFar, nextValue.m20);
        hashSoFar = hash(hashSoFar, nextValue.m21);
        hashSoFar = hash(hashSoFar, nextValue.m22);
        hashSoFar = hash(hashSoFar, nextValue.m23);

        hashSoFar = hash(hashSoFar, nextValue.m30);
        hashSoFar = hash(hashSoFar, nextValue.m31);
        hashSoFar = hash(hashSoFar, nextValue.m32);
        hashSoFar = hash(hashSoFar, nextValue.m33);

        return hashSoFar;
    }

    /**
     * This is a very dumb way of converting our long hash to a 32-bit int
     * hashtable hash
     * 
     * @param hash
     * @return
     */
    public static int hashToInt(long hash)
    {
        // (int) hash keeps the low 32 bits and (int)(hash >> 32) the high 32 bits, so both halves
        // count. Example: 0x0000000100000002 gives 1 ^ 2 = 3.
        final int hash1 = (int) hash ^ (int) (hash >> 32);

        return hash1;
    }
}
