/*
 * Combines two binary 8-bit masks pixel by pixel, using 0 as background and 255 as object. Each
 * method duplicates one input, walks every pixel within the first image's width and height, and
 * changes only the pixels its rule selects, so the inputs themselves are not written.
 */
package belleTia;

import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

public class BinaryProcessorCalculator {

	private static int background=0;
	private static int object=255;
	
	/** Adds images ip1 and ip2 and returns the resulting image. */
	public static ByteProcessor add(ImageProcessor ip1, ImageProcessor ip2) {
		// The cast requires ip1 to hold 8-bit data. ip2 must be at least as large as ip1.
		ByteProcessor ip=(ByteProcessor)ip1.duplicate();
			int width = ip1.getWidth();
			int height = ip1.getHeight();
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					int v1 = ip1.get(x, y);
					int v2 = ip2.get(x, y);
					// This forms the union. A pixel with ip1=0 and ip2=255 becomes 255. An ip1
					// value other than 0 is kept as copied.
					if (v2==object) {
						if (v1==background) {
							ip.set(x, y, object);
						}
					}
				}
			}

		return ip;
	}
	
	/** Adds images ip1 and ip2 and returns the resulting image. */
	public static ByteProcessor add(ByteProcessor ip1, ByteProcessor ip2) {
		ByteProcessor ip=(ByteProcessor)ip1.duplicate();
			int width = ip1.getWidth();
			int height = ip1.getHeight();
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					int v1 = ip1.get(x, y);
					int v2 = ip2.get(x, y);
					if (v2==object) {
						if (v1==background) {
							ip.set(x, y, object);
						}
					}

				}
			}

		return ip;
	}
	
	/** Subtracts one from another and return a resulting image. */
	public static ByteProcessor subtractFirstFromSecond(ByteProcessor ip1, ByteProcessor ip2) {
		// The result starts from ip2 rather than ip1, so pixels that are 255 in both become 0 and
		// everything else in ip2 is kept.
		ByteProcessor ip=(ByteProcessor)ip2.duplicate();
		int width = ip1.getWidth();
		int height = ip1.getHeight();
		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				int v1 = ip1.get(x, y);
				int v2 = ip2.get(x, y);
				if (v1==object) {
					if (v2==object) {
						ip.set(x, y, background);
					}
				}
			}
		}

		return ip;

	}
	
	
	
	
}
