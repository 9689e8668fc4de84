/*
 * Wire tool command that creates wiring from the current selection in three independent passes,
 * each of which re-solves the solution and fires model events when it runs. canDoAction gates the
 * whole run and passes if any one of its checks matches. The passes are a direct wire between
 * exactly two selected power intents, manual wiring from selected power source intents to the
 * other selected intents (or between two plain intents), and a vertical jump between a selected
 * raceway and beltway. doAction returns true whether or not anything was wired.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.electrical.ElectricalUtility;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.electrical.WireIntentFactory;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayRepresentative;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;

public class HandleWireToolCommand extends Command {

    public HandleWireToolCommand(Solution solution) {
        super(solution, true);

    }
  
    public HandleWireToolCommand(CommandInterator interator){
        super(interator, true);
    }
    
    protected boolean doAction() {
        if(canDoAction()){
            //First calculate the direct connections between 2 power intents.
            Vector powerIntents = ElectricalUtility.getSelectedPowerIntents(solution);
            // Exactly two selected intents are needed; with one, three or more this pass is
            // skipped. The wire intent factory is created on first use when the solution has none.
            if(powerIntents.size() == 2 ){
                PowerIntent p1 = (PowerIntent)powerIntents.get(0);
                PowerIntent p2 = (PowerIntent)powerIntents.get(1);
                WireIntentFactory wireIntentFactory = solution.getWireIntentFactory();
                if(wireIntentFactory == null){
                    wireIntentFactory = solution.createWireIntentFactory();
                }
                wireIntentFactory.addWireIntent(p1, p2);
                solution.solve();
                solution.fireModelEvents();
            }
            
            // Not an else branch of the first pass, so both passes can add wires in the same call.
            if(BasicElectricalUtility.isManualWiringActionAvailable(solution)){
                Vector powerIntentsToCut = BasicElectricalUtility.getSelectedPowerIntents(solution);
                
                Vector intentsToRemove = BasicElectricalUtility.getSelectedPowerSourceIntents(solution);
                // Removing the sources leaves only the targets, so the loop below never pairs a
                // source with itself or with another source.
                powerIntentsToCut.removeAll(intentsToRemove);
                
                // The general factory is separate from the one used in the first pass and is
                // likewise created when missing.
                BasicWireIntentFactory wireIntentFactory = solution.getGeneralWireIntentFactory();
                
                if(wireIntentFactory == null){
                    wireIntentFactory = solution.createGeneralWireIntentFactory();
                }
                
                // With at least one source selected, every source is wired to every remaining
                // target: 1 source and 3 intents give 3 wire intents, 2 sources and 3 intents give
                // 6.
                if(intentsToRemove != null && intentsToRemove.size() > 0 ){
                    Iterator iterator = intentsToRemove.iterator();
                    while(iterator.hasNext()){
                        BasicPowerSourceIntent powerSourceIntent = (BasicPowerSourceIntent)iterator.next();
                        Iterator iterator2 = powerIntentsToCut.iterator();
                        while(iterator2.hasNext()){
                            BasicPowerIntent powerIntent = (BasicPowerIntent)iterator2.next();
                            wireIntentFactory.addWireIntent(powerSourceIntent, powerIntent, true);
                        }
                    }
                } else if(powerIntentsToCut != null && powerIntentsToCut.size() == 2 ){
                    wireIntentFactory.addWireIntent((BasicPowerIntent)powerIntentsToCut.get(0), (BasicPowerIntent)powerIntentsToCut.get(1), true);
                }
                
                solution.solve();
                solution.fireModelEvents();
            }
            
           
           // Third pass: at least two wireable children of the selection are required before
           // looking for a raceway and a beltway among them.
           List selectedItems = BasicElectricalUtility.getWireableChildren(solution, true);
           if(selectedItems.size() >= 2){
                RacewayInterface raceway = BasicElectricalUtility.getElectricalComponent(selectedItems, RacewayInterface.class);
                BeltwayInterface beltway = null;
                BeltwayRepresentative beltwayRepresentative = BasicElectricalUtility.getElectricalComponent(selectedItems, BeltwayRepresentative.class);

                // A selected beltway representative stands in for its beltway; only without one is
                // a beltway looked up directly among the selected items.
                if(beltwayRepresentative != null) {
                    beltway = beltwayRepresentative.getBeltway();
                } else {
                    beltway = BasicElectricalUtility.getElectricalComponent(selectedItems, BeltwayInterface.class);
                }
                
                if(raceway != null && beltway != null) {
                    beltway.getAllReceptacles();
                    raceway.getAllReceptacles();
                }
                // Both sides must accept a vertical jump toward each other and the raceway must
                // supply a cable solver; otherwise this pass changes nothing and fires no events.
                if(raceway != null && beltway != null && raceway.canAcceptVerticalJump(beltway) && beltway.canAcceptVerticalJump(raceway)) {
                    BasicElectricalCableSolver solver = raceway.getCableSolver();
                    if(solver != null){
                        solver.applyVerticalWiring(raceway, beltway);
                        solution.solve();
                        solution.fireModelEvents();
                   }
                }
           }
        }
        
        
        return true;
    }

    /**
     * True when any of four checks holds, tried in order. The first two mirror the first two
     * passes of doAction, while the last two test beltway–raceway availability and canWire on the
     * wireable children, conditions the third pass does not recheck itself.
     */
    private boolean canDoAction(){
        if(ElectricalUtility.getSelectedPowerIntents(getSolution()).size() == 2 ){
            return true;
        }
        
        if(BasicElectricalUtility.isManualWiringActionAvailable(getSolution())){
            return true;
        }
        
        if(BasicElectricalUtility.isBeltway_RacewayWireableActionAvailable(getSolution())){
            return true;
        }
        
        List selectedItems = BasicElectricalUtility.getWireableChildren(getSolution(), true);
        if(selectedItems.size() >= 2 && BasicElectricalUtility.canWire(selectedItems)){
            return true;
        }
        
        return false;
    }
 
}
