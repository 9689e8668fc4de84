package net.lanmerex.icelib.ext3d;

import java.awt.Color;
import java.awt.Font;

/**
 * Holder read by TextureUtilities.createTexture. Values are stored as given, and nulls are not
 * checked. The positions are the drawString origin in image pixels. That origin is the baseline of
 * the first character, not the top-left corner of the text.
 */
public class TextTextureParameter
{
    private String textValue;
    
    private java.awt.Color color;
    
    private java.awt.Font textFont;
    
    private int textPositionX;
    
    private int textPositionY;

    /**
     * Creates a text texture parameter object containing attibutes for 
     * simple text draw texture maps
     * @param textVal String -- text value to draw in a texture
     * @param col Java Color -- color of text when drawn
     * @param txtFont Java Font -- font for text ( see java.awt.Font for more info)
     * @param txtPosX int ( pixel X position of text placement on map )
     * @param txtPosY int ( pixel Y position of text placement on map )
     * 
     */
    public TextTextureParameter(String textVal, Color col,Font txtFont, int txtPosX, int txtPosY)
    {
        textValue = textVal;
        color = col;
        textFont = txtFont;
        textPositionX = txtPosX;
        textPositionY = txtPosY;
        
    }
    /**
     * gets text value
     * @return String 
     */
    public String getTextValue()
    {
        return textValue;
    }
    
    /**
     * gets text color
     * @return java Color
     */
    public Color getColor()
    {
        return color;
    }
    
    /**
     * gets font for the text
     * @return java font
     */
    public Font getTextFont()
    {
        return textFont;
    }
    /**
     * gets position X for the text when drawn
     * @return int
     */
    public int getTextPositionX()
    {
        return textPositionX;
    }
    /**
     * gets position Y for the text when drawn
     * @return int
     */
    public int getTextPositionY()
    {
        return textPositionY;
    }
}
