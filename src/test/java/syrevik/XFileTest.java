/*
 * Builds four one-pixel XBasin cells in an XFile, the last one the seed, and checks that cutting
 * at a cell splits off those to its left with their file set to -1, that sizes follow each cut,
 * and that the cut cells can join another file.
 */
package syrevik;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class XFileTest
{
	/** A basin before the last cell, the seed, is cut with the cells on its left; sizes follow. */
	@Test
	public void cutsTakeTheCellsOnTheBasinsSideAndSizesFollow()
	{
		XFile file = new XFile(1);
		XBasin[] cells = new XBasin[4];
		for (int i = 0; i < 4; i++) {
			List<Point> pixels = new ArrayList<Point>();
			pixels.add(new Point(i, 0));
			cells[i] = new XBasin(i, pixels);
			cells[i].file = 1;
			file.addQueueCell(cells[i]);
		}
		cells[3].seed = true;
		// Cutting at cells[2] returns cells 0 and 1; cells[2] stays in file 1.
		List<XBasin> left = file.removeFrom(cells[2]);
		assertEquals(Arrays.asList(cells[0], cells[1]), left);
		assertEquals(-1, cells[0].file);
		assertEquals(1, cells[2].file);
		assertEquals(2, file.size());
		// Removing from the seed's right leaves one cell.
		file.removeAllFromRight(cells[3]);
		assertEquals(1, file.size());
		XFile other = new XFile(2);
		other.addListcell(left);
		assertEquals(2, other.size());
	}
}
