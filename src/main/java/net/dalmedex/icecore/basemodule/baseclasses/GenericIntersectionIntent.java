package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.industry.electrical.PowerIntentUtilities;

public class GenericIntersectionIntent extends TransformableEntity{

	public GenericIntersectionIntent(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}
	
	public GenericIntersectionIntent buildClone(GenericIntersectionIntent clone){
		super.buildClone(clone);
		return clone;
	}
	
	@Override
	public Object clone() {
		return buildClone(new GenericIntersectionIntent(getId(),currentType,currentOption));
	}
	
	@Override
	public EntityObject frameClone(EntityObject ent) {
		GenericIntersectionIntent clone = new GenericIntersectionIntent(this.getId(), this.currentType, this.currentOption);
		return buildFrameClone(clone, ent);
	}
	
	public EntityObject buildFrameClone(GenericIntersectionIntent clone, EntityObject ent){
		return super.buildFrameClone(clone, ent);
	}
	
	public GenericIntersectionIntent buildClone2(GenericIntersectionIntent clone){
		super.buildClone2(clone);
		return clone;
	}
	
	@Override
	public void solve() {
		super.solve();
		
		snapToClosePowerIntentHost();
	}	
	
	/**
	 * This acts only in the main solution, and only when the parent cannot host power intents. The
	 * intent is offered in turn to the basic ilines within 10 units of its world base point, with height
	 * respected, and the first line that accepts it hosts it. A null line, or one that refuses the
	 * intent, destroys this intent and ends the search.
	 */
	protected void snapToClosePowerIntentHost(){
		if(this.getSolution() != null && this.getSolution().isMainSolution()){
			EntityObject eo = this.getParentEntity();
			if(eo != null && !(PowerIntentUtilities.isPowerIntentHostable(eo))){
				//try to snap to a nearby illine
				Solution sol = this.getSolution();
				if(sol != null){
					for(BasicILine bil: sol.getClosestBasicILinesRespectingHeight(this.getBasePointWorldSpace(), 10f)){
						if(bil==null){
							this.destroy();
							break;
						}
						else{
							if(bil.canAcceptIntersectionIntent(this)){
								bil.acceptIntersectionIntent(this);
								break;
							}
							else{
								this.destroy();
								break;
							}
						}
					}
				}
			}
		}
	}

	public int getIntersectionType(){
		// The attribute is stored as a float and truncated toward zero to give the type code.
		return ((int)this.getAttributeValueAsFloat("Desired_Intersection_Intent_Type"));
	}
	
	public float getCheckTolerance(){
		float checkToler= this.getAttributeValueAsFloat("Intersection_Intent_Check_Tolerance");
		// A zero tolerance falls back to 5.
		if(checkToler == 0){
			return 5; 
		}
		else{
			return checkToler;
		}
	}
	
}
