package net.lanmerex.icelib.main.header;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class UserTypicalSolutions extends EntityObject {
	private static final long serialVersionUID = 1407419428806524244L;

	public UserTypicalSolutions(String inName) {
        super(inName);
    }

    /**
	 * In order to copy the typical solutions into a user settings object this constructor is used.
	 **/
	public UserTypicalSolutions(String inName, Collection<Solution> solutionCollection, Solution inData) {
        super(inName, "User Typical Solutions Object");
        Solution tempSolution;
		
		Iterator itr = solutionCollection.iterator();
		while(itr.hasNext())
		{
			tempSolution = (Solution)itr.next();
			this.addToTree((Solution)tempSolution.clone());
		}
    }

    @Override
    public void addToTree(EntityObject inObject) {
        if (inObject != null) {
            add(inObject);
        }
    }
    
	/**
	 * Only children that are Solutions and report isTypicalSolution() are returned, in child
	 * order.
	 */
	public Vector<Solution> getAllSavedTypicals(){
		Vector<Solution> solutions = new Vector<Solution>();
		//scroll through all of the children to see if they are a typical solution
		for (Iterator itr=getChildren(); itr.hasNext();){
			Object imObj = itr.next();
			if (imObj instanceof Solution ) {
				Solution sol = (Solution)imObj;
				if(sol.isTypicalSolution() ) solutions.add(sol);
			}
		}
		return solutions;
	}
}
