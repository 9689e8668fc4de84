package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class ModularElectricalSolutionUtilities
{
  /**
   * Creates an electrical solution and adds it to the given solution's tree.
   * Returns null if the electrical solution type is not available.
   */
  public static BasicElectricalSolution createElectricalSolution(Solution _pSoln) {
    final TypeObject basicElectricalSolutionType =
        Solution.typeObjectByName(ModularElectricalTypeNameConstants.BASIC_ELECTRICAL_SOLUTION_TYPE);

    if(basicElectricalSolutionType != null) {
      // Every call uses the same fixed id, "Electrical Solution". Repeated calls add solutions
      // that share that id.
      BasicElectricalSolution newSoln =
          new BasicElectricalSolution("Electrical Solution", basicElectricalSolutionType);
      _pSoln.superAddToTree(newSoln);
      return newSoln;
    }
    return null;
  }
}
