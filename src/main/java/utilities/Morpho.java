/*
 * Cleans a two-valued 8-bit image held by an ImagePlus: enclosed background regions smaller than
 * holeMinSize are filled, then 4-connected foreground components smaller than componentMinSize are
 * erased, and the centre and first raster pixel of each kept component are recorded. Each step is
 * a breadth-first flood fill that marks visited pixels with 128 and collects their addresses
 * (y*width+x) in the shared adrList. A full scan then turns the remaining 128 pixels into a final
 * value. The image's own processor is edited in place unless a duplicate is asked for. Input
 * pixels should hold only the background or foreground value, since any pixel already at 128 is
 * rewritten by the restoring scans.
 */
package utilities;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

public class Morpho
{
	private ImagePlus imp;
	private int componentMinSize;
	private int holeMinSize;
	private int width;
	private int height;
	/**
	 * Addresses of the region last flooded; the make methods fill it and the erase methods read
	 * and clear it, so a make call must come just before its erase call.
	 */
	private List<Integer> adrList = new ArrayList<Integer>();
	/**
	 * Rounded centroid address of each component kept by the last suppressComponents run, in the
	 * same order as adrSeedList.
	 */
	private List<Integer> adrCenterList = new ArrayList<Integer>();
	/**
	 * First pixel in raster order (top row, then leftmost) of each kept component.
	 */
	private List<Integer> adrSeedList = new ArrayList<Integer>();
	/**
	 * Mean x and y of the component last built by makeConnectedComponent.
	 */
	double xcenter;
	double ycenter;
	int xseed;
	int yseed;
	/**
	 * Background and foreground values; the two-argument constructor may swap them to 255 and 0.
	 */
	private int background =0 ;
	private int thresholding = 255;

	public Morpho()
	{
		imp = null;
		componentMinSize = 100;
		holeMinSize = 10;
	}

	public Morpho(ImagePlus _imp)
	{
		imp = _imp;
		componentMinSize = 100;
		holeMinSize = 10;
		height = _imp.getHeight();
		width = _imp.getWidth();
	}
	
	public Morpho(ImagePlus _imp, int _background)
	{
		imp = _imp;
		componentMinSize = 100;
		holeMinSize = 10;
		height = _imp.getHeight();
		width = _imp.getWidth();
		// Any value other than 0 selects a 255 background with 0 foreground; only 0 keeps the
		// default pair.
		if (_background == 0)
		{
			background =0 ;
			thresholding = 255;
		}			
		else
		{
			background = 255;
			thresholding = 0;
		}
	}

	public Morpho(ImagePlus _imp, int _componentMinSize, int _holeMinSize)
	{
		imp = _imp;
		componentMinSize = _componentMinSize;
		holeMinSize = _holeMinSize;
		height = _imp.getHeight();
		width = _imp.getWidth();
	}

	public ImageProcessor cleanUp()
	{
		ImageProcessor ip = imp.getProcessor();
		// Holes are filled before small components are erased, so a component is judged on its
		// size with its small holes counted as foreground.
		suppressHoles(ip);
		suppressComponents(ip);
		return ip ;
	}

	/**
	 * duplicate works on a copy and leaves the image's processor untouched; reverse inverts the
	 * values around the cleanup so background and foreground swap roles, and the second invert
	 * restores the original polarity.
	 */
	public ImageProcessor cleanUp(boolean duplicate, boolean reverse)
	{
		ImageProcessor ip = null ;
		if (duplicate) {ip = imp.getProcessor().duplicate();}
		else           {ip = imp.getProcessor();}
		if (reverse) {ip.invert();}
		suppressHoles(ip);
		suppressComponents(ip);
		if (reverse) {ip.invert();}
		return ip ;
	}

	public void cleanUpX()
	{
		ImageProcessor ip = imp.getProcessor();
		suppressHoles(ip);
		suppressComponents(ip);
	}

	/**
	 * Returns a new mask with every hole of at least holeMinSize pixels drawn in the foreground
	 * value. The image itself gets its small holes filled, keeps its large holes as background and
	 * loses its small components.
	 */
	public ImageProcessor cleanUpAndCopyHoles()
	{
		ImageProcessor ip = imp.getProcessor();
		ImageProcessor ipH = new ByteProcessor(width, height);
		// A new ByteProcessor starts at 0, so this fill is needed when the background is 255.
		for (int w=0; w<width; w++) {for (int h=0; h<height; h++) {ipH.set(w, h, background);}}
		fillAndCopyHoles(ip, ipH);
		suppressComponents(ip);
		return ipH ;
	}

	/**
	 * Returns the field itself, which the next cleanup refills; each entry is an address a, with x
	 * = a%width and y = a/width.
	 */
	public List<Integer> getComponentsCenter()
	{
		return adrCenterList ;
	}

	public List<Integer> getComponentsSeed()
	{
		return adrSeedList ;
	}

	/**
	 * Sets every pixel of the last flooded region to background and empties adrList;
	 * eraseBackground does the same.
	 */
	private void eraseConnectedComponent(ImageProcessor _ip)
	{
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			int y  = radr/width;
			int x  = radr%width;
			_ip.set(x, y, background);
		}
		adrList.clear();
	}

	/**
	 * Fills the last flooded region with the foreground value and empties adrList.
	 */
	private void eraseHole(ImageProcessor _ip)
	{
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			int y  = radr/width;
			int x  = radr%width;
			_ip.set(x, y, thresholding);
		}
		adrList.clear();
	}

	private void eraseBackground(ImageProcessor _ip)
	{
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			int y  = radr/width;
			int x  = radr%width;
			_ip.set(x, y, background);
		}
		adrList.clear();
	}

	/**
	 * Like eraseHole, but adrList is kept, so the same region can still be written elsewhere.
	 */
	private void copyHole(ImageProcessor _ip)
	{
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			int y  = radr/width;
			int x  = radr%width;
			_ip.set(x, y, thresholding);
		}
	}

	/**
	 * Breadth-first fill from _adr over 4-connected foreground pixels. adrList is the queue and n
	 * its head, and each pixel is set to 128 when it is queued, so it is never queued twice. On
	 * return adrList holds the whole component and xcenter, ycenter its mean; for example, pixels
	 * (2,3),(3,3),(4,3) give (3.0, 3.0).
	 */
	private void makeConnectedComponent(ImageProcessor _ip, int _adr)
	{
		adrList.clear();
		adrList.add(new Integer(_adr));
		int x, y, v;
		y  = _adr/width;
		x  = _adr%width;
		// The seed is marked whatever its value, and callers pass only foreground seeds.
		_ip.set(x, y, 128);
		this.xseed = x;
		this.yseed = y;
		this.xcenter = 0.;
		this.ycenter = 0.;
		// adrList grows while it is read, so size() is checked again on each pass and the loop
		// ends once no new pixel is found.
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			y  = radr/width;
			x  = radr%width;
			this.xcenter += (double)x;
			this.ycenter += (double)y;
			if (x>0)
			{
				v = _ip.get(x-1, y);
				if (v==thresholding)
				{
					adrList.add(new Integer(y*width+x-1));
					_ip.set(x-1, y, 128);
				}
			}
			if (x<width-1)
			{
				v = _ip.get(x+1, y);
				if (v==thresholding)
				{
					adrList.add(new Integer(y*width+x+1));
					_ip.set(x+1, y, 128);
				}
			}
			if (y>0)
			{
				v = _ip.get(x, y-1);
				if (v==thresholding)
				{
					adrList.add(new Integer((y-1)*width+x));
					_ip.set(x, y-1, 128);
				}
			}
			if (y<height-1)
			{
				v = _ip.get(x, y+1);
				if (v==thresholding)
				{
					adrList.add(new Integer((y+1)*width+x));
					_ip.set(x, y+1, 128);
				}
			}
		}
		if (adrList.size()>0)
		{
			this.xcenter /= (double)adrList.size();
			this.ycenter /= (double)adrList.size();
		}
	}

	/**
	 * Same breadth-first fill as makeConnectedComponent, but over background pixels and with no
	 * centroid.
	 */
	private void makeHole(ImageProcessor _ip, int _adr)
	{
		adrList.clear();
		adrList.add(new Integer(_adr));
		int x, y, v;
		y  = _adr/width;
		x  = _adr%width;
		_ip.set(x, y, 128);
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			y  = radr/width;
			x  = radr%width;
			if (x>0)
			{
				v = _ip.get(x-1, y);
				if (v==background)
				{
					adrList.add(new Integer(y*width+x-1));
					_ip.set(x-1, y, 128);
				}
			}
			if (x<width-1)
			{
				v = _ip.get(x+1, y);
				if (v==background)
				{
					adrList.add(new Integer(y*width+x+1));
					_ip.set(x+1, y, 128);
				}
			}
			if (y>0)
			{
				v = _ip.get(x, y-1);
				if (v==background)
				{
					adrList.add(new Integer((y-1)*width+x));
					_ip.set(x, y-1, 128);
				}
			}
			if (y<height-1)
			{
				v = _ip.get(x, y+1);
				if (v==background)
				{
					adrList.add(new Integer((y+1)*width+x));
					_ip.set(x, y+1, 128);
				}
			}
		}
	}

	/**
	 * Scans in raster order, so each component is first met at its top-left pixel, which becomes
	 * its seed. Small components are set to background at once. Kept ones stay at 128, so later
	 * pixels in the scan skip them, and the final pass returns them to the foreground value.
	 */
	private ImageProcessor suppressComponents(ImageProcessor _ip)
	{
		int x, y, v;
		adrCenterList.clear();
		adrSeedList.clear();
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==thresholding)
				{
					makeConnectedComponent(_ip, y*width+x);
					if (adrList.size()<componentMinSize)
					{
						eraseConnectedComponent(_ip);
					}
					else
					{
						// Rounds the centroid to a pixel address; with width 10, xcenter 2.6 and
						// ycenter 1.4 give 1*10+3 = 13.
						adrCenterList.add(Integer.valueOf((int)(ycenter+0.5)*width + (int)(xcenter+0.5)));
						adrSeedList.add(Integer.valueOf(y*width + x));
					}
				}
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==128)
				{
					_ip.set(x, y, thresholding);
				}
			}
		}
		return _ip ;
	}

	/**
	 * Background reachable from the image border is flooded first and left at 128, so the later
	 * scan meets only enclosed background. Each enclosed region under holeMinSize pixels becomes
	 * foreground. Larger ones stay at 128 until the last pass restores them to background.
	 */
	private ImageProcessor suppressHoles(ImageProcessor _ip)
	{
		int x, y, v;
		for (y=0; y<height; y++)
		{
			v = _ip.get(0, y);
			if (v == background)
			{
				makeHole(_ip, y*width);
			}
			v = _ip.get(width-1, y);
			if (v == background)
			{
				makeHole(_ip, y*width+(width-1));
			}
		}
		for (x=0; x<width; x++)
		{
			v = _ip.get(x, 0);
			if (v==background)
			{
				makeHole(_ip, x);
			}
			v = _ip.get(x, height-1);
			if (v==background)
			{
				makeHole(_ip, (height-1)*width+x);
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==background)
				{
					makeHole(_ip, y*width+x);
					// With the default holeMinSize of 10, a 9-pixel hole is filled and a 10-pixel
					// one is kept.
					if (adrList.size()<holeMinSize)
					{
						eraseHole(_ip);
					}
				}
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==128)
				{
					_ip.set(x, y, background);
				}
			}
		}
		return _ip ;
	}

	/**
	 * Floods from _adr over 4-connected pixels equal to _from and writes _to over them. The seed
	 * is marked whatever its own value, and the final scan rewrites every 128 pixel in the image,
	 * not only the flooded ones.
	 */
	public void reverseRegion(ImageProcessor _ip, int _adr, int _from, int _to)
	{
		adrList.clear();
		adrList.add(new Integer(_adr));
		int x, y, v;
		y  = _adr/width;
		x  = _adr%width;
		_ip.set(x, y, 128);
		for (int n = 0; n<adrList.size(); n++)
		{
			int radr = adrList.get(n).intValue() ;
			y  = radr/width;
			x  = radr%width;
			if (x>0)
			{
				v = _ip.get(x-1, y);
				if (v==_from)
				{
					adrList.add(new Integer(y*width+x-1));
					_ip.set(x-1, y, 128);
				}
			}
			if (x<width-1)
			{
				v = _ip.get(x+1, y);
				if (v==_from)
				{
					adrList.add(new Integer(y*width+x+1));
					_ip.set(x+1, y, 128);
				}
			}
			if (y>0)
			{
				v = _ip.get(x, y-1);
				if (v==_from)
				{
					adrList.add(new Integer((y-1)*width+x));
					_ip.set(x, y-1, 128);
				}
			}
			if (y<height-1)
			{
				v = _ip.get(x, y+1);
				if (v==_from)
				{
					adrList.add(new Integer((y+1)*width+x));
					_ip.set(x, y+1, 128);
				}
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==128)
				{
					_ip.set(x, y, _to);
				}
			}
		}
	}
	
	/**
	 * Same steps as suppressHoles, except that each kept hole is also written in the foreground
	 * value into _iph at the same coordinates.
	 */
	private void fillAndCopyHoles(ImageProcessor _ip, ImageProcessor _iph)
	{
		int x, y, v;
		for (y=0; y<height; y++)
		{
			v = _ip.get(0, y);
			if (v == background) {makeHole(_ip, y*width);}
			v = _ip.get(width-1, y);
			if (v == background) {makeHole(_ip, y*width+(width-1));}
		}
		for (x=0; x<width; x++)
		{
			v = _ip.get(x, 0);
			if (v==background) {makeHole(_ip, x);}
			v = _ip.get(x, height-1);
			if (v==background) {makeHole(_ip, (height-1)*width+x);}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==background)
				{
					makeHole(_ip, y*width+x);
					if (adrList.size()<holeMinSize)
					{
						eraseHole(_ip);
					}
					else
					{
						// Only _iph is written here; the hole's pixels in _ip stay at 128 until
						// the final pass resets them to background.
						eraseHole(_iph);
					}
				}
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = _ip.get(x, y);
				if (v==128) {_ip.set(x, y, background);}
			}
		}
	}

	/**
	 * Fills every enclosed background region whatever its size, so only background connected to
	 * the border remains.
	 */
	public void fill()
	{
		ImageProcessor ip = imp.getProcessor();
		int x, y, v;
		for (y=0; y<height; y++)
		{
			v = ip.get(0, y);
			if (v == background)      {makeHole(ip, y*width);}
			v = ip.get(width-1, y);
			if (v == background) {makeHole(ip, y*width+(width-1));}
		}
		for (x=0; x<width; x++)
		{
			v = ip.get(x, 0);
			if (v==background)      {makeHole(ip, x);}
			v = ip.get(x, height-1);
			if (v==background) {makeHole(ip, (height-1)*width+x);}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = ip.get(x, y);
				if (v==background)
				{
					makeHole(ip, y*width+x);
					if (adrList.size()>0) {eraseHole(ip);}
				}
			}
		}
		for (y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				v = ip.get(x, y);
				if (v==128) {ip.set(x, y, background);}
			}
		}
	}

	/**
	 * Floods the background region around (_x,_y) and sets it to the foreground value. The seed is
	 * taken whatever its value, so from a foreground pixel the fill still spreads into its
	 * background neighbours.
	 */
	public void suppress(int _x, int _y)
	{
		ImageProcessor ip = imp.getProcessor();
		makeHole(ip, _y*width+_x);
		if (adrList.size()>0) {eraseHole(ip);}
	}

	private void setHeight(int _h)
	{
		height = _h ;
	}

	private void setWidth(int _w)
	{
		width = _w ;
	}
}
