package net.lanmerex.icelib.report.compare;

/**
 * A processing rule that always says it doesn't match anything to process.
 */
public class BaseCompareNodeValueProcessRule implements IceCompareNodeValueProcessRule {
	private IceCompareNodeValueProcessor processor;
	
	/**
	 * Constructs a no-op rule with just its processor implementation.
	 * 
	 * @param processor The process implementation.
	 */
	public BaseCompareNodeValueProcessRule(IceCompareNodeValueProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean matches(String key, IceCompareNodeValueProcessContext context) {
		return false;
	}

	@Override
	public IceCompareNodeValueProcessor getProcessor() {
		return processor;
	}
}
