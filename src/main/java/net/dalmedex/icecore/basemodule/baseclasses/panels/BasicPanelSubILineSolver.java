package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicPanelSubILineSolver extends BasicSubIlineSolver {

	private static HashMap<String, LayoutConfig> configMap = null;
	static {
		configMap = new HashMap<String, LayoutConfig>(10);
	}
	private String configName = null;

	/**
	 * construct a SubILine solver
	 * 
	 * @param subILine
	 *            the linked up subILine.
	 */
	public BasicPanelSubILineSolver(SubILineBaseInterface subILine) {
		super(subILine);
	}

	public void setConfigName(String name) {
		configName = name;
	}

	/**
	 * Only the first call for a given configName builds a LayoutConfig; later calls with the same
	 * name keep the existing one and ignore the new arrays. The map is static, so every solver
	 * instance shares it.
	 */
	public static void initSolverConfig(BasicPanelSubILineSolver solver,float[] stackHeightArray, float[] baseHeightArray,
			boolean basePanelRequired, int maxNumberOfPanel) {

		LayoutConfig layoutConfig = configMap.get(solver.configName);
		if (layoutConfig == null) {
			layoutConfig = solver.new LayoutConfig(stackHeightArray, baseHeightArray,
					basePanelRequired, maxNumberOfPanel);
			configMap.put(solver.configName, layoutConfig);
		}

	}

	/**
	 * Returns null when no config was registered under cn.
	 */
	private static layout getLayout(String cn, float sublineLen) {
		LayoutConfig config = configMap.get(cn);
		if (config != null) {
			return config.getLayout(sublineLen);
		}
		return null;
	}

	@Override
	public void addToBuckets() {

	}

	/**
	 * The bucket vector is not used. Segments are rebuilt only when the sub-iLine is flagged
	 * modified.
	 */
	@Override
	public void solve(Vector<Float> bucks) {
		if (subILine.isModified()) {
			validateSegments2();
		}
	}

	/**
	 * sub-iLine overall length has changed. Time to create more panel segments
	 * or throw some away.
	 */
	private void validateSegments2() {
		// Get the correct layout
		float length = subILine.getLength();
		layout layout = getLayout(configName, length);
		// Layout strings end in ",". String.split drops the trailing empty entry, so "10.0,20.0,"
		// gives two segment lengths.
		String[] segLens = layout.layoutStr.split(",");
		int index = 0;
		float pos = 0.0f;
		
		
		// if there is some left over segments and we are going to use them, rescan them to make sure they are up to date
		Iterator children = ((EntityObject) subILine).getClonedChildren();
		// Existing children are reused in order. Each is laid end to end along X from 0, and its
		// assembly index matches its position in the layout. Children beyond the layout's segment
		// count are destroyed.
		while(children.hasNext()) {
			SegmentBase seg = (SegmentBase) children.next();
			if (index < segLens.length) {
				// We are going to be using this segment.
				float xDim = Float.valueOf(segLens[index]);
				seg.setXDimension(xDim);
				seg.setRotationVector(0f, 0f, 0f);			
				seg.setBasePoint(pos, 0f, 0f);
				seg.setAssemblyIndex(index++);
				// next pos
				pos += xDim;
			} else {
				// we are not going to use this segment anymore. So get rid of it
				seg.destroy();
			}
		}
		
		// if we don't have enough existing, just create some new ones
		if (index < segLens.length) {		
			for (int i = index; i < segLens.length; i++) {
				// index starts equal to i and both advance together, so segLens[index] is the same
				// entry as segLens[i].
				float xDim = Float.valueOf(segLens[index]);
				SegmentBase seg = subILine.getNewSegmentForSubILineSolve();
				subILine.addToTree((EntityObject) seg);
				seg.setXDimension(xDim);
				seg.setRotationVector(0f, 0f, 0f);			
				seg.setBasePoint(pos, 0f, 0f);			
				seg.setAssemblyIndex(index++);
				// next pos
				pos += xDim;
			}
		}
	}

	/*
	 * The initial custom configuration. a particular panel system's use case to
	 * generate a necessary layout configuration. each layout has a height and
	 * string of segments concatenated with comma
	 */
	private class layout implements Comparable<layout> {
		float height;
		int numLay;
		String layoutStr;

		public layout(float h, int n, String l) {
			height = h;
			numLay = n;
			layoutStr = l;
		}

		@Override
		public int compareTo(layout o) {
			// Heights within 0.01 of each other compare as equal, matching the duplicate test used
			// when layouts are built.
			if (Math.abs(height - o.height) < 0.01F) {
				return 0;
			}
			return ((height - o.height) > 0) ? 1 : -1;
		}
	}

	private class LayoutConfig {
		// Layouts - usually calculated in constructor
		private float[] stackHeightArray = null;

		private float[] baseHeightArray = null;

		private boolean basePanelRequired = false;

		private int maxNumberOfPanel = 1;

		private layout[] allLayout = null;

		private int numLayout = 0;

		public LayoutConfig(float[] stackHeightArray, float[] baseHeightArray,
				boolean basePanelRequired, int maxNumberOfPanel) {

			initConfig(stackHeightArray, baseHeightArray,
					basePanelRequired, maxNumberOfPanel);
		}

		private void initConfig(float[] stackHeightArray,
				float[] baseHeightArray, boolean basePanelRequired,
				int maxNumberOfPanel) {
			// The array is sized for up to max + max^2 + ... + max^maxNumberOfPanel layouts,
			// capped at 1000. For example, 2 sizes and 3 panels give 14 slots.
			long max = Math.max(stackHeightArray.length, baseHeightArray.length);

			long maxLayout = 0;
			for (int k = 1; k <= maxNumberOfPanel && maxLayout <= 1000; k++) {
				maxLayout += Math.min(Math.round(Math.pow(max, k)), 1000);
			}
			if (maxLayout > 1000) {
				maxLayout = 1000;
			}

			allLayout = new layout[(int) maxLayout];
			numLayout = 0;

			this.stackHeightArray = stackHeightArray;
			this.baseHeightArray = baseHeightArray;
			this.basePanelRequired = basePanelRequired;
			this.maxNumberOfPanel = maxNumberOfPanel;

			// Calculate
			for (int curNumPanel = 0; curNumPanel < this.maxNumberOfPanel; curNumPanel++) {
				if (curNumPanel == 0) {// base segment
					if (this.basePanelRequired) {
						// Add segments 1:1
						for (int i = 0; i < this.baseHeightArray.length; i++) {
							allLayout[numLayout++] = new layout(
									this.baseHeightArray[i], curNumPanel + 1,
									Float.toString(this.baseHeightArray[i])
											+ ",");
						}
					} else {
						// Add segments 1:1
						for (int i = 0; i < this.stackHeightArray.length; i++) {
							allLayout[numLayout++] = new layout(
									this.stackHeightArray[i], curNumPanel + 1,
									Float
											.toString(this.stackHeightArray[i])
											+ ",");
						}
					}

				} else {
					// For each of the stacking segments
					for (int s = 0; s < this.stackHeightArray.length; s++) {
						// For all existing layouts
						for (int i = 0; i < numLayout;) {
							// numLayout grows inside this loop. The new entries have curNumPanel +
							// 1 panels, so the numLay check skips them.
							layout cur = allLayout[i++];

							// If the layout is a a layout of one less panel
							if (cur.numLay == (curNumPanel)) {
								// Adjust the length
								float nHeight = this.stackHeightArray[s]
										+ cur.height;
								boolean exists = false;
								// If the length doesn't exist yet
								for (int h = 0; h < numLayout; h++) {
									if (Math
											.abs(allLayout[h].height - nHeight) < 0.01F) {
										exists = true;
										break;
									}
								}

								// When two combinations reach the same height (within 0.01), only
								// the first one found is kept. For example, 10+20+20 and 10+40
								// both give 50, and "10.0,40.0," stays.
								if (exists == false) {
									// Create entry
									allLayout[numLayout++] = new layout(
											nHeight, curNumPanel + 1,
											cur.layoutStr + Float
													.toString(this.stackHeightArray[s])
													+ ",");
								}
							}
						}
					}
				}
			}
			// Now sort the layouts by height
			Arrays.sort(allLayout, 0, numLayout);
			
			// reorder the segments of each layout, keeping the base first
			for (int l = 0; l < numLayout; l++) {
				layout lay = allLayout[l];
				adjustLayout(lay);
		    }
		}

		protected void adjustLayout(layout lay) {
			String[] segLens = lay.layoutStr.split(",");
			// Only layouts with two or more stacking segments are reordered. The base segment
			// stays first, and the rest are written in reverse of their String sort order. For
			// example, "10.0,20.0,40.0," becomes "10.0,40.0,20.0,".
			if (segLens.length > 2) {
				// sort all but first in ascending order
				Arrays.sort(segLens, 1, segLens.length);
				
				// recombine the first, then the rest in reverse order
				lay.layoutStr = segLens[0] + ",";
				for (int i = segLens.length - 1; i > 0; i--) {
					lay.layoutStr += segLens[i] + ",";
				}
			}
		}

		/**
		 * Lengths outside the range clamp to the shortest or tallest layout. Otherwise the nearest
		 * height wins, and a tie goes to the shorter one. With heights 30 and 50, a length of 40
		 * picks 30 and 41 picks 50.
		 */
		private layout getLayout(float len) {
			if (len < allLayout[0].height)
				return allLayout[0];
			if (len > allLayout[numLayout - 1].height)
				return allLayout[numLayout - 1];
			int hi_index = 0;
			for (int i = 0; i < numLayout; i++) {
				if (allLayout[i].height >= len) {
					hi_index = i;
					break;
				}
			}
			if (hi_index == 0)
				return allLayout[hi_index];
			else {
				// get closest
				layout sLayout = allLayout[hi_index - 1];
				layout lLayout = allLayout[hi_index];
				float diff = Math.abs(sLayout.height - len);
				float ldiff = Math.abs(lLayout.height - len);
				if (diff <= ldiff)
					return sLayout;
				else
					return lLayout;
			}
		}
	}
}
