/*
 * Builds synthetic saturation, basin and binary images of a 4 x 4 grid of cells and checks that
 * CellsReader returns sixteen distinct cells, each with the full lumen area and a median wall
 * thickness near three pixels.
 */
package lanvidor;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellsReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 4 x 4 identical cells: lumens 34 px, walls 6 px, basin lines in the middle of the walls. */
	@Test
	public void keepsEveryCellOfEqualSharpnessWithItsWallThickness() throws Exception
	{
		// Four periods of 40 px (34 lumen plus 6 wall) and one closing wall give 166 px, so the
		// grid ends on a wall on both axes.
		int size = 4 * 40 + 6;
		ByteProcessor saturation = new ByteProcessor(size, size);
		ByteProcessor basins = new ByteProcessor(size, size);
		ByteProcessor binary = new ByteProcessor(size, size);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				boolean wall = x % 40 < 6 || y % 40 < 6;
				saturation.set(x, y, wall ? 200 : 0);
				binary.set(x, y, wall ? 255 : 0);
				// Basin lines sit at offset 3, the middle of each 6 px wall, leaving 3 px of wall
				// on each side: the 3.0 expected below.
				basins.set(x, y, (x % 40 == 3 || y % 40 == 3) ? 255 : 0);
			}
		CellsReader reader = new CellsReader(new ImagePlus("s", saturation), new ImagePlus("b", basins),
				new ImagePlus("m", binary), 1.0, 100, 3, 3, tmp.newFile().getPath(), false);
		List<Cell> cells = reader.process(null);
		// An identity set counts each object once, so the 16 checked here fails if the same Cell
		// is returned twice.
		Set<Cell> distinct = Collections.newSetFromMap(new IdentityHashMap<Cell, Boolean>());
		distinct.addAll(cells);
		assertEquals(16, distinct.size());
		assertEquals(16, cells.size());
		for (Cell c : cells) {
			assertEquals(34 * 34, c.getLumenArea());
			assertEquals(3.0, c.getThicknessMed(), 0.5);
		}
	}
}
