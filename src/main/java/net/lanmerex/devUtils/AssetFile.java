/*
 * Describes one asset by its file path, an SVG scan status and a newer-version flag. The
 * constructor gives names ending in .svg or .svgz, in any case, the UNSCANNED status and every
 * other name NOT_SVG. The type checks below test the ending of the lowercased name in the same
 * way. The scanner and fixer use clone to get a copy whose status they change and then return in
 * place of the input.
 */
package net.lanmerex.devUtils;

public class AssetFile implements Cloneable {

    public static enum SVGStatus {
        UNSCANNED,
        NOT_SVG,
        NO_ERRORS,
        FIXABLE_ERRORS,
        UNFIXABLE_ERRORS,
        UNUSABLE,
    }
	
	/**
	 * Path as given to the constructor; a null name fails there because it is lowercased at once.
	 */
	protected String fileName;
	protected SVGStatus svgStatus;
	
	protected boolean newerVersionAvailable;
		
	public AssetFile(String aFileName) {
		super();
		fileName = aFileName;
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".svg") || lower.endsWith(".svgz")) {svgStatus = SVGStatus.UNSCANNED;}
        else {svgStatus = SVGStatus.NOT_SVG;}
	}
	
	/**
     * @return the fileName
     */
    public String getFileName()
    {
        return fileName;
    }

    
    /**
     * @return the newerVersionAvailable
     */
    public boolean isNewerVersionAvailable()
    {
        return newerVersionAvailable;
    }

    
    /**
     * @param newerVersionAvailable the newerVersionAvailable to set
     */
    public void setNewerVersionAvailable(boolean newerVersionAvailable)
    {
        this.newerVersionAvailable = newerVersionAvailable;
    }

    /**
     * @return the svgStatus
     */
    public SVGStatus getSvgStatus()
    {
        return svgStatus;
    }

    /**
     * @param svgStatus the svgStatus to set
     */
    public void setSvgStatus(SVGStatus svgStatus)
    {
        this.svgStatus = svgStatus;
    }

    /**
     * super.clone already copies every field; the lines that follow reassign them, giving the copy
     * a new String for the name.
     */
    @Override
    public Object clone() {
        AssetFile af;
        try {
            af = (AssetFile)super.clone();
            af.fileName = new String(getFileName());
            af.setSvgStatus(getSvgStatus());
            af.setNewerVersionAvailable(isNewerVersionAvailable());
        } catch (CloneNotSupportedException e) {throw new InternalError();}
        return af;
   }
	
	public boolean isTextureFile() {
        String lower = fileName.toLowerCase();
	    if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	public boolean isSvgFile() {
        String lower = fileName.toLowerCase();
	    if (lower.endsWith(".svg") || lower.endsWith(".svgz")) {
            return true;
        } else {
            return false;
        }
	}
	
	public boolean is3DModelFile() {
	    if (fileName.toLowerCase().endsWith(".ase")) {return true;}
	    return false;
	}
	
}
