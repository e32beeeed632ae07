/*
 * Holds a list of integer values with their minimum, maximum, average and variance, computed
 * through XUtils at construction and after each fuseMask. setValues alone does not recompute them.
 */
package syrevik;

import java.util.List;

public class XMask {
	private List<Integer> values;
	public int maxI;
	public int minI;
	public double variance;
	public double average;	

	public XMask(List<Integer> values){
		this.values = values;
		// Any exception from computing the statistics is caught and dropped, leaving the
		// statistics at 0.
		try{
			computeStat();
		}
		catch(Exception e){
			 
		}
	}

	public List<Integer> getValues() {
		return values;
	}

	public void setValues(List<Integer> values) {
		this.values = values;
	}

	public int getMaxI() {
		return maxI;
	}

	public void setMaxI(int maxI) {
		this.maxI = maxI;
	}

	public int getMinI() {
		return minI;
	}

	public void setMinI(int minI) {
		this.minI = minI;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public double getMoyenne() {
		return average;
	}

	public void setMoyenne(double moyenne) {
		this.average = moyenne;
	}

	/**
	 * Appends to this mask's own list in place, then recomputes over the combined values.
	 */
	public void fuseMask(XMask maskbasin, XMask edge) {
		values.addAll(maskbasin.values);
		values.addAll(edge.values);
		computeStat();
	}

	public void fuseMask(XMask edgevalues) {
		values.addAll(edgevalues.values);
		computeStat();
	}
	
	/**
	 * One comma-separated line in the order min, max, average, variance.
	 */
	public String toWrite() {
		String s = "";
		s +=  minI + "," + maxI + "," + average + "," + variance;
		return s;
	}

	private void computeStat() {
		this.setMaxI(XUtils.max(values));
		this.setMinI(XUtils.min(values));
		this.setMoyenne(XUtils.average(XUtils.IntegerToDouble(values)));
		this.setVariance(XUtils.variance(XUtils.IntegerToDouble(values)));
	}
	
}
