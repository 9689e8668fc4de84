/*
 * Reads palette skeleton XML files and turns their entries into configured categories of a palette
 * tree. applySkeletonStructure opens each file and passes it, with this builder as the callback,
 * to a PaletteXMLTransmuter, which hands back elements through transmuteToPaletteNode. Each
 * element's attributes are read and passed to addCategoryToTree, which creates the category path
 * through the tree's createPath and applies the settings. When style roots are configured, the run
 * ends by requiring that at least one style bucket has been registered.
 */
package net.dalmedex.icebox.palette;

import com.dalmedex.vfs.file.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Queue;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.DrawMode;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;
import net.dalmedex.icebox.palette.xml.transmutable.PaletteTransmutable;

import org.w3c.dom.Element;

/**
 *
 * Objects of this class parse palette skeleton XML files and apply the information in them to a palette tree
 *
 */

public class SkeletonBuilder implements PaletteTransmutable {
    /**
     * True until the first element of a run has been checked against the tree root. It is reset
     * once per run, not once per file, so only the first file's root is checked.
     */
    private boolean first;


    public void applySkeletonStructure( PaletteTree tree, List<VirtualFile> skeletonFiles ) throws IOException, InvalidStampException, IllegalStateException {
        first = true;
        for ( VirtualFile virtualFile : skeletonFiles ) {
            // A missing file stops the run with an IllegalArgumentException, but files earlier in
            // the list have already been applied.
            if ( !virtualFile.exists() ){
                throw new IllegalArgumentException("Palette Tree's skeleton file: " + virtualFile.getPath() + ", does not exist.");
            }
            InputStream is = null;
            try{
                is = virtualFile.getStream();
                PaletteXMLTransmuter pxT = new PaletteXMLTransmuter();
                pxT.transmuteFromXML( tree, is, this );
            }finally{
                if( is!=null ){
                    is.close();
                }
            }
        }
        // The bucket check runs only when a built-in style root is set or user style files are
        // loaded.
        if( ProductPaletteUtilities.getProductPaletteIceISFRoot()!=null || ProductPaletteUtilities.shouldLoadProductPaletteUserISFs() ){
            boolean addedOne = false;
            for( ProductPaletteUtilities.ISF_TYPE isf : ProductPaletteUtilities.ISF_TYPE.values() ){
                if( isf!=ProductPaletteUtilities.ISF_TYPE.NONE ){
                    // The |= accumulates across types: with three non-NONE types and only one
                    // bucket set, addedOne ends up true.
                    addedOne |= ProductPaletteUtilities.getISFBucket( isf )!=null;
                }
            }
            if( !addedOne ){
                throw new IllegalStateException("Style buckets are required, but no style root was set from skeleton files");
            }
        }
    }

    // Creates the given path in the tree and applies the settings to the category at its end
    private void addCategoryToTree( PaletteTree tree,
                                    Queue<String> categoryPath,
                                    boolean isVisible,
                                    boolean isLocked,
                                    String styleType,
                                    String drawStampUponBoot,
                                    InstawallMode mode){
        // createPath returns the node at the end of the path and creates any missing categories on
        // the way.
        Category category = (Category)tree.createPath( categoryPath ).getUserObject();
        category.setVisible( isVisible );
        category.setLocked( isLocked );
        category.setInstawallMode( mode );
        ProductPaletteUtilities.ISF_TYPE isfType = ProductPaletteUtilities.ISF_TYPE.getIsfType( styleType );
        // Only a non-NONE style type sets the category's type and registers its bucket. The later
        // bucket check depends on this.
        if( !isfType.equals( ProductPaletteUtilities.ISF_TYPE.NONE ) ){
            category.setISFType( isfType );
            ProductPaletteUtilities.setISFBucket( category );
        }

        if( drawStampUponBoot!=null ){
            category.setDefaultDrawMode( DrawMode.getDrawMode( drawStampUponBoot ) );
        }
    }


    @Override
    public void transmuteToPaletteNode( Queue<String> categoryPath, Element element, PaletteTree paletteTree ) {
        if( first ){
            // The head of the first path must equal the tree root's name, or the run fails.
            String skeletonRoot = categoryPath.peek();
            Category root = (Category)paletteTree.getRootNode().getUserObject();
            if( !root.getName().equals( skeletonRoot ) ){
                throw new IllegalArgumentException("Skeleton root: " + skeletonRoot + ", does not match Palette Tree root: " + root );
            }
            first = false;
        }
        // The node is locked only when the attribute is exactly "true".
        boolean isLocked = element.getAttribute("locked").equals( "true" );
        String styleType = element.getAttribute( "styleType" );
        String drawStampUponBoot = element.getAttribute( "drawDefault" );
        // If the attribute is absent, the mode defaults to UNKNOWN. An unrecognised value makes
        // valueOf throw IllegalArgumentException.
        InstawallMode mode= element.hasAttribute("InstawallMode") ? InstawallMode.valueOf( element.getAttribute("InstawallMode") ) : InstawallMode.UNKNOWN;
        boolean isVisible = true;
        if( element.hasAttribute("visible") ){ // Default when not specified is visible
            isVisible = Boolean.valueOf( element.getAttribute("visible") ).booleanValue();
        }
        boolean overrideIsVisible = false;
        if( element.hasAttribute("authorVisible") ){
            overrideIsVisible = Boolean.valueOf( element.getAttribute("authorVisible") ).booleanValue();
        }
        // An authorVisible of true replaces the visible attribute with the configuration setting.
        // For example, visible="false" with authors enabled still shows the category.
        if( overrideIsVisible ){ // Overrides visible attribute
            isVisible = IceBoxConfiguration.isCatalogAuthorsEnabled();
        }
        addCategoryToTree( paletteTree, categoryPath, isVisible, isLocked, styleType, drawStampUponBoot, mode );
    }

}
