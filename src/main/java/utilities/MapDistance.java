/*
 * Turns a grid of doubles into a distance map. Cells holding -1 are unreached, and zero cells
 * beside a -1 cell (left, right, up or down) are the sources. compute spreads distances from these
 * sources breadth-first over all eight neighbours, adding 1 per straight step and racine2 per
 * diagonal step. Zero cells and negative cells other than -1 are copied unchanged and block the
 * spread, while positive cells can only be lowered. The width, height and work list are fields
 * reused by every call, and the list is cleared at the start of each one.
 */
package utilities;

import java.util.ArrayList;
import java.util.List;

public class MapDistance
{
		
		private int width=0;
		private int height=0;
		private List<Integer> adrList= new ArrayList<Integer>();
		private double racine2=1.414213;

		
		/**
		 * The 0.000001 tolerance applies to every -1 and 0 test in compute.
		 */
		private boolean areEquals(double v1,double v2)
		{
			if (Math.abs(v1-v2)<0.000001) return true; else return false;
		}
		
		/**
		 * Anything at or below 0.000001 counts as not positive, so sources (0) and unreached cells
		 * (-1) are never taken by the relaxing branch.
		 */
		private boolean isPositive(double v)
		{
			if (v>0.000001) return true; else return false;
		}
		
		
		
		/**
		 * input is indexed [x][y] and must cover width by height. It is only read, and the result
		 * is a fresh array; a width or height of zero gives an empty result.
		 */
		public double[][] compute(double[][] input,int width,int height)
		{
			this.width=width;
			this.height=height;
			int x,y;
			
			double output[][]=new double[width][height];
			
			System.out.println(">>>> "+" : "+width+" "+height);

			for (y=0;y<height;y++)
				for (x=0;x<width;x++)
					output[x][y]=input[x][y];			
			
			adrList.clear();
			
			// seed with zero-valued cells that touch a -1 cell
			for (y=0;y<height;y++)
				for (x=0;x<width;x++)
				{	
					if (areEquals(output[x][y],0) &&
							(x>0 && areEquals(output[x-1][y],-1) || x<width-1 && areEquals(output[x+1][y],-1)
							|| y>0 && areEquals(output[x][y-1],-1) || y<height-1 && areEquals(output[x][y+1],-1)))
					{
						// Cells are stored as y*width+x. With width 10, cell (3,2) becomes 23 and
						// decodes back as y=23/10=2, x=23%10=3.
						adrList.add(y*width+x);
					}
				}
			
			
			int radr;
			double val;
			
			int n;
			
			// the list grows while it is walked, giving a breadth-first propagation
			for (n=0;n<adrList.size();n++)
			{
				// A cell is queued only at the moment it leaves -1, so each cell enters the list
				// at most once and the loop ends.
				radr=adrList.get(n);
				y=radr/width;
				x=radr%width;
				
				
				if (x>0)
				{
					// An unreached neighbour takes this cell's distance plus the step and is
					// queued. An already reached one is only lowered in place and is not queued
					// again, so its new value is not passed on to its own neighbours.
					if (areEquals(output[x-1][y],-1))
					{
						output[x-1][y]=output[x][y]+1;
						adrList.add(y*width+x-1);
					}
					else if (isPositive(output[x-1][y]))
					{
						val=output[x][y]+1;
						if (val<output[x-1][y]) output[x-1][y]=val;
					}
				}
				
				if (x<width-1)
				{
					if (areEquals(output[x+1][y],-1))
					{
						output[x+1][y]=output[x][y]+1;
						adrList.add(y*width+x+1);
					}
					else if (isPositive(output[x+1][y]))
					{
						val=output[x][y]+1;
						if (val<output[x+1][y]) output[x+1][y]=val;
					}
				}
	
				if (y>0)
				{
					if (areEquals(output[x][y-1],-1))
					{
						output[x][y-1]=output[x][y]+1;
						// y*width+x-width is the cell one row up, (y-1)*width+x; the diagonal
						// offsets below combine this with +1 or -1 for the column.
						adrList.add(y*width+x-width);
					}
					else if (isPositive(output[x][y-1]))
					{
						val=output[x][y]+1;
						if (val<output[x][y-1]) output[x][y-1]=val;
					}
				}
	
				
				if (y<height-1)
				{
					if (areEquals(output[x][y+1],-1))
					{
						output[x][y+1]=output[x][y]+1;
						adrList.add(y*width+x+width);
					}
					else if (isPositive(output[x][y+1]))
					{
						val=output[x][y]+1;
						if (val<output[x][y+1]) output[x][y+1]=val;
					}
				}

				
				if (x>0 && y>0)
				{
					if (areEquals(output[x-1][y-1],-1))
					{
						// A diagonal step costs racine2, about the square root of 2, so the cell
						// one right and one down from a source gets 1.414213 rather than 2.
						output[x-1][y-1]=output[x][y]+racine2;
						adrList.add(y*width+x-width-1);
					}
					else if (isPositive(output[x-1][y-1]))
					{
						val=output[x][y]+racine2;
						if (val<output[x-1][y-1]) output[x-1][y-1]=val;
					}
				}
	
				if (x>0 && y<height-1)
				{
					if (areEquals(output[x-1][y+1],-1))
					{
						output[x-1][y+1]=output[x][y]+racine2;
						adrList.add(y*width+x+width-1);
					}
					else if (isPositive(output[x-1][y+1]))
					{
						val=output[x][y]+racine2;
						if (val<output[x-1][y+1]) output[x-1][y+1]=val;
					}
				}
	
				if (x<width-1 && y>0)
				{
					if (areEquals(output[x+1][y-1],-1))
					{
						output[x+1][y-1]=output[x][y]+racine2;
						adrList.add(y*width+x-width+1);
					}
					else if (isPositive(output[x+1][y-1]))
					{
						val=output[x][y]+racine2;
						if (val<output[x+1][y-1]) output[x+1][y-1]=val;
					}
				}
	
				if (x<width-1 && y<height-1)
				{
					if (areEquals(output[x+1][y+1],-1))
					{
						output[x+1][y+1]=output[x][y]+racine2;
						adrList.add(y*width+x+width+1);
					}
					else if (isPositive(output[x+1][y+1]))
					{
						val=output[x][y]+racine2;
						if (val<output[x+1][y+1]) output[x+1][y+1]=val;
					}
				}
	
			}
						
			return output;
		}
		
}
