/*
 * Loads, scales and caches images, icons, Xith3D textures and a reflection cube map, handing out
 * one shared pool through getImagePool. Each request becomes a cache key (file path plus boundary
 * mode, a BufferedImage object, a color-and-size string, or a path-and-size string) mapped to a
 * container that builds its image, icon, texture and filter name lazily and keeps them in soft
 * references, so memory pressure can drop them and the next call rebuilds them. File images go
 * through reading, rotation, ImageUtilities.reduceIfSolid and a size cap before they become
 * textures. Placeholder textures for missing or unmapped finishes, and reduced geometry that drops
 * small triangles, are built here too.
 */
package net.dalmedex.icebox.utilities;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.icebox.icecore.vfs.LegacyVirtualFile;
import com.dalmedex.vfs.file.VirtualFile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.CMMException;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.TargaImage;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.utility.SoftHashMap;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.images.direction.GrainDirection;
import net.dalmedex.common.images.direction.IceTextureMetadata;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.loaders.texture.TextureLoader.FlipMode;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureCubeMap;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.utility.texturing.CubeTextureSet;

/**
 * Singleton: the constructor is private and getImagePool creates the instance on first use; the
 * static clearAll and getImageNodes do nothing until that instance exists.
 */
public class ImagePool {

  // Largest dimension textures are scaled down to
  public static final int MAX_TEXTURE_SIZE = 800;

  // if image is > 512 don't bother doing mipmapping.
  private static final int MAX_POWOF2_TEXTURE_SIZE = 512;

  /**
   * Null until the first getImagePool call; clearAll and getImageNodes test it before touching any
   * cache.
   */
  private static ImagePool imagePool = null;

  /**
   * Static but assigned by the constructor; it holds file-backed containers keyed by path and
   * boundary mode. The map object itself is the lock for writes, the duplicate scan,
   * getFileOfTexture and getImageNodes. Lookups in getCacheContainer read it without the lock.
   */
  private static Map<ImageFileKey, CacheContainer> fileImageCache;
  /**
   * Plain and hatched color containers, keyed by strings from createColorHashString, for example
   * "-65536 50 50" for opaque red at 50 by 50.
   */
  private Map<String, ColorCacheContainer> colorImageCache;

  /**
   * Keyed by the BufferedImage object itself, which compares by identity, so another object with
   * the same pixels is found only by the scan in checkAllImagesInCache.
   */
  private Map<BufferedImage, CacheContainer> bufferedImageCache;

  /**
   * Scaled file images, keyed by absolute path and requested size as built by
   * createScaledImageHashString.
   */
  private Map<String, CacheContainer> scaledImageCache;

  private Map<File, Group> aseCache;

  /**
   * Placeholder textures keyed by a StringPair of shape and texture name; a pair matches in either
   * order.
   */
  private Map<StringPair, SoftReference<Texture2D>> textureNotFoundCache;

  /**
   * Reflection cube map built by getCubeMap and rebuilt only after this soft reference has been
   * cleared.
   */
  private SoftReference<TextureCubeMap> map;

  /**
   * One VolatileImageContainer per source image object, held softly so an unused accelerated copy
   * can be collected.
   */
  private Map<BufferedImage, SoftReference<VolatileImageContainer>> volatileMap;

  private static Logger logger = Logger.getLogger(ImagePool.class);

  private static final int BITS_PER_BYTE = 8;
  /**
   * Name of a file under Path.CONSTANT_FINISHES taken from the notFinishMappedTextureFile system
   * property, or null when the property is absent; read by
   * getNotFinishMappedTextureFromPropertiesFile.
   */
  private static String DEV_NOT_FINISH_MAPPED_TEXTURE = null;

  /* Optional system property naming a custom not finish mapped texture file */
  static {
    // Read once at class load, so setting the property later has no effect.
    String propertyValue = System.getProperty("notFinishMappedTextureFile");
    if (propertyValue != null) {
      DEV_NOT_FINISH_MAPPED_TEXTURE = propertyValue;
    }
    else {
      DEV_NOT_FINISH_MAPPED_TEXTURE = null;
    }
  }

  /**
   * Every cache map is created here; because fileImageCache is static, building the instance also
   * replaces that shared map.
   */
  private ImagePool() {
    fileImageCache = new HashMap<ImageFileKey, CacheContainer>();
    scaledImageCache = new HashMap<String, CacheContainer>();
    colorImageCache = new HashMap<String, ColorCacheContainer>();
    bufferedImageCache = new HashMap<BufferedImage, CacheContainer>();
    aseCache = new SoftHashMap<File, Group>();
    volatileMap = new HashMap<BufferedImage, SoftReference<VolatileImageContainer>>();
    textureNotFoundCache = new HashMap<StringPair, SoftReference<Texture2D>>();
  }

  /**
   * Lazy creation with no synchronization; once the instance exists every caller gets the same
   * one.
   */
  public static ImagePool getImagePool() {
    if (imagePool == null) {
      imagePool = new ImagePool();
    }
    return imagePool;
  }

  /**
   * Turns one container into ImageMemoryViewer entries: the cached image if its soft reference
   * still holds one, plus the texture reported by debugGetTexture. The byte estimate is bits per
   * pixel times pixel count divided by eight, so a 32-bit 256 by 256 image counts as 262,144
   * bytes. File containers also pass their file and are tagged FILE; all others are tagged IMAGE.
   */
  private static void createImageNodes(ArrayList<ImageMemoryViewer.ImageNode> iNodes, CacheContainer cacheContainer) {
    if (cacheContainer.image != null) {
      BufferedImage image = cacheContainer.image.get();
      if (image != null) {
        int imageBytes =
            image.getColorModel().getPixelSize() * image.getWidth() * image.getHeight() / BITS_PER_BYTE;
        ImageMemoryViewer.addUniqueOnly(iNodes, new ImageMemoryViewer.ImageNode(image,
            imageBytes, 
            cacheContainer instanceof FileCacheContainer ? ImageMemoryViewer.ImageNodeSource.FILE : ImageMemoryViewer.ImageNodeSource.IMAGE, null, cacheContainer instanceof FileCacheContainer ? ((FileCacheContainer) cacheContainer).getFile() : null, true,
            image.getWidth(), image.getHeight()));
      }
    }
    else {
      // Reached only when no image reference was ever set for this container; a reference that
      // exists but was cleared is skipped silently above.
      logger.debug("image is null? " + (cacheContainer instanceof FileCacheContainer ? ((FileCacheContainer) cacheContainer).getFile() : cacheContainer));
    }

    // The texture is reported even when no image is cached, as long as a texture reference exists.
    if (cacheContainer.debugGetTexture() != null) {
      ImageMemoryViewer.createImageNodeFromTexture(iNodes, (Texture) cacheContainer.debugGetTexture().get(), cacheContainer instanceof FileCacheContainer ? ((FileCacheContainer) cacheContainer).getFile() : null, true);
    }
  }

  /**
   * Collects entries from all five caches while holding the fileImageCache lock, so the locked
   * write paths cannot change the file cache during the walk; the other maps are not guarded by
   * that lock.
   */
  static void getImageNodes(ArrayList<ImageMemoryViewer.ImageNode> iNodes) {

    if (imagePool != null) {
      synchronized (fileImageCache) {
        Set<Entry<ImageFileKey, CacheContainer>> fileImages = fileImageCache.entrySet();
        if (fileImages != null) {
          for (Entry<ImageFileKey, CacheContainer> entry : fileImages) {
            createImageNodes(iNodes, entry.getValue());
          }
        }

        Set<Entry<String, ColorCacheContainer>> colorImages = imagePool.colorImageCache.entrySet();
        if (colorImages != null) {
          for (Entry<String, ColorCacheContainer> entry : colorImages) {
            createImageNodes(iNodes, (CacheContainer) entry.getValue());
          }
        }

        Set<Entry<BufferedImage, CacheContainer>> bufferedImages = imagePool.bufferedImageCache.entrySet();
        if (bufferedImages != null) {
          for (Entry<BufferedImage, CacheContainer> entry : bufferedImages) {
            createImageNodes(iNodes, entry.getValue());
          }
        }

        Set<Entry<String, CacheContainer>> scaledImages = imagePool.scaledImageCache.entrySet();
        if (scaledImages != null) {
          for (Entry<String, CacheContainer> entry : scaledImages) {
            createImageNodes(iNodes, entry.getValue());
          }
        }

        // Placeholder textures have no container, so they are passed straight to ImageMemoryViewer
        // with no source file.
        Set<Entry<StringPair, SoftReference<Texture2D>>> textures = imagePool.textureNotFoundCache.entrySet();
        if (textures != null) {
          for (Entry<StringPair, SoftReference<Texture2D>> entry : textures) {
            ImageMemoryViewer.createImageNodeFromTexture(iNodes, (Texture2D) ((SoftReference) entry.getValue()).get(), null, true);
          }
        }

      }
    }
  }

  /**
   * Empties every cache but keeps the pool instance; only the file cache is cleared under its
   * lock. Containers already handed out keep their data, while later lookups build new ones.
   */
  public static void clearAll() {
    if (imagePool != null) {
      synchronized (fileImageCache) {
        fileImageCache.clear();
      }
      imagePool.scaledImageCache.clear();
      imagePool.colorImageCache.clear();
      imagePool.bufferedImageCache.clear();
      imagePool.aseCache.clear();
      imagePool.volatileMap.clear();
      imagePool.textureNotFoundCache.clear();
    }
  }

  /**
   * Returns null when the group was never saved or the soft map has dropped it.
   */
  public Group getASE(File file) {
    return aseCache.get(file);
  }

  public void saveASE(File file, Group ase) {
    aseCache.put(file, ase);
  }

  /**
   * Always uses the default missing texture, so neither the clay-model nor the solution path is
   * taken.
   */
  public Texture getFileNotFoundTexture(String shapeName, String texName) {
    return getFileNotFoundTextureCore(shapeName, texName, true, false);
  }

  /**
   * Returns the cached placeholder for the pair if its reference still holds a texture. Otherwise
   * the source is chosen in this order: a generated labelled image when
   * IceBoxApp.DISPLAY_MISSING_TEXTURE_INFO is set; the constant texture.jpeg when
   * useDefaultMissing is true; otherwise the clay-model or solution texture, falling back to the
   * properties-file choice. An IOException from the loaders falls back to the generated labelled
   * image.
   */
  public Texture getFileNotFoundTextureCore(String shapeName, String texName, boolean useDefaultMissing, boolean clayModel) {

    // The pair matches in either order, so (shape, tex) and (tex, shape) share one cache entry.
    StringPair p = new StringPair(shapeName, texName);
    SoftReference<Texture2D> t = textureNotFoundCache.get(p);
    if (t == null || t.get() == null) {
      if (IceBoxApp.DISPLAY_MISSING_TEXTURE_INFO) {
        t = createTextureAndPutInNotFoundCache(null, shapeName, texName, p);
      }
      else {
        try {

          if (useDefaultMissing) {
            t = loadTextureAndPutInNotFoundCache(Path.CONSTANT_FINISHES + "texture.jpeg", p);
          }
          else {
            // First, try the clay model if it is being asked for it... then try the solution... then go to the properties file
            if (clayModel) {
              // The clay and solution textures are cached under their own keys, not under p, so a
              // later call with the same pair runs this lookup again and hits that key instead.
              t = getNotFinishMappedTextureForClayModel();
              if (t == null || t.get() == null) {
                t = getNotFinishMappedTextureFromPropertiesFile(p);
              }
            }
            else {
              t = getNotFinishMappedTextureFromSolution();
              if (t == null || t.get() == null) {
                t = getNotFinishMappedTextureFromPropertiesFile(p);
              }
            }
          }

        } catch (IOException e) {
          logger.error("IOException caught in ImagePool.getFileNotFoundTexture() ", e);
          t = createTextureAndPutInNotFoundCache(null, shapeName, texName, p);
        }
      }
    }

    return t.get();
  }

  /**
   * Builds a vertically flipped, base-level RGB texture from the given image, or from a generated
   * labelled image when image is null, and stores it under p.
   */
  public SoftReference<Texture2D> createTextureAndPutInNotFoundCache(BufferedImage image, String shapeName, String texName, StringPair p) {
    if (image == null) {
      image = getFileNotFoundImage(shapeName,
          texName,
          null);
    }

    SoftReference<Texture2D> t = new SoftReference<Texture2D>(TextureCreator.createTexture(image,
        TextureLoader.FlipMode.FLIPPED_VERTICALLY,
        TextureFormat.RGB,
        Texture.MipmapMode.BASE_LEVEL));

    textureNotFoundCache.put(p, t);
    return t;
  }

  /**
   * Loads through the pool's getTexture(String, boolean) with cache true, so the image also lands
   * in the file cache. A null texture for an unreadable file is wrapped as well; callers test
   * t.get() for null and move on to the next source.
   */
  public SoftReference<Texture2D> loadTextureAndPutInNotFoundCache(String path, StringPair p) throws IOException {
    SoftReference<Texture2D> t = new SoftReference<Texture2D>(getImagePool().getTexture(path, true));
    textureNotFoundCache.put(p, t);
    return t;
  }

  /**
   * Reaches the current solution through the main panel and returns null when there is no panel,
   * no solution or no image for the NotFinishMappedTexture attribute. The attribute value,
   * "default" when unset, chooses the image and also forms the cache key.
   */
  public SoftReference<Texture2D> getNotFinishMappedTextureFromSolution() {
    SoftReference<Texture2D> t = null;

    Solution solution = null;
    final IceBoxMainPanel pan = IceBoxApp.getMainPanel();
    if (pan != null) {
      solution = pan.getSolution();
    }
    if (solution != null) {
      final String notFinishMappedTexture = solution.getAttributeValueAsString("NotFinishMappedTexture", "default");
      final File solTex = solution.getAttributeImage("NotFinishMappedTexture", notFinishMappedTexture, solution.getCurrentOption());
      if (solTex != null) {                         // in this case, try to load it up
        final String shapeName = "NotFinishMappedTexture_" + notFinishMappedTexture;
        final String texName = shapeName;
        StringPair p = new StringPair(shapeName, texName);
        t = textureNotFoundCache.get(p);
        if (t == null || t.get() == null) {
          try {
            // On IOException t keeps whatever the cache returned, which may be null or a cleared
            // reference, and the caller then falls back to the properties-file choice.
            t = loadTextureAndPutInNotFoundCache(solTex.getAbsolutePath(), p);
          } catch (IOException e) {
            logger.error("Problem loading solution's not finish mapped texture.");
          }
        }
      }
    }

    return t;
  }

  /**
   * Loads the clay texture named by ControlView3D.getCurrentClayModelTexture from Path.CLAY and
   * caches it under a key built from that name.
   */
  public SoftReference<Texture2D> getNotFinishMappedTextureForClayModel() {
    SoftReference<Texture2D> t = null;

    final String not_finish_texture_name = ControlView3D.getCurrentClayModelTexture();
    final File notFinishedTexFile = new File(Path.CLAY, not_finish_texture_name);
    if (notFinishedTexFile != null) {                         // in this case, try to load it up
      final String shapeName = "NotFinishMappedTexture_" + not_finish_texture_name;
      final String texName = shapeName;
      StringPair p = new StringPair(shapeName, texName);
      t = textureNotFoundCache.get(p);
      if (t == null || t.get() == null) {
        try {
          t = loadTextureAndPutInNotFoundCache(notFinishedTexFile.getAbsolutePath(), p);
        } catch (IOException e) {
          logger.error("Problem loading solution's not finish mapped texture.");
        }
      }
    }

    return t;
  }

  /**
   * Chooses one of three sources by the property value. A named file that exists under
   * Path.CONSTANT_FINISHES is loaded and cached under p. When the named file is missing, a
   * generated image with a (255,0,200) background, the text NOT FINISH MAPPED and a yellow border
   * is used. When the property is unset or names clay.jpg, clay.jpg is loaded.
   */
  public SoftReference<Texture2D> getNotFinishMappedTextureFromPropertiesFile(StringPair p) {
    SoftReference<Texture2D> t = null;

    // Naming clay.jpg explicitly takes the same branch as leaving the property unset.
    if (DEV_NOT_FINISH_MAPPED_TEXTURE != null && !DEV_NOT_FINISH_MAPPED_TEXTURE.equals("clay.jpg")) {
      File devTexFile = new File(Path.CONSTANT_FINISHES, DEV_NOT_FINISH_MAPPED_TEXTURE);
      if (devTexFile != null && devTexFile.exists() && DEV_NOT_FINISH_MAPPED_TEXTURE != null && DEV_NOT_FINISH_MAPPED_TEXTURE.length() > 0) {
        try {
          t = loadTextureAndPutInNotFoundCache(Path.CONSTANT_FINISHES + DEV_NOT_FINISH_MAPPED_TEXTURE, p);
        } catch (IOException e) {
          logger.error("Problem loading properties file custom not finish mapped texture.");
        }
      }
      else {
        final String shapeName = "NOT FINISH MAPPED";
        final String texName = shapeName;
        // One fixed key, so every pair that reaches this branch reuses the same generated texture.
        final StringPair notfinishP = new StringPair(shapeName, texName);
        t = textureNotFoundCache.get(notfinishP);
        if (t == null || t.get() == null) {
          BufferedImage image = getFileNotFoundImage(shapeName,
                  texName,
                  new Color(255,0,200));
          // Now fill in the texture border so it looks nice.
          // We'll keep it simple with yellow.
          final int c = 0xFFFFFF00;
          // The border is painted into the image before it becomes a texture: this loop sets the
          // top and bottom rows and the next one sets the left and right columns, each one pixel
          // wide.
          for (int x=0; x<image.getWidth(); x++) {
            image.setRGB(x, 0, c);
            image.setRGB(x, image.getHeight()-1, c);
          }
          for (int y=0; y<image.getHeight(); y++) {
            image.setRGB(0, y, c);
            image.setRGB(image.getWidth()-1, y, c);
          }

          t = createTextureAndPutInNotFoundCache(image, shapeName, texName, notfinishP);
        }
      }
    }
    else {
      try {
        t = loadTextureAndPutInNotFoundCache(Path.CONSTANT_FINISHES + "clay.jpg", p);
      } catch (IOException e) {
        logger.error("Problem loading default properties file clay.jpg not finish mapped texture.");
      }
    }

    return t;
  }

  /**
   * Renders text in bold 12-point Tahoma, black on a transparent ARGB image sized from the font
   * metrics with one pixel of margin on each side, with the baseline at font height minus one. A
   * throwaway 1 by 1 image supplies the Graphics needed to measure before the real size is known.
   */
  public BufferedImage getTextImage(String text) {
    Font f = new Font("Tahoma", Font.BOLD, 12);
    FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(f);

    BufferedImage img = new BufferedImage(fm.stringWidth(text) + 2, fm.getHeight() + 2, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = (Graphics2D) img.getGraphics();
    g2.setFont(f);
    g2.setColor(Color.black);
    g2.drawString(text, 1.0f, fm.getHeight() - 1);
    g2.dispose();
    return img;
  }

  /**
   * Draws a 256 by 256 RGB tile that repeats the shape and texture names in staggered rows, over
   * the given color or a pale default when color is null.
   */
  public BufferedImage getFileNotFoundImage(String shapeName, String texName, Color color) {
    // The trailing space separates the copies of a name drawn along one row.
    texName = texName + " ";
    shapeName = shapeName + " ";

    BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = (Graphics2D) img.getGraphics();

    if (color != null) {
      g2.setColor(color);
    }
    else {
      g2.setColor(new Color(222, 255, 255));
    }
    g2.fillRect(0, 0, img.getWidth(), img.getHeight());
    g2.setFont(new Font("Tahoma", Font.BOLD, 10));
    g2.setColor(Color.black);
    // The counter advances twice per pass: odd i draws the shape name and even i the texture name,
    // each at y = 14 * i. Each row starts 10 pixels right of the one before, from x = -40 at i =
    // 1, and its five copies are spaced 7 pixels per character, so a 9-character name including
    // its space repeats every 63 pixels.
    for (int i = 1; i <= 40; i++) {
      g2.drawString(shapeName, (float) (0 - 50 + i * 10), 14 * i);
      g2.drawString(shapeName, (0 + (shapeName.length() * 7)) - 50 + (i * 10), 14 * i);
      g2.drawString(shapeName, (0 + (shapeName.length() * 14)) - 50 + (i * 10), 14 * i);
      g2.drawString(shapeName, (0 + (shapeName.length() * 21)) - 50 + (i * 10), 14 * i);
      g2.drawString(shapeName, (0 + (shapeName.length() * 28)) - 50 + (i * 10), 14 * i);
      i++;
      g2.drawString(texName, 0 - 50 + (i * 10), 14 * i);
      g2.drawString(texName, (0 + (texName.length() * 7)) - 50 + (i * 10), 14 * i);
      g2.drawString(texName, (0 + (texName.length() * 14)) - 50 + (i * 10), 14 * i);
      g2.drawString(texName, (0 + (texName.length() * 21)) - 50 + (i * 10), 14 * i);
      g2.drawString(texName, (0 + (texName.length() * 28)) - 50 + (i * 10), 14 * i);
    }
    return img;
  }

  /**
   * 
   * @param file
   * @return null if no image found or can't be loaded
   */
  public ImageIcon getIcon(VirtualFile file, boolean cache) throws IOException {
    // Looks the file up with WRAP boundary mode and no rotation; the result is null when the file
    // cannot be read, because the file container then holds no file.
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    return getCacheContainer(new ImageFileKey(file, TextureBoundaryMode.WRAP), cache, false).getIcon();
  }

  /**
   * 
   * @param file
   * @return null if no image found or can't be loaded
   */
  public ImageIcon getIcon(File file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    // Shares the WRAP entry with getImage, getTextureFilter and the File getTexture overloads for
    // the same path, so all of them see one loaded image.
    return getCacheContainer(new ImageFileKey(file, TextureBoundaryMode.WRAP), cache, false).getIcon();
  }
  
  /**
   * 
   * @param file
   * @param width
   * @param height
   * @param cache
   * @return null if image is null
   * @throws IOException
   */
  public ImageIcon getIcon(File file, int width, int height, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    // Goes through the scaled-image cache, so the icon shows the image fitted by
    // ScaledImageCacheContainer.getScale rather than at full size.
    return getCacheContainer(file, width, height, cache).getIcon();
  }

  /**
   * 
   * @param image - a full path to the image file
   * @return null if no image found or can't be loaded
   */
  public Icon getIcon(String image, boolean cache) throws IOException {
    if (image == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    // Wraps the string in a File directly, unlike getImage(String, boolean), which resolves it
    // through IceResourceManager.
    return getIcon(new File(image), cache);
  }

  /**
   * 
   * @param color - the color to fill the icon with
   * @return an icon of the given size filled with the color
   */
  public ImageIcon getIcon(Color color, int width, int height, boolean cache) throws IOException {
    if (color == null) {
      throw new NullPointerException("Cannot create image with null color!");
    }
    // A solid color icon; with caching on, the same color and size share one container.
    return getCacheContainer(color, width, height, cache).getIcon();
  }

  private CacheContainer getCacheContainer(File file, boolean cache, TextureBoundaryMode boundaryMode, boolean should_rot_90) throws IOException {
    return getCacheContainer(new ImageFileKey(file, boundaryMode), cache, should_rot_90);

  }

  /**
   * Returns the container for the key, creating one on a miss. With cache false the new container
   * is not stored, so each call reads the file again. With cache true the new image is loaded at
   * once and compared with every cached entry; an equal one is stored under this key too, so
   * several paths can share one container. Rotation is not part of the key, so a cached entry
   * keeps the rotation it was first created with.
   */
  private CacheContainer getCacheContainer(ImageFileKey key, boolean cache, boolean should_rot_90) throws IOException {
    // This lookup takes no lock; only the write below is synchronized.
    CacheContainer container = fileImageCache.get(key);
    if (container == null) {
      container = new FileCacheContainer(key.getVirtualFile(), key.boundaryMode, should_rot_90);
      if (cache) {
        container = getExistingCacheEntryToAvoidDuplicates((FileCacheContainer) container);
        synchronized (fileImageCache) {
          fileImageCache.put(key, container);
        }
      }
    }
    return container;
  }

  /**
   * Loads the new container's image, then scans the file cache for a container whose image
   * ImageUtilities.imageEquals reports equal, comparing file containers only when their boundary
   * modes match. Each cached image is fetched during the scan, which can reread files whose soft
   * references were cleared. Returns the first match, or the new container when nothing matches or
   * its image failed to load.
   */
  private CacheContainer getExistingCacheEntryToAvoidDuplicates(FileCacheContainer newfc) {
    CacheContainer result = newfc;
    BufferedImage newimg = null;
    try {
      newimg = newfc.getImage();
    } catch (IOException e) {
      logger.error(newfc.getPath() + " could not be loaded as an image. " + e.getMessage());
      e.printStackTrace();
    } catch (CMMException e) {
      // Invalid color profile data can make ColorModel access throw an
      // undocumented CMMException; log it and treat the image as not loaded.
      logger.error(newfc.getPath() + " could not be loaded as an image. " + e.getMessage());
      e.printStackTrace();
    }
    if (newimg != null) {
      synchronized (fileImageCache) {
        for (Entry<ImageFileKey, CacheContainer> entry : fileImageCache.entrySet()) {
          CacheContainer container = entry.getValue();
          BufferedImage image = null;
          try {
            image = container.getImage();
          } catch (IOException e) {
            logger.error(entry.getKey().getFilePath() + " could not be loaded as an image. " + e.getMessage());
            e.printStackTrace();
          }

          if (image != null && (!(container instanceof FileCacheContainer) || ((FileCacheContainer) container).boundaryMode == newfc.boundaryMode)) {
            if (ImageUtilities.imageEquals(newimg, image)) {
              result = entry.getValue();
              break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Linear scan of the bufferedImageCache keys by pixel comparison; returns null when no equal
   * image is cached.
   */
  private CacheContainer checkAllImagesInCache(BufferedImage image) {
    CacheContainer result = null;

    for (Entry<BufferedImage, CacheContainer> entry : bufferedImageCache.entrySet()) {
      if (ImageUtilities.imageEquals(entry.getKey(), image)) {
        result = entry.getValue();
        break;
      }
    }
    return result;
  }

  /**
   * The key joins absolute path and requested size, so one file asked for at 64 by 64 and at 32 by
   * 32 gets two separate containers.
   */
  private CacheContainer getCacheContainer(File file, int width, int height, boolean cache) throws IOException {
    String key = createScaledImageHashString(file, width, height);
    CacheContainer container = scaledImageCache.get(key);
    if (container == null) {
      container = new ScaledImageCacheContainer(file, width, height, TextureBoundaryMode.WRAP);
      if (cache) {
        scaledImageCache.put(key, container);
      }
    }
    return container;
  }

  /**
   * Tries an identity lookup first. On a miss with cache true it looks for a cached image with
   * equal pixels and stores that container under this object as well, so later identity lookups
   * hit. Without caching no scan is done and each call returns a fresh container.
   */
  private CacheContainer getCacheContainer(BufferedImage image, boolean cache) {
    CacheContainer container = bufferedImageCache.get(image);
    if (container == null) {
      if (cache) {
        container = checkAllImagesInCache(image);
      }
      if (container == null) {
        container = new BufferedImageCacheContainer(image);
        if (cache) {
          bufferedImageCache.put(image, container);
        }
      }
      else {
        if (cache) {
          bufferedImageCache.put(image, container);
        }
      }
    }
    return container;
  }

  /**
   * 
   * @param file
   * @return null if the file could not be loaded, but it won't error out
   */
  public BufferedImage getImage(File file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    // Returns the processed image, which has been rotated when needed, passed through
    // reduceIfSolid and capped in size, so its pixels and dimensions can differ from the file's.
    return getCacheContainer(new ImageFileKey(file, TextureBoundaryMode.WRAP), cache, false).getImage();
  }

  /**
   * 
   * @param file
   * @return null if the file could not be loaded, but it won't error out
   */
  public BufferedImage getImage(VirtualFile file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    return getCacheContainer(new ImageFileKey(file, TextureBoundaryMode.WRAP), cache, false).getImage();
  }
  
  public BufferedImage getImage(File file, int width, int height, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    return getCacheContainer(file, width, height, cache).getImage();
  }

  /**
   * 
   * @param fullPath
   * @return null if the file could not be loaded, but it won't error out
   */
  public BufferedImage getImage(String fullPath, boolean cache) throws IOException {
    if (fullPath == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    // Resolves the path through IceResourceManager.getFile and then uses the VirtualFile overload.
    return getImage(IceResourceManager.getFile(fullPath), cache);
  }

  /**
   * 
   * @param path
   * @param file
   * @return null if file could not be loaded, but won't error out
   */
  public BufferedImage getImage(String path, String file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("File must not be null!");
    }
    if (path == null) {
      throw new NullPointerException("Path must not be null!");
    }
    if (!path.matches("(\\\\|/)$")) {
      path = path + "/";
    }
    if (file.matches("^(\\\\|/)")) {
      file = file.substring(1);
    }
    // Both parts were checked for null above, so the concatenation never contains the text null.
    return getImage(new File(path + file), cache);
  }

  /**
   * Returns the lightmap filter name derived from the cached image's average brightness, for
   * example lightmapFilter15, or null when the file cannot be read.
   */
  public String getTextureFilter(File file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    return getCacheContainer(new ImageFileKey(file, TextureBoundaryMode.WRAP), cache, false).getFilter();
  }

  public String getTextureFilter(String fullPath, boolean cache) throws IOException {
    if (fullPath == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    return getTextureFilter(new File(fullPath), cache);
  }

  /**
   * 
   * @param path
   * @param file
   * @return null if file could not be loaded, but won't error out
   */
  public String getTextureFilter(String path, String file, boolean cache) throws IOException {
    if (file == null) {
      throw new NullPointerException("File must not be null!");
    }
    if (path == null) {
      throw new NullPointerException("Path must not be null!");
    }
    if (!path.matches("(\\\\|/)$")) {
      path = path + "/";
    }
    if (file.matches("^(\\\\|/)")) {
      file = file.substring(1);
    }
    return getTextureFilter(new File(path + file), cache);
  }

  /**
   * Clears out the cache of a texture image that is associated with a file
   * @param file a File object representing the file the texture was made from
   */
  public void reloadTextureFromKey(File file) {
    // Removes only the WRAP entry for this path. Entries under other boundary modes, and the same
    // container stored under other paths by the duplicate check, stay cached; containers already
    // handed out keep their loaded data.
    synchronized (fileImageCache) {
      fileImageCache.remove(new ImageFileKey(file, TextureBoundaryMode.WRAP));
    }
  }

  /**
   * Clears out the cache of a texture image that is associated with a file
   * @param file a File object representing the file the texture was made from
   */
  public void reloadTexture(File file) {
    // Has the same effect as reloadTextureFromKey.
    synchronized (fileImageCache) {
      fileImageCache.remove(new ImageFileKey(file, TextureBoundaryMode.WRAP));
    }
  }

  /**
   * Clears out the cache of a texture image that is associated with a
   * BufferedImage
   * 
   * @param image a BufferedImage representing the texture
   */
  public void reloadTexture(BufferedImage image) {
    // Removes by object identity; another image object mapped to the same container by the pixel
    // scan keeps it cached.
    bufferedImageCache.remove(image);
  }

  /**
   * Clears out the cache of a texture image that is associated with an absolute
   * path
   * 
   * @param fullPath
   */
  public void reloadTexture(String fullPath) {
    if (fullPath == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    reloadTexture(new File(fullPath));
  }

  /**
   * Clears out the cache of a texture image that is associated with a file
   * 
   * @param path
   * @param file
   */
  public void reloadTexture(String path, String file) {
    if (file == null) {
      throw new NullPointerException("File must not be null!");
    }
    if (path == null) {
      throw new NullPointerException("Path must not be null!");
    }
    if (!path.matches("(\\\\|/)$")) {
      path = path + "/";
    }
    if (file.matches("^(\\\\|/)")) {
      file = file.substring(1);
    }
    reloadTexture(new File(path + file));
  }

  /**
   * 
   * @param file
   * @param cache
   * @return null if no image found or can't be loaded
   */
  public Texture2D getTexture(File file, boolean cache) throws IOException {
    // File textures default to vertically flipped.
    return getTexture(file, true, cache);
  }

  public Texture2D getTexture(BufferedImage image, boolean cache) throws IOException {
    return getTexture(image, cache, true, TextureBoundaryMode.WRAP);
  }

  public Texture2D getTexture(BufferedImage image, boolean cache, boolean flipped) throws IOException {
    return getTexture(image, cache, flipped, TextureBoundaryMode.WRAP);
  }

  public Texture2D getTexture(BufferedImage image, boolean cache, boolean flipped, TextureBoundaryMode boundaryMode) throws IOException {
    if (image == null) {
      throw new NullPointerException("Cannot create null image!");
    }

    // Each buffered-image container keeps separate flipped and unflipped textures built from one
    // processed image.
    return getCacheContainer(image, cache).getTexture(flipped);
  }
  


  public Texture2D getTexture(File file, boolean flipped, boolean cache) throws IOException {
   return getTexture(file, flipped, cache, false, TextureBoundaryMode.WRAP);
  }

  /**
   * 
   * @param file
   * @param flipped
   * @param cache
   * @param should_rot_90 if true, the image is rotated by 90 degrees
   * @return null if no image found or can't be loaded
   */
  public Texture2D getTexture(File file, boolean flipped, boolean cache, boolean should_rot_90) throws IOException {
    return getTexture(file, flipped, cache, should_rot_90, TextureBoundaryMode.WRAP);
  }

  public Texture2D getTexture(File file, boolean flipped, boolean cache, boolean should_rot_90, TextureBoundaryMode boundaryMode) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    // A flipped and an unflipped request for the same key share the loaded image but create two
    // textures.
    return getCacheContainer(new ImageFileKey(file, boundaryMode), cache, should_rot_90).getTexture(flipped);
  }
  
  public Texture2D getTexture(VirtualFile file, boolean flipped, boolean cache, boolean should_rot_90, TextureBoundaryMode boundaryMode) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }

    return getCacheContainer(new ImageFileKey(file, boundaryMode), cache, should_rot_90).getTexture(flipped);
  }

  public Texture2D getTexture(String fullPath, boolean cache) throws IOException {
    // Resolves through IceResourceManager, then the VirtualFile overload asks for a flipped
    // texture with no rotation.
    return getTexture(IceResourceManager.getFile(fullPath), cache, false, TextureBoundaryMode.WRAP);
  }

  public Texture2D getTexture(VirtualFile file, boolean cache) throws IOException {
    return getTexture(file, cache, false, TextureBoundaryMode.WRAP);
  }

  /**
   * 
   * @param fullPath
   * @return null if no image found or can't be loaded
   */
  public Texture2D getTexture(String fullPath, boolean cache, boolean should_rot_90, TextureBoundaryMode boundaryMode) throws IOException {
    if (fullPath == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    // Wraps the path in a File directly instead of going through IceResourceManager, and always
    // asks for a flipped texture.
    return getTexture(new File(fullPath), true, cache, should_rot_90, boundaryMode);
  }
  
  public Texture2D getTexture(VirtualFile file, boolean cache, boolean should_rot_90, TextureBoundaryMode boundaryMode) throws IOException {
    if (file == null) {
      throw new NullPointerException("Cannot get null image!");
    }
    return getTexture(file, true, cache, should_rot_90, boundaryMode);
  }

  /**
   * 
   * @return null if no image found or can't be loaded
   */
  public Texture2D getTexture(String path, String file, boolean cache)
      throws IOException {
    if (file == null) {
      throw new NullPointerException("File must not be null!");
    }
    if (path == null) {
      throw new NullPointerException("Path must not be null!");
    }
    if (!path.matches("(\\\\|/)$")) {
      path = path + "/";
    }
    if (file.matches("^(\\\\|/)")) {
      file = file.substring(1);
    }
    return getTexture(new File(path + file), cache);
  }

  /**
   * Returns the container for a plain color image, creating it when it is not cached.
   */
  private ColorCacheContainer getCacheContainer(Color c, int width, int height, boolean cache) throws IOException {
    // The key holds the ARGB value and size, so the same color at another size is a separate
    // entry.
    String key = createColorHashString(c, width, height);
    ColorCacheContainer container = colorImageCache.get(key);
    if (container == null) {
      container = new ColorCacheContainer(c, width, height);
      if (cache) {
        colorImageCache.put(key, container);
      }
    }
    return container;
  }

  /**
   * 
   * @param color
   * @param width
   * @param height
   * @return null if the image could not be created
   */
  public BufferedImage getImage(Color color, int width, int height, boolean cache) {
    try {
      if (color == null) {
        throw new NullPointerException("Cannot create image with null color!");
      }
      return getCacheContainer(color, width, height, cache).getImage();
    } catch (IOException e) {
      logger.error("Error creating Color Image!!", e);
    }
    return null;
  }

  /**
   * Creates a color image with the given hatch pattern drawn on it.
   * 
   * @param color
   * @param width
   * @param height
   * @return null if the image could not be created
   */
  public BufferedImage getImage(Color color, int width, int height, HatchPattern hatchPattern, boolean cache) {
    try {
      if (color == null) {
        throw new NullPointerException("Cannot create image with null color!");
      }
      return getCacheContainer(color, width, height, hatchPattern, cache).getImage();
    } catch (IOException e) {
      logger.error("Error creating Color Image!!", e);
    }
    return null;
  }

  private ColorCacheContainer getCacheContainer(Color c, int width, int height, HatchPattern hatchPattern, boolean cache) throws IOException {
    // The hatch pattern enters the key through its string form, so patterns that print the same
    // share one container.
    String key = createColorHashString(c, width, height, hatchPattern);
    ColorCacheContainer container = colorImageCache.get(key);
    if (container == null) {
      container = new HashedColorCacheContainer(c, width, height, hatchPattern);
      if (cache) {
        colorImageCache.put(key, container);
      }
    }
    return container;
  }

  /**
   * Only IOException is caught here; a malformed rgb string still throws from parseStringToColor.
   */
  public ImageIcon getColorImageIcon(String rgb, int width, int height, boolean cache) {
    ImageIcon icon;
    try {
      icon = getIcon(parseStringToColor(rgb), width, height, cache);
    } catch (IOException e) {
      logger.warn("ImagePool error creating Color image, creating empty icon", e);
      icon = new ImageIcon();
    }
    return icon;
  }

  /**
   * 
   * @param color - a 3 color String in "x,y,z" format; each component in the
   *        range [0-255]
   * @return a color
   */
  private Color parseStringToColor(String color) {
    // Expects "r,g,b" with no spaces, for example "255,128,0" gives Color(255,128,0). Fewer than
    // three parts throws ArrayIndexOutOfBoundsException, a part like " 128" throws
    // NumberFormatException, and a value outside 0 to 255 throws IllegalArgumentException from
    // Color; parts after the third are ignored.
    String[] comps = color.split(",");
    int red = Integer.parseInt(comps[0]);
    int green = Integer.parseInt(comps[1]);
    int blue = Integer.parseInt(comps[2]);
    return new Color(red, green, blue);
  }

  /**
   * Draws through an accelerated VolatileImage copy of the image, kept per image object in
   * volatileMap and recreated once its soft reference has been cleared.
   */
  public void drawVolatileImage(Graphics2D g2, BufferedImage image, AffineTransform at) {
    SoftReference<VolatileImageContainer> ref = volatileMap.get(image);
    VolatileImageContainer c = ref == null ? null : ref.get();
    if (c == null) {
      c = new VolatileImageContainer();
      volatileMap.put(image, new SoftReference<VolatileImageContainer>(c));
    }
    c.drawImage(g2, image, at);
  }

  public void drawVolatileImage(Graphics2D g2, BufferedImage image, int x, int y, int width, int height) {
    SoftReference<VolatileImageContainer> ref = volatileMap.get(image);
    VolatileImageContainer c = ref == null ? null : ref.get();
    if (c == null) {
      c = new VolatileImageContainer();
      volatileMap.put(image, new SoftReference<VolatileImageContainer>(c));
    }
    c.drawImage(g2, image, x, y, width, height);
  }

  /**
   * 
   * @param color
   * @return null if the texture could not be created
   */
  public Texture2D getTexture(Color color, boolean cache) {
    // The flipped flag passed below has no effect, since color containers always build one
    // unflipped RGBA base-level texture.
    try {
      if (color == null) {
        throw new NullPointerException("Cannot create image with null color!");
      }
      /** The image width/height is set to arbitrary 50x50 */
      return getCacheContainer(color, 50, 50, cache).getTexture(true);
    } catch (IOException e) {
      logger.error("Error creating Color Image!!", e);
    }
    return null;
  }

  /**
   * 
   * @param color a 3 color String in "x,y,z" format; each component in the range [0-255]
   * @return null if the texture could not be created
   */
  public Texture2D getColorTexture(String color, boolean cache) {
    // Parses with the rules of parseStringToColor, so malformed input throws instead of returning
    // null.
    return getTexture(parseStringToColor(color), cache);
  }

  /**
   * All six faces load the same reflection1.tga from Path.THREE_D_IMAGES; the map is held softly
   * and rebuilt after collection.
   */
  public TextureCubeMap getCubeMap() throws IOException {
    TextureCubeMap texture = map != null ? map.get() : null;
    if (texture == null) {
      String[] mapNames = new String[6];
      for (int iFace = 0; iFace < 6; iFace++) {
        mapNames[iFace] = Path.THREE_D_IMAGES + "reflection1.tga";
      }
      CubeTextureSet cubeTexSet = new CubeTextureSet(mapNames);
      texture = new TextureCubeMap(TextureFormat.RGB, 0, cubeTexSet);
      map = new SoftReference<TextureCubeMap>(texture);
    }
    return texture;
  }

  /**
   * Builds a reduced version of a group that keeps only the larger triangles of
   * its textured shapes. Shapes named with "Frame" or "Shadow" are skipped.
   * 
   * @param parentGroup the group to reduce
   * @param baseRadius triangles with an area above this value are kept
   * @param viewTransform passed on to getLargerTris
   * @param shareClone if true, a shared clone of the group is reduced in place;
   *        otherwise the reduced shapes are added to a new group
   */
  public static Group getAutoLods(Group parentGroup, float baseRadius, Matrix4f viewTransform, boolean shareClone) {
    Group newGroup2;
    Group lodGroup;
    // With shareClone the reduction replaces or removes shapes inside a shared clone. Without it
    // the original is only read, and the kept shapes go into one new flat group without the
    // original hierarchy.
    if (shareClone) {
      newGroup2 = Utility3D.shareClone(parentGroup);
      // the clone is reduced in place
      lodGroup= newGroup2;
    } else {
      newGroup2 = new Group();
      // shapes are read from the original and added to the new group
      lodGroup = parentGroup;
    }

    // this is a group for all the shapes, so loop through all of them
    // and add the ones that we lod'd
    List<Shape3D> shapes = new LinkedList<Shape3D>();
    // Shapes are gathered into a list first, so the replacements and removals below do not disturb
    // the traversal.
    getAllShapesForNode(lodGroup, shapes);
    Iterator it2 = shapes.iterator();
    while (it2.hasNext()) {
      boolean newShapeAdded = false;
      Shape3D shape = (Shape3D)it2.next();

      //If the shape has Frame or Shadow in its name, skip it
      if ((shape.getName().indexOf("Frame") == -1) && (shape.getName().indexOf("Shadow") == -1)) {
        Geometry geo = null;

        // Shapes without texture units are never kept; textured geometry that is not a
        // TriangleArray is kept whole.
        if (shape.getGeometry().getNumTextureUnits() > 0) {

          // as of now, only do this for tri arrays
          if (shape.getGeometry() instanceof TriangleArray) {
            geo = getLargerTris(shape.getGeometry(), baseRadius, viewTransform);
          }
          else {
            geo = shape.getGeometry();
          }
          // only keep shapes that still have geometry
          if (geo.getVertexCount() > 0) {
            newShapeAdded = true;
            addNewShapeToAutoLODGroup(geo, shape, newGroup2, shareClone);
          }
        }
      }
      //If this is a clone, and we didn't add a new shape, let's remove the shape from our clone group
      //so we don't carry extra empty groups around in memory
      if (shareClone && !newShapeAdded) {
        // In clone mode every shape not kept, including Frame, Shadow and untextured shapes, is
        // removed along with any parents left empty.
        Utility3D.removeNodeAndEmptyParents(shape);
      }
    }

    return newGroup2;

  }

  /**
   * The new shape shares the original's Appearance and name. In clone mode it takes the original's
   * place under the same parent; otherwise it is added to the new flat group.
   */
  private static void addNewShapeToAutoLODGroup(Geometry geo, Shape3D origShape, Group newGroup2, boolean shareClone) {
    // just create a new shape with this geo and replace
    // whatever is there
    Shape3D newShape = new Shape3D(geo, origShape.getAppearance());
    newShape.setName(origShape.getName());
    if (shareClone) {
      // The parent is read before removal, because removeFromParentGroup detaches the shape from
      // it.
      GroupNode parent = origShape.getParent();
      origShape.removeFromParentGroup();
      parent.addChild(newShape);
    }
    else {
      newGroup2.addChild(newShape);
    }
  }

  /**
   * Depth-first collection of every Shape3D below g into the given list in child order; nodes that
   * are neither shapes nor groups add nothing, and the same list is returned.
   */
  private static List<Shape3D> getAllShapesForNode(Node g, List<Shape3D> shapes) {
    if (g instanceof Shape3D) {
      shapes.add((Shape3D)g);
    }
    else {
      if (g instanceof Group) {
        if (((Group)g).numChildren() > 0) {
          Group group = (Group)g;
          int maxKid = group.numChildren();
          for (int i = 0; i < maxKid; i++) {
            shapes = getAllShapesForNode(group.getChild(i), shapes);
          }
        }
      }

    }
    return shapes;
  }

  /**
   * pulls triangles from the original geometry only if that triangle is
   * larger than a specified amount. then creates a new, slimmer geometry
   * out of several of them. The point is that we need the large gaps
   * (usually cabinets) to show on a small render, and we don't mind 
   * not seeing the drawers...so we will only pick up the triangles on 
   * the right plane from the cabinet, and none of the smaller pieces like
   * the drawers
   * @param baseGeo
   * @param refArea - triangles with an area larger than this are kept
   * @return
   */
  public static TriangleArray getLargerTris(Geometry baseGeo, float refArea, Matrix4f viewTransform) {

    //get the original coordinate data
    float[] verts = ((TriangleArray)baseGeo).getCoordinatesData().getData();

    //get the original texture coordinate data for unit 1
    float[] uvs = null;
    // Texture coordinates are read as two floats per vertex, six per triangle, for each unit
    // present.
    if (((TriangleArray)baseGeo).getNumTextureUnits() > 0) {
      uvs = ((TriangleArray)baseGeo).getTexCoordsData(0).getData();
    }

    //check for a second texture unit
    boolean hasUVs2 = false;
    float[] uvs2 = null;
    if (((TriangleArray)baseGeo).getNumTextureUnits() > 1) {
      hasUVs2 = true;
      uvs2 = ((TriangleArray)baseGeo).getTexCoordsData(1).getData();
    }

    //create some tuples for manipulation later (pre-init to minimize GC and heap operations
    Point3f v1 = new Point3f();
    Point3f v2 = new Point3f();
    Point3f v3 = new Point3f();
    Point2f uv1 = new Point2f();
    Point2f uv2 = new Point2f();
    Point2f uv3 = new Point2f();

    //create some structures to hold them (these will decrease in size, but
    //that really doesn't matter when we create the array later)
    List<Float> finalVerts = new ArrayList<Float>(1000);
    List<Float> finalUVs = new ArrayList<Float>(1000);
    List<Float> finalUVs2 = new ArrayList<Float>(1000);

    int uvCount = 0;
    float area;
    //loop through all the verts, calculating the area of the triangle.
    //if it's big, add it.
    for (int i = 0; i < verts.length && i + 8 < verts.length; i += 9) {
      v1.set(verts[i], verts[i + 1], verts[i + 2]);
      v2.set(verts[i + 3], verts[i + 4], verts[i + 5]);
      v3.set(verts[i + 6], verts[i + 7], verts[i + 8]);

      //get the uvs
      if (uvs != null) {
        uv1.set(uvs[uvCount  ], uvs[uvCount+1]);
        uv2.set(uvs[uvCount+2], uvs[uvCount+3]);
        uv3.set(uvs[uvCount+4], uvs[uvCount+5]);
      }

      // Worked example: corners (0,0,0), (1,0,0) and (0,1,0) give an area of 0.5, so the triangle
      // is kept with a refArea of 0.4 and dropped with 0.5, since the test is strictly greater.
      Point3f p1;
      Point3f p2;
      Point3f p3;
      p1 = new Point3f(v1);
      p2 = new Point3f(v2);
      p3 = new Point3f(v3);

      //calculate the area of the triangle
      area = getTriangleArea(p1, p2, p3);

      //if the area is big, add that point
      if (area > refArea) {
        //add the triangles vertex data
        finalVerts.add(v1.x);
        finalVerts.add(v1.y);
        finalVerts.add(v1.z);

        finalVerts.add(v2.x);
        finalVerts.add(v2.y);
        finalVerts.add(v2.z);

        finalVerts.add(v3.x);
        finalVerts.add(v3.y);
        finalVerts.add(v3.z);

        if (uvs != null) {
          //add the triangles uv data for unit 1
          finalUVs.add(uv1.x);
          finalUVs.add(uv1.y);

          finalUVs.add(uv2.x);
          finalUVs.add(uv2.y);

          finalUVs.add(uv3.x);
          finalUVs.add(uv3.y);
        }

        if (hasUVs2) {
          //add the triangles uv data for unit 2
          for (int k = 0; k < 6; k++) {
            finalUVs2.add(uvs2[uvCount + k]);
          }
        }

      }
      //increment the uv index by 6 for each triangle
      uvCount += 6;
    }

    //build some primiive arrays for the geometry
    float[] v = new float[finalVerts.size()];
    float[] uv = new float[finalUVs.size()];
    float[] uvSet2 = new float[finalUVs2.size()];

    //move all vertex data to primative array
    for (int i = 0; i < finalVerts.size(); i++) {
      v[i] = finalVerts.get(i);
    }
    //move all uv1 data to primative array
    for (int i = 0; i < finalUVs.size(); i++) {
      uv[i] = finalUVs.get(i);
    }
    //move all uv2 data to primative array
    for (int i = 0; i < finalUVs2.size(); i++) {
      uvSet2[i] = finalUVs2.get(i);
    }

    //build the new geometry from the kept triangles
    TriangleArray ta = new TriangleArray(v.length / 3);
    ta.setCoordinates(0, v);

    //set the new first uv set
    if (uvs != null) {
      // Coordinates are written two floats each from vertex 0; unit 1 is set only when the source
      // had a second unit.
      ta.setTextureCoordinates(0, 0, 2, uv);
    }
    //set the new 2nd uv set
    if (hasUVs2) {
      ta.setTextureCoordinates(1, 0, 2, uvSet2);
    }

    return ta;
  }

  /**
   * Triangle area as half the length of the cross product, computed from the
   * determinants of the triangle projected onto the three axis planes.
   * @param v1 - point 1
   * @param v2 - point 2
   * @param v3 - point 3
   * @return
   */
  public static float getTriangleArea(Point3f v1, Point3f v2, Point3f v3) {
    // Each determinant is twice the signed area of the triangle projected onto the yz, zx or xy
    // plane, which are the components of the edge cross product. For (0,0,0), (1,0,0) and (0,1,0)
    // they are 0, 0 and 1, giving sqrt(1) * 0.5 = 0.5.
    Matrix3f d1 = new Matrix3f();
    Matrix3f d2 = new Matrix3f();
    Matrix3f d3 = new Matrix3f();

    d1.setRow(0, v1.y, v1.z, 1);
    d1.setRow(1, v2.y, v2.z, 1);
    d1.setRow(2, v3.y, v3.z, 1);

    d2.setRow(0, v1.z, v1.x, 1);
    d2.setRow(1, v2.z, v2.x, 1);
    d2.setRow(2, v3.z, v3.x, 1);

    d3.setRow(0, v1.x, v1.y, 1);
    d3.setRow(1, v2.x, v2.y, 1);
    d3.setRow(2, v3.x, v3.y, 1);

    double area;
    area = Math.sqrt(Math.pow(Double.valueOf(d1.determinant()), 2) +
        Math.pow(Double.valueOf(d2.determinant()), 2) +
        Math.pow(Double.valueOf(d3.determinant()), 2)) * .5d;

    return (float)area;
  }

  /**
   * Color.getRGB includes alpha, so one RGB value at two alpha levels gets two entries.
   */
  private String createColorHashString(Color c, int width, int height) {
    return c.getRGB() + " " + width + " " + height;
  }

  private String createColorHashString(Color c, int width, int height, HatchPattern hatchPattern) {
    return c.getRGB() + " " + width + " " + height + " " + hatchPattern;
  }

  /**
   * Uses the absolute path, so a relative and an absolute File for one location share one scaled
   * entry.
   */
  private String createScaledImageHashString(File file, int width, int height) {
    return file.getAbsolutePath() + " " + width + " " + height;
  }

  /**
   * Two-step size cap that keeps the aspect ratio. A side over 800 scales the longer side to 800,
   * so 1600 by 1200 becomes 800 by 600. A longer side from 513 to 800 scales to 512, so 700 by 300
   * becomes 512 by 219. Anything up to 512 is returned unchanged, and new sizes are truncated to
   * int.
   */
  private static BufferedImage enforceMaxDimensions(BufferedImage source) {
    BufferedImage result = source;

    int width = source.getWidth();
    int height = source.getHeight();

    Dimension dim = null;
    if (width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
      double f = (double) MAX_TEXTURE_SIZE / (double) Math.max(width, height);
      dim = new Dimension((int) (width * f), (int) (height * f));
    }
    else {
      if (width > MAX_POWOF2_TEXTURE_SIZE || height > MAX_POWOF2_TEXTURE_SIZE) {
        double f = (double) MAX_POWOF2_TEXTURE_SIZE / (double) Math.max(width, height);
        dim = new Dimension((int) (width * f), (int) (height * f));
      }
    }

    if (dim != null) {
      int type = source.getType();
      // BufferedImage cannot be constructed with TYPE_CUSTOM, so a custom source gets ARGB or RGB
      // depending on whether its color model has alpha.
      if (type == BufferedImage.TYPE_CUSTOM) {
        if (source.getColorModel().hasAlpha()) {
          type = BufferedImage.TYPE_INT_ARGB;
        }
        else {
          type = BufferedImage.TYPE_INT_RGB;
        }
      }
      result = new BufferedImage(dim.width, dim.height, type);
      Graphics2D g2 = (Graphics2D) result.getGraphics();
      // The source is scaled with getScaledInstance and SCALE_SMOOTH and drawn at the origin.
      g2.drawImage(source.getScaledInstance(dim.width, dim.height, Image.SCALE_SMOOTH), 0, 0, null);
    }
    return result;
  }

  /**
   * With IceBoxApp.LOW_RES_TEXTURES each texture is RGB, base level only, with two extra arguments
   * of 16. Otherwise the format follows the color model's alpha, and mipmaps are turned off when a
   * side exceeds 512. For images from enforceMaxDimensions that happens only under the 800 cap: a
   * 1600-wide source ends at 800 without mipmaps, while a 700-wide one becomes 512 with them.
   */
  private static Texture2D createXithTexture(BufferedImage image, FlipMode flipMode) {
    Texture2D texture = null;
    if (IceBoxApp.LOW_RES_TEXTURES) {
      texture = TextureCreator.createTexture(image,
          flipMode,
          TextureFormat.RGB,
          Texture.MipmapMode.BASE_LEVEL,
          16, 16);

    }
    else {
      boolean useMips = true;
      if (image.getWidth() > MAX_POWOF2_TEXTURE_SIZE || image.getHeight() > MAX_POWOF2_TEXTURE_SIZE) {
        useMips = false;
      }

      if (image.getColorModel().hasAlpha()) {
        texture = TextureCreator.createTexture(image,
            flipMode,
            TextureFormat.RGBA,
            Texture.MipmapMode.MULTI_LEVEL_MIPMAP,
            useMips);
      }
      else {
        texture = TextureCreator.createTexture(image,
            flipMode,
            TextureFormat.RGB,
            Texture.MipmapMode.MULTI_LEVEL_MIPMAP,
            useMips);
      }
    }

    return texture;
  }

  /**
   * Rotates the image 90 degrees when the file's IceTextureMetadata reports EAST_WEST grain; no
   * file, no metadata or any other direction leaves the image unchanged.
   */
  private static BufferedImage correctForGrainDirection(File file, BufferedImage image) {
    BufferedImage result = image;
    if (file != null) {
      IceTextureMetadata md = IceTextureMetadata.loadIceTextureMetadata(file);
      if (md != null && md.getDirection() == GrainDirection.EAST_WEST) {
        result = ImageUtilities.rotateAllPixels90Degrees(image);
      }
    }
    return result;
  }

  /**
   * Registers the folder as a TextureLoader stream locator, and the contains check stops repeated
   * calls from adding it again.
   */
  public static void registerPath(String pathOf2DImage) {
    if (!TextureLoader.getInstance().containsTextureStreamLocator(pathOf2DImage)) {
      TextureLoader.getInstance().addTextureStreamLocator(pathOf2DImage);
    }
  }

  /**
   * Linear scan of the file cache comparing textures by identity; every value is a
   * FileCacheContainer because only those are stored there. debugGetTexture prefers the unflipped
   * reference, so a flipped texture matches only in containers that never built an unflipped one.
   * Returns null when no cached container produced the texture.
   */
  public File getFileOfTexture(Texture2D texture) {
    synchronized (fileImageCache) {
      Iterator<CacheContainer> it = fileImageCache.values().iterator();
      while (it.hasNext()) {
        FileCacheContainer cm = (FileCacheContainer) it.next();
        SoftReference<Texture2D> c = cm.debugGetTexture();
        if (c != null && c.get() == texture) {
          return cm.getFile();
        }
      }
    }

    return null;
  }

  /**
   * Base for every cache entry. Subclasses supply getImage and getTexture, and this class derives
   * the icon and the filter name from getImage. Each value sits in a soft reference and is rebuilt
   * on demand after collection.
   */
  private abstract class CacheContainer {
    protected SoftReference<Texture2D> texture;

    protected SoftReference<BufferedImage> image;

    protected SoftReference<ImageIcon> icon;

    // name of the lightmap filter matching the image's average brightness
    protected SoftReference<String> filter;

    public abstract Texture2D getTexture(boolean flipped) throws IOException;

    /**
     * Returns the soft reference itself rather than the texture, so callers can tell one was built
     * even after it has been collected.
     */
    public abstract SoftReference<Texture2D> debugGetTexture();

    public abstract BufferedImage getImage() throws IOException;

    public ImageIcon getIcon() throws IOException {
      ImageIcon value = icon != null ? icon.get() : null;
      if (value == null) {
        BufferedImage source = getImage();
        value = new ImageIcon(source);
        icon = new SoftReference<ImageIcon>(value);
      }
      return value;
    }

    public String getFilter() throws IOException {
      String value = filter != null ? filter.get() : null;
      if (value == null) {
        value = getTextureFilter();
        filter = new SoftReference<String>(value);
      }
      return value;
    }

    /**
     * Averages each pixel's mean of red, green and blue over every fifth row, then maps the
     * average to (average - 75) / 7 with integer division, clamped to 0..24. An average of 180
     * gives 15 and lightmapFilter15; 75 or less gives lightmapFilter0; 250 gives 25, clamped to
     * lightmapFilter24. Alpha plays no part.
     */
    private String getTextureFilter() throws IOException {
      String filter = "";
      int filterValue = 0;
      BufferedImage img = getImage();
      int width = img.getWidth();
      int height = img.getHeight();
      long avgLum = 0;
      long count = 0;
      int nonSamplingRate = 5;
      for (int y = 0; y < height; y = y + nonSamplingRate) {
        int[] data = new int[width];
        img.getRGB(0, y, width, 1, data, 0, 1);
        for (int i = 0; i < width; i++) {
          int red = (0xff0000 & data[i]) >> 16;
          int green = (0xff00 & data[i]) >> 8;
          int blue = (0xff & data[i]);
          // Integer division truncates each pixel's mean, so (10, 10, 11) counts as 10.
          avgLum += ((red + green + blue) / 3);
          count++;
        }
      }
      avgLum = avgLum / count;
      filterValue = ((int) avgLum - 75) / 7;
      if (filterValue <= 0) {
        filter = "lightmapFilter0";
        filterValue = 0;
      }
      else if (filterValue >= 25) {
        filter = "lightmapFilter24";
        filterValue = 24;
      }
      else {
        filter = "lightmapFilter" + String.valueOf(filterValue);
      }

      return filter;
    }
  }
  /**
   * Holds the image, icon, filter and two textures, flipped and unflipped, for one file. An
   * unreadable or null file leaves virtualImageFile null, and each getter then returns null
   * instead of throwing.
   */
  private class FileCacheContainer extends CacheContainer {

    private VirtualFile virtualImageFile;

    protected SoftReference<Texture2D> flipped_texture;

    private boolean should_rot_90;

    private TextureBoundaryMode boundaryMode;

    public FileCacheContainer(VirtualFile file, TextureBoundaryMode boundaryMode, boolean should_rot_90) throws IllegalArgumentException, IOException {
      super();
      if (file != null && file.canRead()) {
          this.virtualImageFile = file;
      }
      this.should_rot_90 = should_rot_90;
      this.boundaryMode = boundaryMode;

    }
    /**
     * Wraps a plain File in LegacyVirtualFile; readability is checked on the File before wrapping.
     */
    @Deprecated
    public FileCacheContainer(File file, TextureBoundaryMode boundaryMode, boolean should_rot_90) throws IllegalArgumentException, IOException {
      super();
      if (file != null && file.canRead()) {
          this.virtualImageFile = new LegacyVirtualFile(file);
      }
      this.should_rot_90 = should_rot_90;
      this.boundaryMode = boundaryMode;
    }

    /**
     * Converts back to a File through IceResourceManager, for the grain metadata lookup, the
     * Toolkit fallback and memory reporting.
     */
    File getFile() {
    	return IceResourceManager.convertVirtualFileToLegacy(virtualImageFile);
    }
    
    public String getPath() {
      return virtualImageFile.getPath();
    }

    /**
     * Both orientations come from the same cached image. Before the first build the file's parent
     * folder is registered with TextureLoader; the texture is then named by the file path and
     * given the boundary mode on both axes.
     */
    public Texture2D getTexture(boolean flipped) throws IOException {

      SoftReference<Texture2D> softRefToActiveTexture = flipped ? this.flipped_texture : texture;

      Texture2D value = softRefToActiveTexture != null ? softRefToActiveTexture.get() : null;

      // Tested after reading the soft reference but before any loading, so an unreadable file
      // never registers a path or builds a texture.
      if (virtualImageFile == null) {
        return null;
      }
      if (value == null) {

        if (virtualImageFile != null && virtualImageFile.canRead()) {
          String path = new File(virtualImageFile.getPath()).getParent();
          registerPath(path);
        }

        // getImage has already rotated and capped the image; createXithTexture then picks the
        // format and mipmaps.
        value = createXithTexture(getImage(), flipped ? FlipMode.FLIPPED_VERTICALLY : FlipMode.NOT_FLIPPED);
        if (virtualImageFile != null) {
          value.setName(virtualImageFile.getPath());
        }

        value.setBoundaryModeS(boundaryMode);
        value.setBoundaryModeT(boundaryMode);

        SoftReference<Texture2D> sValue = new SoftReference<Texture2D>(value);

        if (flipped) {
          flipped_texture = sValue;
        }
        else {
          texture = sValue;
        }

      }
      return value;
    }

    /**
     * Prefers the unflipped reference even when it has been cleared and the flipped one is still
     * live.
     */
    public SoftReference<Texture2D> debugGetTexture() {
      if (texture != null) {
        return texture;
      }
      else if (flipped_texture != null) {
        return flipped_texture;
      }
      else {
        return null;
      }
    }

    public ImageIcon getIcon() throws IOException {
      if (virtualImageFile == null) {
        return null;
      }
      return super.getIcon();
    }

    public String getFilter() throws IOException {
      String filter = null;
      if (virtualImageFile != null) {
        filter = super.getFilter();
      }
      return filter;
    }

    /**
     * TGA files are read through TargaImage and flipped vertically; other files are read with
     * ImageIO, with a Toolkit load after a failure. A null result is replaced by the image at
     * Path.IMAGE_NOT_FOUND. The result is rotated 90 degrees when should_rot_90 is set, otherwise
     * by grain direction, then passed through reduceIfSolid and enforceMaxDimensions and cached
     * softly.
     */
    public BufferedImage getImage() throws IOException {
      if (virtualImageFile == null) {
        return null;
      }
      BufferedImage value = image == null ? null : image.get();
      if (value == null) {

        BufferedImage readValue = null;

        if (virtualImageFile.getPath().endsWith(".tga")) {
          Image tgaImg = new TargaImage(virtualImageFile, true).getImage();
          // Premultiplied ARGB keeps the TGA's alpha channel.
          readValue = new BufferedImage(tgaImg.getWidth(null), tgaImg.getHeight(null), BufferedImage.TYPE_INT_ARGB_PRE);
          AffineTransform aT = new AffineTransform();
          aT.setToIdentity();
          // Translating by the height and scaling y by -1 maps row y to height - y, drawing the
          // TargaImage output flipped vertically.
          aT.translate(0.0d, tgaImg.getHeight(null));
          aT.concatenate(AffineTransform.getScaleInstance(1.0d, -1.0d));
          ((Graphics2D) readValue.getGraphics()).drawImage(tgaImg, aT, null);
        }
        else {
          try {
              InputStream is = virtualImageFile.getStream();
              // ImageIO.read returns null when no reader accepts the stream, which leads to the
              // not-found image rather than to the Toolkit fallback.
              readValue = ImageIO.read(is);
              is.close();
          } catch (IOException | ConcurrentModificationException | NullPointerException e) {
            // IOException, ConcurrentModificationException and NullPointerException from reading
            // all lead to the Toolkit fallback.
            readValue = recoverFromFailedImageLoad();
          }
        }
    		  
        if (readValue == null) {
          ImagePool.logger.warn("Could not load image \"" + getPath() + "\"");
          // This read is not guarded, so an unreadable file at that path makes getImage throw
          // IOException.
          readValue = ImageIO.read(new File(Path.IMAGE_NOT_FOUND));
        }

        BufferedImage rotated_img;
        // Explicit rotation replaces the grain check, so the two are never applied together.
        if (should_rot_90) {
          rotated_img = ImageUtilities.rotateAllPixels90Degrees(readValue);
        }
        else {
          rotated_img = correctForGrainDirection(getFile(), readValue);
        }

        value = enforceMaxDimensions(ImageUtilities.reduceIfSolid(rotated_img));
        image = new SoftReference<BufferedImage>(value);
      }
      return value;
    }

    /**
     * Loads through Toolkit and wraps the result in an ImageIcon, which waits until loading
     * finishes; a width or height of zero or less counts as failure and null is returned. The
     * pixels are drawn into an RGB image, so any alpha is dropped.
     */
    private BufferedImage recoverFromFailedImageLoad() {
      BufferedImage readValue = null;
      
      ImagePool.logger.warn("Conventional ImageIO.read failed, trying workaround. " + getPath());
      
    	File file = getFile();
      if (file != null) {
        Image toolkitImg = Toolkit.getDefaultToolkit().createImage(file.getAbsolutePath());
        ImageIcon toolkitIcon = new ImageIcon(toolkitImg);
        if ((toolkitIcon.getIconWidth()>0) && (toolkitIcon.getIconHeight()>0)) {
          readValue = new BufferedImage(toolkitIcon.getIconWidth(), toolkitIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
          readValue.getGraphics().drawImage(toolkitImg, 0, 0, null);
        }
      }
      
      return readValue;
    }
  }

  /**
   * File container whose image is the processed file image fitted to the requested size; the
   * inherited icon, filter and texture code all work from the scaled image.
   */
  private class ScaledImageCacheContainer extends FileCacheContainer {
    private int width;

    private int height;

    public ScaledImageCacheContainer(File file, int width, int height, TextureBoundaryMode boundaryMode) throws IllegalArgumentException, IOException {
      super(file, boundaryMode, false);
      this.width = width;
      this.height = height;
    }

    @Override
    public synchronized BufferedImage getImage() throws IOException {
      BufferedImage value = image != null ? image.get() : null;
      if (value == null) {
        // super.getImage stores the full-size image in this same image field; it is overwritten
        // below, so only the scaled copy stays referenced.
        Image source = super.getImage();
        // Null when the file could not be read.
        if (source == null) {
          return null;
        }
        int origWidth = source.getWidth(null);
        int origHeight = source.getHeight(null);
        float scale = getScale(origWidth, origHeight, this.width, this.height);
        Image scaledImage = source.getScaledInstance((int) (origWidth * scale),
            (int) (origHeight * scale),
            Image.SCALE_SMOOTH);
        value = new BufferedImage(scaledImage.getWidth(null), scaledImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        value.getGraphics().drawImage(scaledImage, 0, 0, null);
        image = new SoftReference<BufferedImage>(value);
      }
      return value;
    }

    /**
     * Fits by the longer side only. 400 by 200 asked for 100 by 100 uses 100 / 400 = 0.25 and
     * gives 100 by 50. A square or taller image uses the height ratio, so 200 by 200 asked for 100
     * by 50 gives 50 by 50.
     */
    private float getScale(int origWidth, int origHeight, int desiredWidth, int desiredHeight) {
      float scale = 1.0f;
      if (origWidth > origHeight) {
        scale = (float) desiredWidth / (float) origWidth;
      }
      else {
        scale = (float) desiredHeight / (float) origHeight;
      }
      return scale;
    }
  }

  /**
   * Keeps a strong reference to the source image and lazily builds the processed image and both
   * textures from it; only those derived values can be collected.
   */
  private class BufferedImageCacheContainer extends CacheContainer {
    private BufferedImage bufImage;

    protected SoftReference<Texture2D> flipped_texture;

    public BufferedImageCacheContainer(BufferedImage image) throws IllegalArgumentException {
      super();
      if (image != null) {
        this.bufImage = image;
      }
      else {
        throw new IllegalArgumentException("image cannot be null");
      }
    }

    public Texture2D getTexture(boolean flipped) throws IOException {
      SoftReference<Texture2D> softRefToActiveTexture = flipped ? this.flipped_texture : texture;
      Texture2D value = softRefToActiveTexture != null ? softRefToActiveTexture.get() : null;

      if (value == null) {
        value = createXithTexture(getImage(), flipped ? FlipMode.FLIPPED_VERTICALLY : FlipMode.NOT_FLIPPED);
        SoftReference<Texture2D> sValue = new SoftReference<Texture2D>(value);
        if (flipped) {
          flipped_texture = sValue;
        }
        else {
          texture = sValue;
        }
      }
      return value;
    }

    public SoftReference<Texture2D> debugGetTexture() {
      if (texture != null) {
        return texture;
      }
      else if (flipped_texture != null) {
        return flipped_texture;
      }
      else {
        return null;
      }
    }

    public BufferedImage getImage() throws IOException {
      BufferedImage value = image != null ? image.get() : null;
      if (value == null) {
        // The source is never replaced, so reduceIfSolid and enforceMaxDimensions run on it again
        // each time the derived image has to be rebuilt.
        value = enforceMaxDimensions(ImageUtilities.reduceIfSolid(bufImage));
        image = new SoftReference<BufferedImage>(value);
      }
      return value;
    }
  }

  /**
   * Solid color entry: a width by height ARGB fill, passed through reduceIfSolid and
   * enforceMaxDimensions, so sides above 512 are capped as that method does.
   */
  private class ColorCacheContainer extends CacheContainer {
    private Color color;

    private int width;

    private int height;

    public ColorCacheContainer(Color color, int width, int height) {
      super();
      if (color != null) {
        this.color = color;
        this.width = width;
        this.height = height;
      }
      else {
        throw new IllegalArgumentException("Cannot instantiate ColorCacheContainer with a null color");
      }
    }

    /**
     * The flag is ignored; one unflipped RGBA base-level texture serves both orientations.
     */
    public Texture2D getTexture(boolean noFlip) throws IOException {
      Texture2D value = texture != null ? texture.get() : null;
      if (value == null) {
        value = TextureCreator.createTexture(getImage(), FlipMode.NOT_FLIPPED, TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL);
        texture = new SoftReference<Texture2D>(value);
      }
      return value;
    }

    public SoftReference<Texture2D> debugGetTexture() {
      return texture;
    }

    public BufferedImage getImage() throws IOException {
      BufferedImage value = image != null ? image.get() : null;
      if (value == null) {
        value = enforceMaxDimensions(ImageUtilities.reduceIfSolid(createImage()));
        image = new SoftReference<BufferedImage>(value);
      }
      return value;
    }

    /**
     * HashedColorCacheContainer overrides this to draw its pattern over the fill.
     */
    protected BufferedImage createImage() {
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics g = image.getGraphics();
      g.setColor(color);
      g.fillRect(0, 0, width, height);
      return image;
    }
  }

  /**
   * Draws the hatch pattern over the plain fill; a null pattern fails with NullPointerException
   * when the image is first built, not at construction.
   */
  private class HashedColorCacheContainer extends ColorCacheContainer {
    private HatchPattern hatchPattern;

    public HashedColorCacheContainer(Color color, int width, int height, HatchPattern hatchPattern) {
      super(color, width, height);
      this.hatchPattern = hatchPattern;
    }

    protected BufferedImage createImage() {
      BufferedImage image = super.createImage();
      hatchPattern.drawPattern(image);
      return image;
    }
  }

  /**
   * Equality and hash use VirtualFile.getPath and the boundary mode, so one path under two
   * boundary modes makes two separate cache entries.
   */
  private static class ImageFileKey {
    private VirtualFile virtualFile;

    TextureBoundaryMode boundaryMode;

    @Deprecated
    ImageFileKey(File file, TextureBoundaryMode boundaryMode) {
      this.virtualFile = new LegacyVirtualFile(file);
      this.boundaryMode = boundaryMode;
    }
    ImageFileKey(VirtualFile file, TextureBoundaryMode boundaryMode) {
      this.virtualFile = file;
      this.boundaryMode = boundaryMode;
    }

    /**
     * XOR of the two values that equals compares, so equal keys always hash alike.
     */
    public int hashCode() {
      return virtualFile.getPath().hashCode() ^ boundaryMode.hashCode();
    }

    public boolean equals(Object obj) {
      if (obj != null && obj instanceof ImageFileKey) {
        return ((ImageFileKey) obj).virtualFile.getPath().equals(virtualFile.getPath()) && ((ImageFileKey) obj).boundaryMode.equals(boundaryMode);
      }
      else {
        return false;
      }
    }

    public String getFilePath() {
      return virtualFile.getPath();
    }

    public VirtualFile getVirtualFile() {
    	return virtualFile;
    }

  }

  /**
   * Keeps an accelerated copy of one image and follows the VolatileImage rule: validate against
   * the target configuration before each draw, and draw again if the contents were lost.
   */
  private class VolatileImageContainer {
    private VolatileImage volatileImage;

    public void drawImage(Graphics2D g2, BufferedImage image, AffineTransform at) {
      if (volatileImage == null) {
        createVolatileImage(g2, image);
      }
      // Repeats validate-and-draw until a frame is drawn without the surface losing its contents.
      do {
        rebuildImage(g2, image);
        g2.drawImage(volatileImage, at, null);
      } while (volatileImage.contentsLost());
    }

    public void drawImage(Graphics2D g2, BufferedImage image, int x, int y, int width, int height) {
      if (volatileImage == null) {
        createVolatileImage(g2, image);
      }
      do {
        rebuildImage(g2, image);
        g2.drawImage(volatileImage, x, y, width, height, null);
      } while (volatileImage.contentsLost());
    }

    /**
     * IMAGE_RESTORED means the surface exists but its pixels are gone, so the source is copied
     * again. IMAGE_INCOMPATIBLE drops the surface so a new one is made for this configuration.
     * IMAGE_OK needs nothing.
     */
    private final void rebuildImage(Graphics2D g2, BufferedImage image) {
      GraphicsConfiguration gc = g2.getDeviceConfiguration();
      int validated = volatileImage.validate(gc);
      if (validated == VolatileImage.IMAGE_RESTORED) {
        createVolatileImage(g2, image);
      }
      else {
        if (validated == VolatileImage.IMAGE_INCOMPATIBLE) {
          volatileImage = null;
          createVolatileImage(g2, image);
        }
      }
    }

    /**
     * Creates the surface when it is missing or incompatible, clears it to transparent, then
     * copies the source with Src so its alpha replaces rather than blends. It repeats while the
     * contents were lost during the copy.
     */
    private void createVolatileImage(Graphics2D g2, BufferedImage image) {
      do {
        GraphicsConfiguration gc = g2.getDeviceConfiguration();
        if (volatileImage == null || volatileImage.validate(gc) == VolatileImage.IMAGE_INCOMPATIBLE) {
          volatileImage = gc.createCompatibleVolatileImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
        }
        Graphics2D g = volatileImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The Clear composite writes transparent pixels whatever color is set.
        g.setComposite(AlphaComposite.Clear);
        g.setColor(Color.black);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setComposite(AlphaComposite.Src);
        g.drawImage(image, 0, 0, null);
        g.dispose();

      } while (volatileImage == null || volatileImage.contentsLost());
    }
  }

  /**
   * Unordered pair: equals accepts either order, and the hash is the sum of both string hashes, so
   * swapped pairs hash alike. A null part becomes the text "null", so (null, "a") equals ("null",
   * "a").
   */
  private class StringPair {
    private String[] strings;

    public StringPair(String s1, String s2) {
      this.strings = new String[] {s1 == null ? "null" : s1, s2 == null ? "null" : s2};
    }

    public boolean equals(Object obj) {
      if (obj instanceof StringPair) {
        StringPair other = (StringPair) obj;
        return (strings[0].equals(other.strings[0]) && strings[1].equals(other.strings[1])) ||
               (strings[1].equals(other.strings[0]) && strings[0].equals(other.strings[1]));
      }
      else {
        return false;
      }
    }

    public int hashCode() {
      return strings[0].hashCode() + strings[1].hashCode();
    }
  }

}
