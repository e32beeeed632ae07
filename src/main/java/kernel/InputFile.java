/*
 * Holds one shared ImagePlus in a singleton created on first request; setImagePlus stores the
 * image and getImagePlus returns it.
 */
package kernel;

import ij.ImagePlus;

public class InputFile
{
    private static InputFile instance = null;
    private ImagePlus imagePlus = null;

    public static InputFile getInstance()
    {
        if (instance == null)
        {
            instance = new InputFile();
        }
        return instance;
    }

    public ImagePlus getImagePlus() { return imagePlus; }
    public void setImagePlus(ImagePlus _imp) { imagePlus = _imp;}

    private InputFile() { }
}
