/*
 * Keeps the program's settings in one instance created on first request: four directories, two
 * output formats and a look-and-feel name. They are read from plugins/Toaster/cfg_toaster under
 * the working directory. Loading parses KEY value lines. It then replaces any directory that is
 * unset or not an existing directory with the working directory, and raises flags callers can
 * query. Setters change values in memory only; savePreferences rewrites the whole file from the
 * current getters, in the form loading reads.
 */
package kernel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import utilities.Path;

public class Preferences
{
    // variables
    private static Preferences instance = null;
    /**
     * True when the preferences file could not be opened or read; set by loadPreferences and
     * returned by areNotDefined.
     */
    private boolean prefsMissing;

    /**
     * Each directory flag is raised when loading found that directory unset or invalid, and
     * cleared by that directory's setter; badPrefs is raised with any of them and no setter clears
     * it.
     */
    private boolean badInputImagesPref = false;
    private boolean badOutputImagesPref = false;
    private boolean badOutputResultsPref = false;
    private boolean badPrefs = false;
    private boolean badTmpPref = false;
    /**
     * After loading none of the four directories is null, since a missing or invalid one holds the
     * working directory.
     */
    private String inputImagesDirectory;
    private String outputImagesDirectory;
    private String outputResultsDirectory;
    private String lookAndFeel;
    private String tmpDirectory;
    private String outputImagesFormat;
    private String outputResultsFormat;
    private boolean badFormat;

    /**
     * The first call builds the instance and so reads the file; later calls return that same
     * object, so edits to the file made afterwards are not picked up.
     */
    public static Preferences getInstance()
    {
        if (instance == null)
        {
            instance = new Preferences();
        }
        return instance;
    }

    // --------------------------------------------------------------------------------
    public boolean areNotDefined()  { return prefsMissing; }
    public boolean areBadDefined()  { return badPrefs; }
    public String getInputImagesDirectory() { return inputImagesDirectory; }
    public String getOutputImagesDirectory() { return outputImagesDirectory; }
    public String getOutputResultsDirectory() { return outputResultsDirectory; }
    public String getLookAndFeel() { return lookAndFeel; }
    public String getImagesFormat() { return outputImagesFormat; }
    public String getResultsFormat() { return outputResultsFormat; }
    public String getTmpDirectory() { return tmpDirectory; }
    public boolean  isInputImagesDirectoryNotDefined() { return badInputImagesPref; }
    public boolean  isOutputImagesDirectoryNotDefined() { return badOutputImagesPref; }
    public boolean  isOutputResultsDirectoryNotDefined() { return badOutputResultsPref; }
    public boolean  isTmpDirectoryNotDefined() { return badTmpPref; }
    // --------------------------------------------------------------------------------
    public void savePreferences()
    {    
        // Rebuilds the same path loadPreferences reads and overwrites that file, as FileWriter
        // truncates it; the # lines are ignored on load because their key matches no known key.
        try
        {
            String separator = String.valueOf(File.separatorChar);
            String defaultDirectory = System.getProperty("user.dir");
            String filename = defaultDirectory + separator
                               + "plugins" + separator
                               + "Toaster" + separator
                               + "cfg_toaster";
        
            // The directory and format getters must return non-null here, because
            // BufferedWriter.write throws NullPointerException on a null string and only
            // IOException is caught below.
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));

            out.write("#");
            out.newLine();
            out.write("# Preferences file");
            out.newLine();
            out.write("#");
            out.newLine();
            out.newLine();

            // Each line is KEY, spaces, value, which is the form loadPreferences splits on the
            // first space.
            out.write("INPUT_IMAGES_DIRECTORY    "); out.write(getInputImagesDirectory());
            out.newLine();
            out.write("OUTPUT_IMAGES_DIRECTORY      "); out.write(getOutputImagesDirectory());
            out.newLine();
            out.write("OUTPUT_RESULTS_DIRECTORY      "); out.write(getOutputResultsDirectory());
            out.newLine();
            out.write("TMP_DIRECTORY       "); out.write(getTmpDirectory());
            out.newLine();
            out.newLine();
            out.write("#");
            out.newLine();
            out.write("# output format :  used to generate the intermediary stacks - bmp, gif, jpeg, tif, png");
            out.newLine();
            out.write("#");
            out.newLine();
            out.write("OUTPUT_IMAGES_FORMAT       "); out.write(getImagesFormat());
            out.newLine();
            out.write("OUTPUT_RESULTS_FORMAT       "); out.write(getResultsFormat());
            out.newLine();
            out.newLine();
            out.write("#");
            out.newLine();
            out.write("# look and feel : given in regard to the operating system");
            out.newLine();
            out.write("#");
            out.newLine();
            // Look and feel is left empty when the file never set it.
            out.write("LOOK_AND_FEEL        "); out.write(getLookAndFeel() == null ? "" : getLookAndFeel());
            out.newLine();
            out.write("#");
            out.newLine();
            out.write("# end Preferences file");
            out.newLine();
            out.write("#");
            out.newLine();

            out.close();
        }
        catch (IOException e)
        {
            // Failure is only printed to standard error; callers get no return value or exception
            // telling them the save did not happen.
            System.err.println("kernel/Preferences.savePreferences : not done");
        }
    }
    // --------------------------------------------------------------------------------
    public void setInputImagesDirectory(String _s)
    {
        // Clears only this directory's flag; badPrefs, returned by areBadDefined, keeps the value
        // loading gave it, and no existence check is made.
        inputImagesDirectory = _s;
        badInputImagesPref = false;
    }

    public void setOutputImagesDirectory(String _s)
    {
        outputImagesDirectory = _s;
        badOutputImagesPref = false;
    }

    public void setOutputResultsDirectory(String _s)
    {
        outputResultsDirectory = _s;
        badOutputResultsPref = false;
    }

    public void setImagesFormat(String _f)
    {
        outputImagesFormat = _f;
    }

    public void setResultsFormat(String _f)
    {
        outputResultsFormat = _f;
    }

    public void setLookAndFeel(String _s)
    {
        lookAndFeel = _s;
    }

    public void setTmpDirectory(String _s)
    {
        tmpDirectory = _s;
        badTmpPref = false;
    }

    // --------------------------------------------------------------------------------
    private void loadPreferences()
    {
        // Called only from the constructor: parses the file into the fields, then checks the four
        // directories.
        int separatorIndex;
        String key;
        String val;

        try
        {
            String separator = String.valueOf(File.separatorChar);
            String defaultDirectory = System.getProperty("user.dir");
            String filename = defaultDirectory + separator
                               + "plugins" + separator
                               + "Toaster" + separator
                               + "cfg_toaster";

            // A missing file makes FileReader throw FileNotFoundException, an IOException, which
            // sets prefsMissing in the catch; the fields then keep the constructor's defaults.
            BufferedReader in = new BufferedReader(new FileReader(filename));

            String line;

            while ((line = in.readLine()) != null)
            {
                // Tabs become spaces so keys can be separated by tabs too: TMP_DIRECTORY<tab>/tmp
                // becomes TMP_DIRECTORY /tmp, split at index 13 into key TMP_DIRECTORY and value
                // /tmp.
                line = line.replace('\t', ' ');                
                line = line.trim();

                separatorIndex = line.indexOf(' ');
                // After trim the first character is never a space, so index 0 cannot occur. A
                // result of -1 means the line has no space and is skipped, as for an empty line, a
                // lone #, or LOOK_AND_FEEL saved with an empty value, which leaves lookAndFeel
                // null.
                if (separatorIndex > 0)
                {
                    key = line.substring(0, separatorIndex);
                    // The value is everything after the first space, trimmed, so inner spaces
                    // survive: INPUT_IMAGES_DIRECTORY   my dir yields my dir.
                    val = line.substring(separatorIndex);
                    val = val.trim();

                    // Keys match exactly and case-sensitively; unknown keys fall through, and a
                    // repeated key overwrites the earlier value.
                    if (key.compareTo("INPUT_IMAGES_DIRECTORY") == 0)
                    {
                        // Directory values go through Path.getAbsolutePath here; their existence
                        // is checked only after the loop.
                        inputImagesDirectory = new Path(val).getAbsolutePath();
                    }
                    else if (key.compareTo("OUTPUT_IMAGES_DIRECTORY") == 0)
                    {
                        outputImagesDirectory = new Path(val).getAbsolutePath();
                    }
                    else if (key.compareTo("OUTPUT_RESULTS_DIRECTORY") == 0)
                    {
                        outputResultsDirectory = new Path(val).getAbsolutePath();
                    }
                    else if (key.compareTo("TMP_DIRECTORY") == 0)
                    {
                        tmpDirectory = new Path(val).getAbsolutePath();
                    }
                    else if (key.compareTo("LOOK_AND_FEEL") == 0)
                    {
                        lookAndFeel = val;
                    }
                    else if (key.compareTo("OUTPUT_IMAGES_FORMAT") == 0)
                    {
                        outputImagesFormat = val;
                    }
                    else if (key.compareTo("OUTPUT_RESULTS_FORMAT") == 0)
                    {
                        outputResultsFormat = val;
                    }
                }
            }

            in.close();
            prefsMissing = false;
        }
        catch (IOException e)
        {            
            prefsMissing = true;
        }

        String defaultDirectory = System.getProperty("user.dir");
        System.out.println("loadPreferences : defaultDirectory - " + defaultDirectory);

	// The same check runs for each of the four directories. A null value (key absent or file
	// unreadable) or a path that is not an existing directory raises that directory's flag and
	// badPrefs. The working directory then takes its place, and the printed message shows that
	// replacement.
	if (inputImagesDirectory == null)
        {
            badInputImagesPref = true;
            badPrefs = true;
            inputImagesDirectory = defaultDirectory;
            System.out.println("inputimagesDir : " + inputImagesDirectory + " does not exist");
        }
        else
        {
            File  inputDir = new File(inputImagesDirectory);
            // getAbsoluteFile resolves a relative path against the working directory; a path
            // naming a regular file fails isDirectory and is replaced as well.
            if (inputDir.getAbsoluteFile().exists() == false
                || inputDir.getAbsoluteFile().isDirectory() == false)
            {
                badInputImagesPref = true;
                badPrefs = true;
                inputImagesDirectory = defaultDirectory;
                System.out.println("inputimagesDir : " + inputImagesDirectory + " does not exist");
            }
        }

        if (outputImagesDirectory == null)
        {
            badOutputImagesPref = true;
            badPrefs = true;
            outputImagesDirectory = defaultDirectory;
            System.out.println("outputimagesDir : " + outputImagesDirectory + " does not exist");
        }
        else
        {
            File  outputImagesDir = new File(outputImagesDirectory);
            if (outputImagesDir.getAbsoluteFile().exists() == false
                || outputImagesDir.getAbsoluteFile().isDirectory() == false)
            {
                badOutputImagesPref = true;
                badPrefs = true;
                outputImagesDirectory = defaultDirectory;
                System.out.println("outputimagesDir : " + outputImagesDirectory + " does not exist");
            }
        }

        if (outputResultsDirectory == null)
        {
            badOutputResultsPref = true;
            badPrefs = true;
            outputResultsDirectory = defaultDirectory;
            System.out.println("outputimagesDir : " + outputResultsDirectory + " does not exist");
        }
        else
        {
            File  outputResultsDir = new File(outputResultsDirectory);
            if (outputResultsDir.getAbsoluteFile().exists() == false
                || outputResultsDir.getAbsoluteFile().isDirectory() == false)
            {
                badOutputResultsPref = true;
                badPrefs = true;
                outputResultsDirectory = defaultDirectory;
                System.out.println("outputimagesDir : " + outputResultsDirectory + " does not exist");
            }
        }

        if (tmpDirectory == null)
        {
            badTmpPref = true;
            badPrefs = true;
            tmpDirectory = defaultDirectory;
            System.out.println("tmpDir : " + tmpDirectory + " does not exist");
        }
        else
        {
            File  tmpDir = new File(tmpDirectory);
            if (tmpDir.getAbsoluteFile().exists() == false
                || tmpDir.getAbsoluteFile().isDirectory() == false)
            {
                badTmpPref = true;
                badPrefs = true;
                tmpDirectory = defaultDirectory;
                System.out.println("tmpDir : " + tmpDirectory + " does not exist");
            }
        }
    }
    // --------------------------------------------------------------------------------
    private Preferences()
    {
        // Defaults are set before loading so the file can overwrite them; the formats stay bmp and
        // csv when their keys are absent, while null directories are replaced by the checks in
        // loadPreferences.
        prefsMissing = false;

        inputImagesDirectory = null;
        outputImagesDirectory = null;
        outputResultsDirectory = null;
        lookAndFeel = null;
        tmpDirectory = null;
        outputImagesFormat = "bmp";
        outputResultsFormat = "csv";

        badFormat = false;

        loadPreferences();
    }
}
