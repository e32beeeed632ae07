package gui;

import dordaza.Dordaza;

import lanvidor.Lanvidor;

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

import surfol.Surfol;
import surfol.SurfolEducation;
import surfol.SurfolWithAids;

/**
 * This class is the frame of tools bar.
 * For each tool, an action is defined at each button.
 */
public class ToolsBar 
extends JToolBar
implements ActionListener
{
	/* imagePlus contrôleur de l'image */
	private ImagePlus imagePlus = null;
	private int opening;
	static int FILE_OPENING= 1;
	static int FOLDER_OPENING= 2;
	static int STACK_OPENING= 3;

	private JButton ijButton = null;	
	
	private JButton lanvidorButton = null;
	private JButton dordazaButton = null;
	private JButton coalerButton = null;
	private JButton ringerButton;
	private JButton leaverButton = null;
	private JButton leaverWAButton = null;
	private JButton leaverEButton = null;
	private JButton nerverButton = null;
	private JButton testsButton;
	private JButton settingsButton;
	
	/** Creates the  tools bar with an ImageJ tool, the analyzer tools, a Test tool and a Settings tool*/
	public ToolsBar()
	{
		// These start out null and are set in addButtons.
		ringerButton=null;
		settingsButton = null;
		/* Ajout des Boutons à la tool bar*/
		this.addButtons(this);	
	}
	
	/**
	 * Buttons show left to right in this order.
	 */
	protected void addButtons(JToolBar toolBar) 
	{

		this.ijButton=makeNavigationButton(getImage("microscope45.jpg"),
				"ImageJ",
				"ImageJ managing",
				"ij");
		toolBar.add(ijButton);
		
		//Second button
		this.lanvidorButton=makeNavigationButton(getImage("lanvidor45.jpg"),
	                            "lanvidor",
	                            "automated CELls analyzER",
	                            "analyzer");
	    
		toolBar.add(this.lanvidorButton);
		
		// Third button
		this.dordazaButton=makeNavigationButton(getImage("dordaza45.jpg"),
                            "dordaza",
                            "automated CEll FILes analyzER",
                            "analyzer");
    
	    toolBar.add(this.dordazaButton);

	    // Fourth button
		this.coalerButton=makeNavigationButton(getImage("coaler45no.jpg"),
                            "coaler",
                            "automated Cell cLUSTers analyzER - to come",
                            "analyzer");
    
	    toolBar.add(this.coalerButton);
	    
	    //Fifth button
		this.ringerButton=makeNavigationButton(getImage("ringer45.jpg"),
                            "ringer",
                            "automated RINGs analyzER - soon available",
                            "analyzer");
    
	    toolBar.add(this.ringerButton);
	    
	    //Sixth button
		this.leaverButton=makeNavigationButton(getImage("leaver45.jpg"),
	                            "leaver (without aid)",
	                            "automated LEAVes analyzER for great-scale analysis",
	                            "evaluation");
	    
		toolBar.add(this.leaverButton);

		// Seventh button
		this.leaverWAButton=makeNavigationButton(getImage("leaver45b.jpg"),
                "leaverWA",
                "automated LEAVes analyzER for great-scale analysis With Aids",
                "evaluation");

		toolBar.add(this.leaverWAButton);
		
		// Eighth button
		this.leaverEButton=makeNavigationButton(getImage("leaver45e.jpg"),
                "leaverE",
                "automated LEAVes analyzER for great-scale analysis (Education)",
                "education");

		toolBar.add(this.leaverEButton);
		
		//Ninth button
		this.nerverButton=makeNavigationButton(getImage("nerver45no.jpg"),
                            "nerver",
                            "automated NERVes analyzER - to come",
                            "analyzer");
    
	    toolBar.add(this.nerverButton);
	    
	    // Tenth Button
		this.testsButton=makeNavigationButton(getImage("test45no.jpg"),
	                            "tests",
	                            "test environment - to come",
	                            "testing");
	    
		toolBar.add(this.testsButton);
	 
		 // Eleventh Button 
		this.settingsButton =makeNavigationButton(getImage("outils45.jpg"),
	                            "settings",
	                            "user preferences",
	                            "setting");
		toolBar.add(this.settingsButton);		
	}

	protected Image getImage(String filename){
		/** Returns an image to use on a navigation button.*/
		
		String imageicon="/resources/"+filename;
		// Images are read from /resources on the classpath. A missing file makes getResource
		// return null.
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
		// Every button shares this listener; actionPerformed tells them apart by event source.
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
		else if (_event.getSource().equals(this.lanvidorButton)) {
			// Preferences are read on every click, so changes take effect on the next run.
			Preferences prefs=Preferences.getInstance();
//Le plugin Lanvidor prend deux arguments : le chemin de sauvegarde pour les images de sortie et le chemin de sauvegarde pour les resultats de l'analyse. Il faut recuperer ces informations puis construire l'objet cl, puis finalement appeler la methode make avec les arguments qu'il faut.
			Lanvidor cl= new Lanvidor(prefs.getOutputImagesDirectory(), prefs.getOutputResultsDirectory());
			if (this.getImagePlus() != null){ //l'image n'est pas null lorsqu'elle a été chargée 
			cl.make("go", this.getImagePlus(), this.getOpening());
			}
		}
		else if (_event.getSource().equals(this.dordazaButton)) {
			Preferences prefs=Preferences.getInstance();
//Le plugin Dordaza prend notamment le chemin de sauvegarde pour les images de sortie, le chemin de sauvegarde pour les resultats de l'analyse et le format des images. Il faut recuperer ces informations puis construire l'objet fc, puis finalement appeler la methode make avec les arguments qu'il faut.
			Dordaza fc= new Dordaza(prefs.getOutputImagesDirectory(), prefs.getOutputResultsDirectory(), false, prefs.getImagesFormat());
			if (this.getImagePlus() != null){ //l'image n'est pas null lorsqu'elle a été chargée 
			fc.make("go", this.getImagePlus(), this.getOpening());
			}
		}		
		else if (_event.getSource().equals(this.leaverButton)) {
			Preferences prefs=Preferences.getInstance();
//			Le plugin Surfol prend notamment le chemin de sauvegarde pour les
//			images de sortie et le chemin de sauvegarde pour les resultats de l'analyse. Il faut recuperer ces informations puis construire l'objet sf, puis finalement appeler la methode make avec les arguments qu'il faut.
			Surfol sf= new Surfol("300", 100.0, 1.0, prefs.getOutputImagesDirectory(), prefs.getOutputResultsDirectory(), true, prefs.getImagesFormat(), prefs.getResultsFormat());
			if (this.getImagePlus() != null){ //l'image n'est pas null lorsqu'elle a été chargée 
			sf.make("go", this.getImagePlus(), this.getOpening());
		}

		}
		
		else if (_event.getSource().equals(this.leaverWAButton)) {
			Preferences prefs=Preferences.getInstance();
			
			SurfolWithAids sfa= new SurfolWithAids("300", 100.0, 1.0, prefs.getOutputImagesDirectory(), prefs.getOutputResultsDirectory(), true, prefs.getImagesFormat(), prefs.getResultsFormat());
			if (this.getImagePlus() != null){ //l'image n'est pas null lorsqu'elle a été chargée 
			sfa.make("go", this.getImagePlus(), this.getOpening());
			}
		}
		
		else if (_event.getSource().equals(this.leaverEButton)) {
			Preferences prefs=Preferences.getInstance();
			
			SurfolEducation sfe= new SurfolEducation("300", 100.0, 1.0, prefs.getOutputImagesDirectory(), prefs.getOutputResultsDirectory(), true, prefs.getImagesFormat(), prefs.getResultsFormat());
			if (this.getImagePlus() != null){ //l'image n'est pas null lorsqu'elle a été chargée 
			sfe.make("go", this.getImagePlus(), this.getOpening());
			}
		}
		
		
		else if (_event.getSource().equals(this.ringerButton)) {
			Preferences prefs=Preferences.getInstance();
			// l'image n'est pas null lorsqu'elle a été chargée 
			if (this.getImagePlus() != null){ 
				// RingerL also takes the image in its constructor, so it is built only after the
				// null check.
				RingerL rl= new RingerL(
						this.getImagePlus(), 
						prefs.getOutputImagesDirectory(), 
						prefs.getOutputResultsDirectory(), 
						prefs.getImagesFormat(), 
						prefs.getResultsFormat());
			rl.make("go", this.getImagePlus(), this.getOpening());
			}
		}
		
		else if (_event.getSource().equals(this.testsButton)) {
			// the test environment does nothing yet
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
		
		// Expects one of the opening constants; the value is passed unchanged to make().
		this.opening=status;
	}
	
}
