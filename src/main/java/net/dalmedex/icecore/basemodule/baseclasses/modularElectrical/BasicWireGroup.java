package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;

/**
 * This group turns each of its wire intents into a BasicExtension child that it solves right away.
 */
public class BasicWireGroup extends BasicElectricalGroup {

    //cstr
	public BasicWireGroup(String id, TypeObject iType, OptionObject iOption) {
		super(id, iType, iOption);
	}
	
	/**
	 * protected clone method
	 */
    public BasicWireGroup buildClone(BasicWireGroup p) {
		super.buildClone(p);
        return p;
    }
	
    /**
     * Creates and frame clones the object.
     */
	@Override
	public EntityObject frameClone(EntityObject parent){
	    return buildFrameClone(new BasicWireGroup(getId(),getCurrentType(),getCurrentOption()), parent);
	}
	
    public BasicWireGroup buildClone2(BasicWireGroup p) {
        super.buildClone2(p);
        return p;
    }

    @Override
    public Object clone(){
       return buildClone(new BasicWireGroup(getId(),currentType,currentOption));
    }

    /**
     * Does the real work of the frame clone, needed to construct delegates.
     */
    public EntityObject buildFrameClone(BasicWireGroup result, EntityObject parent){
        super.buildFrameClone(result, parent);
        return result;
    }
	
	@Override
	public void solve() {
		// The superclass solves first, then the wires are rebuilt from the current wire intents.
		super.solve();
		validateWires();
	}
	
	/**
	 * a wire's life is solved by extensions.  it's only responsibility is 
	 * for allocating each contact to a wire. 
	 */
	public void validateWires(){
		// A new extension is made for every intent on each call. This method does not reuse or
		// remove earlier ones.
		for (BasicWireIntent intent : getAllWireIntents()){
			BasicExtension ext 	= createNewWire(intent);
			// The intent is attached before the extension enters the tree and is solved, so its
			// solve already sees the intent.
			ext.setWireIntent(intent);
			this.addToTree(ext);
			ext.setModified(true);
			ext.solve();
		}
	}
	
	/**
	 * Every intent currently gets the world type "Basic_Extension_Type". The intent argument is
	 * not consulted.
	 */
	public TypeObject getExtensionType(BasicWireIntent intent){
		//TODO: figure out which type to return for each extension.
		return Solution.getWorldTypes().get("Basic_Extension_Type");
	}
	
	/**
	 * returns a new wire, ready to attach an intent
	 */
	public BasicExtension createNewWire(BasicWireIntent intent){
		return new BasicExtension("Wire", getExtensionType(intent));
	}
}
