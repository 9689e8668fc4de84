/*
 * Scans an SVG file line by line for the first viewBox attribute and parses its four numbers into
 * a ViewBox holding x, a negated y, width and height. Returns null when the file can't be read,
 * when no line contains the attribute, or when reading fails, since I/O errors are swallowed.
 */
package net.dalmedex.icebox.utilities;

import com.dalmedex.vfs.file.VirtualFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SVGTools {

    private SVGTools() {
    }

    public static SVGTools.ViewBox parseViewBox(VirtualFile svgFile) {
        if (!svgFile.canRead()) {
            return null;
        }
        
        SVGTools.ViewBox viewBox = null;
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(svgFile.getStream()));
            String line = reader.readLine();
            while (line != null) {
                int index = line.indexOf("viewBox=\"");
                if (index == -1) {
                    line = reader.readLine();
                } else {
                    // Nine is the length of viewBox=" so index lands on the first value character;
                    // the closing quote must be on the same line.
                    index += 9;
                    viewBox = new SVGTools.ViewBox(line.substring(index, line.indexOf("\"", index)));
                    break;   
                }
            }
        } catch (IOException e) {
            
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                
            }
        }
        
        return viewBox;
    }
    
    public static class ViewBox {
        private float width;
        private float height;
        private float x;
        private float y;
        
        public ViewBox() {
            x = 0f;
            y = 0f;
            width = 1f;
            height = 1f;
        }
        
        public ViewBox(String viewBox) {
            // Splits on single whitespace characters, so "0 10 100 50" gives x=0, y=-10,
            // width=100, height=50; fewer than four values throws.
            String[] values = viewBox.split("\\s");
            
            x = Float.parseFloat(values[0]);
            y = Float.parseFloat(values[1]) * -1;
            width = Float.parseFloat(values[2]);
            height = Float.parseFloat(values[3]);
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
