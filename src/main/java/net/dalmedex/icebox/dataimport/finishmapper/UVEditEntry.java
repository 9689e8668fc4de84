/*
 * Records one texture-coordinate edit: a rotation, U and V scales, and U and V offsets, applied to
 * a list of keys and a set of the six face directions, plus version, author, edit type and
 * timestamp. reset puts an entry back to the identity state (angle 0, scales 1, offsets 0) and
 * stamps the current user and time. The copy constructor copies keys and faces into new
 * containers. concatonate folds a second entry into this one only when their metadata, keys and
 * faces all match. toString and isIdentity treat values within 0.0001 of identity as no change.
 */
package net.dalmedex.icebox.dataimport.finishmapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.openmali.vecmath2.Matrix4f;

public class UVEditEntry
{
    /**
     * Ordinals index applyToFaces, so this order fixes each face's slot; reordering would change
     * which face each stored flag means.
     */
    public enum FaceDirections { POS_Z, NEG_Z, POS_X, NEG_X, POS_Y, NEG_Y };

    public enum EditType
    {
        UNKNOWN, MANUAL, AUTO
    }

    public final static int CURRENT_VERSION = 1;

    private int version;
    private String author;
    private EditType editType;

    private ArrayList<String> applyToKeyList;
    private boolean applyToFaces[];
    private boolean hasShapeTransformations = false;

    private float rotationAngle;

    private float uScale;
    private float vScale;
    private float uOffset;
    private float vOffset;

    private Calendar dateTime;
    /**
     * Shared by every entry and built with the default pattern and locale, which sets how toString
     * prints the timestamp.
     */
    private static SimpleDateFormat format = new SimpleDateFormat();

    private ArrayList<Matrix4f> shapeTransformations;

    public UVEditEntry()
    {
        // Starts with no keys, all faces false, identity values and no shape transformations.
        this(null, false);
    }

    public UVEditEntry(List<String> keyList, boolean hasShapeTransformations)
    {
        reset(keyList, null, hasShapeTransformations);
    }

    public String toString()
    {
        String s = "";

        String keys = "";
        // Every key is followed by a comma, so keys a and b give "keys=a,b, ".
        for (String key : applyToKeyList)
            keys += key + ",";
        s += "keys=" + keys + " ";

        // Only values that differ from identity are printed: uScale 1.00005 is within 0.0001 of 1
        // and is left out, while 1.5 prints "ScaleU=1.5, ".
        if (Math.abs(rotationAngle) > 0.0001f)
            s += "Rot=" + rotationAngle + ", ";

        if (Math.abs(uScale - 1.0f) > 0.0001f)
            s += "ScaleU=" + uScale + ", ";

        if (Math.abs(vScale - 1.0f) > 0.0001f)
            s += "ScaleV=" + vScale + ", ";

        if (Math.abs(uOffset) > 0.0001f)
            s += "OffsetU=" + uOffset + ", ";

        if (Math.abs(vOffset) > 0.0001f)
            s += "OffsetV=" + vOffset + ", ";

        if (applyToFaces[FaceDirections.POS_Z.ordinal()])
            s += "+Z,";
        if (applyToFaces[FaceDirections.NEG_Z.ordinal()])
            s += "-Z,";
        if (applyToFaces[FaceDirections.POS_X.ordinal()])
            s += "+X,";
        if (applyToFaces[FaceDirections.NEG_X.ordinal()])
            s += "-X,";
        if (applyToFaces[FaceDirections.POS_Y.ordinal()])
            s += "+Y,";
        if (applyToFaces[FaceDirections.NEG_Y.ordinal()])
            s += "-Y,";

        s += " ";
        s += "type=" + editType + ",";
        s += "author=" + author + ",";
        s += "version=" + version + ", ";

        // dateTime must be non-null here; reset always sets it, but setDateTime can replace it.
        s += format.format(dateTime.getTime());

        return s;
    }

    /**
     * faces, when given, needs at least six entries, since every slot is read from it. A null
     * keyList or faces leaves no keys or all faces false. The key list is copied, so later changes
     * to the caller's list do not reach this entry.
     */
    public void reset(List<String> keyList, boolean[] faces, boolean hasShapeTransformations)
    {
        version = CURRENT_VERSION;
        // The author defaults to the operating-system user running the JVM.
        author = System.getProperty("user.name");
        editType = EditType.MANUAL;

        applyToKeyList = new ArrayList<String>();
        if (keyList != null)
            applyToKeyList.addAll(keyList);

        applyToFaces = new boolean[FaceDirections.values().length];
        if (faces != null)
            for (int i=0; i<applyToFaces.length; i++)
                applyToFaces[i] = faces[i];

        rotationAngle = 0;
        uScale = 1;
        vScale = 1;
        uOffset = 0;
        vOffset = 0;

        dateTime = Calendar.getInstance( );

        // Only the flag is reset; a list set earlier through setShapeMatrices stays in place.
        this.hasShapeTransformations = hasShapeTransformations;
    }

    public boolean hasShapeMatrices()
    {
        return hasShapeTransformations;
    }

    /**
     * The list is stored as given, so later changes by the caller show through getShapeMatrices.
     */
    public void setShapeMatrices(ArrayList<Matrix4f> shapeTransformations)
    {
        this.shapeTransformations = shapeTransformations;
    }

    public ArrayList<Matrix4f> getShapeMatrices()
    {
        return shapeTransformations;
    }

    public Calendar getDateTime()
    {
        return dateTime;
    }

    public void setDateTime(Calendar dateTime)
    {
        this.dateTime = dateTime;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setType(EditType editType)
    {
        this.editType = editType;
    }

    public void setFace(FaceDirections d, boolean value)
    {
        applyToFaces[d.ordinal()] = value;
    }

    /**
     * Merges only when version, author, edit type, the key list in order, and every face flag all
     * match. Otherwise this entry is left unchanged and false is returned. Angles and offsets add,
     * and scales multiply: angles 0.5 and 0.25 give 0.75, and U scales 2 and 0.5 give 1. Dates and
     * shape data are neither compared nor merged.
     */
    public boolean concatonate(UVEditEntry uvEditEntry)
    {
        boolean same = false;
        if (version == uvEditEntry.version && author.equals(uvEditEntry.author) &&
            editType == uvEditEntry.editType && applyToKeyList.equals(uvEditEntry.applyToKeyList))
        {
            same = true;

            // further check the arrays
            for (int i=0; i<applyToFaces.length; i++)
            {
                if (applyToFaces[i] != uvEditEntry.applyToFaces[i])
                {
                    same = false;
                    break;
                }
            }
        }

        if (same)
        {
            rotationAngle += uvEditEntry.rotationAngle;
            uScale *= uvEditEntry.uScale; // relative to existing scale
            vScale *= uvEditEntry.vScale; // relative to existing scale
            uOffset += uvEditEntry.uOffset;
            vOffset += uvEditEntry.vOffset;
        }

        return same;
    }

    public UVEditEntry(UVEditEntry uvEditEntry)
    {
        version = uvEditEntry.version;
        author = uvEditEntry.author; // String is immutable
        editType = uvEditEntry.editType; // enum is immutable

        // A new list, so later key edits on either entry stay separate.
        applyToKeyList = new ArrayList<String>();
        applyToKeyList.addAll(uvEditEntry.applyToKeyList); // String is immutable

        // make a copy of the faces array
        applyToFaces = new boolean[FaceDirections.values().length];
        for (int i=0; i<applyToFaces.length; i++)
            applyToFaces[i] = uvEditEntry.applyToFaces[i];

        rotationAngle = uvEditEntry.rotationAngle; // primitive value
        uScale = uvEditEntry.uScale; // primitive value
        vScale = uvEditEntry.vScale; // primitive value
        uOffset = uvEditEntry.uOffset; // primitive value
        vOffset = uvEditEntry.vOffset; // primitive value

        dateTime = uvEditEntry.dateTime; // shared reference
    }

    /**
     * Returns the live list, so changes made through it alter this entry and whether concatonate
     * matches.
     */
    public List<String> getKeys()
    {
        return applyToKeyList;
    }

    public int getVersion()
    {
        return version;
    }

    public String getAuthor()
    {
        return author;
    }

    public EditType getEditType()
    {
        return editType;
    }

    /**
     * Returns the live array, indexed by FaceDirections ordinal, so writes through it change this
     * entry.
     */
    public boolean[] getFaces()
    {
        return applyToFaces;
    }

    public float getAngle()
    {
        return rotationAngle;
    }

    public void setAngle(float rotationAngle)
    {
        this.rotationAngle = rotationAngle;
    }

    public void setUScale(float uScale)
    {
        this.uScale = uScale;
    }

    public float getUScale()
    {
        return uScale;
    }

    public void setVScale(float vScale)
    {
        this.vScale = vScale;
    }

    public float getVScale()
    {
        return vScale;
    }

    public void setUOffset(float uOffset)
    {
        this.uOffset = uOffset;
    }

    public float getUOffset()
    {
        return uOffset;
    }

    public void setVOffset(float vOffset)
    {
        this.vOffset = vOffset;
    }

    public float getVOffset()
    {
        return vOffset;
    }

    /**
     * Uses the same 0.0001 tolerance as toString, so an identity entry prints no rotation, scale
     * or offset parts. Keys, faces and shape matrices play no part in the result.
     */
    public boolean isIdentity()
    {
        // returns true only if the UVEditEntry is the identity matrix (doesn't do anything)
        boolean identity = true;

        if (Math.abs(getAngle()) > 0.0001f ||
            Math.abs(getUScale() - 1.0f) > 0.0001f ||
            Math.abs(getVScale() - 1.0f) > 0.0001f ||
            Math.abs(getUOffset()) > 0.0001f ||
            Math.abs(getVOffset()) > 0.0001f)
        {
            identity = false;
        }

        return identity;
    }
}
