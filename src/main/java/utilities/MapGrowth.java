/*
 * Splits the foreground of an integer grid between two seed sets by growing both at once and
 * labelling each pixel with the set that reaches it by the shorter path. The constructor copies
 * the grid into two padded distance maps, where -2 marks unreached foreground and -1 marks
 * background, border or cells closed to that region. It also puts each set's seeds at distance 0
 * in its own work list. make() then runs dilate, which advances both fronts one layer per round
 * and closes each new front for the other region, and then merge, which turns the two maps into
 * labels 0, 200 or 150.
 */
package utilities;

import java.util.ArrayList;
import java.util.List;

public class MapGrowth
{
		/**
		 * Labels written by merge: background for pixels neither region reached, object1 and
		 * object2 for the two regions.
		 */
		private static int background=0;
		private static int object1=200;
		private static int object2=150;
		/**
		 * Markers stored in the distance maps; real distances are 0 or positive, so they never
		 * collide with these.
		 */
		private static double out=-1;
		private static double in=-2;
		
		private int width=0;
		private int height=0;
		private double[][] distMap1;
		private double[][] distMap2;
		private List<Integer> adrList1= new ArrayList<Integer>();
		private List<Integer> adrList2= new ArrayList<Integer>();
		
		private double racine2=1.414213;
		
		/**
		 * kernel1 and kernel2 hold addresses y*width+x in the unpadded grid. input is indexed
		 * [x][y], and any nonzero value counts as foreground.
		 */
		public MapGrowth(int[][] input,List<Integer> kernel1,List<Integer> kernel2, int width,int height)
		{
			init(input,kernel1,kernel2,width,height);
		}
		
		private boolean isIn(double v)
		{
			if (Math.abs(v-in)<0.000001) return true; else return false;
		}

		private boolean isOut(double v)
		{
			if (Math.abs(v-out)<0.000001) return true; else return false;
		}

		
		private boolean isPositive(double v)
		{
			if (v>0.000001) return true; else return false;
		}
		
		
		
		private void init(int[][] input,List<Integer> kernel1,List<Integer> kernel2, int width,int height)
		{
			int gw=width,gh=height,nlist1,nlist2,n,adr;
			int x,y;
			
			// maps get a one-pixel "out" border so neighbours never leave the array
			width=width+2;
			height=height+2;
			
			this.width=width;
			this.height=height;
			
			distMap1=new double[width][height];
			distMap2=new double[width][height];
			
			for (y=0;y<height;y++) distMap1[0][y]=out;
			for (y=0;y<height;y++) distMap1[width-1][y]=out;
			for (y=0;y<height;y++) distMap2[0][y]=out;
			for (y=0;y<height;y++) distMap2[width-1][y]=out;

			for (x=0;x<width;x++) distMap1[x][0]=out;
			for (x=0;x<width;x++) distMap1[x][height-1]=out;
			for (x=0;x<width;x++) distMap2[x][0]=out;
			for (x=0;x<width;x++) distMap2[x][height-1]=out;
			
			for (y=0;y<gh;y++) 
				for (x=0;x<gw;x++)		
				{
					if (input[x][y]==background) 
					{	distMap1[x+1][y+1]=out;
						distMap2[x+1][y+1]=out;
					}
					else 
					{	distMap1[x+1][y+1]=in;
						distMap2[x+1][y+1]=in;
					}
				}			
			
			nlist1=kernel1.size();
			for (n=0;n<nlist1;n++)
			{
				// Example: with width 5, address 12 gives y=12/5+1=3 and x=12%5+1=3 in the padded
				// maps, stored as 3*7+3=24 since the padded width is 7.
				adr=kernel1.get(n);	
				y=adr/gw+1;
				x=adr%gw+1;
				// A seed gets 0 even on a background pixel, and it is made out for the other
				// region so that region can never claim it.
				distMap1[x][y]=0;
				distMap2[x][y]=out;	
				adrList1.add(y*width+x);	
			}
			
			nlist2=kernel2.size();
			for (n=0;n<nlist2;n++)
			{
				adr=kernel2.get(n);	
				y=adr/gw+1;
				x=adr%gw+1;
				distMap2[x][y]=0;
				distMap1[x][y]=out;	
				// A pixel in both seed lists goes to the second region: it is closed in distMap1
				// and taken off adrList1.
				adrList1.remove(Integer.valueOf(y*width+x));
				adrList2.add(y*width+x);	
			}
		}
		
		
	
		/**
		 * Advances one front by one layer, with each listed cell offering its distance plus 1
		 * (straight) or racine2 (diagonal) to its eight neighbours. Unreached (-2) neighbours take
		 * the offer and form the returned next front, while already reached ones are only lowered
		 * in place. The padding border is -1, so x-1, x+1, y-1 and y+1 always stay inside the
		 * array. A cell leaves -2 when it is first reached, so it joins a front only once.
		 */
		private List<Integer> dilate(double[][] distMap,	List<Integer> adrList)
		{
			List<Integer> nadrList= new ArrayList<Integer>();
			int x,y;
			
			int radr;
			double val;
			int n,nadr=adrList.size();
			
			for (n=0;n<nadr;n++)
			{
				radr=adrList.get(n);
				y=radr/width;
				x=radr%width;
				
				if (isIn(distMap[x-1][y]))
				{
					distMap[x-1][y]=distMap[x][y]+1;
					nadrList.add(y*width+x-1);
				}
				else if (isPositive(distMap[x-1][y]))
				{
					val=distMap[x][y]+1;
					if (val<distMap[x-1][y]) distMap[x-1][y]=val;
				}
				
				if (isIn(distMap[x+1][y]))
				{
					distMap[x+1][y]=distMap[x][y]+1;
					nadrList.add(y*width+x+1);
				}
				else if (isPositive(distMap[x+1][y]))
				{
					val=distMap[x][y]+1;
					if (val<distMap[x+1][y]) distMap[x+1][y]=val;
				}
	
				if (isIn(distMap[x][y-1]))
				{
					distMap[x][y-1]=distMap[x][y]+1;
					nadrList.add(y*width+x-width);
				}
				else if (isPositive(distMap[x][y-1]))
				{
					val=distMap[x][y]+1;
					if (val<distMap[x][y-1]) distMap[x][y-1]=val;
				}
	
				
				if (isIn(distMap[x][y+1]))
				{
					distMap[x][y+1]=distMap[x][y]+1;
					nadrList.add(y*width+x+width);
				}
				else if (isPositive(distMap[x][y+1]))
				{
					val=distMap[x][y]+1;
					if (val<distMap[x][y+1]) distMap[x][y+1]=val;
				}

				
				if (isIn(distMap[x-1][y-1]))
				{
					distMap[x-1][y-1]=distMap[x][y]+racine2;
					nadrList.add(y*width+x-width-1);
				}
				else if (isPositive(distMap[x-1][y-1]))
				{
					val=distMap[x][y]+racine2;
					if (val<distMap[x-1][y-1]) distMap[x-1][y-1]=val;
				}
	
				if (isIn(distMap[x-1][y+1]))
				{
					distMap[x-1][y+1]=distMap[x][y]+racine2;
					nadrList.add(y*width+x+width-1);
				}
				else if (isPositive(distMap[x-1][y+1]))
				{
					val=distMap[x][y]+racine2;
					if (val<distMap[x-1][y+1]) distMap[x-1][y+1]=val;
				}
	
				if (isIn(distMap[x+1][y-1]))
				{
					distMap[x+1][y-1]=distMap[x][y]+racine2;
					nadrList.add(y*width+x-width+1);
				}
				else if (isPositive(distMap[x+1][y-1]))
				{
					val=distMap[x][y]+racine2;
					if (val<distMap[x+1][y-1]) distMap[x+1][y-1]=val;
				}
	
				if (isIn(distMap[x+1][y+1]))
				{
					distMap[x+1][y+1]=distMap[x][y]+racine2;
					nadrList.add(y*width+x+width+1);
				}
				else if (isPositive(distMap[x+1][y+1]))
				{
					val=distMap[x][y]+racine2;
					if (val<distMap[x+1][y+1]) distMap[x+1][y+1]=val;
				}
	
			}
						
			return nadrList;
		}
	
		
		// grows both regions in lockstep; each new front is closed off for the other region
		private void dilate()
		{
			// Both fronts are computed before either close runs, so a pixel reached by both
			// regions in the same round stays open in both maps and merge compares its distances.
			// The loop ends once both fronts are empty, which must happen since every pixel joins
			// a front at most once.
			boolean stop=false;
						
			while (!stop)
			{
				adrList1=dilate(distMap1,adrList1);
				adrList2=dilate(distMap2,adrList2);
			
				stop=true;
				
				if (adrList1.size()>0) 
				{	stop=false;
					close(distMap2,adrList1);
				}
				if (adrList2.size()>0) 
				{	stop=false;
					close(distMap1,adrList2);
				}
	
			}
		}
	
		/**
		 * Marks each listed pixel as out in the given map, but only while that map has not reached
		 * it yet; pixels it has reached keep their distance.
		 */
		private void close(double distMap[][],List<Integer> adrList)
		{
			int n,nadr=adrList.size();
			int radr,x,y;
			
			for (n=0;n<nadr;n++)
			{
				radr=adrList.get(n);
				y=radr/width;
				x=radr%width;
				
				if (isIn(distMap[x][y])) distMap[x][y]=out;
			}
			
		}
		
		/**
		 * Drops the one-pixel border by reading [x+1][y+1]. When both regions reached a pixel, the
		 * smaller distance wins and a tie goes to object2: 1.414213 against 2 gives object1, and 2
		 * against 2 gives object2. Seeds hold 0, which is neither out nor in, so they count as
		 * reached.
		 */
		private int[][] merge()
		{
			int x,y;
			int gw=width-2;
			int gh=height-2;
			
			int[][] growthMap=new int[gw][gh];
			
			
			for (y=0;y<gh;y++)
				for (x=0;x<gw;x++)		
				{
					// a pixel that a region never reached counts as out of it
					if (isOut(distMap1[x+1][y+1]) || isIn(distMap1[x+1][y+1]))
					{
						if (isOut(distMap2[x+1][y+1]) || isIn(distMap2[x+1][y+1]))
							growthMap[x][y]=background;
						else
							growthMap[x][y]=object2;
					}
					else 
					{
						if (isOut(distMap2[x+1][y+1]) || isIn(distMap2[x+1][y+1]))
							growthMap[x][y]=object1;
						else if (distMap1[x+1][y+1]<distMap2[x+1][y+1]) 	
							growthMap[x][y]=object1;
						else  
							growthMap[x][y]=object2;
					}
				}			
			return growthMap;
		}
		
		
		/**
		 * Running this again finds both fronts already empty and returns the same labels.
		 */
		public int[][] make()
		{
			dilate();
			return merge();
		}
		
}
