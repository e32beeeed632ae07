/*
 * Tests the cluster analysis from end to end on a synthetic section. run answers the settings
 * dialog and calls make, and the checks read back the results rows and look for the saved images.
 * The same section serves the single image, folder and stack openings, and a cancelled dialog must
 * return 0 and write nothing.
 */
package coaler;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.ImagePlus;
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

public class CoalerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A light section with dark lumens of 20 x 20 px: three solitary, two pairs and a row of four,
	 * 3 px apart within a cluster, 30 px between clusters.
	 */
	private static ImagePlus section()
	{
		ByteProcessor bp = new ByteProcessor(450, 80);
		// The fixed seed makes the ±10 noise, and so every run, the same.
		Random random = new Random(5);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 450; x++)
				bp.set(x, y, 210 + random.nextInt(21) - 10);
		// Each cell moves x on by 23, that is 20 px plus a 3 px gap, and the end of each cluster
		// adds 27 more, which gives a 30 px gap between clusters. The clusters start at 30, 80,
		// 153, 203, 322 and 395, and the last lumen ends at 415, inside the 450 px width.
		int x = 30;
		for (int cells : new int[] {1, 2, 1, 4, 2, 1}) {
			for (int c = 0; c < cells; c++, x += 23)
				for (int i = x; i < x + 20; i++)
					for (int j = 30; j < 50; j++)
						bp.set(i, j, 50 + random.nextInt(21) - 10);
			x += 30 - 3;
		}
		return new ImagePlus("section", bp);
	}

	private int run(final ImagePlus imp, final int opening, File out) throws Exception
	{
		final String o = out.getPath();
		return Runs.answered("minimal=50 wall=3 pixel=0.5 output=[" + o + "] output_0=[" + o + "] save output_1=png",
			new Callable<Integer>() {
				public Integer call() {
					return new Coaler(o, o, true, "png").make("go", imp, opening);
				}
			});
	}

	@Test
	public void groupsTheCellsInClusters() throws Exception
	{
		File out = tmp.newFolder("out");
		assertEquals(1, run(Runs.onDisk(section(), tmp.newFolder("in"), "coal.tif"), 1, out));
		List<String> rows = Files.readAllLines(new File(out, "coal.csv").toPath());
		assertEquals(9, rows.size());
		int[] cells = {1, 2, 1, 4, 2, 1};
		for (int k = 0; k < 6; k++) {
			String[] v = rows.get(k + 1).split(";");
			assertEquals(k + 1, Integer.parseInt(v[0].trim()));
			assertEquals(cells[k], Integer.parseInt(v[1].trim()));
			// 400 px a cell at 0.5 per pixel
			assertEquals(100.0 * cells[k], Double.parseDouble(v[2]), 1e-6);
			assertEquals(20.0, Double.parseDouble(v[4]), 0.5);
		}
		// The row after the six cluster rows reads 3 ; 2 ; 0 ; 1 ;, the counts of clusters of one,
		// two, three and four cells drawn by section.
		assertEquals("3 ; 2 ; 0 ; 1 ;", rows.get(8));
		assertTrue(new File(out, "coal_Clusters.png").exists());
		assertTrue(new File(out, "coal_Mask.png").exists());
	}

	@Test
	public void analysesAFolderAndStopsOnCancel() throws Exception
	{
		File in = tmp.newFolder("coals");
		final ImagePlus imp = Runs.onDisk(section(), in, "a.tif");
		Runs.onDisk(section(), in, "b.tif");
		final File out = tmp.newFolder("out");
		assertEquals(1, run(imp, 2, out));
		for (String name : new String[] {"a", "b"}) {
			assertEquals("3 ; 2 ; 0 ; 1 ;", Files.readAllLines(new File(out, "coals/" + name + ".csv").toPath()).get(8));
			assertTrue(new File(out, "coals/" + name + "_Clusters.png").exists());
		}
		// FolderOpener stacks the folder's two images, and the stack opening names each slice's
		// files after the folder and the slice number, as in coals_1 and coals_2.
		assertEquals(1, run(FolderOpener.open(in.getPath()), 3, out));
		assertEquals("3 ; 2 ; 0 ; 1 ;", Files.readAllLines(new File(out, "coals_2.csv").toPath()).get(8));
		assertTrue(new File(out, "coals_1_Clusters.png").exists());
		final File none = tmp.newFolder("none");
		// imp was already analysed above. With the dialog cancelled, make returns 0 before writing
		// anything, so the fresh folder stays empty.
		assertEquals(0, Runs.cancelled(new Callable<Integer>() {
			public Integer call() {
				return new Coaler(none.getPath(), none.getPath(), true, "png").make("go", imp, 1);
			}
		}));
		assertEquals(0, none.list().length);
	}
}
