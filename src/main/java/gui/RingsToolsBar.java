package gui;

import ij.IJ;
import ij.ImagePlus;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import kernel.Preferences;

import ringerL.RingerL;

/**
 * This class is the frame of tools bar.
 * For each tool, an action is defined at each button.
 */
public class RingsToolsBar 
extends JToolBar
implements ActionListener
{
	/* imagePlus contrôleur de l'image */
	private ImagePlus imagePlus = null;
	/**
	 * Holds one of the opening constants below. It stays 0 until setOpening is called.
	 */
	private int opening;
	/**
	 * These values (1, 2, 3) match those in ToolsBar, so either class's constants can be passed to
	 * the analyzers.
	 */
	static int FILE_OPENING= 1;
	static int FOLDER_OPENING= 2;
	static int STACK_OPENING= 3;

	private JButton ijButton = null;	
	private JButton ringerButton = null;
	private JButton testsButton;
	private JButton settingsButton = null;
	
	/** Creates the  tools bar with an ImageJ tool, a rings tool and a Settings tool*/
	public RingsToolsBar()
	{
		/* Ajout des Boutons à la tool bar*/
		this.addButtons(this);	
	}
	
	/**
	 * Buttons show in the order they are added.
	 */
	protected void addButtons(JToolBar toolBar) 
	{
		
		this.ijButton=makeNavigationButton(getImage("microscope45.jpg"),
				"ImageJ",
				"ImageJ managing",
				"ij");
		toolBar.add(ijButton);
		
		//Second button
		this.ringerButton=makeNavigationButton(getImage("ringer45.jpg"),
	                            "ringerL",
	                            "expert RINGs analyzER",
	                            "analyzer");
	    
		toolBar.add(this.ringerButton);
	    
	 // Button 
		this.settingsButton =makeNavigationButton(getImage("outils45.jpg"),
	                            "settings",
	                            "user preferences",
	                            "setting");
		toolBar.add(this.settingsButton);		
	}

	protected Image getImage(String filename){
		/** Returns an image to use on a navigation button.*/
		
		String imageicon="/resources/"+filename;
		// Images are read from /resources on the classpath. getResource returns null when the file
		// is missing.
		return Toolkit.getDefaultToolkit().getImage(getClass().getResource(imageicon));
	}

	/**
	 * @return the Image Plus pointer to the current image
	 */
	private ImagePlus getImagePlus() {
		
		return imagePlus;
	}
	
	
	/**
	 * 
	 * @return the opening type : file / folder / stack
	 */
	private int getOpening() {
		
		return opening;
	}


	protected JButton makeNavigationButton(Image _image,
			String _actionCommand,
			String _toolTipText,
			String _altText){
		/** Creates buttons for the component that does all of the work.*/
		
		JButton button = new JButton();
		button.setActionCommand(_actionCommand);
		button.setToolTipText(_toolTipText);
		// All buttons share this listener; actionPerformed tells them apart by event source.
		button.addActionListener(this);
		
		ImageIcon ic= new ImageIcon(_image);
		if (ic.getIconWidth() > 0) {
			button.setIcon(ic);
		} else { 
			button.setText(_altText);
		}
		return button;
	}
	
	
	/**
	 * Method with implementation of all the actions associated with the tools. 
	 */
	public void actionPerformed (ActionEvent _event)
	{
		
		if (_event.getSource().equals(this.ijButton)) {
			toggleImageJ();
		}
		else if (_event.getSource().equals(this.ringerButton)) {
			// Preferences are read on every click, so changed settings apply to the next run.
			Preferences prefs=Preferences.getInstance();
			// l'image n'est pas null lorsqu'elle a été chargée 
			if (this.getImagePlus() != null){ 
				// RingerL is built only once an image has been set. Without an image the button
				// does nothing.
				RingerL rl= new RingerL(
						this.getImagePlus(), 
						prefs.getOutputImagesDirectory(), 
						prefs.getOutputResultsDirectory(), 
						prefs.getImagesFormat(), 
						prefs.getResultsFormat());
			rl.make("go", this.getImagePlus(), this.getOpening());
			}
		}
		
		else if (_event.getSource().equals(this.settingsButton)) {
			// This opens the settings dialog without an owner frame.
			new PreferencesDialog(true);
		}
	}
	
	/**
	 * add an image to open in the tools.
	 * @param imp the image to open
	 */
	public void setImagePlus(ImagePlus imp) {
		this.imagePlus=imp;
	}
	

	/**
	 * Allows to manage the acess and closing the ImageJ interface.
	 */
	private void toggleImageJ(){
		
		// Shows or hides the ImageJ main window, depending on whether it is on screen now.
		if (IJ.getInstance().isShowing()){
			IJ.getInstance().setVisible(false);
		}
		else	{
			IJ.getInstance().setVisible(true);
		}
	}

	/**
	 * @param status - opening file status
	 */
	public void setOpening(int status) {
		
		this.opening=status;
	}
	
}
