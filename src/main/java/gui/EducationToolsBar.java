package gui;

import ij.ImagePlus;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import kernel.Preferences;

import surfol.SurfolEducation;

/**
 * Toolbar for education mode: three icon buttons whose clicks come back to this same listener,
 * dispatched by comparing the event source with each stored button.
 */
public class EducationToolsBar extends JToolBar implements ActionListener {

	/**
	 * Image handed over by the launcher after an open; while it stays null the education button
	 * builds its analyser but runs nothing.
	 */
	private ImagePlus imagePlus = null;
	
	/**
	 * original images opening status before education mode
	 */
	private int opening ;
	
	/**
	 * images come from a file
	 */
	static int FILE_OPENING = 1 ;
	
	/**
	 * section images come from a folder
	 */
	static int FOLDER_OPENING = 2 ;
	
	/**
	 * section images come from a 3D stack
	 */
	static int STACK_OPENING = 3 ;
	
	/**
	 * Kept as fields because actionPerformed identifies the clicked button by identity against
	 * these references.
	 */
	private JButton ijButton = null ;
	private JButton leaverEdButton = null ;
	private JButton settingsButton = null ;

	public EducationToolsBar() {
		addButtons(this);
	}
	
	protected void addButtons(JToolBar toolBar) {
		// ImageJ
		ijButton = makeNavigationButton(getImage("microscope45.jpg"), "ImageJ", "ImageJ managing", "ij") ; 
		toolBar.add(ijButton) ;

		// leaverEd
		leaverEdButton = makeNavigationButton(getImage("leaver45e.jpg"), "leaverEd", "automated LEAVes analyzER for Education", "education") ; 
		toolBar.add(leaverEdButton) ;

		// settings
		settingsButton = makeNavigationButton(getImage("outils45.jpg"), "settings", "user preferences", "setting") ; 
		toolBar.add(settingsButton) ;
	}
	
	protected Image getImage(String filename) {
		// Resolved on the classpath, so the images must sit in a resources folder at the root of
		// the jar or classes directory.
		String imageicon = "/resources/"+filename ;
		return (Toolkit.getDefaultToolkit().getImage(getClass().getResource(imageicon))) ;
	}

	
	private ImagePlus getImagePlus() {
		return this.imagePlus ;
	}
	
	private int getOpening() {
		return this.opening ;
	}
	
	
	/**
	 * Create an icomatique JButton with the same params {action,tooltip}
	 *  !!! Warning : all JButtons does not have texts
	 * 
	 * @param _image : the icon for the new JButton
	 * @param _actionCommand : the action command
	 * @param _toolTipText : the tooltiptext for the new JButton
	 * @param _altText : the text used when there is no icon
	 * 
	 */
	protected JButton makeNavigationButton(Image _image,String _actionCommand,String _toolTipText, String _altText) {
		//Create and initialize the button.
		JButton button = new JButton();
		button.setActionCommand(_actionCommand);
		button.setToolTipText(_toolTipText);
		button.addActionListener(this);

		// A missing resource gives an empty icon, which shows the alternate text instead.
		ImageIcon ic = new ImageIcon(_image) ;
		if (ic.getIconWidth() > 0) {                 
			button.setIcon(ic);
		} 
		else {                                     
			button.setText(_altText);
		}
		
		return button;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent _event) {
		if (_event.getSource().equals(ijButton)) {
			toggleImageJ() ;
		}
		else if (_event.getSource().equals(leaverEdButton)) {
			Preferences prefs = Preferences.getInstance() ;
			// Preferences are read on every click, so directory and format changes made in the
			// settings dialog apply to the next run.
			SurfolEducation sfe = new SurfolEducation("300", 100.0, 1., prefs.getOutputImagesDirectory(),prefs.getOutputResultsDirectory(), true, prefs.getImagesFormat(), prefs.getResultsFormat()) ;
			if (this.getImagePlus() != null) 
				sfe.make("go",this.getImagePlus(),this.getOpening());
		}
		else if (_event.getSource().equals(settingsButton)) {
			new PreferencesDialog(true);
		}
	} 

	public void setImagePlus(ImagePlus imp) {
		this.imagePlus = imp ;
	}
	
	public void setOpening(int status) {
		this.opening = status ;
	}
	
	private void toggleImageJ() {
		// Toggles the shared ImageJ main window; this assumes ImageJ is already running, since
		// getInstance is dereferenced directly.
		if (ij.IJ.getInstance().isShowing()) {
			ij.IJ.getInstance().setVisible(false);
		}
		else {
			ij.IJ.getInstance().setVisible(true);
		}
	}
	
}
