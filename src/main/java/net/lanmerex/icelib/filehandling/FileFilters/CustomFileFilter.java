/*
 * Filters Swing file chooser entries by a set of extensions given when the filter is built.
 * Folders always pass, and a file passes when the text after its last dot equals one of the
 * extensions, case ignored.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CustomFileFilter extends FileFilter {

    private String[] validExtensions;
    /**
     * At least one extension is required; an empty argument list throws IllegalArgumentException.
     */
    public CustomFileFilter(String...validExtensions){
        if(validExtensions.length == 0){
            throw new IllegalArgumentException("Cannot create custom file filter without extensions");
        }
        this.validExtensions = validExtensions;
    }


    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        boolean validExtension = false;
        // The loop stops at the first match; e.g. with extensions PNG and jpg, Photo.JPG yields
        // jpg, which matches the lowercased second entry.
        for(int i = 0 ; i < validExtensions.length && !validExtension ; i++){
            if(validExtensions[i].toLowerCase().equals(getExtension(f))){
                validExtension = true;
            }
        }

        return validExtension;
    }

    /**
     * Returns the lowercased text after the last dot, or an empty string when the name has no dot,
     * so a file with no extension matches only an empty extension entry.
     */
    private String getExtension(File f){
        String s = f.getName();
        int i = s.lastIndexOf(".");

        String ext = "";
        if (i != -1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    public String getDescription() {
        return "Image File " + getFileExtensionsString();
    }

    /**
     * Lists the extensions in their given case, e.g. PNG and jpg give (*.PNG,*.jpg).
     */
    private String getFileExtensionsString(){
        boolean isFirst = true;
        StringBuffer sb = new StringBuffer("(");
        for(String str : validExtensions){
            if(!isFirst){
                sb.append(",");
            }else{
                isFirst = false;
            }
            sb.append("*.");
            sb.append(str);
        }
        sb.append(")");

        return sb.toString();
    }
}
