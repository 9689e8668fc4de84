package net.lanmerex.icelib.report.compare;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * The context information used in the process of a compare node value
 * to determine if the value needs to be altered in some way.
 */
public class CompareNodeValueProcessContext implements IceCompareNodeValueProcessContext {
	
	private Class<?> reportableClass;
	
	private IceEntity entity;
	
	public CompareNodeValueProcessContext(Class<?> reportableClass, IceEntity entity) {
		this.reportableClass = reportableClass;
		this.entity = entity;
	}
	
	@Override
	public Class<?> getReportableClass() {
		return reportableClass;
	}
	
	/**
	 * @return The entity that the value being compared was found in.  May not be set in some cases.
	 */
	@Override
	public IceEntity getEntity() {
		return entity;
	}
}
