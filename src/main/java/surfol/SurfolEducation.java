package surfol;

/**
 * Leaves analysis with the measurements that ImageJ's Analyze > Set Measurements holds, each
 * step's image shown on screen.
 */
public class SurfolEducation extends Surfol
{
	public SurfolEducation(String resolution, double minsize, double factor, String imagespath,
			String resultspath, boolean merged, String imagesformat, String resultsformat)
	{
		super(resolution, minsize, factor, imagespath, resultspath, merged, imagesformat, resultsformat);
		// ImageJ's Set Measurements instead of FMeasures' defaults, so no adjusted length and
		// width is written; every step is shown.
		defaultmeasures = false;
		display = true;
	}

	protected String getTitle()
	{
		return "Surfol education - settings";
	}
}
