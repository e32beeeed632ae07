package gui;

import ij.IJ;
import ij.gui.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;

import javax.swing.JPanel;

/**
 *
 * A simple statu bar panel with an internal ProgressBar at the east position.
 */
public class StatusBar 
extends JPanel
{
	/** grayish as IJ background*/
	public Color backgroundColor=new Color(220,220,220);

	public static final Font SansSerif12 = new Font ("SansSerif", Font.PLAIN, 12);

	private static final long serialVersionUID = 1L;
	 
	/**
	 * An AWT Panel inside the Swing panel holds the label and the progress bar.
	 */
	private Panel statusBar=new Panel();
	
	/** Progress bar (IJ like) drawn on the statuBar panel. */
	private static ProgressBar progressBar = null;
	/* Label with the status text inside the panel */
	private static Label statusLine = null;

	
	
	/** Contruction of the panel which included a IJ-like statusline and progress bar
	 * @param width
	 * @param height
	 */
	public StatusBar(
			int width, 
			int height)
	{
		super();
	    
		// create statusBar as a panel inside this JPanel
	    // Size
	    statusBar.setPreferredSize(new Dimension(width, height));
	    statusBar.setLayout(new BorderLayout());
	    statusBar.setForeground(Color.black);
	    // StatusLine Label
	    statusLine=new Label();
	    statusLine.setFont(SansSerif12);
	    statusBar.add(statusLine, BorderLayout.CENTER);
	    // Progress Bar
	    progressBar = new ProgressBar(width/2, height);
	    statusBar.add(progressBar, BorderLayout.EAST);
	    this.add(statusBar, BorderLayout.PAGE_START);		
	}
	
	
	/** Shows the progress in the progress bar, or in the ImageJ one
	 * when no progress bar has been created.
	 * @param progress the progress value
	 */
	public static void showProgress(
			double progress)
	{
		// Before any StatusBar exists, progress goes to ImageJ's own bar.
		if (progressBar != null) {
			progressBar.show(progress, false);
		} else {
		    IJ.showProgress(progress);
		}
	}
	
	
	public static void showStatus(String s) {
		// Before any StatusBar exists, text goes to ImageJ's status line.
		if (statusLine != null) {
			statusLine.setText(s);
		} else {
		    IJ.showStatus(s);
		}
	}
}
