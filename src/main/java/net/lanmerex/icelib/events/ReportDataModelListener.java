/*
 * Data model listener that also reports a compilation priority and can be destroyed.
 */
package net.lanmerex.icelib.events;

public interface ReportDataModelListener extends DataModelListener{
	
	
	public static final int DEFAULT_PRIORITY = 1;
	/**
	 * GLASS_PRIORITY equals DEFAULT_PRIORITY, and COM_FABRIC_PRIORITY and THREE_FORM_PRIORITY
	 * reuse the values 1 and 2, so a value alone does not tell these apart.
	 */
	public static final int GLASS_PRIORITY = DEFAULT_PRIORITY;
	public static final int FINISH_SCHEDULE_PRIORITY = 2;
	public static final int MSGR_PRIORITY = 3;
	public static final int LIGHTWEIGHT_REPORT_PRIORITY = 4;
    public static final int REPORT_TABLE_ENTITY = 5;
    public static final int SAT_ASSEMBLY_SCHEDULE = 6;
    public static final int INVENTORY_REPORT = 7;
    
    
    public static final int COM_FABRIC_PRIORITY = 1;
    public static final int THREE_FORM_PRIORITY = 2;
    
	public int getCompilationPriority();
	
        public void destroy();
        
}
