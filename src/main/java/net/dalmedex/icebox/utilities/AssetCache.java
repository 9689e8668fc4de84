/*
 * Keeps one shared in-memory copy of each loaded SVG, DXF and 3D model file, keyed by file. DXF
 * and 3D assets are leased: the first lease loads the file and stores it in a hard map with a
 * count, later leases raise the count, and each release lowers it. At zero the asset moves to a
 * soft-reference map, where the garbage collector may reclaim it or a later lease may revive it
 * without parsing again. SVG objects are held only through soft references and are never counted.
 * The string, path and virtual-file overloads normalise their input and then funnel into the
 * File-based methods, so each lease should be matched by one release of the same file.
 */
package net.dalmedex.icebox.utilities;

import com.dalmedex.vfs.file.LocalVirtualFile;
import com.dalmedex.vfs.file.VirtualFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.optimized.LightweightDXFParser;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.models.ModelLoader;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IllegalSceneGraphOperation;
import org.xith3d.scenegraph.PolygonAttributes;

public class AssetCache
{
    private static final Logger logger = Logger.getLogger(AssetCache.class);
    /**
     * Single shared instance, created lazily by getAssetCache and null until then, so the static
     * clear methods do nothing before first use.
     */
    private static AssetCache cache;
    /**
     * Currently leased 3D models with their lease counts; the monitor of this map also guards
     * softASE.
     */
    private Map<File, AssetCounter<Group>> hardASE;
    /**
     * 3D models with no open lease, held softly so the collector may drop them; a new lease moves
     * an entry back to hardASE.
     */
    private Map<File, SoftReference<Group>> softASE;
    /**
     * SVG objects, held only softly and guarded by this map's own monitor.
     */
    private Map<File, SoftReference<IceGVTObject>> softSVG;
    /**
     * Released DXF containers, guarded together with hardDXF by the hardDXF monitor.
     */
    private Map<DXFFile, SoftReference<DXFContainer>> softDXF;
    /**
     * Leased DXF containers and their lease counts.
     */
    private Map<DXFFile, AssetCounter<DXFContainer>> hardDXF;

    private AssetCache()
    {
        hardASE = new HashMap<File, AssetCounter<Group>>();
        softASE = new HashMap<File, SoftReference<Group>>();
        softSVG = new HashMap<File, SoftReference<IceGVTObject>>();
        softDXF = new HashMap<DXFFile, SoftReference<DXFContainer>>();
        hardDXF = new HashMap<DXFFile, AssetCounter<DXFContainer>>();
    }

    public static AssetCache getAssetCache()
    {
        if (cache == null)
        {
            cache = new AssetCache();
        }
        return cache;
    }

    /**
     * Empties every map, including the counts of assets still leased, so later releases of those
     * files find no entry and do nothing, and the next lease loads the file again with a fresh
     * count of one.
     */
    public static void clearAll()
    {
        if (cache != null)
        {
            cache.hardASE.clear();
            cache.softASE.clear();
            cache.softSVG.clear();
            cache.softDXF.clear();
            cache.hardDXF.clear();
        }
    }

    /**
     * Forgets all cached SVG objects so the next request parses the file again.
     */
    public static void clearSVG()
    {
        if (cache != null)
        {
            cache.softSVG.clear();
        }
    }

    /**
     * Joins a directory and a file name with a slash and resolves the result through the String
     * overload.
     */
    public IceGVTObject getGVTObject(String path, String file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load SVG File, given file name was null or empty");
        } else if (path == null)
        {
            throw new AssetFileException("Could not load SVG File, given path was null or empty");
        } else
        {
            if (!path.matches("(\\\\|/)$"))
            {
                path += "/";
            }

            if (file.matches("^(\\\\|/)"))
            {
                file = file.substring(1);
            }

            return getGVTObject(path + file);
        }
    }

    public IceGVTObject getGVTObject(String file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load SVG File, given file name was null or empty");
        }

        // A literal ICE_ROOT token is replaced by the configured root when one is set, e.g.
        // ICE_ROOT/svg/a.svg with root /opt/ice becomes /opt/ice/svg/a.svg; with no root the name
        // is used as given.
        if (IceBoxApp.ICE_ROOT != null && IceBoxApp.ICE_ROOT.trim().length() != 0)
        {
            file = file.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
        }

        return getGVTObject(new File(file));
    }

    public IceGVTObject getGVTObject(File file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load SVG File, given file was null");
        }

        // Readability is checked before the cache is consulted, so a file that is gone fails even
        // if a parsed copy is still cached.
        if (!file.canRead())
        {
            throw new AssetFileException("Could not read SVG file from disk \"" + file.getPath() + "\"");
        }

        synchronized (softSVG)
        {
            SoftReference<IceGVTObject> objRef = softSVG.get(file);

            // A missing entry and an entry whose referent was collected are handled alike: the
            // file is parsed again through GVTLibrary from its URI and the entry is replaced.
            if (objRef == null || objRef.get() == null)
            {
                objRef = new SoftReference<IceGVTObject>(GVTLibrary.getGVTObject(file.toURI().toString()));
                softSVG.put(file, objRef);
            }

            return objRef.get();
        }
    }

    /**
     * Leases the parsed contents of a DXF file: the first lease parses it, or revives a released
     * container from softDXF, and stores it with a count of one; later leases only raise the
     * count. Each call needs a matching releaseDXF.
     */
    public DXFContainer getDXFObject(DXFFile file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load DXF File, given file was null");
        }

        if (!file.getFile().canRead())
        {
            throw new AssetFileException("Could not read DXF file from disk \"" + file.toString() + "\"");
        }

        AssetCounter<DXFContainer> assetRef = null;

        // One lock covers the lookup, the load and both map updates, so two callers cannot both
        // parse the same file or lose a count.
        synchronized (hardDXF)
        {
            assetRef = hardDXF.get(file);

            if (assetRef == null)
            {
                DXFContainer cont = null;
                SoftReference<DXFContainer> objRef = softDXF.get(file);

                if (objRef == null || objRef.get() == null)
                {
                    try
                    {
                        // The parser is built against the application's current solution and that
                        // solution's command module, and is given the file length in bytes.
                        Solution currentSolution = IceBoxApp.getCurrentSolution();
                        LightweightDXFParser par = new LightweightDXFParser(file, currentSolution, CommandModule.getInstance(currentSolution));
                        par.readDXF(file.getFile().length());
                        cont = new DXFContainer(file, par.getDXFObjects(), par.getBRefs(), par.getBlocks());
                    } catch (java.io.IOException e)
                    {
                        throw new AssetFileException(e.getMessage(), e);
                    }

                } else
                {
                    cont = objRef.get();
                }

                assetRef = new AssetCounter<DXFContainer>(cont);

                // Dropping the soft entry keeps each file in at most one of the two maps.
                softDXF.remove(file);
                hardDXF.put(file, assetRef);
            } else
            {
                assetRef.increment();
            }
        }

        return assetRef.getAsset();
    }

    /**
     * Ends one lease taken through getDXFObject. When the count reaches zero, the container's CAD
     * block node is destroyed and the container moves to softDXF, where a later lease may reuse
     * it. A file with no open lease is ignored.
     */
    public void releaseDXF(DXFFile file) {

        if(file == null)
        {
            throw new AssetFileException("Cannot release a file from a null file");
        }

        synchronized (hardDXF)
        {
            AssetCounter<DXFContainer> assRef = hardDXF.get(file);

            if(assRef != null)
            {
                assRef.decrement();

                if(assRef.getCount() == 0)
                {
                    DXFContainer cont = assRef.getAsset();
                    cont.destoryCadBlockNode();
                    hardDXF.remove(file);
                    softDXF.put(file, new SoftReference<DXFContainer>(cont));
                    
                }
            }
        }
    }

    /**
     * Resolves an ICE_ROOT token in the same way as getGVTObject, then leases the named model file
     * with the given load configuration.
     */
    public Group leaseASE(String file, TransformableEntity config) throws AssetFileException
    {

        if (file == null)
        {
            throw new AssetFileException("Could not load ASE File, given file name was null or empty");
        }

        if (IceBoxApp.ICE_ROOT != null && IceBoxApp.ICE_ROOT.trim().length() != 0)
        {
            file = file.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
        }

        return lease3DAsset(new File(file), config);
    }

    public Group leaseASE(String path, String file)
    {
        return leaseASE(path, file, null);
    }

    public Group leaseASE(String path, String file, TransformableEntity config) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load ASE File, given file name was null or empty");
        } else if (path == null)
        {
            throw new AssetFileException("Could not load ASE File, given path was null or empty");
        } else
        {
            if (!path.matches("(\\\\|/)$"))
            {
                path += "/";
            }

            if (file.matches("^(\\\\|/)"))
            {
                file = file.substring(1);
            }

            return leaseASE(path + file, config);
        }
    }

    /**
     * Only LocalVirtualFile instances are leased, through their local file; any other kind throws
     * before anything is loaded.
     */
    public Group leaseASE(VirtualFile file)
    {
        if (file instanceof LocalVirtualFile)
        {
            return leaseASE(((LocalVirtualFile) file).getLocalFile());
        }

        throw new AssetFileException("Scene graph problem loading 3D asset \"" + file.getPath() + "\"");
    }

    public Group leaseASE(File file)
    {
        return leaseASE(file, null);
    }

    public Group leaseASE(File file, TransformableEntity config) throws AssetFileException
    {
        return lease3DAsset(file, config);
    }

    
    public Group lease3DAsset(File file)
    {
        return lease3DAsset(file, null);
    }

    /**
     * Main lease path for 3D models, reached by every leaseASE overload. The config is used only
     * when the file is actually loaded, so later leases of a cached file ignore it. The caller
     * gets a Utility3D share-clone of the cached group rather than the group itself, and must pass
     * the same file to release3DAsset.
     */
    public Group lease3DAsset(File file, TransformableEntity config) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Could not load 3D asset File, given file was null");
        }

        if (!file.canRead())
        {
            throw new AssetFileException("Could not read file from disk \"" + file.getPath() + "\"");
        }

        AssetCounter<Group> assetRef = null;

        synchronized (hardASE)
        {
            assetRef = hardASE.get(file);

            if (assetRef == null)
            {
                Group ase = null;
                SoftReference<Group> objRef = softASE.get(file);

                if (objRef == null || objRef.get() == null)
                {
                    try
                    {
                        // The loader is chosen by extension without regard to case, .ase or .i3dx;
                        // any other name fails before the maps are touched.
                        if(file.getName().matches(".*\\.[Aa][sS][eE]$"))
                        {
                            ase = loadASE(file, config);
                        }
                        else if(file.getName().matches(".*\\.[iI]3[dD][xX]$"))
                        {
                            ase = loadI3DX(file, config);
                        }
                        else
                        {
                            throw new AssetFileException("Could not load 3D asset. File in unknown format. " + file.getAbsolutePath());
                        }
                    } 
                    catch (IllegalSceneGraphOperation e)
                    {
                        throw new AssetFileException("Scene graph problem loading 3D asset \"" + file.getPath() + "\"", e);
                    }
                    catch (IOException e)
                    {
                        throw new AssetFileException("Unkown problem loading 3D asset \"" + file.getPath() + "\"", e);
                    }

                } else
                {
                    ase = objRef.get();
                }

                assetRef = new AssetCounter<Group>(ase);

                // As with DXF, the soft entry is dropped so the file sits in only one map.
                softASE.remove(file);
                hardASE.put(file, assetRef);
            } else
            {
                assetRef.increment();
            }
        }

        // The clone is taken outside the lock, from the shared cached group.
        return Utility3D.shareClone(assetRef.getAsset());
    }

    /**
     * Reports whether the first line of an ASE file, gzip-compressed or plain, is a *COMMENT line
     * containing CULLNONE; loadASE uses this to switch off back-face culling. An unreadable or
     * empty file gives false.
     */
    public static boolean isDoubleSided(File file) throws IOException
    {
        boolean doubleSided = false;

        if (file.canRead())
        {
            BufferedReader caseReader = null;
            InputStream ins = null;

            try
            {
                try
                {
                    // The gzip constructor reads the header at once, so a plain file fails here
                    // and is reopened uncompressed.
                    ins = new java.util.zip.GZIPInputStream(new FileInputStream(file));
                } catch (java.io.IOException e)
                {
                    ins = new java.io.FileInputStream(file);
                }

                caseReader = new BufferedReader(new InputStreamReader(ins));
                if (ins != null && caseReader != null)
                {
                    String doubleSidedStr = caseReader.readLine();
                    caseReader.close();

                    if (doubleSidedStr != null && doubleSidedStr.matches("^\\*COMMENT.*CULLNONE.*$"))
                    {
                        doubleSided = true;
                    }
                } else
                {
                    logger.error("missing ase file:" + file);
                }

            } finally
            {
                if (caseReader != null)
                {
                    caseReader.close();
                }
            }
        }

        return doubleSided;
    }

    /**
     * The loader takes the parent directory with a trailing separator and the bare file name as
     * separate arguments.
     */
    private Group loadI3DX(File file, TransformableEntity config) throws IOException
    {
        return Utility3D.loadI3D(file.getParentFile().getAbsolutePath() + File.separator, file.getName(), config);
    }

    /**
     * Loads an ASE model, gzip-compressed or plain, and post-processes it in this order: lighting
     * mode and texture shrinking on the raw model, texture-mapping correction against the model's
     * folder, culling switched off when isDoubleSided says so, normal fixes, then Utility3D's
     * extension step with the config.
     */
    private Group loadASE(File file, TransformableEntity config) throws IOException
    {
        ImagePool.registerPath(file.getParentFile().getAbsolutePath());

        //First try to treat it like the file is zipped, use the unzipped one if it fails
        InputStream ins = null;
        try
        {
            ins = new GZIPInputStream(new FileInputStream(file));
        } catch (IOException e)
        {
            ins = new FileInputStream(file);
        }

        ModelLoader.getInstance().setFlag(32, false);

        Model model = ModelLoader.getInstance().loadModel(file.getAbsolutePath(), ins);

        if (model != null)
        {
            Utility3D.traverseSetLightMode(model);
            Utility3D.traverseAndShrinkSolidTextures(model);
        }

        Group tempGroup = Utility3D.correctModelTextureMapping((Group) model, file.getParentFile().getPath() + File.separatorChar);

        if (isDoubleSided(file))
        {
            Utility3D.traverseSetCulling(tempGroup, PolygonAttributes.CULL_NONE);
        }

        Utility3D.fixPreloadedNormals(tempGroup);
        Utility3D.afterLoadingASEReadAndApplyExt(tempGroup, file, config);

        return tempGroup;
    }

    /**
     * No ICE_ROOT substitution is done here, so the name must already be in its expanded form to
     * match the key that the lease stored.
     */
    public void releaseASE(String file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Cannot release a file with a null file path");
        }

        release3DAsset(new File(file));
    }

    public void releaseASE(String path, String file) throws AssetFileException
    {
        if (file == null)
        {
            throw new AssetFileException("Cannot release a file with a null file name");
        }

        if (path == null)
        {
            throw new AssetFileException("Cannot release a file with a null file path");
        }

        if (!path.matches("(\\\\|/)$"))
        {
            path += "/";
        }

        if (file.matches("^(\\\\|/)"))
        {
            file = file.substring(1);
        }

        release3DAsset(new File(path + file));
    }

    /**
     * Ends one lease of a 3D model; at zero the group moves to softASE for possible reuse. A file
     * with no open lease is ignored, so extra releases leave the maps unchanged.
     */
    public void release3DAsset(File file)
    {
        if (file == null)
        {
            throw new AssetFileException("Cannot release a file from a null file");
        }

        synchronized (hardASE)
        {
            AssetCounter<Group> assRef = hardASE.get(file);

            if (assRef != null)
            {
                assRef.decrement();

                if (assRef.getCount() == 0)
                {
                    Group ase = assRef.getAsset();
                    hardASE.remove(file);
                    softASE.put(file, new SoftReference<Group>(ase));
                }
            }
        }
    }
    
    /**
     * Delegates to the three-argument version.
     */
    @Deprecated
    public static void calculate3DBoundingCube(Paintable3D obj, Group logoNode, Matrix4f transMatrix, boolean adjustPos)
    {
    	calculate3DBoundingCube(obj, logoNode, transMatrix);
    }

    /**
     * Sets obj's bounding cube, in place, to logoNode's bounds with transMatrix applied to their
     * lower and upper corners; nothing changes when logoNode is null.
     */
    public static void calculate3DBoundingCube(Paintable3D obj, Group logoNode, Matrix4f transMatrix)
    {
        if (logoNode != null)
        {
            BoundingCube box = obj.getBoundingCube();
            BoundingCube nodeBox = Utility3D.calculateBoundingCube(logoNode, false, true);

            Point3f lower = MathLibraryConversions.toJavaPoint3f(nodeBox.getLower());
            Point3f upper = MathLibraryConversions.toJavaPoint3f(nodeBox.getUpper());

            transMatrix.transform(lower);
            transMatrix.transform(upper);

            // A transform can flip an axis, so each axis is swapped back into order; e.g. a mirror
            // in x maps lower.x 1 and upper.x 3 to -1 and -3, and the swap makes lower -3 and
            // upper -1.
            if (lower.x > upper.x)
            {
                float tmp = upper.x;
                upper.x = lower.x;
                lower.x = tmp;
            }

            if (lower.y > upper.y)
            {
                float tmp = upper.y;
                upper.y = lower.y;
                lower.y = tmp;
            }

            if (lower.z > upper.z)
            {
                float tmp = upper.z;
                upper.z = lower.z;
                lower.z = tmp;
            }

            box.set(MathLibraryConversions.toXithPoint3f(lower), MathLibraryConversions.toXithPoint3f(upper));
        }
    }
}
