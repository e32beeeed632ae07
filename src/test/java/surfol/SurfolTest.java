/*
 * Checks Surfol's leaf measurements on white 300 dpi scans in which filled ellipses stand for
 * leaves, comparing each CSV row with the area, length and width of the drawn shapes in
 * centimetres. The tests cover one scan, a folder and a stack, the subclass that drops leaves
 * matching an aid image and logs them, the subclass that writes ImageJ's chosen measurements, and
 * a cancelled dialog. Leaves are named row_column in reading order.
 */
package surfol;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.IJ;
import ij.ImagePlus;
import ij.measure.Measurements;
import ij.plugin.FolderOpener;
import ij.plugin.filter.Analyzer;
import ij.process.ColorProcessor;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SurfolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Centimetres per pixel at 300 dpi: 2.54 / 300, about 0.00847.
	 */
	private static final double CM = 2.54 / 300;
	/** the three leaves drawn, in reading order: x, y, width, height */
	private static final int[][] LEAVES = {{30, 20, 200, 100}, {300, 20, 150, 150}, {60, 200, 60, 120}};

	/** A white 300 dpi scan of three dark leaves in two rows, or of only some of them. */
	private static ImagePlus scan(int... leaves)
	{
		ColorProcessor cp = new ColorProcessor(500, 330);
		cp.setColor(Color.WHITE);
		cp.fill();
		cp.setColor(new Color(40, 110, 30));
		for (int l : leaves)
			cp.fillOval(LEAVES[l][0], LEAVES[l][1], LEAVES[l][2], LEAVES[l][3]);
		return new ImagePlus("scan", cp);
	}

	private int run(final Surfol module, final ImagePlus imp, final int opening, File out, String more) throws Exception
	{
		String o = out.getPath();
		return Runs.answered("resolution=300 minimal=100 factor=1 output=[" + o + "] output_0=[" + o
				+ "] output_1=png results=csv " + more, new Callable<Integer>() {
			public Integer call() {
				return module.make("go", imp, opening);
			}
		});
	}

	private static Surfol surfol(File out)
	{
		return new Surfol("300", 100.0, 1.0, out.getPath(), out.getPath(), true, "png", "csv");
	}

	private static List<String> rows(File file) throws Exception
	{
		List<String> rows = Files.readAllLines(file.toPath());
		return rows.subList(1, rows.size());
	}

	/** Checks a row against a drawn leaf: identifier, area in cm², length and width in cm. */
	private static void assertLeaf(String row, String id, int leaf)
	{
		String[] v = row.split(";");
		// Fields are counted back from the end, so the identifier is found whether or not the row
		// starts with an image name.
		int o = v.length - 5;
		assertEquals(id, v[o].trim());
		double w = LEAVES[leaf][2] * CM, h = LEAVES[leaf][3] * CM;
		// Each value may be off by 2 %; for leaf 0, 200 x 100 px is 1.693 x 0.847 cm, an area near
		// 1.126 cm².
		assertEquals(Math.PI / 4 * w * h, Double.parseDouble(v[o + 1]), 0.02 * Math.PI / 4 * w * h);
		// Length is the longer side of the box and width the shorter.
		assertEquals(Math.max(w, h), Double.parseDouble(v[o + 2]), 0.02 * Math.max(w, h));
		assertEquals(Math.min(w, h), Double.parseDouble(v[o + 3]), 0.02 * Math.min(w, h));
	}

	@Test
	public void measuresTheLeavesOfAScan() throws Exception
	{
		File out = tmp.newFolder("out");
		ImagePlus imp = Runs.onDisk(scan(0, 1, 2), tmp.newFolder("in"), "scan.tif");
		assertEquals(1, run(surfol(out), imp, 1, out, "merge"));
		List<String> rows = rows(new File(out, "scan.csv"));
		assertEquals(3, rows.size());
		// Leaves 0 and 1 share the top row at y 20 and leaf 2 starts a second row at y 200, hence
		// 01_01, 01_02 and 02_01.
		assertLeaf(rows.get(0), "01_01", 0);
		assertLeaf(rows.get(1), "01_02", 1);
		assertLeaf(rows.get(2), "02_01", 2);
		assertTrue(new File(out, "scan_leaves.png").exists());
	}

	@Test
	public void mergesAFolderAndAStack() throws Exception
	{
		File in = tmp.newFolder("scans");
		ImagePlus imp = Runs.onDisk(scan(0, 1, 2), in, "a.tif");
		Runs.onDisk(scan(0, 1, 2), in, "b.tif");
		File out = tmp.newFolder("out");
		assertEquals(1, run(surfol(out), imp, 2, out, "merge"));
		List<String> rows = rows(new File(out, "scans.csv"));
		assertEquals(6, rows.size());
		// Three leaves per scan: rows 0 to 2 come from a and rows 3 to 5 from b.
		assertTrue(rows.get(0).startsWith("a ;") && rows.get(5).startsWith("b ;"));
		assertLeaf(rows.get(5), "02_01", 2);
		assertTrue(new File(out, "scans/b_leaves.png").exists());

		// Open Stack titles the stack with the folder's name
		File stacks = tmp.newFolder("stacks");
		assertEquals(1, run(surfol(stacks), FolderOpener.open(in.getPath()), 3, stacks, "merge"));
		rows = rows(new File(stacks, "scans.csv"));
		assertEquals(6, rows.size());
		// Row 3 is the first leaf of the second slice.
		assertTrue(rows.get(3).startsWith("scans_2 ;"));
		assertLeaf(rows.get(4), "01_02", 1);
	}

	@Test
	public void leavesOutTheAids() throws Exception
	{
		File out = tmp.newFolder("out");
		File in = tmp.newFolder("in");
		ImagePlus imp = Runs.onDisk(scan(0, 1, 2), in, "scan.tif");
		File card = new File(in, "card.tif");
		// The card holds only leaf 1, the one to be left out of the scan as an aid.
		IJ.saveAsTiff(scan(1), card.getPath());
		Surfol module = new SurfolWithAids("300", 100.0, 1.0, out.getPath(), out.getPath(), true, "png", "csv");
		// The aids field carries the card's path; only SurfolWithAids is given it.
		assertEquals(1, run(module, imp, 1, out, "aids=[" + card.getPath() + "]"));
		List<String> rows = rows(new File(out, "scan.csv"));
		assertEquals(2, rows.size());
		// the second leaf of the first row, the aid, is gone: the angle of the next is its own
		assertLeaf(rows.get(0), "01_01", 0);
		assertLeaf(rows.get(1), "02_01", 2);
		// Leaf 1's 150 x 150 box starts at x 300, y 20, so the logged bounds are 300 - 449 and 20
		// - 169.
		String log = new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "toaster_log").toPath()));
		assertTrue(log.contains("aid left out : x 300 - 449, y 20 - 169"));
	}

	@Test
	public void writesImageJsMeasurements() throws Exception
	{
		// The measurement setting is global in ImageJ, so it is saved here and restored in finally
		// for later tests.
		int measurements = Analyzer.getMeasurements();
		Analyzer.setMeasurements(Measurements.AREA + Measurements.PERIMETER + Measurements.SHAPE_DESCRIPTORS);
		try {
			File out = tmp.newFolder("out");
			ImagePlus imp = Runs.onDisk(scan(0, 1, 2), tmp.newFolder("in"), "scan.tif");
			Surfol module = new SurfolEducation("300", 100.0, 1.0, out.getPath(), out.getPath(), true, "png", "csv");
			assertEquals(1, run(module, imp, 1, out, ""));
			List<String> lines = Files.readAllLines(new File(out, "scan.csv").toPath());
			// The header must list exactly the chosen measurements.
			assertEquals(" Identifiant ; Area ; Perim. ; Circ. ;", lines.get(0));
			// The header line and one line per leaf.
			assertEquals(4, lines.size());
			String[] circle = lines.get(2).split(";");
			assertEquals(Math.PI * 150 * CM * 150 * CM / 4, Double.parseDouble(circle[1]), 0.02);
			// a traced outline is a little longer than the circle
			assertEquals(Math.PI * 150 * CM, Double.parseDouble(circle[2]), 0.3);
		} finally {
			Analyzer.setMeasurements(measurements);
		}
	}

	@Test
	public void cancelledDialogReturnsZero() throws Exception
	{
		final File out = tmp.newFolder("out");
		final ImagePlus imp = Runs.onDisk(scan(0), tmp.newFolder("in"), "scan.tif");
		assertEquals(0, Runs.cancelled(new Callable<Integer>() {
			public Integer call() {
				return surfol(out).make("go", imp, 1);
			}
		}));
		// The cancel writes nothing into out.
		assertEquals(0, out.list().length);
	}
}
