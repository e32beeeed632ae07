/*
 * Holds the row of module buttons shown in the launcher panel, along with the image the analysis
 * will run on. A launcher stores an ImagePlus and an opening code through setImagePlus and
 * setOpening. Pressing the coaler button builds a Coaler from the output directories and image
 * format in the shared Preferences, then passes it that image and code. The ImageJ button shows or
 * hides the running ImageJ window, and the settings button opens the preferences dialog.
 */
package gui;

import coaler.Coaler;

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

public class CoalerToolsBar extends JToolBar implements ActionListener {

  private ImagePlus imagePlus = null; 
  private int opening;
  
  /**
   * Codes stored by setOpening and passed unchanged to Coaler.make; they are package-visible and
   * not final, so any class in gui can read or reassign them.
   */
  static int FILE_OPENING = 1;
  static int FOLDER_OPENING = 2;
  static int STACK_OPENING = 3;
  
	private JButton ijButton         = null;
  private JButton lanvidorButton       = null;
  private JButton dordazaButton      = null;
  private JButton coalerButton     = null;
  private JButton testsButton;
  private JButton settingsButton    = null;
  
  /**
   * Constructor.
   */
  public CoalerToolsBar() {
  	addButtons(this);
  }
  
  /**
   * Adds the navigation buttons to the tool bar
   */
  protected void addButtons(javax.swing.JToolBar toolBar) {
    
    // Arguments are image, action command, tooltip and fallback text, in that order.
    ijButton = makeNavigationButton(
        getImage("microscope45.jpg"),
        "ImageJ", "ImageJ managing",
        "ij"
        );
    toolBar.add(ijButton);
    
    lanvidorButton = makeNavigationButton(
        getImage("lanvidor45no.jpg"),
        "lanvidor", "automated CELls analyzER",
        "analyzer"
        );
    toolBar.add(lanvidorButton);

    dordazaButton = makeNavigationButton(
        getImage("dordaza45no.jpg"),
        "dordaza", "automated CEll FILes analyzER",
        "analyzer"
        );
    toolBar.add(dordazaButton);

    coalerButton = makeNavigationButton(
        getImage("coaler45.jpg"),
        "coaler", "automated Coal identifiER",
        "identifier"
        );
    toolBar.add(coalerButton);

    settingsButton = makeNavigationButton(
        getImage("outils45.jpg"),
        "settings", "user preferences",
        "setting"
        );
    toolBar.add(settingsButton);
  }

  protected Image getImage(String filename) {
  	// An absolute classpath path, so images are looked up in the root /resources folder whatever
  	// the package of this class.
  	String imageicon = "/resources/" + filename;
		return Toolkit.getDefaultToolkit().getImage( 
		  getClass().getResource( imageicon ) );
  }
  
  /**
   * Getter.
   * @return Image plus image 
   */
  private ImagePlus getImagePlus() {
    return this.imagePlus;
  }
  
  /**
   * Getter.
   * @return int opening 
   */
  private int getOpening() {
    return this.opening;
  }
  
  /**
   * Builds the buttons for the bars
   */
  protected JButton makeNavigationButton(
      java.awt.Image _image, 
      String _actionCommand,
      String _toolTipText, 
      String _altText) {
    JButton button = new JButton();
    button.setActionCommand(_actionCommand);
    button.setToolTipText(_toolTipText);
    button.addActionListener(this);
    // ImageIcon waits for the image to load; a missing or unreadable image reports a width of -1,
    // so the button shows its fallback text instead, e.g. analyzer.
    ImageIcon ic = new ImageIcon(_image);
    if(ic.getIconWidth() > 0) button.setIcon(ic);
    else button.setText(_altText);
    return button;
  }

  // managing actions 
  public void actionPerformed( ActionEvent _event ) {

  	if (_event.getSource().equals(ijButton)) {
      toggleImageJ();
  	}
    else if (_event.getSource().equals(lanvidorButton)) {
  	}
    else if (_event.getSource().equals(dordazaButton)) {
  	}
    else if (_event.getSource().equals(coalerButton)) {
      // Preferences are read on each press, so changes made in the preferences dialog apply to the
      // next run.
      Preferences prefs = Preferences.getInstance();
      Coaler co = new Coaler(
          prefs.getOutputImagesDirectory(), 
          prefs.getOutputResultsDirectory(), 
          true,
          prefs.getImagesFormat()
          );
      // The Coaler is built even when no image is stored, but make runs only once a launcher has
      // stored one.
      if (getImagePlus() != null) {
        co.make("go", getImagePlus(), getOpening());
      }
    }
    else if(_event.getSource().equals(settingsButton)) {
			new PreferencesDialog(true);
    }
	  
	}
    
  public void setImagePlus(ImagePlus imp) {
    this.imagePlus = imp;
  }
  
  public void setOpening(int status) {
    this.opening = status;
  }
  
 	/**
 	 * show to user the ImageJ application current instance if isn't showing
 	 * or hiding it if already shown 
 	 *
 	 */
	private void toggleImageJ() {
		// Requires ImageJ to be running, since IJ.getInstance() is used without a null check; each
		// press flips its frame between shown and hidden.
		if (IJ.getInstance().isShowing()){
		  IJ.getInstance().setVisible(false);
		}
		else{
			IJ.getInstance().setVisible(true);
		}
	}

}
