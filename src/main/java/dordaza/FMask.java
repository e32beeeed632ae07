package dordaza;

import java.util.List;

/**
 * The class <tt>FMask</tt> implement a list of intensity values with their
 * statistics.
 * 
 *
 */

public class FMask {

	private List<Integer> values;

	public int maxI, minI;
	public double variance, average;

	/**
	 * @param values
	 */
	public FMask(List<Integer> values) {
		super();
		this.values = values;
		// compute the stat of the mask at the creation
		try {
			computeStat();

		} catch (Exception e) {

		}

	}

	/**
	 * @return the values
	 */
	public List<Integer> getValues() {
		return values;
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(List<Integer> values) {
		this.values = values;
	}

	/**
	 * @return the maxI
	 */
	public int getMaxI() {
		return maxI;
	}

	/**
	 * @param maxI
	 *            the maxI to set
	 */
	public void setMaxI(int maxI) {
		this.maxI = maxI;
	}

	/**
	 * @return the minI
	 */
	public int getMinI() {
		return minI;
	}

	/**
	 * @param minI
	 *            the minI to set
	 */
	public void setMinI(int minI) {
		this.minI = minI;
	}

	/**
	 * @return the variance
	 */
	public double getVariance() {
		return variance;
	}

	/**
	 * @param variance
	 *            the variance to set
	 */
	public void setVariance(double variance) {
		this.variance = variance;
	}

	/**
	 * @return the average
	 */
	public double getMoyenne() {
		return average;
	}

	/**
	 * @param moyenne
	 *            the average to set
	 */
	public void setMoyenne(double moyenne) {
		this.average = moyenne;
	}

	/**
	 * Values are appended in place to this mask's own list, which other holders of that list also
	 * see.
	 */
	public void fuseMask(FMask maskbasin, FMask edge) {
		this.values.addAll(maskbasin.values);
		this.values.addAll(edge.values);
		computeStat();
	}

	public void fuseMask(FMask edgevalues) {
		this.values.addAll(edgevalues.values);
		computeStat();
	}

	public String toWrite() {
		String s = "";
		s += "" + minI + "," + maxI + "," + average + "," + variance;
		return s;
	}

	/**
	 * compute satisfies statistical features of the values in the basin.
	 */
	private void computeStat() {
		// set The maximal value of the basin
		setMaxI(FUtils.max(values));
		// set The minimal value of the basin
		setMinI(FUtils.min(values));

		// set The average value of the basin
		setMoyenne(FUtils.average(FUtils.IntegerToDouble(values)));
		// set The Variance of the basin
		setVariance(FUtils.variance(FUtils.IntegerToDouble(values)));
	}

}
