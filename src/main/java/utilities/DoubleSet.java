/*
 * Scans a double array for its average and extremes, for the indexes or copies of values on one
 * side of a threshold, and for values picked by index. Most operations come in two forms: one on
 * the array held by the instance and one as a static method taking the array. Comparisons are
 * plain < and >, so the threshold filters never select NaN entries. When nothing matches, the
 * index filters return an empty list, but the extract methods return null.
 */
package utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DoubleSet 
{
	/**
	 * Array as passed in; the methods only read it.
	 */
	private double[] values;
	
	public DoubleSet(double[] values) 
	{
		this.values = values;
	}
	
	/**
	 * Sum divided by length; an empty array gives 0.0/0, which is NaN.
	 */
	public double getAverage ()
	{
		int size = this.values.length;
		double sum=0;
		
		for (int n=0;n<size;n++)
			sum += this.values[n];
		
		return (sum/size);
	}
	
	/**
	 * Strict < keeps the first index on ties, so {3, 7, 7} gives 1; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getIndexOfMaximum()
	{
		int nvalues = this.values.length;
		
		double maxVal = this.values[0];
		int imax = 0;
		
		for (int i=1;i<nvalues;i++)
		{
			if (maxVal<values[i])
			{
				maxVal = values[i];
				imax = i;
			}
		}
		
		return imax;
	}
	
	/**
	 * Same scan on a given array, with the same tie rule and the same failure on an empty array.
	 */
	public static int getIndexOfMaximum(double[] values)
	{
		int nvalues = values.length;
		
		double maxVal = values[0];
		int imax = 0;
		
		for (int i=1;i<nvalues;i++)
		{
			if (maxVal<values[i])
			{
				maxVal = values[i];
				imax = i;
			}
		}
		
		return imax;
	}
	
	public static double getAverage (double[] values)
	{
		int size = values.length;
		double sum=0;
		
		for (int n=0;n<size;n++)
			sum += values[n];
		
		return (sum/size);
	}
	
	/**
	 * Writes one value per line, each followed by " ; "; on an IOException it prints a message and
	 * returns without throwing.
	 */
	public static void save(double[] values, String fname) 
	{
		int size = values.length;
		BufferedWriter out = null;
		
		try {
				out = new BufferedWriter(new FileWriter(fname));
				
				for (int n=0;n<size;n++)
				{
					out.write(""+values[n]+" ; ");
					out.newLine();
				}
					
				out.close();
	
			} catch (IOException e) 
			{
				System.err.println ("DoubleSet:save : not done");
				return;
			}
	
		return;
	}
	
	/**
	 * Starts from the first element, so a leading NaN is returned, because no comparison with NaN
	 * is true.
	 */
	public double getMaximum()
	{
		int nvalues = this.values.length;
		
		double maxVal = values[0];
		
		for (int i=1;i<nvalues;i++)
		{
			if (maxVal<values[i])
				maxVal = values[i];
		}
		
		return maxVal;
	}
	
	public static double getMaximum(double[] values)
	{
		int nvalues = values.length;
		
		double maxVal = values[0];
		
		for (int i=1;i<nvalues;i++)
		{
			if (maxVal<values[i])
				maxVal = values[i];
		}
		
		return maxVal;
	}
	
	/**
	 * Keeps the earliest smallest value; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public double getMinimum()
	{
		int nvalues = this.values.length;
		
		double minVal = this.values[0];
		
		for (int i=1;i<nvalues;i++)
		{
			if (minVal>this.values[i])
			{
				minVal = this.values[i];
			}
		}
		
		return minVal;
	}
	
	public static double getMinimum(double[] values)
	{
		int nvalues = values.length;
		
		double minVal = values[0];
		
		for (int i=1;i<nvalues;i++)
		{
			if (minVal>values[i])
			{
				minVal = values[i];
			}
		}
		
		return minVal;
	}
	
	/**
	 * Indexes in ascending order of the values strictly below threshold; {5, 1, 3} with threshold
	 * 3 gives [1].
	 */
	public List<Integer> getIndexesOfValuesInferiorTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]<threshold)
				adrs.add(i);
		}
		
		return adrs;
	}
	
	public static List<Integer> getIndexesOfValuesInferiorTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]<threshold)
				adrs.add(i);
		}
		
		return adrs;
	}

	/**
	 * Like the strict version but keeps values equal to threshold; {5, 1, 3} with threshold 3
	 * gives [1, 2].
	 */
	public List<Integer> getIndexesOfValuesInferiorOrEqualTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]<=threshold)
				adrs.add(i);
		}
		
		return adrs;
	}
	
	public static List<Integer> getIndexesOfValuesInferiorOrEqualTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]<=threshold)
				adrs.add(i);
		}
		
		return adrs;
	}

	/**
	 * Includes zero, since it delegates to the >= filter with 0.0.
	 */
	public List<Integer> getIndexesOfPositiveValues ()
	{
		return this.getIndexesOfValuesSuperiorOrEqualTo(0.0);
	}

	public static List<Integer> getIndexesOfPositiveValues (double[] values)
	{
		return DoubleSet.getIndexesOfValuesSuperiorOrEqualTo(values,0.0);
	}

	/**
	 * Strictly above threshold; {5, 1, 3} with threshold 3 gives [0].
	 */
	public List<Integer> getIndexesOfValuesSuperiorTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]>threshold)
				adrs.add(i);
		}
		
		return adrs;
	}
	
	public static List<Integer> getIndexesOfValuesSuperiorTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]>threshold)
				adrs.add(i);
		}
		
		return adrs;
	}

	public List<Integer> getIndexesOfValuesSuperiorOrEqualTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]>=threshold)
				adrs.add(i);
		}
		
		return adrs;
	}
	
	public static List<Integer> getIndexesOfValuesSuperiorOrEqualTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Integer> adrs = new ArrayList<Integer>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]>=threshold)
				adrs.add(i);
		}
		
		return adrs;
	}

	/**
	 * Copies matching values in their original order and returns null, not an empty array, when
	 * none match, so callers must check for null.
	 */
	public double[] extractInferiorTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]<threshold)
				vals.add(this.values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}
	
	public static double[] extractInferiorTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]<threshold)
				vals.add(values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}

	/**
	 * Keeps values equal to threshold; {1, 2, 3} with threshold 2 gives {1, 2}.
	 */
	public double[] extractInferiorOrEqualTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]<=threshold)
				vals.add(this.values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}
	
	public static double[] extractInferiorOrEqualTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]<=threshold)
				vals.add(values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}

	/**
	 * Includes values equal to 0.0; null when no value is zero or above.
	 */
	public double[] extractPositiveValues ()
	{
		return this.extractSuperiorOrEqualTo(0.0);
	}

	public static double[] extractPositiveValues (double[] values)
	{
		return DoubleSet.extractSuperiorOrEqualTo(values, 0.0);
	}

	/**
	 * Strictly above threshold; {1, 2, 3} with threshold 2 gives {3}.
	 */
	public double[] extractSuperiorTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]>threshold)
				vals.add(this.values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}
	
	public static double[] extractSuperiorTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]>threshold)
				vals.add(values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}

	/**
	 * Uses >=, so {1, 2, 3} with threshold 2 gives {2, 3}.
	 */
	public double[] extractSuperiorOrEqualTo (double threshold)
	{
		int nvalues = this.values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (this.values[i]>=threshold)
				vals.add(this.values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}
	
	public static double[] extractSuperiorOrEqualTo (double[] values, double threshold)
	{
		int nvalues = values.length;
		
		List<Double> vals = new ArrayList<Double>();
		
		for (int i=0;i<nvalues;i++)
		{
			if (values[i]>=threshold)
				vals.add(values[i]);
		}
		
		if (vals.size()==0)
			return null;
		
		nvalues = vals.size();
		double[] ov = new double[nvalues];
		
		for (int i=0;i<nvalues;i++)
			ov[i] = vals.get(i);
			
		return ov;
	}

	/**
	 * Output has one slot per index, in the list's order; an index at or beyond the array length
	 * leaves 0.0 in its slot, and a negative index throws.
	 */
	public double[] extractFrom (List<Integer> indexes)
	{
		int nvalues = this.values.length;
		int nindexes = indexes.size();
		int j;
		double[] output = new double[nindexes];
		
		for (int i=0;i<nindexes;i++)
		{
			j = indexes.get(i);
			
			if (j < nvalues)
				output[i] = this.values[j];
		}
		
		return output;
	}
	
	/**
	 * Same rules on a given array: out-of-range indexes give 0.0 and negative ones throw.
	 */
	public static double[] extractFrom (double[] values, List<Integer> indexes)
	{
		int nvalues = values.length;
		int nindexes = indexes.size();
		int j;
		double[] output = new double[nindexes];
		
		for (int i=0;i<nindexes;i++)
		{
			j = indexes.get(i);
			
			if (j < nvalues)
				output[i] = values[j];
		}
		
		return output;
	}

}
