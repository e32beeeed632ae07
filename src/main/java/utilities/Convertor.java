package utilities;

import ij.ImagePlus;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.Color;

public class Convertor {

  private ImagePlus imp;
  private int      width;
  private int      height;

  public Convertor(ImagePlus imp){
    this.imp = imp;
    this.height = imp.getHeight();
    this.width = imp.getWidth();
  }

  /**
   * Keeps only the HSB saturation, from 0 to 1, as a float image. The source processor is
   * duplicated, so the original pixels are never read through a shared buffer.
   */
  public ImagePlus RGBtoSr(){
      //array for pixels
      double pixels[] = new double[width*height];
      FloatProcessor  processor = null;
      //getting a duplicated processor
      ImageProcessor ip=imp.getProcessor().duplicate();
      //traversing through all the pixels
      int x,y;
      for (y=0; y < height; y++) {
        for (x=0;x < width; x++) {
             int v1 = ip.get(x,y);
             float[] hsbvals = Color.RGBtoHSB(getRed(v1),getGreen(v1),getBlue(v1), null);
             pixels[y*width+x]=(double)(hsbvals[1]);
        }
        //new float processor with new pixels
        processor = new FloatProcessor(width,height,pixels);
      }
      // new float saturation image
      return new ImagePlus("saturation",processor);
  }

  public ImagePlus RGBtoSs(){
      //array for pixels
      short pixels[] = new short[width*height];
      ShortProcessor processor = null;
      //getting a duplicated processor
      ImageProcessor ip=imp.getProcessor().duplicate();
      //traversing through all the pixels
      int x,y;
      for (y=0; y < height; y++) {
        for (x=0;x < width; x++) {
             int v1 = ip.get(x,y);
             float[] hsbvals = Color.RGBtoHSB(getRed(v1),getGreen(v1),getBlue(v1), null);
             // Saturation is scaled to the range 0..255. The short type holds this range without
             // the sign wrap that a byte would have.
             pixels[y*width+x]=(short)(int)(255.0*(hsbvals[1]));
        }
        //new short processor with new pixels
        processor = new ShortProcessor(width,height,pixels,null);
      }
      // new short saturation image
      return new ImagePlus("saturation",processor);
  }

  public ImagePlus RGBtoSb(){
      //array for pixels
      byte pixels[] = new byte[width*height];
      ImageProcessor  ips = null;
      //getting a duplicated processor, in RGB so that an indexed image gives colours, not indexes
      ImageProcessor ip=imp.getProcessor().duplicate().convertToRGB();
      //traversing through all the pixels
      int x,y;
      for (y=0; y < height; y++) {
        for (x=0;x < width; x++) {
             int v1 = ip.get(x,y);
             float[] hsbvals = Color.RGBtoHSB(getRed(v1),getGreen(v1),getBlue(v1), null);
             // Values above 127 become negative Java bytes, but ByteProcessor reads them as
             // unsigned 0..255.
             pixels[y*width+x]=(byte)(int)(255.0*hsbvals[1]);
        }
        //new byte processor with new pixels
        ips = new ByteProcessor(width,height,pixels,null);
      }
      // new byte saturation image
      return new ImagePlus("saturation",ips);
  }

  /**
   * Expects a packed RGB int, so the channel bits are 16-23 for red, 8-15 for green and 0-7 for
   * blue.
   */
  public int getRed(int val){ //returning red
		return ((val & 0xff0000)>>16);
	}

  public int getGreen(int val){ //returning green
		return ((val & 0xff00)>>8);
	}

  public int getBlue(int val){ //returning blue
		return (val & 0xff);
	}
}
