package com.dalmedex.icebox.icecore.painting;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.Solution;

import org.xith3d.scenegraph.Texture;

public class IceCustomTextures
{
    /**
     * Flipped textures are stored under the plain name plus this suffix, so addFlippedTexture(n)
     * pairs with getTexture(n, true).
     */
    public static final String FLIPPED = "_flipped";

    /**
     * One static map shared by every caller; adding under an existing key replaces the earlier
     * texture.
     */
    private static HashMap<String, Texture> textureMap = new HashMap<String, Texture>();

    public static Texture getTexture(String textureName, boolean isFlipped)
    {
        if (isFlipped)
            textureName += FLIPPED;
        return textureMap.get(textureName);
    }

    public static void addFlippedTexture(String name, Texture flipped)
    {
        textureMap.put(name + FLIPPED, flipped);
    }

    public static void addTexture(String textureName, Texture texture)
    {
        textureMap.put(textureName, texture);
    }

    /**
     * Finds the generated texture name set on a finish material below the entity.
     * 
     * @return
     *         The string key to the custom textures hashmap
     */
    public static String getGeneratedTextureNameFromMaterial(IceEntity entity)
    {
    	// Stays null when custom text is hidden in 3D, so no texture is chosen.
    	String textureName = null;
        if (showCustomTextIn3D())
        {
            // get all the finish materials in the tree of this Object and
            // take the first one that has a generated texture name
            Collection<MaterialEntity> finishMaterials = new ArrayList<MaterialEntity>();
            getFinishMaterialsFromMaterialsOnly(finishMaterials, entity);

            // Materials are visited depth first, each child before its own descendants, and the
            // first non-null name wins.
            for (MaterialEntity finishMatAsset : finishMaterials)
            {
                IceAttributesProvisoryAspect materialAtts = finishMatAsset.getAspect(IceAttributesProvisoryAspect.class);
                textureName = materialAtts.stringValue("GeneratedTextureName", null);
                if (textureName != null)
                    break;
            }
        }
        return textureName;
    }

    /**
     * This gets all the finish materials from an object, recursively.
     * 
     * @param finishMaterials
     *            A collection that will be filled with all the finish materials in the tree
     */
    private static void getFinishMaterialsFromMaterialsOnly(Collection<MaterialEntity> finishMaterials, IceEntity entity)
    {
        // Go through all of the material children of this entity, add them to the collection
        for (MaterialEntity child: NodeAspectUtilities.getFilteredChildren(entity, new EntityClassFilter<>(MaterialEntity.class)))
        {
            // Only material children are descended into; materials below a non-material child are
            // never reached.
            finishMaterials.add(child);
            // now, recurse the children and add em up.
            getFinishMaterialsFromMaterialsOnly(finishMaterials, child);
        }
    }

    public static boolean showCustomTextIn3D()
    {
        Solution currentSolution = IceBoxApp.getCurrentSolution();

        // Defaults to showing custom textures when there is no current solution or the attribute
        // is unset.
        boolean ret = true;
        if (currentSolution != null)
            ret = currentSolution.getAspect(IceAttributesProvisoryAspect.class).booleanValue("ShowCustomTextIn3D", true);
        return ret;
    }
}
