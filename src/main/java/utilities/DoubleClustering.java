/*
 * Groups an array of doubles into k one-dimensional clusters by repeatedly moving values to their
 * nearest centroid, then writes a per-cluster summary to a file. make wraps each value in a
 * DClusterItem and hands them to a DClusters. DClusters seeds one DClusterCentroid per DCluster
 * from evenly spaced distinct sorted values and assigns every item to its nearest centroid. It
 * then alternates between recomputing centroids and moving items until no item moves. Items,
 * clusters and centroids reference each other, so a cluster needs its centroid before items are
 * added, and the outer getters return null or 0 until make has run.
 */
package utilities;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class DoubleClustering 
{
	/**
	 * Raw input values; only make reads them.
	 */
	private double[] values;
	
	private DClusters kmeans = null;
	
	/**
	 * Centroid of one cluster, holding its mean and spread, both recomputed from the cluster's
	 * current items.
	 */
	public class DClusterCentroid 
	{
		private double value;
		private double variance;
		
		private DCluster cluster;

		public DClusterCentroid(double value) 
		{
			super();
			this.value = value;
			this.variance = 0.0;
			
			this.cluster = null;
		}
		
		/**
		 * Sets value to the mean of the cluster's items, then refreshes each item's cached
		 * distance to the new mean; for example, items 1, 2 and 6 give 3.0. For an empty cluster n
		 * stays 0, so value becomes 0/0, which is NaN.
		 */
		public void calcCentroid()
		{
			
			int nitem = cluster.getSize();
			double v = 0;
			int n = 0;
			for (int i=0;i<nitem;i++)
			{
				v+=cluster.getItem(i).getValue();
				n++;
			}
			value = v/n;
			
			for (int i=0;i<nitem;i++)
				cluster.getItem(i).calcEuclideanDistance();
		}
		
		/**
		 * Takes the current value as the mean, so it belongs after calcCentroid; it stores the
		 * square root of the mean squared deviation, so items 1 and 3 around 2 give sqrt(2/2) =
		 * 1.0.
		 */
		public void calcVariance()
		{
			int nitem = cluster.getSize();
			double ave = getValue();
			double var = 0.0, dev = 0.0;
			int n = 0;
			for (int i=0;i<nitem;i++)
			{
				dev = cluster.getItem(i).getValue()-ave;
				var += dev*dev;
				n++;
			}
			variance = Math.sqrt(var/n);
		}
		
		public double getValue() 
		{
			return value;
		}
		
		public double getVariance() 
		{
			return variance;
		}
		
		public DCluster getCluster() 
		{
			return cluster;
		}
		
		public void setValue(double value) 
		{
			this.value = value;
		}
		
		public void setVariance(double variance) 
		{
			this.variance = variance;
		}
		
		public void setCluster(DCluster cluster) 
		{
			this.cluster = cluster;
		}
	}
	
	/**
	 * One input value, the cluster that owns it, and a cached absolute distance to that cluster's
	 * centroid.
	 */
	public class DClusterItem 
	{
		private double value;
		private DCluster cluster;
		private double distancetocentroid;
		
		public DClusterItem(double value) 
		{
			super();
			this.value = value;
			
			this.cluster = null;
		}
		
		/**
		 * Needs both cluster and its centroid to be set, or it throws a NullPointerException.
		 */
		public void calcEuclideanDistance()
		{
			distancetocentroid = Math.abs(value - cluster.getCentroid().getValue());
		}
		
		/**
		 * Distance to any cluster's centroid; used to find the nearest cluster without changing
		 * this item.
		 */
		public double getEuclideanDistanceWith(DCluster c)
		{
			return Math.abs(value - c.getCentroid().getValue());
		}
		
		public DCluster getCluster() 
		{
			return cluster;
		}
		
		public double getDistance() 
		{
			return distancetocentroid;
		}
		
		public double getValue() 
		{
			return value;
		}
		
		public void setDistance(double distance) 
		{
			this.distancetocentroid = distance;
		}
		
		/**
		 * Also refreshes the cached distance, so the target cluster must already have a centroid.
		 */
		public void setCluster(DCluster cluster) 
		{
			this.cluster = cluster;
			calcEuclideanDistance();
		}
	}
	
	/**
	 * Items currently assigned to one centroid, plus their value range once calcMinValue and
	 * calcMaxValue have run.
	 */
	public class DCluster
	{
		private double minvalue;
		private double maxvalue;
		private DClusterCentroid centroid = null;
		private Vector<DClusterItem> items;
		
		public DCluster() 
		{
			super();
			// Infinite starting bounds let the first item compared replace them; an empty cluster
			// keeps them.
			this.minvalue = Double.POSITIVE_INFINITY;
			this.maxvalue = Double.NEGATIVE_INFINITY;
			this.items = new Vector<DClusterItem>();
		}
		
		public DClusterCentroid getCentroid() 
		{
			return centroid;
		}
		
		/**
		 * The back-reference is set before storing, so the item's distance is measured against
		 * this cluster's centroid.
		 */
		public void addItem(DClusterItem item)
		{
			item.setCluster(this);
			items.addElement(item);
		}
		
		public void removeItem(DClusterItem item)
		{
			items.removeElement(item);
		}
		
		public int getSize()
		{
			return items.size();
		}
		
		/**
		 * Only raises the stored bound and never resets it, so the result is the largest value
		 * seen across calls.
		 */
		public void calcMaxValue() 
		{
			int size = this.getSize();
			double v = 0.0;
			for (int i=0;i<size;i++)
			{
				v = items.elementAt(i).getValue();
				if (v>maxvalue)
					maxvalue = v;
			}
		}
		
		public void calcMinValue() 
		{
			int size = this.getSize();
			double v = 0.0;
			for (int i=0;i<size;i++)
			{
				v = items.elementAt(i).getValue();
				if (v<minvalue)
					minvalue = v;
			}
		}
		
		public double getMaxValue() 
		{
			return maxvalue;
		}
		
		public double getMinValue() 
		{
			return minvalue;
		}
		
		public double getValue()
		{
			return centroid.getValue();
		}
		
		public DClusterItem getItem(int pos)
		{
			return items.elementAt(pos);
		}
		
		public void setCentroid(DClusterCentroid centroid) 
		{
			this.centroid = centroid;
		}
	}
	
	/**
	 * Runs the clustering over a shared item vector and answers queries about the resulting k
	 * clusters.
	 */
	public class DClusters
	{
		private DCluster[] clusters; 
		private Vector<DClusterItem> items;
		
		public DClusters(int k, Vector<DClusterItem> items) 
		{
			clusters = new DCluster[k];
			for (int i=0;i<k;i++)
				clusters[i] = new DCluster();
			this.items = items;			
		}
		
		/**
		 * Needs at least one item, because seeding reads the first sorted value; the steps are
		 * seeding, initial assignment, then refinement.
		 */
		public void process()
		{
			setInitialCentroidsFromItemsSet();
		
			int nit=0,kcl=0;
			int nclusters = clusters.length;
			int nitems = items.size();
			int mcl=0;
			Double mindist = 0.0, dist = 0.0;
			DClusterItem item = null;
			
			// Initial pass sends each item to the nearest seed; strict < gives ties to the lowest
			// cluster index, so among equal seeds only the first one receives items.
			for (nit = 0; nit<nitems; nit++)
			{
				mindist = Double.POSITIVE_INFINITY;
				kcl = 0;
				item = items.elementAt(nit);
				for (int ncl=0;ncl<nclusters;ncl++)
				{
					dist = item.getEuclideanDistanceWith(clusters[ncl]);
					if (dist<mindist)
					{
						mindist = dist;
						kcl = ncl;
					}
				}
				clusters[kcl].addItem(item);
				item.setCluster(clusters[kcl]);
			}
			
			boolean modified = true;
			
			// Each round recomputes every centroid and then rechecks every item; the loop ends
			// after a round in which no item changes cluster.
			while(modified)
			{
				modified = false;
				
				for (int ncl=0;ncl<nclusters;ncl++)
				{
					clusters[ncl].getCentroid().calcCentroid();
					clusters[ncl].getCentroid().calcVariance();
				}
				
				for (int ncl=0;ncl<nclusters;ncl++)
					for (nit = 0; nit<clusters[ncl].getSize(); nit++)
					{
						mindist = Double.POSITIVE_INFINITY;
						kcl = ncl;
						item = clusters[ncl].getItem(nit);
						
						for (mcl = 0; mcl<nclusters; mcl++)
						{
							dist = item.getEuclideanDistanceWith(clusters[mcl]);
							if (dist<mindist)
							{
								mindist = dist;
								kcl = mcl;
							}
						}

						if (kcl != ncl)
						{
							// move the item to the nearest cluster and revisit the current index
							modified = true;
							clusters[ncl].removeItem(item);
							clusters[kcl].addItem(item);
							item.setCluster(clusters[kcl]);
							// removeItem shifts later items down by one, and the decrement stops
							// the next item from being skipped.
							nit--;
						}
					}
			}
						
			// Bounds are computed once, after the final assignment.
			for (int ncl=0;ncl<nclusters;ncl++)
			{
				clusters[ncl].calcMaxValue();
				clusters[ncl].calcMinValue();
			}
		}
		
		public void print()
		{
			System.out.println("");
			for (int ncl=0;ncl<clusters.length;ncl++)
				System.out.println ("*********** cluster "+
						ncl+"  "+(clusters[ncl].getValue())+
						"*********");
		}
		
		public DCluster getCluster(int i)
		{
			if (i>=clusters.length)
				return null;
			else
				return clusters[i];
		}
		
		/**
		 * Rounds each centroid by adding 0.5 and truncating toward zero, so 2.6 gives 3 and 2.4
		 * gives 2; returns the first match in index order, or null.
		 */
		public DCluster getClusterCentredOn(int v)
		{
			int val = 0;
			
			for (int i=0;i<clusters.length;i++)
			{
				val = (int) (clusters[i].getCentroid().getValue()+.5);
				if (val==v)
					return clusters[i];
			}
				
			return null;
		}

		/**
		 * Returns the cluster with the largest centroid; on ties the lower index wins.
		 */
		public DCluster getGreaterCluster()
		{
			int greateri=0;
			double greaterval = clusters[0].getCentroid().getValue(), val = greaterval;
			
			for (int i=1;i<clusters.length;i++)
			{
				val = clusters[i].getCentroid().getValue();
				
				if (greaterval<val)
				{
					greaterval = val;
					greateri = i;
				}
			}
				
			return clusters[greateri];
		}

		public int getKValue()
		{
			return clusters.length;
		}
		
		public DCluster getLowerCluster()
		{
			int loweri=0;
			double lowerval = clusters[0].getCentroid().getValue(), val = lowerval;
			
			for (int i=1;i<clusters.length;i++)
			{
				val = clusters[i].getCentroid().getValue();
				
				if (lowerval>val)
				{
					lowerval = val;
					loweri = i;
				}
			}
				
			return clusters[loweri];
		}
		
		/**
		 * Range over all items, not per cluster; throws on an empty item vector.
		 */
		public double getMaxValue()
		{
			double temp;
			
			temp = items.elementAt(0).getValue();
			
			for (int i=0;i<items.size();i++)
			{
				DClusterItem item = items.elementAt(i);
				temp = item.getValue()>temp?item.getValue():temp;
			}
		
			return temp;
		}

		public double getMinValue()
		{
			double temp = 0.0;
			
			temp = items.elementAt(0).getValue();
			
			for (int i=0;i<items.size();i++)
			{
				DClusterItem item = items.elementAt(i);
				temp = item.getValue()<temp?item.getValue():temp;
			}
		
			return temp;
		}
		
		public int getTotalLiveItems()
		{
			return items.size();
		}

		/**
		 * Seeds centroids from the distinct sorted values, spaced ndvals/k apart: distinct values
		 * 1 to 7 with k=3 give a step of 2 and seeds 1, 3 and 5. With fewer distinct values than
		 * clusters the step is 0, and every seed equals the smallest value.
		 */
		private void setInitialCentroidsFromItemsSet()
		{
			int nclusters = clusters.length;
			double[] values = new double[nclusters];
			
			int nsvals = items.size();
			double[] svals = new double[nsvals];
			for (int i=0;i<nsvals;i++)
				svals[i] = items.elementAt(i).getValue();
			
			Arrays.sort(svals);
			
			// keep only the distinct sorted values
			int ndvals = items.size();
			double[] dvals = new double[ndvals];
			dvals[0] = svals[0];
			ndvals = 1;
			for (int i=1;i<nsvals;i++)
			{
				// The input is sorted, so comparing with the last kept value is enough to drop
				// duplicates.
				if (svals[i]>dvals[ndvals-1])
				{
					dvals[ndvals] = svals[i];
					ndvals++;
				}
			}
			
			int k = ndvals/nclusters;
			
			for (int i=0;i<nclusters;i++)
				values[i] = dvals[k*i];
			
			for (int i=0;i<nclusters;i++)
			{
				DClusterCentroid c = new DClusterCentroid(values[i]);
				clusters[i].setCentroid(c);
				c.setCluster(clusters[i]);
			}
		}
		
		/**
		 * Writes a header, then one semicolon-separated line per cluster: index, centroid, min,
		 * max and the centroid's variance field. On an IOException it prints a message and
		 * returns.
		 */
		public void save(String filename)
		{
			BufferedWriter out = null;
			
			try {
					out = new BufferedWriter(new FileWriter(filename));
					out.write("cluster ; centroid ; min ; max ; variance");
					out.newLine();
					
					for (int i=0;i<clusters.length;i++)
					{
						out.write(""+i+" ; "+
									clusters[i].getCentroid().getValue()+" ; "+
									clusters[i].getMinValue()+" ; "+
									clusters[i].getMaxValue()+" ; "+
									clusters[i].getCentroid().getVariance());
						out.newLine();
					}
						
					out.close();
		
				} catch (IOException e) 
				{
					System.err.println ("LiveDensitoKMeans/save : not done");
		    		return;
				}
		}
	}
	
	public DoubleClustering(double[] values) 
	{
		this.values = values;
	}
	
	/**
	 * Runs the whole clustering for k clusters, replaces any earlier result, and always writes the
	 * summary to cluster.csv in the working directory.
	 */
	public void make (int k)
	{
		int nvalues = this.values.length;
		DClusterItem[] itemsarray = new DClusterItem[nvalues]; 
		Vector<DClusterItem> items = new Vector<DClusterItem>();
		
		for (int n=0;n<nvalues;n++)
			itemsarray[n] = new DClusterItem(values[n]);
		
		for (int n=0;n<nvalues;n++)
			items.add(itemsarray[n]);
		
		kmeans = new DClusters(k,items);
		
		kmeans.process();
		kmeans.save("cluster.csv");
	}
	
	public DClusters getClustering ()
	{
		return kmeans;
	}
		
	public DCluster getCluster (int i)
	{
		if (kmeans == null)
			return null;
		
		return kmeans.getCluster(i);
	}
	
	public DCluster getGreaterCluster ()
	{
		if (kmeans == null)
			return null;
		
		return kmeans.getGreaterCluster();
	}
	
	public DCluster getLowerCluster ()
	{
		if (kmeans == null)
			return null;
		
		return kmeans.getLowerCluster();
	}
	
	/**
	 * Number of clusters, or 0 before make has run.
	 */
	public int getSize ()
	{
		if (kmeans == null)
			return 0;
		
		return kmeans.getKValue();
	}
}
