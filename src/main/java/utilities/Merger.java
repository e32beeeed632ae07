/*
 * Combines ImageJ images pixel by pixel into new RGB images. addByteImageTo paints a fixed colour
 * over a colour image wherever a mask image is 255. test blends two images 60/40 where the second
 * is neither pure black nor pure white. test relies on the two-argument constructor, which stores
 * the pair and takes the size from the first image.
 */
package utilities;

import ij.ImagePlus;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class Merger {
	
	private ImagePlus imp1,imp2;
	private int width,height;
	
	public Merger()
	{	
	}
	
	
	public Merger(ImagePlus imp1,ImagePlus imp2)
	{
		this.imp1=imp1;
		this.imp2=imp2;
		height=imp1.getHeight();
		width=imp1.getWidth();
	}
	
				
	/**
	 * The size comes from colim, so bytim must be at least as large; val is a packed RGB int
	 * written as it is.
	 */
	public ImagePlus addByteImageTo(ImagePlus colim,ImagePlus bytim,int val)
	{
		int x,y;
		int width=colim.getWidth();
		int height=colim.getHeight();
		
		ImageProcessor colip=colim.getProcessor().convertToRGB();
		ImageProcessor bytip=bytim.getProcessor();
		
		ImageProcessor ip=new ColorProcessor(width,height);
		
		for (y=0;y<height;y++)
			for (x=0;x<width;x++)
			{
				if (bytip.get(x,y)==255) ip.set(x,y,val); 
				else ip.set(x,y,colip.get(x,y));
			}
		
		return new ImagePlus("merged",ip);
	}
	

	
	public ImagePlus test()
	{
		int bgblack=0x000000;
		int bgwhite=0xFFFFFF;
			
		ImageProcessor ip1 = imp1.getProcessor().convertToRGB();
		ImageProcessor ip2 = imp2.getProcessor().convertToRGB();
		ImageProcessor ip3 = ip2.duplicate();
		ip3.convertToRGB();			

		int x,y,v1,v2,v3,r,g,b;
				
		// blend 60/40 wherever the second image is neither black nor white
		for (y=0;y<height;y++)
			for (x=0;x<width;x++)
			{
				v1=ip1.get(x,y);
				v2=ip2.get(x,y);
				
				if (v2!=bgwhite && v2!=bgblack)
				{
					// Example: red 200 in the first image and 100 in the second gives
					// (int)(120+40)=160.
					r=(int)(0.6*getRed(v1)+0.4*getRed(v2));
					g=(int)(0.6*getGreen(v1)+0.4*getGreen(v2));
					b=(int)(0.6*getBlue(v1)+0.4*getBlue(v2));
					
					v3=(r << 16) + (g << 8) + b;
				}
				else v3=v1;
		
				ip3.set(x,y,v3);
			}
		
		return new ImagePlus("output",ip3);
	}
	
	/**
	 * These mask one 8-bit channel out of a packed 0xRRGGBB value, so 0x336699 gives red 51, green
	 * 102 and blue 153; any higher bits are ignored.
	 */
	public int getRed(int val)
	{
		return ((val&0x00FF0000) >> 16);
	}
	
	public int getGreen(int val)
	{	return ((val&0x0000FF00) >> 8);
	}
	
	public int getBlue(int val)
	{	return (val&0x000000FF);
	}

	
}
