package net.lanmerex.icelib.events;

public interface DataModelListener
{
    /**
     * REPORT_STAGE equals STAGE1 | STAGE2, so a bit test for either stage also matches it.
     */
    public static final int STAGE1 = 0x01;
    public static final int STAGE2 = 0x02;
    public static final int REPORT_STAGE = 0x03;

    public void dataModelChanged(DataModelChangedEvent e);

    public void setListenerId(int _id);

    public int getListenerId();

    /**
     * Describes the stage this listener belongs to.
     * 
     * @return STAGE1, STAGE2 or REPORT_STAGE
     */
    public int getStage();
    
}
