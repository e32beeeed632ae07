/*
 * Tests the preferences dialog and file: the dialog is filled and applied or saved, and then a
 * module run or a fresh read shows the change. The file sits under the working directory, not in
 * the temporary folder. Each test therefore writes the file first and calls restart so that the
 * next getInstance reads it again.
 */
package gui;

import static org.junit.Assert.*;
import static gui.CellsLauncherTest.*;

import helpers.Runs;
import ij.IJ;
import ij.ImagePlus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import kernel.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesDialogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeWindows()
	{
		new CellsLauncherTest().closeWindows();
	}

	/** The next start of the plug-in reads the preferences file again. */
	private static void restart() throws Exception
	{
		Field instance = Preferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Gathers every JTextField depth first, in component order, which the field indices in modify
	 * rely on.
	 */
	private static void collect(Container container, List<JTextField> fields)
	{
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) fields.add((JTextField) c);
			if (c instanceof Container) collect((Container) c, fields);
		}
	}

	/** Opens Preferences > modify, sets the output folders as the folder choosers do, and presses the button. */
	private static void modify(JFrame main, File folder, String button) throws Exception
	{
		final javax.swing.AbstractButton modify = find(main.getJMenuBar(), "modify");
		// The click runs on its own thread because opening the dialog may hold it until the dialog
		// closes. Meanwhile this thread looks for the shown dialog and presses its button, and
		// join waits for the click to return.
		Thread opener = new Thread(new Runnable() {
			public void run() {
				modify.doClick(0);
			}
		});
		opener.start();
		PreferencesDialog dialog = null;
		// Polls for up to 200 × 50 ms = 10 s. If no dialog appears, dialog stays null and collect
		// throws.
		for (int i = 0; i < 200 && dialog == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof PreferencesDialog && w.isShowing()) dialog = (PreferencesDialog) w;
			IJ.wait(50);
		}
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(dialog, fields);
		// input images, output images, output results, temporary files
		fields.get(1).setText(folder.getPath());
		fields.get(2).setText(folder.getPath());
		find(dialog, button).doClick(0);
		opener.join();
	}

	@Test
	public void applyAndSaveChangeTheOutputFolders() throws Exception
	{
		File prefs = new File(System.getProperty("user.dir"), "plugins/Toaster/cfg_toaster");
		prefs.getParentFile().mkdirs();
		// basedir names the project root when it is set, otherwise the working directory is used.
		// REPLACE_EXISTING overwrites any file left by an earlier test.
		Files.copy(new File(System.getProperty("basedir", "."), "src/main/ij/plugins/Toaster/cfg_toaster").toPath(),
				prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
		restart();
		IJ.runPlugIn("CellsLauncher_", "");
		JFrame main = window("Trees or planT Organs And STructures analyzER - CLR.2.3.5");

		File applied = tmp.newFolder("applied");
		modify(main, applied, "Apply");
		File image = new File(tmp.newFolder("in"), "grid.tif");
		IJ.saveAsTiff(Runs.cells(4, 4, 34, 34, 6), image.getPath());
		click(find(main.getJMenuBar(), "open Image"), "open=[" + image.getPath() + "]");
		// the dialog's output paths are the preferences
		click(find(main, "automated CELls analyzER"), "pixel=0.5 output_1=[one results file per image] output_2=png");
		assertTrue(new File(applied, "grid.txt").exists());

		File saved = tmp.newFolder("saved");
		modify(main, saved, "Save");
		// The saved line pads the key with spaces before the path.
		assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("OUTPUT_RESULTS_DIRECTORY      " + saved.getPath()));
		restart();
		// After restart the values come from the file alone, and modify set both output fields to
		// the same folder. Reading back the output images folder therefore shows that Save wrote
		// that entry too.
		assertEquals(saved.getPath(), Preferences.getInstance().getOutputImagesDirectory());
	}

	/** A preferences file that names no look and feel is saved whole. */
	@Test
	public void savesAFileThatNamedNoLookAndFeel() throws Exception
	{
		File prefs = new File(System.getProperty("user.dir"), "plugins/Toaster/cfg_toaster");
		prefs.getParentFile().mkdirs();
		// The file has a single line holding only the images format, yet savePreferences must
		// still write every entry down to its end marker.
		Files.write(prefs.toPath(), "OUTPUT_IMAGES_FORMAT       png\n".getBytes());
		restart();
		Preferences.getInstance().savePreferences();
		assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("# end Preferences file"));
		restart();
		assertEquals("png", Preferences.getInstance().getImagesFormat());
		// A file that names no look and feel reads back as null.
		assertNull(Preferences.getInstance().getLookAndFeel());
	}
}
