/*
 * Holds a display colour, a transparency and a name, plus an id assigned after construction, with
 * ordering and equality over the colour, transparency and name. The id takes no part in
 * comparison, equality or hashing.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import org.openmali.vecmath2.Colorf;

public class IFCAppModel implements Comparable<IFCAppModel> {
	private Colorf color;
	private float 	transparency;
	private int id;
	private String name;
	
	public IFCAppModel(Colorf color,float transparency,String name){
		this.color = color;
		this.transparency = transparency;
		this.setName(name);
	}
	
	public int getId(){
		return id;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	/**
	 * Orders by red, then blue, then green, then transparency, then name; red 0.2 sorts before red
	 * 0.3 whatever the other values are.
	 */
	public int compareTo(IFCAppModel obj) {

		if(this.color.getRed()>obj.color.getRed())
		{
			return 1;
		}
		else if(this.color.getRed()<obj.color.getRed())
		{
			return -1;
		}else if(this.color.getBlue()>obj.color.getBlue())
		{
			return 1;
		}
		else if(this.color.getBlue()<obj.color.getBlue())
		{
			return -1;
		}else if(this.color.getGreen()>obj.color.getGreen())
		{
			return 1;
		}
		else if(this.color.getGreen()<obj.color.getGreen())
		{
			return -1;
		}else if(this.transparency>obj.transparency)
		{
			return 1;
		}
		else if(this.transparency<obj.transparency)
		{
			return -1;
		}else
			return this.name.compareTo(obj.name);
	}
	
	public boolean equals(Object obj){
        if (obj instanceof IFCAppModel) {  
        	IFCAppModel ps = (IFCAppModel)obj;  
            // Float components are compared exactly, so a tiny difference makes two models
            // unequal.
            return 	this.color.getRed()==ps.color.getRed()&&
            		this.color.getBlue()==ps.color.getBlue()&&
            		this.color.getGreen()==ps.color.getGreen()&&
            		this.transparency==ps.transparency&&
            		this.name.equals(ps.name);
        } else {  
                return false;  
        }  
	}
	
	public int hashCode(){  
        // The four values are multiplied and then truncated to int, so 0.5 for each gives 0.0625,
        // which becomes 0.
        return (int) (this.color.getRed()*this.color.getBlue()*this.color.getGreen()*this.transparency);  
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
