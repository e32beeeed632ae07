/*
 * Tests the measures on a 200 x 200 mask calibrated at 1/300 inch a pixel, holding either one
 * filled 100 x 50 px ellipse or nothing. It checks the results rows in inches and the angle the
 * aids keep.
 */
package dordaza;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.measure.Calibration;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FMeasuresTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ImagePlus mask(boolean leaf)
	{
		ByteProcessor bp = new ByteProcessor(200, 200);
		bp.setColor(255);
		if (leaf) bp.fillOval(20, 20, 100, 50);
		// Only the 255 pixels are thresholded, so the measures see the ellipse alone and an empty
		// mask yields no particle.
		bp.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		ImagePlus imp = new ImagePlus("mask", bp);
		Calibration cal = new Calibration();
		cal.pixelWidth = cal.pixelHeight = 1 / 300.0;
		cal.setUnit("inch");
		imp.setCalibration(cal);
		return imp;
	}

	/** An image calibrated in inches measures its area; the next image, empty, adds no row. */
	@Test
	public void measuresCalibratedAreasAndStartsEachImageAfresh() throws Exception
	{
		File results = tmp.newFile();
		FMeasures measures = new FMeasures(results.getPath());
		measures.initResultsFile(results.getPath(), false, true);
		measures.make(mask(true));
		measures.save();
		measures.make(mask(false));
		measures.save();
		List<String> rows = Files.readAllLines(results.toPath());
		assertEquals(2, rows.size());
		// π/4 × 100 × 50 ≈ 3927 px, which divided by 300² gives about 0.0436 square inches in the
		// second column.
		assertEquals(Math.PI / 4 * 100 * 50 / (300.0 * 300.0), Double.parseDouble(rows.get(1).split(";")[1]), 0.002);
	}

	/** The aids keep the angle of their ellipse. */
	@Test
	public void aidsMeasureTheirAngle()
	{
		FAids aids = new FAids();
		aids.make(mask(true));
		assertEquals(1, aids.getAidsNumber());
		// The ellipse's long axis lies along x, so its angle is 0 within a degree.
		assertEquals(0, aids.getAngle(0), 1);
	}
}
