/*
 * Drives Lanvidor end to end on synthetic stained sections saved to disk, its dialog answered
 * through macro options, and reads back the semicolon-separated results and the PNG overlays it
 * writes. The tests cover a single file, a folder merged into one file, PNG and GIF inputs, and a
 * return of 0 with an empty output folder after a cancelled dialog or opening mode 3.
 */
package lanvidor;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanvidorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int run(final ImagePlus imp, final int opening, File out, String saving) throws Exception
	{
		final String o = out.getPath();
		// Bracketed values keep a path or a choice containing spaces as one option; the same
		// folder is given for both output fields.
		return Runs.answered("pixel=0.5 thresholds=100 -=3 output=[" + o + "] output_0=[" + o + "] output_1=["
				+ saving + "] output_2=png", new Callable<Integer>() {
			public Integer call() {
				return new Lanvidor(o, o).make("go", imp, opening);
			}
		});
	}

	private static double[] values(String row)
	{
		String[] cells = row.split(";");
		// Only the first length - 1 fields are parsed, so the last field of a row is never read.
		double[] v = new double[cells.length - 1];
		for (int i = 0; i < v.length; i++)
			v[i] = Double.parseDouble(cells[i].trim());
		return v;
	}

	@Test
	public void measuresTheCellsOfAFile() throws Exception
	{
		File out = tmp.newFolder("out");
		ImagePlus imp = Runs.onDisk(Runs.cells(6, 6, 34, 34, 6), tmp.newFolder("in"), "grid.tif");
		assertEquals(1, run(imp, 1, out, "one results file per image"));
		List<String> rows = Files.readAllLines(new File(out, "grid.txt").toPath());
		assertTrue(rows.get(0).contains("Thickness (med)"));
		// A 6 x 6 grid has 36 cells; between 16 and 36 data rows below the header are accepted.
		assertTrue(rows.size() - 1 >= 16 && rows.size() - 1 <= 36);
		for (String row : rows.subList(1, rows.size())) {
			double[] v = values(row);
			// lumens of 34 x 34 px at 0.5 per pixel, walls of 3 px on each side of the basin line
			assertEquals(34 * 34 * 0.25, v[3], 20);
			// The value in column 1 must equal the sum of columns 2 and 3.
			assertEquals(v[1], v[2] + v[3], 1e-6);
			// 3 px of wall at 0.5 per pixel gives 1.5.
			assertEquals(1.5, v[4], 0.5);
		}
		assertTrue(new File(out, "grid.png").exists());
	}

	@Test
	public void mergesTheResultsOfAFolder() throws Exception
	{
		File in = tmp.newFolder("slides");
		ImagePlus imp = Runs.onDisk(Runs.cells(4, 4, 34, 34, 6), in, "a.tif");
		Runs.onDisk(Runs.cells(3, 5, 34, 34, 6), in, "b.tif");
		File out = tmp.newFolder("out");
		// Opening mode 2 takes the whole folder of the given image, so rows of a.tif and b.tif
		// land in one file named after the folder.
		assertEquals(1, run(imp, 2, out, "only one results file"));
		List<String> rows = Files.readAllLines(new File(out, "slides.txt").toPath());
		// Merged rows begin with the image name, under the header's leading Image column.
		assertTrue(rows.get(0).startsWith(" Image ;"));
		boolean a = false, b = false;
		for (String row : rows.subList(1, rows.size())) {
			a |= row.startsWith("a ;");
			b |= row.startsWith("b ;");
		}
		assertTrue(a && b);
		// Overlays of a folder go into a subfolder named after it.
		assertTrue(new File(out, "slides/a.png").exists() && new File(out, "slides/b.png").exists());
	}

	@Test
	public void analysesPngAndGifFiles() throws Exception
	{
		double[] red = new double[2];
		for (int f = 0; f < 2; f++) {
			// Each round uses fresh folders, so the PNG and GIF runs both write grid.txt and
			// grid.png without clashing.
			String name = new String[] {"grid.png", "grid.gif"}[f];
			File out = tmp.newFolder();
			ImagePlus imp = Runs.onDisk(Runs.cells(4, 4, 34, 34, 6), tmp.newFolder(), name);
			assertEquals(1, run(imp, 1, out, "one results file per image"));
			List<String> rows = Files.readAllLines(new File(out, "grid.txt").toPath());
			assertTrue(name, rows.size() > 1);
			assertEquals(name, 34 * 34 * 0.25, values(rows.get(1))[3], 20);
			int[] pixels = (int[]) IJ.openImage(new File(out, "grid.png").getPath()).getProcessor().getPixels();
			for (int c : pixels)
				red[f] += ((c >> 16) & 0xff) / (double) pixels.length;
		}
		// the source under the lines and lumens keeps its colours, the GIF's palette included
		assertEquals(red[0], red[1], 10);
	}

	@Test
	public void cancelledDialogAndStackOpeningReturnZero() throws Exception
	{
		final File out = tmp.newFolder("out");
		final ImagePlus imp = Runs.onDisk(Runs.cells(3, 3, 34, 34, 6), tmp.newFolder("in"), "grid.tif");
		assertEquals(0, Runs.cancelled(new Callable<Integer>() {
			public Integer call() {
				return new Lanvidor(out.getPath(), out.getPath()).make("go", imp, 1);
			}
		}));
		// Opening mode 3 returns 0 and, like the cancel, writes nothing into out.
		assertEquals(0, run(imp, 3, out, "one results file per image"));
		assertEquals(0, out.list().length);
	}
}
