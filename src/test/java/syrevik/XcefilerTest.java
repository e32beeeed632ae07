/*
 * Runs Xcefiler on synthetic grids of 40 and 60 cells and reads its results files, whose header
 * starts with file, status, cell, center and area. The tests cover TIFF against PNG, CSV against
 * text, a folder of images of two sizes, a stack whose slices get their own outputs, and an 8-bit
 * image that stays shown, followed by a cancelled dialog that writes nothing.
 */
package syrevik;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XcefilerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int run(final ImagePlus imp, final int opening, File images, File results, final String format) throws Exception
	{
		final String i = images.getPath();
		final String r = results.getPath();
		// The format goes both into the dialog's answers and into the constructor.
		return Runs.answered("output=[" + i + "] output_0=[" + r + "] output_1=png results=" + format,
			new Callable<Integer>() {
				public Integer call() {
					return new Xcefiler(i, r, false, "png", format).make("go", imp, opening);
				}
			});
	}

	private ImagePlus wood(File folder, String name)
	{
		// 5 rows x 8 columns of 30 x 20 px lumens in 6 px walls: 40 cells on 294 x 136 px.
		return Runs.onDisk(Runs.cells(5, 8, 30, 20, 6), folder, name);
	}

	private static List<String> rows(File file) throws Exception
	{
		List<String> rows = Files.readAllLines(file.toPath());
		assertTrue(rows.get(0).startsWith("file; status; cell; xcenter; ycenter; area;"));
		return rows.subList(1, rows.size());
	}

	/** The rows without their file number, which follows the order the graph is walked in. */
	private static Set<String> cells(List<String> rows)
	{
		Set<String> cells = new HashSet<String>();
		for (String row : rows)
			cells.add(row.substring(row.indexOf(';')));
		return cells;
	}

	@Test
	public void writesTheCellsOfEachFile() throws Exception
	{
		File images = tmp.newFolder("images");
		File results = tmp.newFolder("results");
		assertEquals(1, run(wood(tmp.newFolder("in"), "wood.tif"), 1, images, results, "csv"));
		Set<String> files = new HashSet<String>();
		Set<String> cells = new HashSet<String>();
		for (String row : rows(new File(results, "wood.csv"))) {
			String[] v = row.split(";");
			assertEquals(12, v.length);
			files.add(v[0]);
			cells.add(v[2]);
			// cells of about 36 x 26 px
			assertEquals(900, Integer.parseInt(v[5]), 200);
			// The area must equal the sum of fields 8 and 9.
			assertEquals(Integer.parseInt(v[5]), Integer.parseInt(v[8]) + Integer.parseInt(v[9]));
			assertNotEquals("UNDEFINED", v[11]);
		}
		// Five file numbers and 40 distinct cell numbers over the whole grid.
		assertEquals(5, files.size());
		assertEquals(40, cells.size());
		assertTrue(new File(images, "wood_Threads.png").exists());
		// the same image as PNG
		assertEquals(1, run(wood(tmp.newFolder("png"), "wood.png"), 1, images, results, "txt"));
		// Once file numbers are dropped, the TIFF and PNG runs must give the same cells.
		assertEquals(cells(rows(new File(results, "wood.csv"))), cells(rows(new File(results, "wood.txt"))));
	}

	@Test
	public void analysesAFolderOfImagesOfTwoSizesIntoText() throws Exception
	{
		File in = tmp.newFolder("slides");
		ImagePlus imp = wood(in, "a.tif");
		ImagePlus large = Runs.onDisk(Runs.cells(6, 10, 30, 20, 6), in, "b.tif");
		File images = tmp.newFolder("images");
		File results = tmp.newFolder("results");
		assertEquals(1, run(imp, 2, images, results, "txt"));
		// 5 x 8 = 40 cells for a and 6 x 10 = 60 for b, each in its own file under a subfolder
		// named after the folder.
		assertEquals(40, rows(new File(results, "slides/a.txt")).size());
		assertEquals(60, rows(new File(results, "slides/b.txt")).size());
		assertTrue(new File(images, "slides/a_Threads.png").exists());
		// The lines image of b must keep b's own size, not that of the first image.
		ImagePlus lines = IJ.openImage(new File(images, "slides/b_lines_.png").getPath());
		assertEquals(large.getWidth(), lines.getWidth());
		assertEquals(large.getHeight(), lines.getHeight());
	}

	@Test
	public void writesEachSliceOfAStackUnderTheOutputPaths() throws Exception
	{
		// Runs.cells always seeds its noise with 7, so every call gives the same image and both
		// slices are identical.
		ImageStack stack = new ImageStack(Runs.cells(5, 8, 30, 20, 6).getWidth(), Runs.cells(5, 8, 30, 20, 6).getHeight());
		stack.addSlice("first.tif", Runs.cells(5, 8, 30, 20, 6).getProcessor());
		stack.addSlice("second.tif", Runs.cells(5, 8, 30, 20, 6).getProcessor());
		File images = tmp.newFolder("images");
		File results = tmp.newFolder("results");
		assertEquals(1, run(new ImagePlus("stack", stack), 3, images, results, "csv"));
		// Slice outputs are named by slice position followed by the label without its extension.
		assertEquals(40, rows(new File(results, "1first.csv")).size());
		assertEquals(40, rows(new File(results, "2second.csv")).size());
		assertTrue(new File(images, "2second_Threads.png").exists());
	}

	@Test
	public void analysesAGreyImageAndStopsOnCancel() throws Exception
	{
		ImagePlus grey = Runs.cells(5, 8, 30, 20, 6);
		IJ.run(grey, "8-bit", "");
		final ImagePlus imp = Runs.onDisk(grey, tmp.newFolder("in"), "grey.tif");
		// Shown so the test can check that the image is still visible after the run.
		imp.show();
		final File out = tmp.newFolder("out");
		assertEquals(1, run(imp, 1, out, out, "csv"));
		assertFalse(rows(new File(out, "grey.csv")).isEmpty());
		assertTrue(imp.isVisible());
		imp.close();
		final File none = tmp.newFolder("none");
		assertEquals(0, Runs.cancelled(new Callable<Integer>() {
			public Integer call() {
				return new Xcefiler(none.getPath(), none.getPath(), false, "png", "csv").make("go", imp, 1);
			}
		}));
		// The cancel writes nothing into none.
		assertEquals(0, none.list().length);
	}
}
