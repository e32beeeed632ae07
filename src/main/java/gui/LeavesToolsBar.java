/*
 * Builds a Swing toolbar of six image buttons and turns their clicks into actions: showing or
 * hiding the ImageJ main window, running one of three analysis runners (Surfol, SurfolWithAids,
 * SurfolEducation) on the image held by the toolbar, or opening the modal preferences dialog. The
 * image and the opening mode are not loaded here; the caller must supply them through setImagePlus
 * and setOpening before a run. Each analysis click reads the output directories and formats from
 * the Preferences singleton at click time. It calls make only when an image is present.
 */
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

import surfol.Surfol;
import surfol.SurfolEducation;
import surfol.SurfolWithAids;

public class LeavesToolsBar extends JToolBar implements ActionListener {
    private ImagePlus imagePlus = null;
    /**
     * Handed unchanged to the runners' make call; the three constants below give its intended
     * values 1 to 3, and it stays 0 until setOpening is called.
     */
    private int opening;

    static int FILE_OPENING = 1;
    static int FOLDER_OPENING = 2;
    static int STACK_OPENING = 3;
    
    private JButton ijButton = null;
    private JButton leaverButton = null;
    private JButton leaverWAButton = null;
    private JButton leaverEdButton = null;
    private JButton nerverButton = null;
    private JButton settingsButton = null;



    public LeavesToolsBar() {
        super();
        addButtons(this);
    }



     /**
      * Every button gets this toolbar as its listener, so actionPerformed tells them apart by
      * comparing the event source with these fields; the add order fixes their left-to-right order
      * on the bar.
      */
     protected void addButtons(JToolBar _toolbar) {
        
		ijButton = makeNavigationButton(getImage("microscope45.jpg"), 
            "ImageJ", 
			"ImageJ managing", 
			"ij");
		_toolbar.add(ijButton);

		leaverButton = makeNavigationButton(getImage("leaver45.jpg"), 
            "leaver (without aid)", 
			"automated LEAVes analyzER for great-scale analysis", 
			"evaluation");
		_toolbar.add(leaverButton);

        leaverWAButton = makeNavigationButton(getImage("leaver45b.jpg"), 
            "leaverWA", 
			"automated LEAVes analyzER for great-scale analysis With Aids", 
			"evaluation");
		_toolbar.add(leaverWAButton);

        leaverEdButton = makeNavigationButton(getImage("leaver45e.jpg"), 
            "leaverEd", 
			"automated LEAVes analyzER for Education", 
			"education");
		_toolbar.add(leaverEdButton);

		nerverButton = makeNavigationButton(getImage("nerver45no.jpg"),
        	"nerver", 
			"automated NERVes analyzER - to come", 
			"analyzer");
		_toolbar.add(nerverButton);

		settingsButton = makeNavigationButton(getImage("outils45.jpg"),
        	"settings", 
			"user preferences", 
			"setting");
		_toolbar.add(settingsButton);
    }

    /**
     * The path is looked up through this class's resources, so the image files must be packaged
     * under a resources folder on the classpath next to the classes.
     */
    protected Image getImage(String filename) {
        String imageicon = "/resources/"+filename;

		return Toolkit.getDefaultToolkit().getImage(getClass().getResource(imageicon));

    }
    
    private ImagePlus getImagePlus()
    {
        return imagePlus;
    }

    private int getOpening()
    {
        return opening;
    }
    
	protected JButton makeNavigationButton(Image _image, 
		String _actionCommand, 
		String _toolTipText, 
		String _altText)
	{
		JButton button = new JButton();

		button.setActionCommand(_actionCommand);

		button.setToolTipText(_toolTipText);

		button.addActionListener(this);

		// ImageIcon waits for the image to finish loading, so a width of zero or less means it
		// could not be read, and the button then shows the alternate text instead.
		ImageIcon ic = new ImageIcon(_image);

		if (ic.getIconWidth() > 0) {
			button.setIcon(ic);
		} else {
			button.setText(_altText);
		}
        
		return button;
	}

    /**
     * Dispatch is by source identity, not by action command; an analysis runner is still built
     * when no image is set, but make runs only if one is.
     */
    public void actionPerformed(ActionEvent _event)
    {
        if(_event.getSource().equals(ijButton)) {
            toggleImageJ();
        } else if(_event.getSource().equals(leaverButton)) {
            // Preferences are read on each click, so folders and formats applied in the dialog
            // take effect on the next run without rebuilding the toolbar.
            Preferences prefs = Preferences.getInstance();
            Surfol sf = new Surfol("300", 
                100.0,
                1.0,
                prefs.getOutputImagesDirectory(),
                prefs.getOutputResultsDirectory(),
                true,
                prefs.getImagesFormat(),
                prefs.getResultsFormat());
            if(getImagePlus() != null) {
                sf.make("go", getImagePlus(), getOpening());
            } 
        } else if(_event.getSource().equals(leaverWAButton)) {
            Preferences prefs = Preferences.getInstance();
            SurfolWithAids sfa = new SurfolWithAids("300", 
                100.0,
                1.0,
                prefs.getOutputImagesDirectory(),
                prefs.getOutputResultsDirectory(),
                true,
                prefs.getImagesFormat(),
                prefs.getResultsFormat());
            if(getImagePlus() != null) {
                sfa.make("go", getImagePlus(), getOpening());
            } 
        } else if(_event.getSource().equals(leaverEdButton)) {
            Preferences prefs = Preferences.getInstance();
            SurfolEducation sfe = new SurfolEducation("300", 
                100.0,
                1.0,
                prefs.getOutputImagesDirectory(),
                prefs.getOutputResultsDirectory(),
                true,
                prefs.getImagesFormat(),
                prefs.getResultsFormat());
            if(getImagePlus() != null) {
                sfe.make("go", getImagePlus(), getOpening());
            } 
        } else if(_event.getSource().equals(settingsButton)) {
            // The dialog shows itself from its constructor and is modal here, so this call returns
            // only after the user closes it.
            new PreferencesDialog(true);
        } 
    }


    public void setImagePlus(ImagePlus imp) {
        imagePlus = imp;
    }

    public void setOpening(int status)
    {
        opening = status;
    }

	
    
    /**
     * Flips visibility of the running ImageJ frame; this relies on IJ.getInstance() returning an
     * existing ImageJ window.
     */
    private void toggleImageJ()
    {
        if(IJ.getInstance().isShowing()) {
            IJ.getInstance().setVisible(false);
        } else {
            IJ.getInstance().setVisible(true);
        }
    }


}
