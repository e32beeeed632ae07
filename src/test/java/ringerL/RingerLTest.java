/*
 * Checks RingerL's ring measurements on a synthetic 400 x 100 grey disc of five vertical rings,
 * each ending in a 12 px dark band, measured along a horizontal line selection at 0.01 units per
 * pixel. The tests cover a single file, a folder merged into one CSV, a stack built from that
 * folder, and a return of 0 with no output when no line is selected.
 */
package ringerL;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.ImagePlus;
import ij.gui.Line;
import ij.plugin.FolderOpener;
import ij.process.ByteProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RingerLTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Ring widths in pixels from left to right; they sum to 350, so the last 50 px are light wood
	 * with no dark band.
	 */
	private static final int[] RINGS = {60, 80, 50, 70, 90};

	/** Vertical bands: five rings, each ending in a dark latewood band 12 px wide. */
	private static ImagePlus wood()
	{
		ByteProcessor bp = new ByteProcessor(400, 100);
		Random random = new Random(3);
		int end = 0;
		for (int ring : RINGS) {
			end += ring;
			for (int x = end - ring; x < end; x++)
				for (int y = 0; y < 100; y++)
					bp.set(x, y, (x >= end - 12 ? 60 : 200) + random.nextInt(21) - 10);
		}
		for (int x = end; x < 400; x++)
			for (int y = 0; y < 100; y++)
				bp.set(x, y, 200 + random.nextInt(21) - 10);
		return new ImagePlus("wood", bp);
	}

	private int run(final ImagePlus imp, final int opening, File out) throws Exception
	{
		String o = out.getPath();
		return Runs.answered("pixel=0.01 output=[" + o + "] output_0=[" + o + "] output_1=png results=csv",
			new Callable<Integer>() {
				public Integer call() {
					return new RingerL(imp, "", "", "png", "csv").make("go", imp, opening);
				}
			});
	}

	private static List<String> rows(File file) throws Exception
	{
		List<String> rows = Files.readAllLines(file.toPath());
		return rows.subList(1, rows.size());
	}

	@Test
	public void measuresTheRingsAlongTheLine() throws Exception
	{
		File out = tmp.newFolder("out");
		ImagePlus imp = Runs.onDisk(wood(), tmp.newFolder("in"), "disc.tif");
		imp.setRoi(new Line(0, 50, 399, 50));
		assertEquals(1, run(imp, 1, out));
		List<String> rows = rows(new File(out, "disc.csv"));
		// the rings between the first and the last boundaries
		assertEquals(4, rows.size());
		for (int r = 0; r < 4; r++) {
			String[] v = rows.get(r).split(";");
			assertEquals(r + 1, Integer.parseInt(v[0].trim()));
			// The first ring, 60 px, lies before the first boundary, so row r is ring r + 1: the
			// first row is the 80 px ring, 0.80.
			assertEquals(RINGS[r + 1] * 0.01, Double.parseDouble(v[3]), 1e-9);
			// Every dark band is 12 px, 0.12 at 0.01 per pixel.
			assertEquals(0.12, Double.parseDouble(v[4]), 1e-9);
		}
		// 60 px x 0.01, where the first ring ends.
		assertEquals(0.6, Double.parseDouble(rows.get(0).split(";")[1]), 1e-9);
		assertTrue(new File(out, "disc_rings.png").exists());
	}

	@Test
	public void mergesTheRingsOfAFolder() throws Exception
	{
		File in = tmp.newFolder("discs");
		ImagePlus imp = Runs.onDisk(wood(), in, "a.tif");
		Runs.onDisk(wood(), in, "b.tif");
		imp.setRoi(new Line(0, 50, 399, 50));
		File out = tmp.newFolder("out");
		assertEquals(1, run(imp, 2, out));
		List<String> rows = rows(new File(out, "discs.csv"));
		assertEquals(8, rows.size());
		// Four rings from each image, those of a before those of b.
		assertTrue(rows.get(0).startsWith("a ; 1 ;") && rows.get(7).startsWith("b ; 4 ;"));
		assertTrue(new File(out, "discs/b_rings.png").exists());

		// The stack is titled like a file, and its slices are reported as discs_1 and discs_2.
		ImagePlus stack = new ImagePlus("discs.tif", FolderOpener.open(in.getPath()).getStack());
		stack.setRoi(new Line(0, 50, 399, 50));
		// Same output folder as before, so discs.csv is written again.
		assertEquals(1, run(stack, 3, out));
		rows = rows(new File(out, "discs.csv"));
		assertTrue(rows.get(0).startsWith("discs_1 ; 1 ;") && rows.get(7).startsWith("discs_2 ; 4 ;"));
	}

	@Test
	public void noStraightLineIsAMistake() throws Exception
	{
		File out = tmp.newFolder("out");
		ImagePlus imp = Runs.onDisk(wood(), tmp.newFolder("in"), "disc.tif");
		// Without a line selection the module returns 0 and the output folder stays empty.
		assertEquals(0, run(imp, 1, out));
		assertEquals(0, out.list().length);
	}
}
