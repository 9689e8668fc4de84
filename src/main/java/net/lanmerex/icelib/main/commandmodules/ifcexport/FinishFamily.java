/*
 * Describes a surface finish by a short finish code plus a material id, and carries the longer
 * material name and the IFC id given to it during export. A static table built once at class load
 * turns each code into its long name when an instance is constructed. Ordering, equality and
 * hashing all use the code and the material id, so instances behave the same in sorted and hashed
 * collections.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FinishFamily implements Comparable<FinishFamily>
{
    /**
     * The codes pair with the entries of MATERIAL_VALUE by index, so both arrays must keep the
     * same order and length.
     */
    private static final String[] MATERIAL_KEY ={"3FRM",
    "ANO",
    "CRN",
    "FAB",
    "FZA",
    "GLS",
    "MCF",
    "MEL",
    "PNT",
    "PVC",
    "PWD",
    "THRM",
    "VEN",
    "VNL",
    "HPL",
    "WT",
    "MDF",
    "WRPT",
    "WGLS_Graphic",
    "WGLS_PNT"};
    
    private static final String[] MATERIAL_VALUE ={"3Form",
    "Annodized",
    "Corian",
    "Fabric",
    "Forza stone",
    "Glass",
    "Microfilm",
    "Laminate",
    "Paint",
    "PVC",
    "Powder coated",
    "Thermofoil",
    "Veneer",
    "Vinyl",
    "Plastic laminated",
    "Walltalker",
    "Magnetic markerboard",
    "Wrapture",
    "Willow Glass",
    "Willow Glass Paint"};
    
    private static final Map<String, String> finishMap = new HashMap<String,String>();
    static
    {
        // The loop is driven by the key array's length, which is why the two arrays must stay in
        // step.
        for(int i=0;i<MATERIAL_KEY.length;i++)
        {
            finishMap.put(MATERIAL_KEY[i], MATERIAL_VALUE[i]);
            
        }
    }
    private float transparency;
    private String finish_family;
    private String material_name;
    private String mat_Id;
    /**
     * Stays 0 until setMatIfcId is called; the constructor does not set it.
     */
    private int materiaIfclId;
    
    public FinishFamily(String finish_family,  String mat_Id, float transparency)
    {
        this.finish_family = finish_family;
        // A code missing from the table leaves the long name null.
        this.material_name = finishMap.get(finish_family);
        this.setMat_Id(mat_Id);
        this.setTransparency(transparency);
    }
    
    public int getMatIfcId(){
    	return materiaIfclId;
    }
    
    public void setMatIfcId(int i){
    	this.materiaIfclId = i;
    }

    public String getName(){
    	return finish_family;
    }
    
    public String getFullName(){
    	return material_name;
    }

	public String getMat_Id() {
		return mat_Id;
	}

	public void setMat_Id(String mat_Id) {
		this.mat_Id = mat_Id;
	}

	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/**
	 * Sorts by finish code, then by material id, with null below any text; for example ("PNT","A")
	 * against ("PNT","B") gives -1.
	 */
	public int compareTo(FinishFamily obj) {

		 if(this.finish_family==null&&obj.finish_family==null&&this.mat_Id==null&&obj.mat_Id==null)
		 {
		            return 0;
		 }
		 else if(compareText(this.finish_family,obj.finish_family)<0||(compareText(this.finish_family,obj.finish_family)==0&&compareText(this.mat_Id,obj.mat_Id)<0)){
				 return -1;
			 }
			 else if(compareText(this.finish_family,obj.finish_family)>0||(compareText(this.finish_family,obj.finish_family)==0&&compareText(this.mat_Id,obj.mat_Id)>0)){
				 return 1;
			 }else
				 return 0;
	}

	/**
	 * A null sorts before any string, and two nulls count as equal.
	 */
	private static int compareText(String a, String b) {
		if(a==null) return b==null?0:-1;
		if(b==null) return 1;
		return a.compareTo(b);
	}
	
	/**
	 * Uses the same two fields as compareTo, so compareTo returns 0 exactly when equals is true.
	 */
	public boolean equals(Object obj){
        if (obj instanceof FinishFamily) {  
        	FinishFamily ps = (FinishFamily)obj;  
            return Objects.equals(this.finish_family,ps.finish_family)&&Objects.equals(this.mat_Id,ps.mat_Id); 
        } else {  
                return false;  
        }  
	}
	
	public int hashCode(){  
        // Equal objects have equal codes and ids, so their summed hashes match.
        return Objects.hashCode(this.finish_family)+Objects.hashCode(this.mat_Id);  
	}
	
	/**
	 * Gives an empty string in place of a null material id.
	 */
	public String getSurfaceName()
	{
		return this.getMat_Id()==null?"":this.getMat_Id();
	}

}
