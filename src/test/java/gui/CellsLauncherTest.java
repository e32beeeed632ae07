/*
 * Drives the launcher window as a user would: it starts the plug-in, opens a saved grid image
 * through the files menu and presses a module's button with the dialog's answers. The checks then
 * look for the results and image written. The helpers find windows and buttons by title, tool tip
 * or text, and every frame is disposed after each test.
 */
package gui;

import static org.junit.Assert.*;

import helpers.Runs;
import ij.IJ;
import ij.ImageJ;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellsLauncherTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeWindows()
	{
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	/**
	 * Returns the first showing frame with exactly that title, or null if there is none. A frame
	 * of that title that is not a JFrame would fail the cast.
	 */
	static JFrame window(String title)
	{
		for (Frame frame : Frame.getFrames())
			if (frame.isShowing() && frame.getTitle().equals(title))
				return (JFrame) frame;
		return null;
	}

	/** The button or menu item of that tool tip or text, in the window. */
	static AbstractButton find(Container container, String text)
	{
		// A JMenu's items sit in its popup, which getComponents does not return, so menus are
		// searched through getMenuComponents. The search is depth first and the first match wins.
		for (Component c : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
			if (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getToolTipText())
					|| text.equals(((AbstractButton) c).getText())))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(final AbstractButton button, String options) throws Exception
	{
		Runs.answered(options, new Callable<Integer>() {
			public Integer call() {
				// A press time of 0 ms clicks without holding the button down.
				button.doClick(0);
				return 0;
			}
		});
	}

	@Test
	public void runsAModuleOnAnImageOpenedThroughTheFilesMenu() throws Exception
	{
		// as ImageJ starts the entry of plugins.config
		IJ.runPlugIn("CellsLauncher_", "");
		JFrame main = window("Trees or planT Organs And STructures analyzER - CLR.2.3.5");
		assertNotNull(main);
		File image = new File(tmp.newFolder("in"), "grid.tif");
		IJ.saveAsTiff(Runs.cells(4, 4, 34, 34, 6), image.getPath());
		File out = tmp.newFolder("out");
		click(find(main.getJMenuBar(), "open Image"), "open=[" + image.getPath() + "]");
		String o = out.getPath();
		click(find(main, "automated CELls analyzER"), "pixel=0.5 thresholds=100 -=3 output=[" + o + "] output_0=[" + o
				+ "] output_1=[one results file per image] output_2=png");
		assertTrue(Files.readAllLines(new File(out, "grid.txt").toPath()).size() > 1);
		assertTrue(new File(out, "grid.png").exists());
	}

	/** With ImageJ's own window open, as the start opens it, the image opened goes to the tool bar. */
	@Test
	public void runsAModuleWhileImageJRuns() throws Exception
	{
		ImageJ ij = new ImageJ(ImageJ.NO_SHOW);
		try {
			runsAModuleOnAnImageOpenedThroughTheFilesMenu();
		} finally {
			// Keeps quitting from exiting the JVM, then waits up to 100 × 50 ms = 5 s for the
			// instance to clear, so that later tests start with no ImageJ running.
			ij.exitWhenQuitting(false);
			ij.quit();
			for (int i = 0; i < 100 && IJ.getInstance() != null; i++) IJ.wait(50);
		}
	}
}
