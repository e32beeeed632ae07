/*
 * Presents a tabbed dialog for editing the Preferences singleton: working directories picked with
 * a folder chooser, output image and result formats, and the Swing look and feel. Picks are held
 * in this dialog's fields and read-only text boxes. Apply copies them into the singleton and
 * closes; Save copies them, persists them with savePreferences and closes; Close and the window
 * close box write nothing. A look-and-feel pick is applied to the UI at once, whether or not it is
 * later applied or saved. Both constructors build and show the dialog, so a modal one blocks its
 * creator until closed.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import kernel.Preferences;

public class PreferencesDialog extends JDialog implements ActionListener
{

    /**
     * Read once at class load; its order fixes the look-and-feel combo entries, so a selected
     * index maps straight back to the matching class name.
     */
    private static final UIManager.LookAndFeelInfo[] LIST_L_AND_F
        = UIManager.getInstalledLookAndFeels();

    private JComboBox lookandfeelList;
    private JComboBox imagesFormatList;
    private JComboBox resultsFormatList;
    private JComponent folderPanel;
    private JComponent formatPanel;
    private JComponent stylePanel;
    private JComponent drawingPanel;

    private JFileChooser fc;

    private JFrame parent;

    private JTabbedPane tabbedPane;
    
    private JButton applyButton;
    private JButton saveButton;
    private JButton closeButton;
    private JButton helpButton;
    private JButton colorButton;

    private JButton inputImagesButton;
    private JButton outputImagesButton;
    private JButton outputResultsButton;
    private JButton tmpButton;

    private JTextField inputImagesTextField;
    private JTextField outputImagesTextField;
    private JTextField outputResultsTextField;
    private JTextField tmpTextField;
    
    private Preferences prefs = Preferences.getInstance();
    /**
     * The three pending choices start from the current preferences, so Apply or Save without
     * touching a combo box writes the existing values back unchanged.
     */
    private String lookAndFeel = prefs.getLookAndFeel();
    private String imagesFormat = prefs.getImagesFormat();
    private String resultsFormat = prefs.getResultsFormat();


    /**
     * With no owner, parent stays null and a look-and-feel change refreshes only this dialog.
     */
    public PreferencesDialog(boolean _modal)
    {
        super();
        setModal(_modal);
        initComponents();
    }

    /**
     * The owner frame is kept so a look-and-feel change can refresh it along with the dialog.
     */
    public PreferencesDialog(JFrame _parent, boolean _modal)
    {
        super(_parent, _modal);
        parent = _parent;
        initComponents();
    }

    /**
     * One chooser serves all four folder buttons, and directories-only mode guarantees the picked
     * path is a folder. setVisible comes last so every component and listener exists before the
     * dialog appears.
     */
    private void initComponents()
    {
        fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        folderPanel = makeFoldersPanel();
        formatPanel = makeFormatPanel();
        stylePanel = makeStylesPanel();
        // One empty border object pads all three tabs, 20 pixels at top and sides and 5 at the
        // bottom.
        Border padding = BorderFactory.createEmptyBorder(20,20,5,20);
        folderPanel.setBorder(padding);
        formatPanel.setBorder(padding);
        stylePanel.setBorder(padding);
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("working folders", null, folderPanel, null);
        tabbedPane.addTab("output format", null, formatPanel, null);
        tabbedPane.addTab("look and feel", null, stylePanel, null);
        p.add(tabbedPane, BorderLayout.NORTH);


        JPanel buttonsBar = new JPanel(new FlowLayout());
        applyButton = new JButton("Apply");

        applyButton.setMnemonic(1);
        applyButton.addActionListener(this);

        saveButton = new JButton("Save");
        saveButton.setMnemonic(19);
        saveButton.addActionListener(this);

        closeButton = new JButton("Close");
        closeButton.setMnemonic(3);
        closeButton.addActionListener(this);

        helpButton = new JButton("Help");
        helpButton.setMnemonic(8);
        helpButton.addActionListener(this);

        buttonsBar.add(applyButton);
        buttonsBar.add(saveButton);
        buttonsBar.add(closeButton);
        buttonsBar.add(helpButton);
        
        p.add(buttonsBar, BorderLayout.SOUTH);

        setContentPane(p);
        setTitle("TOASTER preferences");

        setSize(800,300);

        // The close box goes through closeDialog, which hides and disposes exactly like the Close
        // button, so no preference is written.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });


        setVisible(true);
    }

    /**
     * Buttons keep the default gridwidth and weightx 0, so they stay at natural width; each text
     * field then sets gridwidth REMAINDER and weightx 1, ending its row and taking all extra
     * width. setConstraints stores a copy, so changing c later leaves earlier components
     * untouched, and the add order pairs one button with one field per row.
     */
    protected JComponent makeFoldersPanel()
    {
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

	panel.setLayout(gridbag);

	c.fill = GridBagConstraints.BOTH;

	c.weightx = 0.0;

	inputImagesButton = new JButton("input images");
	gridbag.setConstraints(inputImagesButton, c);
	inputImagesButton.addActionListener(this);

	outputImagesButton = new JButton("output images");
	gridbag.setConstraints(outputImagesButton, c);
	outputImagesButton.addActionListener(this);

	outputResultsButton = new JButton("output results");
	gridbag.setConstraints(outputResultsButton, c);
	outputResultsButton.addActionListener(this);

	tmpButton = new JButton("temporary files");
	gridbag.setConstraints(tmpButton, c);
	tmpButton.addActionListener(this);

	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;

	// Red marks a folder that Preferences reports as undefined; the field is read-only, so a path
	// can change only through the chooser.
	inputImagesTextField = new JTextField(prefs.getInputImagesDirectory());
        if(prefs.isInputImagesDirectoryNotDefined()) {
            inputImagesTextField.setForeground(Color.red);
        } else {
            inputImagesTextField.setForeground(Color.black);
        }
	inputImagesTextField.setEditable(false);
	gridbag.setConstraints(inputImagesTextField, c);

	outputImagesTextField = new JTextField(prefs.getOutputImagesDirectory());
        if(prefs.isOutputImagesDirectoryNotDefined()) {
            outputImagesTextField.setForeground(Color.red);
        } else {
            outputImagesTextField.setForeground(Color.black);
        }
	outputImagesTextField.setEditable(false);
	gridbag.setConstraints(outputImagesTextField, c);

	outputResultsTextField = new JTextField(prefs.getOutputResultsDirectory());
        if(prefs.isOutputResultsDirectoryNotDefined()) {
            outputResultsTextField.setForeground(Color.red);
        } else {
            outputResultsTextField.setForeground(Color.black);
        }
	outputResultsTextField.setEditable(false);
	gridbag.setConstraints(outputResultsTextField, c);

	tmpTextField = new JTextField(prefs.getTmpDirectory());
        if(prefs.isTmpDirectoryNotDefined()) {
            tmpTextField.setForeground(Color.red);
        } else {
            tmpTextField.setForeground(Color.black);
        }
	tmpTextField.setEditable(false);
	gridbag.setConstraints(tmpTextField, c);

	panel.add(inputImagesButton);
	panel.add(inputImagesTextField);
	panel.add(outputImagesButton);
	panel.add(outputImagesTextField);
	panel.add(outputResultsButton);
	panel.add(outputResultsTextField);
	panel.add(tmpButton);
	panel.add(tmpTextField);

	return panel;
    }


    /**
     * Builds two combo boxes for image and result formats and preselects the stored value.
     */
    protected JComponent makeFormatPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JLabel oifLabel = new JLabel("Select the output images format");
        oifLabel.setVerticalAlignment(JLabel.TOP);
        String[] oifNames = new String[5];
        oifNames[0] = "bmp";
        oifNames[1] = "gif";
        oifNames[2] = "jpeg";
        oifNames[3] = "png";
        oifNames[4] = "tif";

        imagesFormatList = new JComboBox(oifNames);
        // The stored format is matched only in the listed spellings, all lower or all upper case,
        // with jpg also accepted for jpeg; for example "JPG" selects "jpeg". A value matching none
        // leaves the first entry, bmp, selected, while the pending imagesFormat keeps the stored
        // text until the user picks again.
        if(prefs.getImagesFormat().compareTo("BMP") == 0 || 
                             prefs.getImagesFormat().compareTo("bmp") == 0) {
            imagesFormatList.setSelectedItem("bmp");
        } else if(prefs.getImagesFormat().compareTo("GIF") == 0 ||
                             prefs.getImagesFormat().compareTo("gif") == 0) {
            imagesFormatList.setSelectedItem("gif");
        } else if(prefs.getImagesFormat().compareTo("JPEG") == 0 || 
                  prefs.getImagesFormat().compareTo("jpeg") == 0 ||
                  prefs.getImagesFormat().compareTo("JPG") == 0 || 
                  prefs.getImagesFormat().compareTo("jpg") == 0) {
            imagesFormatList.setSelectedItem("jpeg");
        } else if(prefs.getImagesFormat().compareTo("PNG") == 0 || 
                             prefs.getImagesFormat().compareTo("png") == 0) {
            imagesFormatList.setSelectedItem("png");
        } else if(prefs.getImagesFormat().compareTo("TIF") == 0 || 
                  prefs.getImagesFormat().compareTo("tif") == 0) {
            imagesFormatList.setSelectedItem("tif");
        }
            
        // The listener is added after the preselection, so setting the initial item does not fire
        // actionPerformed and overwrite the pending format.
        imagesFormatList.addActionListener(this);

        panel.add(oifLabel);
        imagesFormatList.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(imagesFormatList);

        JLabel orfLabel = new JLabel("Select the output results format");
        String[] orfNames = new String[2];
        orfNames[0] = "csv";
        orfNames[1] = "txt";

        resultsFormatList = new JComboBox(orfNames);
        if(prefs.getResultsFormat().compareTo("CSV") == 0 || 
           prefs.getResultsFormat().compareTo("csv") == 0) {
            resultsFormatList.setSelectedItem("csv");
        } else if(prefs.getResultsFormat().compareTo("TXT") == 0 ||
                  prefs.getResultsFormat().compareTo("txt") == 0) {
            resultsFormatList.setSelectedItem("txt");
        }
        resultsFormatList.addActionListener(this);

        panel.add(orfLabel);
        resultsFormatList.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(resultsFormatList);

        // The earlier BoxLayout is replaced here by a five-row grid; the four components fill rows
        // in add order, label then combo twice, leaving the last row empty.
        panel.setLayout(new GridLayout(5, 1));

        return panel;
    }

    protected JComponent makeStylesPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JLabel filler = new JLabel("Select one style from the list:");
        filler.setVerticalAlignment(JLabel.TOP);
        // Finds the index of the stored look-and-feel name among the installed ones; if none
        // matches, ind stays 0 and the first installed style is shown.
        String[] names = new String[LIST_L_AND_F.length];
        byte ind = 0;
        for(byte b = 0; b < LIST_L_AND_F.length; b++) {
            names[b] = LIST_L_AND_F[b].getName();
            if(names[b].equals(prefs.getLookAndFeel())) {
                ind = b;
            }
        }
        lookandfeelList = new JComboBox(names);
        lookandfeelList.setSelectedIndex(ind);
        lookandfeelList.addActionListener(this);

        panel.add(filler);
        
        lookandfeelList.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(lookandfeelList);

        // Three rows for two components, so the label and combo sit in the top two thirds of the
        // tab.
        panel.setLayout(new GridLayout(3, 1));

        return panel;
    }
    
    /**
     * Apply and Save write the same seven values from the text fields and pending fields; only
     * Save also persists them. Help only logs to the console.
     */
    public void actionPerformed(ActionEvent _evt)
    {
        System.out.println("event");
        
        if( _evt.getSource().equals(applyButton) ) {
            prefs.setInputImagesDirectory(inputImagesTextField.getText());
            prefs.setOutputImagesDirectory(outputImagesTextField.getText());
            prefs.setOutputResultsDirectory(outputResultsTextField.getText());
            prefs.setTmpDirectory(tmpTextField.getText());
            prefs.setLookAndFeel(lookAndFeel);
            prefs.setImagesFormat(imagesFormat);
            prefs.setResultsFormat(resultsFormat);
            // Black marks the shown paths as committed, replacing the red or blue set earlier.
            inputImagesTextField.setForeground(Color.black);
            outputImagesTextField.setForeground(Color.black);
            tmpTextField.setForeground(Color.black);

            System.out.println("Apply preferences");
            setVisible(false);
            dispose();
        } else if( _evt.getSource().equals(saveButton) ) {
            prefs.setInputImagesDirectory(inputImagesTextField.getText());
            prefs.setOutputImagesDirectory(outputImagesTextField.getText());
            prefs.setOutputResultsDirectory(outputResultsTextField.getText());
            prefs.setTmpDirectory(tmpTextField.getText());
            prefs.setLookAndFeel(lookAndFeel);
            prefs.setImagesFormat(imagesFormat);
            prefs.setResultsFormat(resultsFormat);
            prefs.savePreferences();
            inputImagesTextField.setForeground(Color.black);
            outputImagesTextField.setForeground(Color.black);
            tmpTextField.setForeground(Color.black);
        
            System.out.println("Save preferences");
            setVisible(false);
            dispose();
        } else if( _evt.getSource().equals(closeButton) ) {


            System.out.println("Close preferences dialog");
            setVisible(false);
            dispose();
        } else if(_evt.getSource().equals(helpButton)) {


            System.out.println("Open help file");

        } else if( _evt.getSource().equals(inputImagesButton) ) {
            fc.setDialogTitle("Define the input images directory");
            int returnVal = fc.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                inputImagesTextField.setText(file.getPath());
                inputImagesTextField.setForeground(Color.blue);
            }
        } else if( _evt.getSource().equals(outputImagesButton) ) {
            fc.setDialogTitle("Define the output images directory");
            int returnVal = fc.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                outputImagesTextField.setText(file.getPath());
                outputImagesTextField.setForeground(Color.blue);
            }
        } else if( _evt.getSource().equals(outputResultsButton) ) {
            fc.setDialogTitle("Define the output results directory");
            int returnVal = fc.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                outputResultsTextField.setText(file.getPath());
                outputResultsTextField.setForeground(Color.blue);
            }
        } else if( _evt.getSource().equals(tmpButton) ) {
            fc.setDialogTitle("Define the temporary directory");
            int returnVal = fc.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                tmpTextField.setText(file.getPath());
                tmpTextField.setForeground(Color.blue);
            }
        } else if( _evt.getSource().equals(lookandfeelList) ) {
            // The selected index points into LIST_L_AND_F because the combo was filled in that
            // same order, giving the class name to install.
            lookAndFeel = (String)(lookandfeelList.getSelectedItem());
            System.out.println("Choice style : " + lookAndFeel);
            byte b = (byte)lookandfeelList.getSelectedIndex();
            String style = LIST_L_AND_F[b].getClassName();
            System.out.println("Style : " + style);
            try {
                // Installing a look and feel affects only components created afterwards, so
                // existing trees must be refreshed; any failure is printed and the old style
                // stays.
                UIManager.setLookAndFeel(style);
                // The tree refresh is queued on the event thread, so it runs after this listener
                // returns; the dialog is refreshed too, and the owner frame when there is one.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    SwingUtilities.updateComponentTreeUI(PreferencesDialog.this);
                    if (parent != null) SwingUtilities.updateComponentTreeUI(parent);
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if( _evt.getSource().equals(imagesFormatList) ) {
            // Only held as pending; the value is the lower-case list entry and reaches Preferences
            // on Apply or Save.
            imagesFormat = (String)(imagesFormatList.getSelectedItem());
            System.out.println("Choice images format : " + imagesFormat);
        } else if( _evt.getSource().equals(resultsFormatList) ) {
            resultsFormat = (String)(resultsFormatList.getSelectedItem());
            System.out.println("Choice results format : " + resultsFormat);
        }

    }

    /**
     * Same effect as Close: hides and releases the dialog without touching the preferences.
     */
    private void closeDialog(WindowEvent _evt)
    {
        setVisible(false);
        dispose();
    }

}
