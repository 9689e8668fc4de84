/*
 * Named colours for the data editor, where each constant returns its Color from its own getColor
 * body.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;

public interface DataEditorColors
{
    public enum DataEditorColor
    {
        LIGHT_BLUE
        {
            public Color getColor()
            {
                return Color.decode("#00FFFF"); 
            }
        },
        DARK_BLUE
        {
            public Color getColor()
            {
                return Color.decode("#235BDD"); 
            }
        },
        RED
        {
            public Color getColor()
            {
                return Color.RED;
            }
        };
        
        /**
         * Abstract, so every constant has to supply its own body.
         */
        public abstract Color getColor();
    }
    
}
