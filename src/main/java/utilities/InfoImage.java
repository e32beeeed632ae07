package utilities;

import ij.ImagePlus;
import ij.measure.Calibration;

/**
 * Leer informacion sobre la calibracion de las coordenadas de los pixeles de una imagen.
 * 
 */
public class InfoImage 
{
	/**
	 * Leeer tamaño en cm de la altura de un pixel en una imagen.
	 */
	public static double getPixelHeightInCentimeters (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = 2.54 * cal.pixelHeight;
		
		return xsize;
	}
	
	/**
	 * Leer tamaño en inches de la altura de un pixel en una imagen.
	 */
	public static double getPixelHeightInInches (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = cal.pixelHeight;
		
		return xsize;
	}
	
	/**
	 * Leer tamaño en mm de la altura de un pixel en una imagen.
	 */
	public static double getPixelHeightInMillimeters (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = 25.4 * cal.pixelHeight;
		
		return xsize;
	}
	
	/**
	 * Leeer tamaño en cm de la anchura de un pixel en una imagen.
	 */
	public static double getPixelWidthInCentimeters (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = 2.54 * cal.pixelWidth;
		
		return xsize;
	}
	
	/**
	 * Leer tamaño en inches de la anchura de un pixel en una imagen.
	 */
	public static double getPixelWidthInInches (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = cal.pixelWidth;
		
		return xsize;
	}
	
	/**
	 * Leer tamaño en mm de la anchura de un pixel en una imagen.
	 */
	public static double getPixelWidthInMillimeters (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xsize = 1.0;
		
		if (cal.scaled())
			xsize = 25.4 * cal.pixelWidth;
		
		return xsize;
	}
	
	/**
	 * Leer resolucion de una imagen en pixels/inch.
	 */
	public static double getResolution (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xResolution = 1.0;
		
		if (cal.scaled())
			xResolution = (1.0/cal.pixelWidth);

		return xResolution;
	}
	
	/**
	 * Leer resolucion de una imagen en pixels/inch en X (anchura de un pixel).
	 */
	public static double getXResolution (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double xResolution = 1.0;
		
		if (cal.scaled())
			xResolution = (1.0/cal.pixelWidth);

		return xResolution;
	}
	
	/**
	 * Leer resolucion de una imagen en pixels/inch en Y (altura de un pixel).
	 */
	public static double getYResolution (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		double yResolution = 1.0;
		
		if (cal.scaled())
			yResolution = (1.0/cal.pixelHeight);

		return yResolution;
	}
	
	/**
	 * Comprobar si los pixels en una imagen tienen tamaño (escala).
	 */
	public static boolean isCalibrated (ImagePlus imp)
	{
		Calibration cal = imp.getCalibration();
		return cal.scaled();
	}
}
