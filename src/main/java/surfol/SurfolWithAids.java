package surfol;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;

import dordaza.FAids;

/**
 * Leaves analysis that leaves out every particle resembling an aid (for example the reference
 * card laid on each scan), the aids being measured on an image that holds them alone.
 */
public class SurfolWithAids extends Surfol
{
	/**
	 * Static, so the path comes back as the default of the next dialog.
	 */
	private static String aidspath = "";

	public SurfolWithAids(String resolution, double minsize, double factor, String imagespath,
			String resultspath, boolean merged, String imagesformat, String resultsformat)
	{
		super(resolution, minsize, factor, imagespath, resultspath, merged, imagesformat, resultsformat);
	}

	protected String getTitle()
	{
		return "Surfol with aids - settings";
	}

	protected void addFields(GenericDialog gd)
	{
		gd.addStringField("aids - image ", aidspath, 20);
	}

	protected boolean readFields(GenericDialog gd)
	{
		aidspath = gd.getNextString();
		// Opened when the dialog is read; a path that does not open stops the run.
		ImagePlus aidsimage = IJ.openImage(aidspath);
		if (aidsimage == null)
		{
			IJ.error(getTitle(), "No aids image: " + aidspath);
			return false;
		}
		aids = new FAids();
		// The aids mask uses the same threshold and minimal size as the leaves, minsize having
		// been read from this dialog just before.
		aids.make(makeMask(aidsimage, "aids"));
		return true;
	}
}
