/*
 * Loads a catalog of scapes and their sites from XML into static shared state that the rest of the
 * code reads through the getters. loadFile clears the list, parses the main file, and, when
 * downloading is allowed, fetches each available scape's ICEscapeData.xml into the destination
 * directory. It then reads the IceScape elements of the main file, reads installed scape files
 * found beside it, and finally resolves the default and VR default scapes by display name. Each
 * scape and site is validated as it is read, and only valid ones are kept. Problems are collected
 * as text in the remark list instead of being thrown. loadFile must run before the getters, and
 * addEmptyScape guarantees at least one entry.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.unigine.ui.IceScapesRadioButton;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IceScapesPropertyFile
{
    /**
     * Scape named by the main file's defaultIceScape element; it stays null until a load finds a
     * match.
     */
    static public IceScape defaultIceScape = null;
    static public IceScape defaultVRIceScape = null;
    /**
     * Shared list read by every lookup, navigation and default getter; main-file entries come
     * first, then those from installed scape folders.
     */
    static public ArrayList< IceScape > iceScapes = new ArrayList<IceScape>();

    /**
     * Any exception raised while reading the main file stops the rest of the load at that point
     * and becomes a remark.
     */
    static public void loadFile( File thisClientAssetsDirectory, List<String> remark, boolean downloadImageFiles, File destinationDirectory )
    {
        // Emptied first so that a reload does not duplicate entries.
        iceScapes.clear();

        // -- Load the new one.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document document;
        try
        {
            // These features turn off external entities and external DTD loading, so parsing reads
            // only the given file.
            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            document = dbf.newDocumentBuilder().parse( thisClientAssetsDirectory );
            document.normalize();
            
            // If we're allowed to download files, let's also make sure we have a local copy of every defined ICEscapeData.xml.
            if ( downloadImageFiles ) {
                // Each available scape gets its own folder with an img subfolder, and its metadata
                // file is fetched into that folder; a failed download is printed and the loop
                // moves on.
                for ( String scapeFolder : IceScapesControlDialog.availableScapes ) {
                    URL scapeMetadataURL = IceScapesControlDialog.encodeURL( "https://assets.example/ICEscapesData/1/" + scapeFolder + "/" + 
                            "ICEscapeData.xml" );
                    
                    try {
                        File folderFile = new File( destinationDirectory.getAbsolutePath() + "/" + scapeFolder );
                        folderFile.mkdirs();
                        new File( folderFile.getAbsolutePath(), "img" ).mkdirs();
                        FileUtils.copyURLToFile( scapeMetadataURL, new File( folderFile.getAbsolutePath(), "ICEscapeData.xml" ) );
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
            
            // Read every IceScape description in this file and every directory that contains.
            readIceScapeNodes( remark, document, downloadImageFiles, destinationDirectory );
            
            // Runs after the main file so installed scapes follow its entries, and before the
            // defaults are resolved so a default may name a scape from either source.
            enumerateInstalledScapes( thisClientAssetsDirectory, remark, downloadImageFiles, destinationDirectory );
            
            NodeList nodeList = document.getElementsByTagName( "defaultIceScape" );
            for( int j = 0; j < nodeList.getLength(); j++ )

            {
                Node subnode = nodeList.item( j );
                // Reads the element's text, and the first name that matches a loaded scape wins;
                // an element with no text throws, which ends the load with a remark.
                defaultIceScape = getIceScape( subnode.getFirstChild().getNodeValue() );
                
                if ( defaultIceScape != null )
                {
                    break;
                }
            }
            
            
            // Resolved the same way as defaultIceScape.
            NodeList roomNodeList = document.getElementsByTagName( "defaultVRIceScape" );
            for( int j = 0; j < roomNodeList.getLength(); j++ )
            {
                Node roomSubnode = roomNodeList.item( j );

                defaultVRIceScape = getIceScape( roomSubnode.getFirstChild().getNodeValue() );
                
                if ( defaultVRIceScape != null )
                    break;
            }
            
        }
        catch( Exception e )
        {
            remark.add( e.toString() );
        }
    }
    
    /**
     * Looks beside the main file for one folder per available scape name and reads any
     * ICEscapeData.xml inside it. Each file is parsed separately, so a bad file adds a remark and
     * the others are still read.
     */
    private static void enumerateInstalledScapes( File thisClientAssetsDirectory, List< String > remark, boolean downloadImageFiles, File destinationDirectory )
    {
        // Find all installed ICEscapes.
        File placeScapeInstalled = thisClientAssetsDirectory.getParentFile();
        
        // listFiles returns null when the parent is not a readable directory, and the whole scan
        // is then skipped.
        if ( placeScapeInstalled.listFiles() != null ) {
            for ( String scapeInRemoteCatalog : IceScapesControlDialog.availableScapes ) {
                File scapeDataDirectory = new File( placeScapeInstalled.getAbsolutePath(), scapeInRemoteCatalog );
    
                // Is this one of those folders?
                if ( scapeDataDirectory.isDirectory() ) {
                    File icescapeDataFile = new File( scapeDataDirectory.getPath() + File.separator + "ICEscapeData.xml" );
                    if ( icescapeDataFile.exists() ) {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        try 
                        {
                            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
                            Document document = dbf.newDocumentBuilder().parse( icescapeDataFile );
                            document.normalize();
                            
                            readIceScapeNodes( remark, document, downloadImageFiles, destinationDirectory );
                        }
                        catch( Exception e )
                        {
                            remark.add( e.toString() );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds one IceScape per IceScape element, in document order, and keeps only those that pass
     * validate and the debug rule.
     */
    private static void readIceScapeNodes( List< String > remark, Document document, boolean downloadImageFiles, File destinationDirectory )
    {
        NodeList nodeList = document.getElementsByTagName( "IceScape" );
        for( int j = 0; j < nodeList.getLength(); j++ )
        {
            Node subnode = nodeList.item( j );
            IceScape iceScape = new IceScape();
            
            // The name, folder and debug attributes are each optional here; a missing name or
            // folder is caught later by validate.
            Node nameAttrib = subnode.getAttributes().getNamedItem( "name" );
            if ( nameAttrib != null )
            {
                iceScape.displayName = nameAttrib.getNodeValue();
            }
            
            Node folderAttrib = subnode.getAttributes().getNamedItem( "folder" );
            if ( folderAttrib != null )
            {
                iceScape.folderName = folderAttrib.getNodeValue();
            }
            
            Node debugAttrib = subnode.getAttributes().getNamedItem( "debug" );
            if ( debugAttrib != null )
            {
                // Boolean.valueOf gives true only for "true", ignoring case; any other text means
                // not debug.
                iceScape.isDebug = Boolean.valueOf( debugAttrib.getNodeValue() );
            }
            
            // Child elements are read before validation because validate checks the sites and
            // image they supply.
            iceScape.readIceScape( subnode, remark, downloadImageFiles, destinationDirectory, iceScape.displayName );
            // Only valid scapes go on to the debug rule. Because && binds tighter than ||, a debug
            // scape is kept when the debug menu is shown in a dev build, or whenever demosAndShows
            // is set. For example, a debug scape in a non-dev build with demosAndShows false is
            // dropped.
            if ( iceScape.validate( remark ) )
            {
            	// If we're a debug scape, let's make sure other factors apply.
            	if ( !iceScape.isDebug || // Not a debug scape. or
            		 ( iceScape.isDebug && // This is a debug scape, and we're a dev build, with debug options shown. or
            		   ( IceApp.displayDebugMenu && 
            		     IceBoxApp.isDevVersion() || 
            		     IceApp.demosAndShows ) ) ) {
               		iceScapes.add( iceScape );
            	}
            }
        }
    }

    /**
     * Parses "x,y,z", so "1.5,2,-3" gives (1.5, 2, -3). It never returns null: a wrong part count
     * leaves (0, 0, 0), and a bad number is logged and also leaves (0, 0, 0).
     */
    static private Point3f parsePointFromString( String txt )
    {
        Point3f thePoint = new Point3f();
        
        try
        {
            String[] spec = txt.split( "," );
            if ( spec.length == 3 )
            thePoint.set( Float.parseFloat(spec[0]), Float.parseFloat(spec[1]), Float.parseFloat(spec[2]) );
        }
        catch( NumberFormatException e )
        {
            System.err.println( "Bad point location "+txt );
        }
        
        return thePoint;
    }    
    
    /**
     * Parses "x,y", so "10,20" gives (10, 20). A wrong part count gives (0, 0), while a bad number
     * is logged and gives null.
     */
    static private Point2f parsePoint2fFromString( String txt )
    {
        Point2f theWorldLocation = new Point2f();
        
        try
        {
            String[] spec = txt.split( "," );
            if ( spec.length == 2 )
                theWorldLocation.set( Float.parseFloat(spec[0]), Float.parseFloat(spec[1]) );

            return theWorldLocation;
        }
        catch( NumberFormatException e )
        {
            System.err.println( "Bad world location "+txt );
        }
        
        return null;
    }
    
    /**
     * Matches on the exact display name and returns the first match in list order, or null when
     * none match.
     */
    static public IceScape getIceScape( String value )
    {
        for ( IceScape iceScape : iceScapes )
        {
            if ( iceScape.displayName.equals( value ) )
                return iceScape;
        }
        return null;
    }
    
    /**
     * Returns the live list, so a caller's changes affect every other reader.
     */
    static public List< IceScape > getIceScapes()
    {
        return iceScapes;
    }
    
    static public IceScape getDefaultIceScape()
    {
        // Falls back to the first scape; with an empty list get(0) throws
        // IndexOutOfBoundsException, which addEmptyScape prevents.
        if ( defaultIceScape != null )
            return defaultIceScape;
        
        // If no default is defined, use the first ICEscape on the list.
        return iceScapes.get( 0 );
    }
    
    static public IceScape getDefaultVRIceScape()
    {
        if ( defaultVRIceScape != null )
            return defaultVRIceScape;
        
        // If no default is defined, use the first ICEscape on the list.
        return iceScapes.get( 0 );
    }

    /**
     * Compares by identity and wraps around: with three scapes, the one at index 2 yields index 0.
     * A scape not in the list gives null.
     */
    static public IceScape getNextIceScape( IceScape placeScape )
    {
        for ( int j = 0; j < iceScapes.size(); j++ )
        {
            if ( (IceScape)iceScapes.get( j ) == placeScape )
            {
                return iceScapes.get( (j+1) % iceScapes.size() );
            }
        }
        return null;
    }

    /**
     * Mirror of getNextIceScape, where index 0 wraps to the last entry.
     */
    static public IceScape getPreviousIceScape( IceScape placeScape )
    {
        for ( int j = 0; j < iceScapes.size(); j++ )
        {
            if ( (IceScape)iceScapes.get( j ) == placeScape )
            {
                if ( j == 0 )
                    return iceScapes.get( iceScapes.size() - 1 );
                return iceScapes.get( j-1 );
            }
        }
        return null;
    }
    
    /**
     * Keeps only the last path segment of imageFilename, cutting at the final '/' and then at the
     * final '\\', so "img/sub\\pic.png" becomes "pic.png". The result is
     * destinationDirectory/folderName/img/pic.png, downloaded there first when downloadImageFiles
     * is set, and the path is returned whether or not a file exists.
     */
    static private File getDownloadedThumbnail( boolean downloadImageFiles, File destinationDirectory, String folderName, String imageFilename )
    {
        // Strip and let the path resolution down below handle it.
        String imageFilenameDownloaded = imageFilename;
    
        int slashIndex = imageFilenameDownloaded.lastIndexOf( '/' );
        if ( slashIndex != -1 ) {
            imageFilenameDownloaded = imageFilenameDownloaded.substring( slashIndex + 1 );
        }
        slashIndex = imageFilenameDownloaded.lastIndexOf( '\\' );
        if ( slashIndex != -1 ) {
            imageFilenameDownloaded = imageFilenameDownloaded.substring( slashIndex + 1 );
        }
        
        // Local thumbnail location in the scape's img folder.
        File scapeFile = new File( destinationDirectory.getAbsolutePath() + "/" + folderName );
        File imageFilepath = new File( scapeFile.getAbsolutePath(), "img" );
        File localThumbnailPath = new File ( imageFilepath.getAbsolutePath(), imageFilenameDownloaded );
        
        
        if ( downloadImageFiles )   {
            URL thisThumbnailURL = IceScapesControlDialog.encodeURL( "https://assets.example/ICEscapesData/1/" + folderName + "/img/" + 
                    imageFilenameDownloaded );
            
            try {
                FileUtils.copyURLToFile( thisThumbnailURL, localThumbnailPath );
            }
            catch ( IOException e ) {
                // A failed download is only printed; validate later substitutes a placeholder if
                // the icon loaded from this path has no positive size.
                e.printStackTrace();
            }     
        }
        
        return localThumbnailPath;
    }

    /**
     * Adds a placeholder scape named "Empty" with one site, but only when nothing was loaded, so
     * the default getters have an entry. It is not validated, and its site has no position.
     */
    static public void addEmptyScape()
    {
        if ( iceScapes.size() == 0 )
        {
            IceScape iceScape = new IceScape();
            
            iceScape.displayName = "Empty";

            Site site = new Site();
            site.name = "World Center";
            site.ownerIceScape = iceScape;
            iceScape.addSite( site );
            
            iceScapes.add( iceScape );
        }
    }
     
    /**
     * One scape as read from an IceScape element: its attributes, optional world position,
     * description and image, and the sites that passed validation.
     */
    static public class IceScape implements IceScapesRadioButton.IceScapesRadioItem
    {
        private String displayName = null;
        private String folderName = null;
        private boolean isDebug = false;
        /**
         * Set only when a defaultSite element names a loaded site.
         */
        private Site defaultSite = null;
        private Point2f worldPosition = null;
        private String description = null;
        private Icon image = null;
        
        private ArrayList< Site > sites = new ArrayList< Site >();

        public void addSite( Site site )
        {
            sites.add( site );
        }
        
        /**
         * Matches child element names case-insensitively and ignores children it does not know.
         */
        public void readIceScape( Node iceScape, List< String > remark, boolean downloadImageFiles, File destinationDirectory, String folderName )
        {
            NodeList list = iceScape.getChildNodes();
            
            Node defaultSiteName = null;
            for( int j = 0; j < list.getLength(); j++ )
            {
                Node subnode = list.item( j );
                if ( subnode.getNodeName().equalsIgnoreCase( "Site" ) )
                {
                    Site site = new Site();
                    // Sites that fail validation are dropped here, so getSites holds only valid
                    // ones.
                    site.readSite( this, subnode, downloadImageFiles, destinationDirectory, folderName );
                    
                    if ( site.validate( remark ) )
                    {
                        addSite( site );
                    }
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "defaultSite" ) )
                {
                    // Only remembered during the loop, and the last defaultSite element wins. It
                    // is resolved after all sites are read, so it may come before them in the
                    // file.
                    defaultSiteName = subnode;
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "worldposition" ) )
                {
                    readWorldPosition( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "description" ) )
                {
                    readDescription( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "image" ) )
                {
                    readImage( subnode, downloadImageFiles, destinationDirectory, folderName );
                }
            }
            if ( defaultSiteName != null )
            {
                for ( Site site : sites )
                {
                    // A defaultSite that names no valid site leaves defaultSite null, and
                    // getDefaultSite then falls back.
                    if ( site.getDisplayName().equals( defaultSiteName.getFirstChild().getNodeValue() ) )
                    {
                        this.defaultSite = site;
                        break;
                    }
                }
            }
        }

        @Override
        public String toString()
        {
            return displayName;
        }
        
        /**
         * Records every problem rather than stopping at the first. A missing name, a missing or
         * unresolvable folder, or an empty site list make the scape invalid; a missing image only
         * adds a remark and installs a placeholder icon.
         */
        public boolean validate( List< String > remark )
        {
            boolean isValid = true;
            
            if ( displayName == null || displayName.isEmpty() )
            {
                remark.add( "ICEscapes must be defined with a valid, non-empty name." );
                isValid = false;
            }
            
            if ( folderName == null )
            {
                if ( displayName != null )
                    remark.add( "ICEscape "+displayName+" must be defined with a valid folder." );
                else
                    remark.add( "ICEscapes must be defined with a valid folder." );

                isValid = false;
            }
            if ( folderName != null )
            {
                // Paths are relative to the working directory: folder "Alpine" passes if
                // resources/data/Alpine.cpp or resources/data/Alpine.ung exists.
                String path = "resources/data/" + folderName;

                File cppFile = new File( path + ".cpp" );
                File ungFile = new File( path + ".ung" );
                if ( !cppFile.exists() && !ungFile.exists() ) {
                    if ( displayName != null )
                        remark.add( "ICEscape "+displayName+" must be defined with a valid folder." );
                    else
                        remark.add( "ICEscapes must be defined with a valid folder." );
                    
                    isValid = false;
                }
            }

            // An icon that failed to load reports no positive width or height, so it is treated
            // like a missing one.
            if ( image == null || image.getIconWidth() < 1 || image.getIconHeight() < 1 )
            {
                if ( displayName != null )
                    remark.add( "ICEscape "+displayName+" must have a valid image." );
                else
                    remark.add( "ICEscapes must have a valid image." );

                // Setup an image that will be seen if no image is found.
                image = new ImageIcon("./resources/ICEscapes/NoImageIceScape.png");
            }
            
            if ( sites.size() == 0 )
            {
                if ( displayName != null )
                    remark.add( "ICEscape "+displayName+" must have at least one valid Site." );
                else
                    remark.add( "ICEscapes must have at least one valid Site." );

                isValid = false;
            }
            
            return isValid;
        }
        
        private void readWorldPosition( Node subnode )
        {
            // parsePoint2fFromString may return null, which leaves worldPosition null.
            worldPosition = parsePoint2fFromString( subnode.getFirstChild().getNodeValue() );
        }
        
        private void readDescription( Node subnode )
        {
            description = subnode.getFirstChild().getNodeValue();
        }
        
        private void readImage( Node subnode, boolean downloadImageFiles, File destinationDirectory, String folderName )
        {
            // A later image element replaces any earlier one.
            File localImageFile = getDownloadedThumbnail( downloadImageFiles, destinationDirectory, folderName, subnode.getFirstChild().getNodeValue() );
            image = new ImageIcon( localImageFile.getAbsolutePath() );
        }

        public Site getDefaultSite()
        {
            // Falls back to the first site; this throws IndexOutOfBoundsException when there are
            // no sites, which validate rules out for loaded scapes.
            if ( defaultSite != null )
                return defaultSite;
            
            // If no default is defined, use the first site on the list.
            return sites.get( 0 );
        }
        
        @Override
        public String getDisplayName()
        {
            return displayName;
        }

        public String getFolderName()
        {
            return folderName;
        }

        public ArrayList< Site > getSites()
        {
            // Returns the live list.
            return sites;
        }
        
        public Point2f getWorldPosition()
        {
            return worldPosition;
        }

        public String getDescription()
        {
            return description;
        }

        @Override
        public Icon getImage()
        {
            return image;
        }
        
        /**
         * Exact display-name match, returning the first match or null.
         */
        public Site getSite( String value )
        {
            for ( Site site : sites )
            {
                if ( site.getDisplayName().equals( value ) )
                    return site;
            }
            return null;
        }
        
        /**
         * Identity search with wrap-around, like getNextIceScape.
         */
        public Site getNextSite( Site current )
        {
            for ( int j = 0; j < sites.size(); j++ )
            {
                if ( current == (Site)sites.get( j ) )
                {
                    return sites.get( (j+1) % sites.size() );
                }
            }
            return null;
        }

        public Site getPreviousSite( Site current )
        {
            for ( int j = 0; j < sites.size(); j++ )
            {
                if ( current == (Site)sites.get( j ) )
                {
                    if ( j == 0 )
                        return sites.get( sites.size() - 1 );
                    return sites.get( j-1 );
                }
            }
            return null;
        }
    }
    
    
    /**
     * One viewpoint within a scape; its world position, description and image fall back to the
     * owning scape's when unset.
     */
    static public class Site implements IceScapesRadioButton.IceScapesRadioItem
    {
        private String name = null;
        private Point3f position = null;
        private Date    sundate = null;
        private Point2f worldPosition = null;
        private IceScape ownerIceScape = null;
        private String description = null;
        private Icon image = null;

        public void readSite( IceScape iceScape, Node site, boolean downloadImageFiles, File destinationDirectory, String folderName )
        {
            // The owner is set first so that the fallback getters work even for sites that later
            // fail validation.
            ownerIceScape = iceScape;
            
            Node nameAttrib = site.getAttributes().getNamedItem( "name" );
            if ( nameAttrib != null )
            {
                // Without a name attribute the site keeps a null name and fails validate.
                name = nameAttrib.getNodeValue();
            }
            NodeList list = site.getChildNodes();
            for( int j = 0; j < list.getLength(); j++ )
            {
                Node subnode = list.item( j );
                if ( subnode.getNodeName().equalsIgnoreCase( "position" ) )
                {
                    readPosition( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "sun" ) )
                {
                    readSun( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "worldposition" ) )
                {
                    readWorldPosition( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "description" ) )
                {
                    readDescription( subnode );
                }
                else if ( subnode.getNodeName().equalsIgnoreCase( "image" ) )
                {
                    readImage( subnode, downloadImageFiles, destinationDirectory, folderName );
                }
            }
        }

        private void readWorldPosition( Node subnode )
        {
            worldPosition = parsePoint2fFromString( subnode.getFirstChild().getNodeValue() );
        }
        
        private void readDescription( Node subnode )
        {
            description = subnode.getFirstChild().getNodeValue();
        }
        
        private void readImage( Node subnode, boolean downloadImageFiles, File destinationDirectory, String folderName )
        {
            File localImageFile = getDownloadedThumbnail( downloadImageFiles, destinationDirectory, folderName, subnode.getFirstChild().getNodeValue() );
            image = new ImageIcon( localImageFile.getAbsolutePath() );
        }
        
        private void readSun( Node subnode )
        {

            // Expects a 12-hour time followed by an AM/PM marker.
            SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd h:mm:ss a" );
            try
            {
                // Any failure, including missing text, leaves sundate null, because the date is
                // optional.
                sundate = sf.parse( subnode.getFirstChild().getNodeValue() );
            }
            catch( Exception e )
            {
                // Non-critical.
                sundate = null;
            }
        }

        private void readPosition( Node subnode )
        {
            // parsePointFromString never returns null, so position is null only when the site has
            // no position element.
            position = parsePointFromString( subnode.getFirstChild().getNodeValue() );
        }

        /**
         * Name and position are required; a missing image adds a remark and a placeholder but does
         * not fail the site.
         */
        public boolean validate( List< String > remark )
        {
            boolean isValid = true;
            
            if ( name == null || name.isEmpty() )
            {
                remark.add( "Sites must have a valid name." );
                isValid = false;
            }
            
            if ( position == null )
            {
                if ( name != null )
                    remark.add( "Site "+name+" must have a valid position." );
                else
                    remark.add( "Sites must have a valid position." );

                isValid = false;
            }

            if ( image == null || image.getIconWidth() < 1 || image.getIconHeight() < 1 )
            {
                if ( name != null )
                    remark.add( "Site "+name+" must have a valid image." );
                else
                    remark.add( "Sites must have a valid image." );

                // After validate the image is never null, so getImage falls back to the owner's
                // image only for an unvalidated site, such as the one addEmptyScape creates.
                image = new ImageIcon("./resources/ICEscapes/NoImageSite.png");
            }
            return isValid;
        }

        @Override
        public String toString()
        {
            return name;
        }

        @Override
        public String getDisplayName()
        {
            return name;
        }

        public Point3f getPosition()
        {
            return position;
        }

        public Date getSundate()
        {
            return sundate;
        }

        /**
         * The fallback relies on ownerIceScape, which readSite and addEmptyScape set.
         */
        public Point2f getWorldPosition()
        {
            if ( worldPosition == null )
                return ownerIceScape.getWorldPosition();
            return worldPosition;
        }

        public String getDescription()
        {
            // An unset description falls back to the owning scape's description.
            if ( description == null )
                return ownerIceScape.getDescription();
            return description;
        }

        @Override
        public Icon getImage()
        {
            if ( image == null )
                return ownerIceScape.getImage();
            return image;
            
        }
    }
}
