/*
 * Tests the cell-file analysis through its settings dialog on synthetic wood that is saved to disk
 * first. The cases cover one image, a folder, several file formats, two pixel sizes, and openings
 * that are cancelled or refused. run passes the output folders, png images and each test's own
 * answers, and the checks read the results rows back.
 */
package dordaza;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DordazaTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int run(final ImagePlus imp, final int opening, File out, String answers) throws Exception
	{
		final String o = out.getPath();
		return Runs.answered("output_0=[" + o + "] output_1=[" + o + "] output_2=png " + answers,
			new Callable<Integer>() {
				public Integer call() {
					return new Dordaza(o, o, false, "png").make("go", imp, opening);
				}
			});
	}

	/** Five radial files of eight cells. */
	private ImagePlus wood(File folder, String name)
	{
		return Runs.onDisk(Runs.cells(5, 8, 30, 20, 6), folder, name);
	}

	/**
	 * Drops the header row, so the size of the list is the number of cells.
	 */
	private static List<String> rows(File file) throws Exception
	{
		List<String> rows = Files.readAllLines(file.toPath());
		return rows.subList(1, rows.size());
	}

	/**
	 * Keys each row by its centre times scale, so that a run at 0.5 per pixel, read with scale 2,
	 * lands on the keys of the pixel run. For example, a centre at 45.5 px is written as 22.75 and
	 * read back as 45.5. Halving and doubling are exact in binary, so the keys match even as
	 * strings.
	 */
	private static Map<String, String[]> byCentre(File file, double scale) throws Exception
	{
		Map<String, String[]> cells = new HashMap<String, String[]>();
		for (String row : rows(file)) {
			String[] v = row.split(";");
			cells.put(Double.parseDouble(v[3]) * scale + " " + Double.parseDouble(v[4]) * scale, v);
		}
		return cells;
	}

	@Test
	public void findsTheFilesAndCellsOfAFile() throws Exception
	{
		File out = tmp.newFolder("out");
		assertEquals(1, run(wood(tmp.newFolder("in"), "wood.tif"), 1, out, "input=1"));
		List<String> lines = Files.readAllLines(new File(out, "wood.csv").toPath());
		assertTrue(lines.get(0).startsWith("file; status; cell; xcenter; ycenter; perimeter;"));
		Set<String> files = new HashSet<String>();
		Set<String> cells = new HashSet<String>();
		for (String row : rows(new File(out, "wood.csv"))) {
			String[] v = row.split(";");
			// Column 5 is the perimeter, and a 36 x 26 px cell gives 2 × (36 + 26) = 124.
			assertEquals(12, v.length);
			files.add(v[0]);
			cells.add(v[2]);
			// a cell of about 36 x 26 px, walls of 3 px on each side of the line
			assertEquals(124, Double.parseDouble(v[5]), 15);
			assertEquals(3.5, Double.parseDouble(v[11]), 1.5);
		}
		// Five distinct file ids and 40 distinct cell ids show that cell ids are unique over the
		// whole image, not only within each file.
		assertEquals(5, files.size());
		// the first basin found, id 0, is a cell as the others
		assertEquals(40, cells.size());
		assertTrue(cells.contains("0"));
		assertTrue(new File(out, "wood_Threads.png").exists());
	}

	@Test
	public void pixelSizeScalesLengthsAreasAndDeviations() throws Exception
	{
		File px = tmp.newFolder("px");
		File um = tmp.newFolder("um");
		assertEquals(1, run(wood(tmp.newFolder("in"), "wood.tif"), 1, px, "input=1 output=[average & deviation]"));
		assertEquals(1, run(wood(tmp.newFolder("in2"), "wood.tif"), 1, um, "input=0.5 output=[average & deviation]"));
		Map<String, String[]> a = byCentre(new File(px, "wood.csv"), 1);
		Map<String, String[]> b = byCentre(new File(um, "wood.csv"), 2);
		assertEquals(40, a.size());
		assertEquals(a.keySet(), b.keySet());
		for (String cell : a.keySet()) {
			String[] v = a.get(cell);
			String[] w = b.get(cell);
			// Columns 3, 4, 5, 8, 11 and 12 scale with the pixel size and so halve. Columns 7 and
			// 10 scale with its square and so drop to a quarter.
			for (int c : new int[] {3, 4, 5, 8, 11, 12})
				assertEquals(Double.parseDouble(v[c]) / 2, Double.parseDouble(w[c]), 1e-9);
			for (int c : new int[] {7, 10})
				assertEquals(Double.parseDouble(v[c]) / 4, Double.parseDouble(w[c]), 1e-9);
		}
	}

	@Test
	public void analysesEveryImageOfAFolder() throws Exception
	{
		File in = tmp.newFolder("slides");
		ImagePlus imp = wood(in, "a.tif");
		wood(in, "b.tif");
		File out = tmp.newFolder("out");
		assertEquals(1, run(imp, 2, out, "input=1"));
		for (String name : new String[] {"a", "b"}) {
			assertEquals(40, rows(new File(out, "slides/" + name + ".csv")).size());
			assertTrue(new File(out, "slides/" + name + "_Threads.png").exists());
		}
	}

	@Test
	public void readsPngTiffGreyAndNonColouredImages() throws Exception
	{
		File in = tmp.newFolder("in");
		ImagePlus grey = Runs.cells(5, 8, 30, 20, 6);
		// The 8-bit copy gives an image with no colour, while the wood.tif run keeps the colour
		// image and sets the input choice to non colored images instead.
		IJ.run(grey, "8-bit", "");
		String[][] runs = {{"wood.png", "input=1"}, {"wood.tiff", "input=1"},
				{"wood.tif", "input=1 input_0=[non colored images]"}, {"grey.tif", "input=1"}};
		for (String[] r : runs) {
			// A new unnamed folder for each run keeps the results files apart.
			File out = tmp.newFolder();
			ImagePlus imp = r[0].startsWith("grey") ? Runs.onDisk(grey, in, r[0]) : wood(in, r[0]);
			assertEquals(1, run(imp, 1, out, r[1]));
			String root = r[0].substring(0, r[0].indexOf('.'));
			// The message names the file and the answers of a run that fails.
			assertFalse(r[0] + " " + r[1], rows(new File(out, root + ".csv")).isEmpty());
		}
	}

	@Test
	public void cancelledDialogAndStackOpeningReturnZero() throws Exception
	{
		final File out = tmp.newFolder("out");
		final ImagePlus imp = wood(tmp.newFolder("in"), "wood.tif");
		assertEquals(0, Runs.cancelled(new Callable<Integer>() {
			public Integer call() {
				return new Dordaza(out.getPath(), out.getPath(), false, "png").make("go", imp, 1);
			}
		}));
		// Opening 3, a stack, is refused with 0 too, and neither call writes anything into out.
		assertEquals(0, run(imp, 3, out, "input=1"));
		assertEquals(0, out.list().length);
	}
}
