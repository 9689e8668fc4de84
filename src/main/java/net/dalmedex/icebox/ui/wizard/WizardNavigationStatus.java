/*
 * Tracks one-based page positions for IceWizard: pageAdded counts pages into last, and
 * pageAdjustedTo sets current and its neighbours prev and next.
 */
package net.dalmedex.icebox.ui.wizard;

class WizardNavigationStatus {
	
	IceWizard wizard;
	int prev = -1;
	int current = 0;
	int next = 1;
	int last = 0;
	
	
	/**
	 * @param wizard
	 */
	public WizardNavigationStatus(IceWizard wizard) {
		super();
		this.wizard = wizard;
	}
	
	public void reset(){
		prev = -1;
		current = 0;
		next = 1;
		last = 0;
	}
	
	public void pageAdded(){
		last++;
	}
	
	public void pageAdjustedTo(int pageNo){
		prev = pageNo-1;
		current = pageNo;
		next = pageNo+1;	
	}
	
	/**
	 * After reset, current 0 and last 0 make this true even with no pages.
	 */
	public boolean atLast(){
		if(current >= last){
			return true;
		}
		return false;
	}
	
	public boolean atStart(){
		if(current <= 1){
			return true;
		}
		return false;
	}

}
