/*
 * Holds and draws visual markers for Model3DCompare's getTranslation, attached to a
 * TransformableEntity. Model3DCompare feeds it the target model's key vertices in green, the
 * compared model's unmoved key vertices in blue, and, for each index shift 0 to 3, a record of
 * that candidate's transformed key vertices in magenta together with its weights. Only the record
 * selected by currentTranslation is drawn. The draw2D, drawCad and draw3D paths mirror one
 * another, drawing or tearing down each marker set according to boolean flags that the inner
 * classes read directly. setupDebugEntity builds a debug entity inside a Solution from a set of
 * elevation points.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintableCollection;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceBoxNode;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceText;

import org.xith3d.scenegraph.Group;

public class Model3DCompareDebug
{
    /**
     * Target model's key vertices, pushed by Model3DCompare when this object is attached.
     */
    private KeyVertices keyVertices = new KeyVertices(Color.GREEN);
    /**
     * Compared model's key vertices before any rotation or translation, set at the start of each
     * getTranslation run.
     */
    private KeyVertices originalPoints = new KeyVertices(Color.BLUE);
    /**
     * One slot per index shift 0 to 3; each slot is created on first use and overwritten by later
     * runs.
     */
    private TranslationInfo[] translations = new TranslationInfo[4];
    private TransformableEntity entity;
    
    /**
     * Index of the record that is drawn; it must stay within 0 to 3, the bounds of translations.
     */
    private int currentTranslation = 0;
    
    /**
     * Index shift that last became the best candidate, or -1 before any has; it is not reset
     * between runs.
     */
    private int bestTranslation = -1;
    
    /**
     * These flags are read on every draw call, including from KeyVertices and the label overrides;
     * a flag turned off makes the next draw destroy the matching markers.
     */
    private boolean drawTranslations = true;
    private boolean drawKeyVertices = true;
    private boolean drawUpperPoints = true;
    private boolean drawLowerPoints = true;
    private boolean drawOriginalPoints = true;
    private boolean drawText = true;
    
    public Model3DCompareDebug(TransformableEntity entity)
    {
        this.entity = entity;
    }
    
    public void setLowerPoints(Point3f[] points)
    {
        keyVertices.setLowerPoints(points);
    }

    public void setUpperPoints(Point3f[] points)
    {
        keyVertices.setUpperPoints(points);
    }  
    
    /**
     * Stores one candidate under its index shift. bestTranslation is copied into a new Pair, so
     * later in-place updates of the caller's pair do not alter this record, though the Point3f
     * inside is the same object.
     */
    public void calculateBestTranslation(
            Float bestWeight, 
            float weight,
            int indexShift,
            Float rotation,
            Point3f[] keypointsInputClone, 
            Point3f[] keypointsOutputClone, 
            Pair<Float, Point3f> bestTranslation, 
            boolean translateCenter) 
    {
        // Slots are reused across runs; only their contents are replaced.
        if (translations[indexShift] == null)
            translations[indexShift] = new TranslationInfo();
        
        translations[indexShift].bestWeight = bestWeight;
        translations[indexShift].weight = weight;
        translations[indexShift].indexShift = indexShift;
        translations[indexShift].rotation = rotation;
        // Setting points destroys this slot's previous markers before creating new ones.
        translations[indexShift].keyVertices.setLowerPoints(keypointsInputClone);
        translations[indexShift].keyVertices.setUpperPoints(keypointsOutputClone);
        translations[indexShift].bestTranslation = new Pair<Float, Point3f>(bestTranslation.first, bestTranslation.second);
        translations[indexShift].centerTranslation = translateCenter;
    }
    
    /**
     * Switching first tears down the markers of the record shown until now, because later draw and
     * destroy calls reach only the current record; reselecting the same index does nothing.
     */
    public void setCurentTranslation(int indexShift)
    {
        if (currentTranslation != indexShift)
        {
            if (translations[currentTranslation] != null)
            {
                translations[currentTranslation].keyVertices.destroyAll();
            }
            currentTranslation = indexShift;
        }
    }

    public void draw2D(int layer, Ice2DContainer container, SolutionSetting setting)
    {
        // Each set is either drawn or destroyed rather than skipped, so turning a flag off also
        // removes markers already on the canvas.
        if (drawKeyVertices)
            keyVertices.draw2D(layer, container, setting);
        else
            keyVertices.destroy2D();
        if (drawOriginalPoints)
            originalPoints.draw2D(layer, container, setting);
        else
            originalPoints.destroy2D();
        
        // A record exists only after calculateBestTranslation has run for that shift.
        if (translations[currentTranslation] != null)
        {
            if (drawTranslations)
                translations[currentTranslation].keyVertices.draw2D(layer, container, setting);
            else
                translations[currentTranslation].keyVertices.destroy2D();
        }
    }

    /**
     * Same decisions as draw2D, applied to the CAD tree.
     */
    public void drawCad(ICadTreeNode root, int layer)
    {
        if (drawKeyVertices)
            keyVertices.drawCad(root, layer);
        else
            keyVertices.destroyCad();
        
        if (drawOriginalPoints)
            originalPoints.drawCad(root, layer);
        else
            originalPoints.destroyCad();
        
        if (translations[currentTranslation] != null)
        {
            if (drawTranslations)
                translations[currentTranslation].keyVertices.drawCad(root, layer);
            else
                translations[currentTranslation].keyVertices.destroyCad();
        }
    }

    /**
     * Same decisions again, applied to the 3D scene group.
     */
    public void draw3D(Group root, int layer)
    {
        if (drawKeyVertices)
            keyVertices.draw3D(root, layer);
        else
            keyVertices.destroy3D();
        
        if (drawOriginalPoints)
            originalPoints.draw3D(root, layer);
        else
            originalPoints.destroy3D();
        
        if (translations[currentTranslation] != null)
        {
            if (drawTranslations)
                translations[currentTranslation].keyVertices.draw3D(root, layer);
            else
                translations[currentTranslation].keyVertices.destroy3D();
        }
    }
    
    /**
     * Removes what this object drew, regardless of flags; records other than the current one are
     * not touched, which is why setCurentTranslation clears the old one when switching.
     */
    public void destroy2D()
    {
        keyVertices.destroy2D();
        originalPoints.destroy2D();
        if (translations[currentTranslation] != null)
            translations[currentTranslation].keyVertices.destroy2D();
    }
    
    public void destroyCad()
    {
        keyVertices.destroyCad();
        originalPoints.destroyCad();
        if (translations[currentTranslation] != null)
            translations[currentTranslation].keyVertices.destroyCad();
    }
    
    public void destroy3D()
    {
        keyVertices.destroy3D();
        originalPoints.destroy3D();
        if (translations[currentTranslation] != null)
            translations[currentTranslation].keyVertices.destroy3D();
    }

    public void setDrawKeyVertices(boolean drawKeyVertices)
    {
        this.drawKeyVertices = drawKeyVertices;
    }
    public boolean drawKeyVertices()
    {
        return this.drawKeyVertices;
    }

    public void setDrawTranslations(boolean drawTranslations)
    {
        this.drawTranslations = drawTranslations;
    }
    public boolean drawTranslations()
    {
        return this.drawTranslations;
    }

    public void setDrawOriginalPoints(boolean drawOriginalPoints)
    {
        this.drawOriginalPoints = drawOriginalPoints;
    }
    public boolean drawOriginalPoints()
    {
        return this.drawOriginalPoints;
    }

    public void setDrawUpperPoints(boolean drawUpperPoints)
    {
        this.drawUpperPoints = drawUpperPoints;
    }
    public boolean drawUpperPoints()
    {
        return this.drawUpperPoints;
    }

    public void setDrawLowerPoints(boolean drawLowerPoints)
    {
        this.drawLowerPoints = drawLowerPoints;
    }
    public boolean drawLowerPoints()
    {
        return this.drawLowerPoints;
    }

    public void setDrawText(boolean b)
    {
        this.drawText = b;
    }
    public boolean drawText()
    {
        return this.drawText;
    }

    /**
     * Snapshot of one calculateBestTranslation call, kept per index shift for drawing and
     * printing.
     */
    class TranslationInfo
    {
        /**
         * bestWeight and weight both include the 1.1 rotation penalty; rotation is null for shift
         * 0.
         */
        Float bestWeight;
        float weight;
        int indexShift;
        Float rotation;
        /**
         * This candidate's transformed key vertices, centre- or corner-aligned as
         * centerTranslation records.
         */
        KeyVertices keyVertices = new KeyVertices(Color.MAGENTA);            
        Pair<Float, Point3f> bestTranslation;
        boolean centerTranslation;

        /**
         * Prints the snapshot to standard error; no markers are affected.
         */
        void printDebugInfo()
        {
            System.err.println("------------ TranslationInfo -----------------");
            System.err.println("bestWeight " + bestWeight);
            System.err.println("weight " + weight);
            System.err.println("indexShift " + indexShift);
            System.err.println("rotation " + rotation);
            System.err.println("bestTranslation " + bestTranslation);
            System.err.println("centerTranslation " + centerTranslation);
            System.err.println("----------------------------------------------");
        }
    }

    /**
     * Eight labelled markers in one colour, four lower and four upper, matching Model3DCompare's
     * key-vertex arrays; as an inner class it reads the outer drawLowerPoints and drawUpperPoints
     * flags.
     */
    class KeyVertices
    {
        DebugPoint[] lowerPoints = new DebugPoint[4];
        DebugPoint[] upperPoints = new DebugPoint[4];

        Color color;

        KeyVertices(Color color)
        {
            this.color = color;
        }

        /**
         * Each slot's old marker is destroyed before being replaced. More than four points
         * overruns the array, and fewer leaves the trailing old markers in place.
         */
        void setLowerPoints(Point3f[] points)
        {
            for (int i = 0; i < points.length; i++)
            {
                if (lowerPoints[i] != null)
                    lowerPoints[i].destroyAll();
                // Labels run L0 to L3, matching the key-vertex index, so a marker can be matched
                // to its counterpart in another set.
                lowerPoints[i] = new DebugPoint("L" + i, points[i], color);
            }
        }

        void setUpperPoints(Point3f[] points)
        {
            for (int i = 0; i < points.length; i++)
            {
                if (upperPoints[i] != null)
                    upperPoints[i].destroyAll();
                upperPoints[i] = new DebugPoint("U" + i, points[i], color);
            }
        }

        /**
         * Null checks are needed because slots fill only after a set call.
         */
        public void destroyAll()
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                    lowerPoints[i].destroyAll();
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                    upperPoints[i].destroyAll();
            }
        }

        /**
         * Null slots are skipped for the same reason; the lower and upper flags act independently
         * of each other.
         */
        public void draw2D(int layer, Ice2DContainer canvas, SolutionSetting setting)
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                {
                    if (drawLowerPoints)
                        lowerPoints[i].draw2D(layer, canvas, setting);
                    else
                        lowerPoints[i].destroy2D();
                }
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                {
                    if (drawUpperPoints)
                        upperPoints[i].draw2D(layer, canvas, setting);
                    else
                        upperPoints[i].destroy2D();
                }
            }
        }

        public void drawCad(ICadTreeNode root, int layer)
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                {
                    if (drawLowerPoints)
                        lowerPoints[i].drawCad(root, layer);
                    else
                        lowerPoints[i].destroyCad();
                }
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                {
                    if (drawUpperPoints)
                        upperPoints[i].drawCad(root, layer);
                    else
                        upperPoints[i].destroyCad();
                }
            }
        }

        public void draw3D(Group root, int layer)
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                {
                    if (drawLowerPoints)
                        lowerPoints[i].draw3D(root, layer);
                    else
                        lowerPoints[i].destroy3D();
                }
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                {
                    if (drawUpperPoints)
                        upperPoints[i].draw3D(root, layer);
                    else
                        upperPoints[i].destroy3D();
                }
            }
        }

        public void destroy2D()
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                    lowerPoints[i].destroy2D();
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                    upperPoints[i].destroy2D();
            }
        }

        public void destroyCad()
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                    lowerPoints[i].destroyCad();
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                    upperPoints[i].destroyCad();
            }
        }

        public void destroy3D()
        {
            for (int i = 0; i < lowerPoints.length; i++)
            {
                if (lowerPoints[i] != null)
                    lowerPoints[i].destroy3D();
            }
            for (int i = 0; i < upperPoints.length; i++)
            {
                if (upperPoints[i] != null)
                    upperPoints[i].destroy3D();
            }
        }
    }

    /**
     * One key-vertex marker: a box node at the position plus a text label, both tied to the outer
     * debug entity. The label overrides each draw to honour drawText, destroying itself when text
     * is turned off.
     */
    class DebugPoint extends EntityPaintableCollection
    {
        DebugPoint(String name, Point3f position, Color color)
        {
            add(new IceBoxNode(Model3DCompareDebug.this.entity, "model compare", position, 1.0f, 1.0f, 1.0f, color));
            add(new IceText(Model3DCompareDebug.this.entity, "model compare", position, name, color)
            {
                @Override
                public void draw2D(int layer, Ice2DContainer canvas, SolutionSetting settings)
                {
                    // drawText is read from the outer object on each draw, so toggling it also
                    // affects labels that already exist.
                    if (Model3DCompareDebug.this.drawText)
                        super.draw2D(layer, canvas, settings);
                    else
                        destroy2D();
                }

                @Override
                public void drawCad(ICadTreeNode node, int layer)
                {
                    if (Model3DCompareDebug.this.drawText)
                        super.drawCad(node, layer);
                    else
                        destroyCad();
                }

                @Override
                public void draw3D(Group root, int layer)
                {
                    if (Model3DCompareDebug.this.drawText)
                        super.draw3D(root, layer);
                    else
                        destroy3D();
                }
            });
        }
    }

    /**
     * Creates a debug entity of the named type, adds it to the solution tree and sets its base
     * point and rotation. It then gives the entity a Model3DCompare built from elevationPoints and
     * marks it modified before calling solve and fireModelEvents.
     */
    public static void setupDebugEntity(
            Solution solution, 
            Point3f translation, 
            float rotation, 
            Collection<Point3f> elevationPoints)
    {
        TypeObject type = Solution.typeObjectByName("Ice_ElevationType");
        Model3DCompareDebugEntity entity = new Model3DCompareDebugEntity(
                "Model 3D debug", 
                type,
                type.getDefaultOption());
        solution.addToTree(entity);
        entity.setBasePoint(translation);
        entity.setRotation(rotation);
        entity.setModel3DCompare(new Model3DCompare(elevationPoints));
        entity.setModified(true);
        solution.solve();
        solution.fireModelEvents();
    }

    /**
     * Called by getTranslation with the compared model's unmoved key vertices before any candidate
     * is scored.
     */
    public void setOriginalPoints(Point3f[] lowerPoints, Point3f[] upperPoints)
    {
        originalPoints.setLowerPoints(lowerPoints);
        originalPoints.setUpperPoints(upperPoints);
    }

    /**
     * Prints the winning index and each recorded candidate to standard error.
     */
    public void printDebugInfo()
    {
        System.err.println("---------------------------- Model 3D Compare Debug -----------------------");
        System.err.println("bestTranslation: " + bestTranslation);
        for (int i = 0; i < translations.length; i++)
        {
            if (translations[i] != null)
                translations[i].printDebugInfo();
        }
        System.err.println("---------------------------------------------------------------------------");
    }

    /**
     * Called whenever a candidate beats the running best, so after a run it holds the winning
     * shift.
     */
    public void setBestTranslation(int indexShift)
    {
        this.bestTranslation = indexShift;
    }
    
    /**
     * The record at the winning shift was stored right after that shift won, so its pair matches
     * the one getTranslation ends with; null before any run.
     */
    public Pair<Float, Point3f> getBestTranslation() 
    {
        Pair<Float, Point3f> temp = null;
        if (this.bestTranslation != -1 && this.translations[this.bestTranslation] != null)
            temp = this.translations[this.bestTranslation].bestTranslation;
        return temp;
    }
}
