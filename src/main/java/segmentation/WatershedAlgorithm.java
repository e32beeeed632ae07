package segmentation;

import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

/**
 * Watershed by flooding: the basins grow from the regional minima of the image, level by level
 * from minThreshold to maxThreshold, and a pixel where two basins meet is a line.
 * The result is a ByteProcessor of the same size, lines at 255 and basins at 0.
 */
public class WatershedAlgorithm
{
	/**
	 * Label values: 0 not yet reached, above 0 a basin, LINE a pixel between basins.
	 */
	private static final int LINE = -1;

	private int width;
	private int height;

	public ImageProcessor process(ImageProcessor ip, int minThreshold, int maxThreshold)
	{
		// Other types are scaled to 0-255; a ByteProcessor is only read, never written.
		ImageProcessor bp = (ip instanceof ByteProcessor) ? ip : ip.convertToByte(true);
		width = bp.getWidth();
		height = bp.getHeight();
		int size = width * height;

		// levels clamped to the flooding range
		int[] level = new int[size];
		for (int adr = 0; adr < size; adr++)
			level[adr] = Math.min(maxThreshold, Math.max(minThreshold, bp.get(adr % width, adr / width)));

		int[] label = new int[size];
		labelMinima(level, label);

		// hierarchical queue: one FIFO per grey level
		int nlevels = Math.max(1, maxThreshold - minThreshold + 1);
		int[][] queue = new int[nlevels][];
		int[] head = new int[nlevels];
		int[] tail = new int[nlevels];
		// Each pixel enters the queue at most once; the minima are marked first so they are never
		// queued.
		boolean[] queued = new boolean[size];
		for (int adr = 0; adr < size; adr++)
			if (label[adr] > 0)
				queued[adr] = true;
		// Seeds: the unlabelled neighbours of every minimum, each at its own level.
		for (int adr = 0; adr < size; adr++)
			if (label[adr] > 0)
				for (int k = 0; k < 8; k++) {
					int nadr = neighbour(adr, k);
					if (nadr >= 0 && !queued[nadr]) {
						queued[nadr] = true;
						push(queue, head, tail, level[nadr] - minThreshold, nadr);
					}
				}

		// Levels are drained in increasing order; a pixel pushed at the current level joins the
		// FIFO being drained and is handled in the same pass.
		for (int l = 0; l < nlevels; l++) {
			while (head[l] < tail[l]) {
				int adr = queue[l][head[l]++];
				// the basins already touching this pixel
				int found = 0;
				// Stops at the second distinct basin: the pixel is a line.
				for (int k = 0; k < 8 && found != LINE; k++) {
					int nadr = neighbour(adr, k);
					// Lines and unreached pixels, label 0 or less, give no basin, so lines never
					// spread.
					if (nadr < 0 || label[nadr] <= 0) continue;
					if (found == 0) found = label[nadr];
					else if (found != label[nadr]) found = LINE;
				}
				// The pixel that pushed this one is labelled, so found is a basin or LINE, never
				// 0.
				label[adr] = found;
				if (found == LINE) continue;
				for (int k = 0; k < 8; k++) {
					int nadr = neighbour(adr, k);
					if (nadr >= 0 && !queued[nadr]) {
						queued[nadr] = true;
						// A neighbour below the current level goes to the current level, since the
						// earlier FIFOs are already empty.
						push(queue, head, tail, Math.max(level[nadr] - minThreshold, l), nadr);
					}
				}
			}
		}

		ByteProcessor out = new ByteProcessor(width, height);
		for (int adr = 0; adr < size; adr++)
			if (label[adr] == LINE)
				out.set(adr % width, adr / width, 255);
		return out;
	}

	/**
	 * Gives a label from 1 to each plateau of the image that has no lower neighbour; returns how
	 * many minima were found.
	 */
	private int labelMinima(int[] level, int[] label)
	{
		int size = width * height;
		boolean[] seen = new boolean[size];
		int[] plateau = new int[size];
		int nlabels = 0;
		// Each plateau is gathered once, 8-connected, and is a minimum only if none of its pixels
		// has a lower neighbour.
		for (int start = 0; start < size; start++) {
			if (seen[start]) continue;
			int n = 0;
			boolean minimum = true;
			plateau[n++] = start;
			seen[start] = true;
			for (int i = 0; i < n; i++) {
				int adr = plateau[i];
				for (int k = 0; k < 8; k++) {
					int nadr = neighbour(adr, k);
					if (nadr < 0) continue;
					if (level[nadr] < level[adr]) minimum = false;
					else if (level[nadr] == level[adr] && !seen[nadr]) {
						seen[nadr] = true;
						plateau[n++] = nadr;
					}
				}
			}
			if (minimum) {
				nlabels++;
				for (int i = 0; i < n; i++)
					label[plateau[i]] = nlabels;
			}
		}
		return nlabels;
	}

	private void push(int[][] queue, int[] head, int[] tail, int l, int adr)
	{
		// A FIFO is allocated on first use with 64 slots and doubled when full; drained slots are
		// not reused.
		if (queue[l] == null) queue[l] = new int[64];
		if (tail[l] == queue[l].length) {
			int[] larger = new int[queue[l].length * 2];
			System.arraycopy(queue[l], 0, larger, 0, tail[l]);
			queue[l] = larger;
		}
		queue[l][tail[l]++] = adr;
	}

	/**
	 * The k-th of the 8 neighbours of a row-major address, or -1 outside the image.
	 */
	private int neighbour(int adr, int k)
	{
		int x = adr % width + DX[k];
		int y = adr / width + DY[k];
		if (x < 0 || y < 0 || x >= width || y >= height) return -1;
		return y * width + x;
	}

	/**
	 * k = 0 is east, then clockwise on screen, y growing downward.
	 */
	private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
	private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};
}
