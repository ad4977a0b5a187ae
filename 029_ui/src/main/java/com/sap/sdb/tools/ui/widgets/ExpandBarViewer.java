package com.sap.sdb.tools.ui.widgets;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Sash;

/**
 * Vertical SashForm of ExpandBars. Each bar holds exactly one ExpandItem, which is why every
 * accessor uses getItem(0). A bar's index in expandBar is also its index in the sash weights.
 */
public class ExpandBarViewer extends Composite {
	
	/**
	 * Used both as the bar spacing and in the height arithmetic, so both stay consistent.
	 */
	private static final int SPACING = 4;
	/**
	 * Data key on a bar holding its weight from just before it was collapsed.
	 */
	private static final String KEY_WEIGHT = "WEIGHT";
	
	private SashForm form;
	private ArrayList<ExpandBar> expandBar = new ArrayList<ExpandBar>();
	/**
	 * Index of the bar last clicked or focused.
	 */
	private int currentIndex = 0;


	/**
	 * Constructor
	 * 
	 * 
	 */
	public ExpandBarViewer(Composite parent, int style) {
		super(parent, style);
		createContent();
	}
	
	/**
	 * Get an ExpandBar.
	 * 
	 * @param index index of ExpandBar.
	 * @return ExpandBar.
	 */
	public ExpandBar getExpandBar(int index) {
		return expandBar.get(index);
	}
	

	/**
	 * Set the title of an ExpandBar.
	 * 
	 * @param index			index of ExpandBar.
	 * @param title			title.
	 */
	public void setExpandBarTitle(int index, String title) {
		expandBar.get(index).getItem(0).setText(title);
	}

	/**
	 * Set image of an ExpandBar.
	 * 
	 * @param index			index of ExpandBar.
	 * @param image			image of ExpandBar.
	 */
	public void setExpandBarImage(int index, Image image) {
		expandBar.get(index).getItem(0).setImage(image);
	}
	
	/**
	 * Get the state of an ExpandBar.
	 * 
	 * @param index			index of ExpandBar.
	 * @return				state of ExpandBar.
	 */
	public boolean getExpanded(int index) {
		return expandBar.get(index).getItem(0).getExpanded();
	}
	
	/**
	 * Get the state of all ExpandBars.
	 * 
	 * @return				state of ExpandBars.
	 */
	public boolean[] getExpanded() {
		boolean[] result = new boolean[expandBar.size()];
		for (int i = 0; i < expandBar.size(); i++) {
			result[i] = expandBar.get(i).getItem(0).getExpanded();
		}
		return result;
	}
	
	/**
	 * Set the state of an ExpandBar.
	 * 
	 * @param index			index of ExpandBar.
	 * @param expanded		state of ExpandBar.
	 */
	public void setExpanded(int index, boolean expanded) {
		expandBar.get(index).getItem(0).setExpanded(expanded);
	}

	/**
	 * Set visible state of an ExpandBar.
	 * 
	 * @param index			index of ExpandBar.
	 * @param visible		visible state of ExpandBar.
	 */
	public void setVisible(int index, boolean visible) {
		expandBar.get(index).setVisible(visible);
		form.layout();
	}
	
	/**
	 * Set the state of all ExpandBars.
	 * 
	 * @param expanded		state of ExpandBars.
	 */
	public void setExpanded(boolean[] expanded) {
		for (int i = 0; i < expandBar.size(); i++) {
			// expanded must have at least one entry per bar.
			expandBar.get(i).getItem(0).setExpanded(expanded[i]);
		}
	}
	
	public int[] getWeights() {
		return form.getWeights();
	}
	
	
	public void setWeights(int[] weights) {
		// SashForm rejects an array whose length differs from its child count.
		form.setWeights(weights);
	}

	

	/**
	 * Get the number of ExpandBars. Should be overridden by subclasses.
	 * 
	 * @return number of ExpandBars in this Composite.
	 */
	protected int getExpandBarCount() {
		return 5;
	}
	
	/**
	 * Create the content of an expanditem. Should be overridden by subclasses.
	 * 
	 * @param index			index of ExpandBar.
	 * @param parent		parent composite.
	 * @return				Control of this ExpandItem.
	 */
	protected Control getExpandBarControl(int index, Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * Create content of this ExpandBarViewer.
	 * 
	 */
	private void createContent() {
		setLayout(new FillLayout());
		
		form = new SashForm(this, SWT.VERTICAL);
		
		// Runs from the constructor, so an override sees its subclass fields before their
		// initializers have run.
		for (int i = 0; i < getExpandBarCount(); i++) {
			createExpandBar(i, form);
		}

		// Equal starting weights. 200 is also the fallback weight in expandExpandItem.
		int[] weights = new int[expandBar.size()];
		for (int i = 0; i < expandBar.size(); i++) {
			weights[i] = 200;
		}
		form.setWeights(weights);
	}
	
	private void createExpandBar(final int index, Composite parent) {
		// get(index) below assumes bars are created in order from 0, so index equals the list size
		// here.
		expandBar.add(new ExpandBar(parent, SWT.NONE));
		expandBar.get(index).setSpacing(SPACING);
		expandBar.get(index).addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {}
            // Any bar resize refits every item to its bar.
            public void controlResized(ControlEvent e) {
                resizeExpandBars();
            }
        });
		expandBar.get(index).addExpandListener(new ExpandListener() {
            public void itemCollapsed(ExpandEvent e) {
                // Weights are moved first, then the item is refitted to its bar.
                collapseExpandItem(index);
                resizeExpandItem(index, false);
            }
            public void itemExpanded(ExpandEvent e) {
            	expandExpandItem(index);
                resizeExpandItem(index, true);
            }
        });
		expandBar.get(index).addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {}
            public void mouseDown(MouseEvent e) {
            	currentIndex = index;
            }
            public void mouseUp(MouseEvent e) {}
        });
		expandBar.get(index).addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            	currentIndex = index;
            }
            public void focusLost(FocusEvent e) {}
        });
        
		ExpandItem item = new ExpandItem(expandBar.get(index), SWT.NONE);
		Control c = getExpandBarControl(index, (Composite)expandBar.get(index));
		// This preferred height is only initial. resizeExpandItem later stretches the item to fill
		// the bar.
		item.setHeight(c.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item.setControl(c);
	}

	
	/**
	 * Resize all expand bars.
	 */
	protected void resizeExpandBars() {
		for (int i = 0; i < expandBar.size(); i++) {
			resizeExpandItem(i, expandBar.get(i).getItem(0).getExpanded());
		}
	}
	
	
	/**
	 * Resize an expand item if the dialog is resized.
	 * 
	 * @param index		index of expand item.
	 */
	protected void resizeExpandItem(int index, boolean expanded) {
		int height = expandBar.get(index).getBounds().height;
		height -= SPACING;
		// Item fills the bar minus its header and two gaps. Example: bar 200, header 24 gives
		// 200-4-24-4 = 168.
		height -= expandBar.get(index).getItem(0).getHeaderHeight();
		height -= SPACING;
		expandBar.get(index).getItem(0).setHeight(height);
	}
	
	
	/**
	 * Adjust vertical layout of all ExpandItems. Must be called always after collapsing.
	 * If a next item exists, weight between this item and the next expanded item will be
	 * moved. If no next item exists, the weight of the last item will be increased.
	 * 
	 * @param index			index of collapsed ExpandItem.
	 */
	protected void collapseExpandItem(int index) {
		// get current weight
		int[] weight = form.getWeights();
		
		// store actual weight for later expanding
		expandBar.get(index).setData(KEY_WEIGHT, new Integer(weight[index]));

		// calculate new weight according to heights
		int newWeight = getCollapseItemWeight(index);
		// Example: weight 200 collapsing to 30 frees 170 for another bar.
		int diffWeight = weight[index] - newWeight;

		// if a next item exists, move weight to this item
		int i = nextExpandedItem(index);
		// The next expanded bar, searched cyclically, receives the freed weight.
		if (i >= 0) {
			weight[index] = newWeight;
			weight[i] += diffWeight;
		} else {
			// if no next item exists, move weight to last item
			if (index != expandBar.size() - 1) {			
				weight[index] = newWeight;
				weight[expandBar.size() - 1] += diffWeight;
			}
		}
		
		// set the weight (weight can differ because of rounding)
		form.setWeights(weight);
	}
	
	
	/**
	 * Adjust vertical layout of all ExpandItems. Must be called always after expanding.
	 * The stored weight of the ExpandItem is restored and the difference is taken from
	 * the next expanded ExpandItem. If no other ExpandItem is expanded, all other
	 * ExpandItems get the collapsed height and this one the remaining height.
	 * 
	 * @param index			index of expanded ExpandItem.
	 */
	protected void expandExpandItem(int index) {
		// get current weight
		int[] weight = form.getWeights();
		// Used when the bar was never collapsed and so has no stored weight.
		int oldWeight = 200;
		int collapseWeight = 0;

		// get stored weight
		Integer integerWeigth = (Integer)expandBar.get(index).getData(KEY_WEIGHT);
		if (integerWeigth != null) {
			oldWeight = integerWeigth.intValue();
		}
	
		// get weight for collapsed item
		collapseWeight = getCollapseItemWeight(index);
		// move weight to this item
		if (weight[index] <= collapseWeight + 10) {
			int diffWeight = oldWeight - weight[index];
			int i = nextExpandedItem(index);
			// search next expanded item
			if (i >= 0) {
				weight[index] = oldWeight;
				// prevent zero height
				if (weight[i] > diffWeight + 50) {
					weight[i] -= diffWeight;
				} else {
					weight[i] = 50;
				}
			} else {
				// No other bar is expanded: this one takes all remaining height.
				oneExpandedItem(index, weight);
			}
		}
		
		// set the weight (weight can differ because of rounding)
		form.setWeights(weight);
	}
	
	
	/**
	 * Get all Controls of this EpandBarViewer without sashes.
	 * 
	 * @param onlyVisible	return only visible Controls.
	 * @return 				Controls.
	 */
	private Control[] getControls(boolean onlyVisible) {
		Control[] children = form.getChildren();
		Control[] result = new Control[0];
		for (int i = 0; i < children.length; i++) {
			if (!((Object)children[i] instanceof Sash) && (!onlyVisible || children[i].getVisible())) {
				Control[] newResult = new Control[result.length + 1];
				System.arraycopy(result, 0, newResult, 0, result.length);
				newResult[result.length] = children[i];
				result = newResult;
			}
		}
		return result;
	}
	
	
	/**
	 * Get heights of all Controls.
	 * 
	 * @param onlyVisible	return only visible Controls.
	 * @return				Array with height of all controls.
	 */
	private int[] getControlsHeight(boolean onlyVisible) {
		// Invisible controls report height 0 instead of being dropped, so the indexes stay aligned
		// with expandBar.
		Control[] children = getControls(false);
		int[] result = new int[children.length];
		for (int i = 0; i < children.length; i++) {
			if (onlyVisible && !children[i].getVisible()) {
				result[i] = 0;
			} else {
				result[i] = children[i].getBounds().height;
			}
		}
		return result;
	}
	
	
	private int[] getControlsWeight(boolean onlyVisible) {
		int[] weight = form.getWeights();
		Control[] children = getControls(false);
		int[] result = new int[children.length];
		for (int i = 0; i < children.length; i++) {
			if (onlyVisible && !children[i].getVisible()) {
				result[i] = 0;
			} else {
				// Weights follow the same child order as getControls(false), so index i refers to
				// the same bar.
				result[i] = weight[i];
			}
		}
		return result;
	}

	/**
	 * Get sum of height of all visible controls.
	 * 
	 * @return			Sum of height.
	 */
	private int getTotalHeight() {
		int total = 0;
		int[] height = getControlsHeight(true);
		for (int i = 0; i < height.length; i++) {
			total += height[i];
		}
		return total;
	}
	
	
	private int getControlHeight(int index) {
		return getControls(false)[index].getBounds().height;
	}


	private int getCollapseItemHeight(int index) {
		return SPACING + expandBar.get(index).getItem(0).getHeaderHeight() + SPACING;
	}
	
	private int getCollapseItemWeight(int index) {
		int height = getCollapseItemHeight(index);
		int totalWeight = getTotalWeight();
		int totalHeight = getTotalHeight();
		// Converts a pixel height into the sash's weight scale. totalHeight must be non-zero.
		// Example: 32 px with totalWeight 1000 over 500 px gives 64.
		int weight = (int) ((long)(height * totalWeight) / totalHeight);
		return weight;
	}

	/**
	 * Searches cyclically from index+1, wrapping to 0, and checks every bar except index itself.
	 * Returns -1 when no other bar is both visible and expanded.
	 */
	private int nextExpandedItem(int index) {
		Control[] controls = getControls(false);
		
		int i = index + 1;
		if (i > expandBar.size() - 1) {
			i = 0;
		}
		for (int n = 0; n < expandBar.size() - 1; n++) {
			if (controls[i].isVisible() && expandBar.get(i).getItem(0).getExpanded()) {
				return i;
			}
			i++;
			if (i > expandBar.size() - 1) {
				i = 0;
			}
		}
		return -1;
	}
	

	/**
	 * If only one ExpandItems exists, all other ExpandItems use the collapse height and the
	 * expandeded ExpandItem all remaining height.
	 * 
	 * @param index
	 * @param weights
	 */
	private void oneExpandedItem(int index, int[] weights) {
		// we must use the sum only of visible items
		int[] height = getControlsHeight(true);
		int totalHeight = 0;
		for (int i = 0; i < height.length; i++) {
			totalHeight += height[i];
		}

		int collapseHeight = SPACING + expandBar.get(index).getItem(0).getHeaderHeight() + SPACING;
		// Assumes every other visible bar sits at this bar's collapsed height.
		Control[] controls = getControls(false);
		int expandedHeight = totalHeight - ((getControls(true).length - 1) * collapseHeight);
		int totalWeight = 0;
		for (int i = 0; i < weights.length; i++) {
			if (controls[i].getVisible()) {
				totalWeight += weights[i];
			}
		}
		
		for (int i = 0; i < weights.length; i++) {
			if (!controls[i].getVisible()) {
				continue;
			}
			if (i == index) {
				// Heights are scaled to weights so the sum stays close to the previous total
				// weight.
				weights[i] = (int) ((long)(expandedHeight * totalWeight) / totalHeight);
			} else {
				weights[i] = (int) ((long)(collapseHeight * totalWeight) / totalHeight);
			}
		}
	}

	
	private int getTotalWeight() {
		int[] weight = getControlsWeight(true);
		int totalWeight = 0;
		for (int i = 0; i < weight.length; i++) {
			totalWeight += weight[i];
		}
		return totalWeight;
	}
	
	private int[] getWeightFromHeight(int[] height) {
		int[] weight = new int[height.length];
		int totalWeight = getTotalWeight();
		int totalHeight = getTotalHeight();
		for (int i = 0; i < height.length; i++) {
			weight[i] = (int) ((long)(height[i] * totalWeight) / totalHeight);
		}
		return weight;
	}

	private int[] getHeightFromWeight(int[] weight) {
		int[] height = new int[weight.length];
		int totalWeight = getTotalWeight();
		int totalHeight = getTotalHeight();
		for (int i = 0; i < weight.length; i++) {
			height[i] = (int) ((long)(weight[i] * totalHeight) / totalWeight);
		}
		return height;
	}
	
	private void debugIntArray(String text, int[] array) {
		StringBuffer s = new StringBuffer(text);
		s.append(": ");
		int n = 0;
		for (int i = 0; i < array.length; i++) {
			s.append(array[i]);
			s.append(", ");
			n += array[i];
		}
		s.append(n);
		System.out.println(s.toString());
	}
	
}
