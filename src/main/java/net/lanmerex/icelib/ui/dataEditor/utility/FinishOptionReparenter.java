package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.MainWindow;

 /*******************************************************************************
 * This class extends the OptionReparenter class and implements strategies
 * which enable it to traverse finishes in the database and allow the set of possible  
 * finish options to be changed.
 * The parenting it defines for Type's is for all options under a type whose default is a finish present
 ******************************************************************************/
 
public class FinishOptionReparenter extends OptionReparenter {
	int one = 0; 
	int count = 1;
	String finishClassName = null;
	
	public FinishOptionReparenter(Vector<String> idsToChange, String newParentId) {
		super(idsToChange, newParentId);
	}
	public FinishOptionReparenter(TypeObject root, String newParentId, CoreDataGroup ignores) {
		super(root, newParentId, ignores, -1);
	}
	public FinishOptionReparenter(OptionObject root, String newParentId, CoreDataGroup ignores) {
		super(root, newParentId, ignores, -1);
	}
	public FinishOptionReparenter(LightWeightTypeObject root, String newParentId, CoreDataGroup ignores) {
		super(root, newParentId, ignores, -1);
	}
	public String validateString(String sIn){
		
		if(sIn !=null && sIn.length()>0){
			while(sIn.indexOf("+")>-1) sIn=sIn.replace("+","plus");
			while(sIn.indexOf(" ")>-1) sIn=sIn.replace(" ","_");
			while(sIn.indexOf("&")>-1) sIn=sIn.replace("&","and");
			while(sIn.indexOf("'")>-1) sIn=sIn.replace("'","`");
			
			StringBuffer sb;
			int n;
			if(sIn.charAt(0)=='('){sIn=sIn.substring(1,sIn.length());}

			while(sIn.indexOf('(')>-1){
				n=sIn.indexOf('(');
				sb=new StringBuffer(sIn.substring(0,n));
				sb.append(sIn.substring(n+1,sIn.length()));
				sIn=sb.toString();
			}
			if(sIn.charAt(0)=='$'){
				sIn=sIn.substring(1,sIn.length());
				if(sIn.charAt(0)=='('){sIn=sIn.substring(1,sIn.length());}
			}
			if(sIn.charAt(0)=='.'){
				sIn=sIn.substring(1,sIn.length());
			}
			if(sIn.charAt(sIn.length()-1)==')'){sIn=sIn.substring(0,sIn.length()-1);}

			while(sIn.indexOf(')')>-1){
				n=sIn.indexOf(')');
				sb=new StringBuffer(sIn.substring(0,n));
				sb.append(sIn.substring(n+1,sIn.length()));
				sIn=sb.toString();
			}
		}

		return sIn;
	}
	
	@Override
	public void visitOptionObject(OptionObject option, int level) {
		if ((algorithmIgnores != null) && algorithmIgnores.options.containsValue(option)) return;
		
		if(count == 1){
			
			if ((optionLevel != -1) && (level != optionLevel)) return;	
	
			String xls_option_id = option.getAttributeValueAsString("ON");
			xls_option_id = validateString(xls_option_id);
			if(xls_option_id==null) { xls_option_id = "0"; } 
			option.addAttributeFromEditor("Material_ID", "null_option", xls_option_id, null);
			
			//the incoming material has a key version, and the id is what comes from the xls.  		
			xls_option_id = option.getAttributeValueAsString("OG");
			xls_option_id = validateString(xls_option_id);
			if(xls_option_id==null) { xls_option_id = "0"; } 
			option.addAttributeFromEditor("Material_Key", "null_option", xls_option_id, null);
			
			Vector factoryList = option.getTypeList();
			if (factoryList != null && factoryList.size() > 0) {
				
				//does it belong to the one the parent should change to?
				OptionObject newParent = Solution.getWorldOptions().get(newParentId + "_Type");
				boolean belongsToNewParent = false;
				 
				if(option!=null && option.getSuperOption() != null && newParent != null && newParent.getId().equalsIgnoreCase(option.getSuperOption().getId())){
					belongsToNewParent = true;
				}

				if (newParent == null) {
					newParent = new OptionObject(newParentId + "_Type");
				}

				if (newParent != null && belongsToNewParent == false) {
					option.setSuperOptionFromEditor(newParent);
				}
				
			} else {
				
				//does it belong to the one the parent should change to?
				OptionObject newParent = Solution.getWorldOptions().get(newParentId);
				boolean belongsToNewParent = false;
				 
				if(option!=null && option.getSuperOption() != null && newParent != null && newParent.getId().equalsIgnoreCase(option.getSuperOption().getId())){
					belongsToNewParent = true;
				}

				if (newParent == null) {
					newParent = new OptionObject(newParentId);
				}

				if (newParent != null && belongsToNewParent == false) {
					option.setSuperOptionFromEditor(newParent);
				}
				
				String xls_material = option.getAttributeValueAsString("OG");
				xls_material = validateString(xls_material);
				if(xls_material==null){xls_material="0";}
				option.addAttributeFromEditor("Material", "null_option", xls_material, null);
			}
		}
	}
	@Override
	public void visitTypeObject(TypeObject typeObject, int level) {
		try {
		//change the class of types that are not yet of the finish class
		if ((algorithmIgnores != null) && algorithmIgnores.types.containsValue(typeObject)) return;
		if(count == 2){
			OptionObject defaultOption = typeObject.getDefaultOption();
			if (finishClassName != null && defaultOption != null && typeObject.getEntityClass() != null && !typeObject.getEntityClass().equals(Class.forName(finishClassName))) {
				
				//check conditions that would make this a GateFinish Type,
				// conditions--> if type is listed in an sif.
				boolean isGateType = MainWindow.getInstance().getSifWorker().finishType(typeObject.getId());
				
				
				//--> if any of the options in the type have a material id present.
				boolean containsGateOption = false;
				Vector options = typeObject.getPossibleOptionVector();
				if(options != null){
					for(Iterator it = options.iterator(); it.hasNext();){
						OptionObject oO = (OptionObject)it.next();
						if(oO!=null && oO.getAttributeValueAsString("Material_ID")!=null){
							containsGateOption = true;
						}
					}
				}
				
				if(isGateType || containsGateOption){
					typeObject.setEntityClassFromEditor(finishClassName);
				}
			}
		}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getFinishClassName() {
		return finishClassName;
	}

	public void setFinishClassName(String finishClassName) {
		this.finishClassName = finishClassName;
	}
	public int getOne() {
		return one;
	}
	public void setOne(int one) {
		this.one = one;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
