package net.lanmerex.icebox.canvas2d;

import java.awt.Color;

//adjusts colors so they contrast with the background color
public class Ice2DColorPallet
{
	//the colors A,B,C,D should be different enough that shades and variations can be made from them to 
	//make one color distinguishable from another

    public static Color COLORA = Color.WHITE;
    public static Color COLORB = Color.BLACK;
    public static Color COLORC = Color.DARK_GRAY;
    public static Color COLORD = Color.LIGHT_GRAY;
    /**
     * Threshold on red+green+blue, which ranges 0 to 765. A sum above it counts as bright.
     */
    private static final int mid = 384;
	/**
	 * Swaps A with B and C with D. The copies are opaque, since Color(int) ignores alpha.
	 */
	public static final void switchContrast()
	{
		Color TEMP = new Color(COLORA.getRGB());
		COLORA = new Color(COLORB.getRGB());
		COLORB = new Color(TEMP.getRGB());

		TEMP = new Color(COLORC.getRGB());
		COLORC = new Color(COLORD.getRGB());
		COLORD = new Color(TEMP.getRGB());
	}

	/**
	 * @param p  color to be adjusted
	 * @return the color adjusted to contrast with the background color {@link Ice2DColorPallet#COLORA}
	 */
	public static final Color normalizeColor(Color p)
	{
        Color color = p;
		// Same brightness sum as isBackBright, so a color is changed only when it falls on the
		// same side as the background.
		int l = p.getRed() + p.getBlue() + p.getGreen();
		if(l > mid)
		{
			if(!isBackBright())
			{
				//dont change the color it has sufficient contrast 
			}else if(l==mid*2)
			{
				//pure white becomes black
				color = Color.BLACK;
			}else{
				//background is bright so we must make the color darker
				color = p.darker();
			}			
		}else{
			if(isBackBright())
			{
				//dont change the color it has sufficient contrast 
			}else{
				//background is dark so we must make the color lighter
				if(l==0)
				{
					//pure black becomes white
					color = Color.WHITE;
				}else{
					color = p.brighter();
				}
			}
		}
        return color;
	}
	
	//method to determine if the background color (COLORA) is bright or dark
	//TRUE if bright FALSE if dark
	private static final boolean isBackBright()
	{
		if(COLORA.getRed()+COLORA.getGreen()+COLORA.getBlue()>mid)
			return true;
		else
			return false;
	}

}
