package helpers;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.process.ColorProcessor;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a module as the program does, its GenericDialog answered through ImageJ's macro options,
 * and makes the images the tests feed it.
 */
public class Runs
{
	/** Calls the job in a thread named as ImageJ's macro runner, with the dialog's answers. */
	public static int answered(final String options, final Callable<Integer> job) throws Exception
	{
		// Holds either the job's result or what it threw.
		final AtomicReference<Object> result = new AtomicReference<Object>();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// ImageJ's Macro.getOptions answers only threads whose name starts with "Run$_",
				// hence the thread's name.
				Macro.setOptions(Thread.currentThread(), options);
				try {
					result.set(job.call());
				} catch (Throwable e) {
					result.set(e);
				}
			}
		}, "Run$_test");
		thread.start();
		thread.join();
		// Exceptions are rethrown as they are; other throwables are wrapped in a RuntimeException.
		if (result.get() instanceof Exception) throw (Exception) result.get();
		if (result.get() instanceof Throwable) throw new RuntimeException((Throwable) result.get());
		// A null result would throw NullPointerException on unboxing.
		return (Integer) result.get();
	}

	/**
	 * Calls the job with no answers and closes its first dialog as the user's Cancel does.
	 */
	public static int cancelled(final Callable<Integer> job) throws Exception
	{
		Thread closer = new Thread(new Runnable() {
			public void run() {
				// Polls up to 600 * 50 ms = 30 s. If no dialog shows, the closer just ends and the
				// job goes on.
				for (int i = 0; i < 600; i++) {
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof ij.gui.GenericDialog && w.isShowing()) {
							// Closing the GenericDialog's window answers it as Cancel does.
							w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
							return;
						}
					IJ.wait(50);
				}
			}
		});
		closer.start();
		// The job runs on the calling thread, which has no macro options, so its dialog really
		// shows.
		int ret = job.call();
		closer.join();
		return ret;
	}

	/**
	 * Stained cross-section: white lumens in red walls, on a grid of rows x cols cells, each
	 * lumen lumenWidth x lumenHeight, walls wall pixels thick, with some pixel noise and blurred edges.
	 */
	public static ImagePlus cells(int rows, int cols, int lumenWidth, int lumenHeight, int wall)
	{
		// For example, cells(5, 8, 30, 20, 6) gives 8 * 36 + 6 = 294 by 5 * 26 + 6 = 136 px.
		int width = cols * (lumenWidth + wall) + wall;
		int height = rows * (lumenHeight + wall) + wall;
		ColorProcessor cp = new ColorProcessor(width, height);
		// A fixed seed gives the same image on every run.
		Random random = new Random(7);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// The first wall pixels of each period, in x and in y, are wall; the rest is
				// lumen.
				boolean lumen = (x % (lumenWidth + wall)) >= wall && (y % (lumenHeight + wall)) >= wall;
				// Noise runs from -10 to 10; lumen red takes only half of it.
				int noise = random.nextInt(21) - 10;
				int r = lumen ? 245 + noise / 2 : 200 + noise;
				int g = lumen ? 240 + noise : 40 + noise;
				int b = lumen ? 240 + noise : 50 + noise;
				cp.set(x, y, (r << 16) | (g << 8) | b);
			}
		// the optics blur the edges a little
		cp.blurGaussian(1.5);
		return new ImagePlus("cells", cp);
	}

	/** Saves the image under that name and opens it again from disk, as the Files menu does. */
	public static ImagePlus onDisk(ImagePlus imp, File folder, String name)
	{
		folder.mkdirs();
		String path = new File(folder, name).getPath();
		// The format is taken from the name's extension.
		IJ.saveAs(imp, name.substring(name.lastIndexOf('.') + 1), path);
		return IJ.openImage(path);
	}

	public static File folder(File parent, String name)
	{
		File folder = new File(parent, name);
		folder.mkdirs();
		return folder;
	}
}
