/*
 * Maps circuit numbers to one of three phases in a repeating cycle of six and moves a stored phase
 * letter onto a numbered wire-line attribute of an entity. Each phase letter is also the phase's
 * text form.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import net.lanmerex.icelib.main.TransformableEntity;

public enum Phase {
	A("A"), B("B"), C("C");
	
	private String letter;
	
	private Phase(String letter){
		this.letter = letter;
	}
	
	public String toString(){
		return letter;
	}
	
	/**
	 * Circuits 1–2 give A, 3–4 give B, and 5–6 give C, repeating every six: 7 % 6 = 1 gives A, and
	 * 12 % 6 = 0 gives C. Zero, and negative numbers whose remainder is not 0, return null.
	 */
	public static Phase getPhaseForCircuit(int circuit){
		
		switch(circuit % 6){
		case 1:
		case 2:
			return A;
		case 3:
		case 4:
			return B;
		case 0:
			if(circuit == 0){
				return null;
			}
			// falls through: multiples of six belong to phase C
		case 5:
			return C;
		default: 
			return null;
		}
	}

	/**
	 * Only acts when the old attribute has a value. A, B and C become 1, 2 and 3, and A2, B2 and
	 * C2 all become 4. Any other value writes nothing, but the old attribute is still removed.
	 */
	public static void upgradePhaseToWireLine(String oldAttribute, String newAttribute, TransformableEntity entity){
		String phaseValue = entity.getAttributeValueAsString(oldAttribute);
		if(phaseValue != null){
			String wireLineValue = null;
			if(A.toString().equals(phaseValue)){
				wireLineValue = "1";
			}
			if(B.toString().equals(phaseValue)){
				wireLineValue = "2";
			}
			if(C.toString().equals(phaseValue)){
				wireLineValue = "3";
			}
			
			if("A2".equals(phaseValue)){
				wireLineValue = "4";
			}
			if("B2".equals(phaseValue)){
				wireLineValue = "4";
			}
			if("C2".equals(phaseValue)){
				wireLineValue = "4";
			}

			if(wireLineValue != null){
				entity.applyChangesForAttribute(newAttribute, wireLineValue);
			}
			entity.removeAttribute(oldAttribute);
		}
	}

}
