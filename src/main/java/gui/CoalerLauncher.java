/*
 * Builds the main window of the coaler module: a frame with Files, Preferences and Help menus
 * above an ActionsPanel, from which it keeps the CoalerToolsBar. The frame listens to its own menu
 * items. When an image is opened through ImageJ, actionPerformed reads the current image from
 * WindowManager and hands it to the tool bar, together with a code saying how it was opened. The
 * tool bar later passes both to the analysis. All setup runs in the constructor, and both closing
 * the window and the quit item end the JVM.
 */
package gui;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.io.OpenDialog;
import ij.plugin.BrowserLauncher;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import kernel.Preferences;

/**
 * Serves as the listener for its own menu items and menus, so all menu handling stays in this one
 * frame.
 */
public class CoalerLauncher extends JFrame implements ActionListener, MenuListener {

	private static final long serialVersionUID = 1L;

	// toolBar of the plugin
	private CoalerToolsBar toolBar;

	// array of files
	public File[] listFiles;

	// Menu declarations	
	private JMenu fileMenu;
	private JMenu helpMenu;
	private JMenu prefMenu;  
	// Menu-items declarations
	private JMenuItem aboutItem;
	private JMenuItem aboutLicense;
	private JMenuItem helpItem;
	private JMenuItem openFile;
	private JMenuItem openFolder;
	private JMenuItem openStack;
	private JMenuItem overviewItem;
	private JMenuItem modifyItem;
	private JMenuItem newsItem;
	private JMenuItem saveItem;
	private JMenuItem quitItem;
	private JMenuItem websiteItem;
	private JCheckBoxMenuItem readonlyItem;

	//	FileChooser
	private JFileChooser fileChooser;

	/**
	 * Everything happens in the constructor: creating an instance builds, lays out and shows the
	 * window at once.
	 */
	public CoalerLauncher() {
		initialize();
	}

	private void initialize(){
		this.setFont(new Font("Dialog", Font.PLAIN, 10));
		this.setTitle("Trees or planT Organs And STructures analyzER - 4.1.a - module Coaler");
		// pack below resizes the frame to its content's preferred size, so the width and height
		// given here are replaced and only the position remains.
		this.setBounds(45, 25, 350, 240);
		this.setIconImage(getSoftLogo());
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				// Ends the whole JVM, not just this frame, so ImageJ windows and any other code in
				// the same process close with it.
				System.exit(0);
			}
		});
		// The menu bar is attached before pack so that its height is counted in the packed size.
		this.makeMenuBar();
		ActionsPanel actions = new ActionsPanel(5);
		// Kept so that the open actions can hand images to the tool bar living inside this same
		// panel.
		toolBar = actions.getCoalerToolsBar();
		actions.setOpaque(true);
		this.setContentPane(actions);
		this.pack();
		this.setVisible(true);
	}

	/**
	 * Dispatches by comparing the event source with the item fields set in makeMenuBar; JMenuItem
	 * does not override equals, so this is an identity test, and a source matching no field does
	 * nothing beyond the console trace.
	 */
	public void actionPerformed(ActionEvent _evt){
		System.out.println("event" + _evt);
		if (_evt.getSource().equals(openFile)){
			// get the default directory
			Preferences prefs = Preferences.getInstance();
			// Set before IJ.open so that the file dialog starts in the input directory held by the
			// shared Preferences.
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			IJ.open();
			// construction of the plusImage
			ImagePlus imp = WindowManager.getCurrentImage();
			getToolBar().setImagePlus(imp);
			// The tool bar keeps only the last image and code, so each open replaces what an
			// earlier one stored.
			getToolBar().setOpening(CoalerToolsBar.FILE_OPENING);
		}
		else if (_evt.getSource().equals(openFolder)){
			// get the default directory
			Preferences prefs = Preferences.getInstance();
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			// Same dialog as for a single image; only the opening code recorded below differs.
			IJ.open();
			// construction of the plusImage
			ImagePlus imp = WindowManager.getCurrentImage();
			getToolBar().setImagePlus(imp);
			getToolBar().setOpening(CoalerToolsBar.FOLDER_OPENING);
		}
		else if (_evt.getSource().equals(openStack)){
			// Runs ImageJ's image sequence import command, which asks the user for the images and
			// makes the resulting stack the current image.
			IJ.run("Image Sequence...");
			// construction of the plusImage
			ImagePlus imp = WindowManager.getCurrentImage();
			getToolBar().setImagePlus(imp);
			getToolBar().setOpening(ToolsBar.STACK_OPENING);
		}
		else if (_evt.getSource().equals(modifyItem)){
			System.out.println("modify preferences");
			new PreferencesDialog(this, true);
		}
		else if (_evt.getSource().equals(aboutItem)){
			new AboutToaster().setVisible(true);
		}
		else if (_evt.getSource().equals(aboutLicense)){
			new AboutLicense().setVisible(true);
		}
		else if (_evt.getSource().equals(websiteItem)){
			// Opens the page in the system browser through ImageJ's BrowserLauncher; no state of
			// this frame changes.
			new BrowserLauncher().run("http://software.example/index.php?page=toaster");
		}
		else if (_evt.getSource().equals(newsItem)){
			new BrowserLauncher().run("http://software.example/index.php?page=news");
		}
		else if (_evt.getSource().equals(overviewItem)){
			new BrowserLauncher().run("http://software.example/index.php?page=overview-2");
		}
		else if (_evt.getSource().equals(helpItem)){
			System.out.println("help Toaster");
		}
		else if (_evt.getSource().equals(quitItem)){
			System.out.println("quit application");
			System.exit(0);
		}
	}  

	/**
	 * The GIF is loaded from the classpath root under /resources, so it must be packaged with the
	 * classes.
	 */
	protected Image getSoftLogo() { 
		return Toolkit.getDefaultToolkit().getImage( 
				getClass().getResource( "/resources/toaster24.gif" ) );
	}

	/**
	 * Getter.
	 * @return CoalerToolsBar plugin tool bar
	 */
	private CoalerToolsBar getToolBar() {
		return this.toolBar;
	}

	//********************************************************************
	//****************** Menu building *********************
	//********************************************************************

	public void menuSelected(MenuEvent _evt) {
		/*
		 *  parent menu, must be activate nothing because nothing to use...
		 */     
	}

	public void menuDeselected(MenuEvent _evt) {}

	public void menuCanceled(MenuEvent _evt) {}

	/**
	 * Fills a menu with the given items; a null item adds a separator.
	 */
	public JMenu makeMenu(
			Object _parent,
			Object[] _items, 
			Object _target){
		// Accepts an existing JMenu, filled in place, or a String used as the label of a new menu;
		// any other parent yields null before any item is touched.
		JMenu m = null;
		if(_parent instanceof JMenu) m = (JMenu)_parent;
		else if(_parent instanceof String) m = new JMenu((String)_parent);
		else return null;
		// Items are added in array order and each null becomes a separator: the Files array gives
		// open image, open folder, open stack, save, a separator, then quit.
		for(int i = 0; i < _items.length; i++){
			if(_items[i] == null) m.addSeparator();
			else m.add(makeMenuItem(_items[i], _target));
		}
		return m;
	}

	private JMenuBar makeMenuBar() {
		JMenuBar mbar = new JMenuBar();
		this.setJMenuBar(mbar);
		this.fileMenu         = new JMenu("Files");
		this.fileMenu.setToolTipText("files managing operations");
		this.fileMenu.setMnemonic(KeyEvent.VK_F);
		// The frame listens to each menu, though its MenuListener methods do nothing.
		this.fileMenu.addMenuListener(this);

		prefMenu = new JMenu("Preferences");
		prefMenu.setToolTipText("user preferences : working path, look and feel, ...");
		prefMenu.setMnemonic(KeyEvent.VK_P);
		prefMenu.addMenuListener(this);

		helpMenu = new JMenu("Help");
		helpMenu.setToolTipText("informations about the plugin TrOll");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenu.addMenuListener(this);

		openFile = new JMenuItem("open Image");
		openFile.setToolTipText("open an image from a file");
		openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, false));
		openFile.setMnemonic(KeyEvent.VK_I);
		openFolder = new JMenuItem("Open Folder");
		openFolder.setToolTipText("open a images set from a folder");
		openFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, false));
		openFolder.setMnemonic(KeyEvent.VK_F);
		openStack = new JMenuItem("Open Stack");
		openStack.setToolTipText("open an images stack from a file");
		openStack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		openStack.setMnemonic(KeyEvent.VK_S);
		saveItem         = new JMenuItem("save");
		saveItem.setToolTipText("save an images stack");
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, false));
		saveItem.setMnemonic(KeyEvent.VK_A);
		quitItem         = new JMenuItem("quit");
		quitItem.setToolTipText("quit the application");
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK, false));
		quitItem.setMnemonic(KeyEvent.VK_Q);
		
		modifyItem         = new JMenuItem("modify");
		aboutLicense      = new JMenuItem("about License");
		aboutLicense.setToolTipText("the GNU Public License");
		aboutLicense.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, false));
		aboutLicense.setMnemonic(KeyEvent.VK_L);
		aboutItem         = new JMenuItem("about Toaster");
		aboutItem.setToolTipText("the Toaster plugin");
		aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, false));
		aboutItem.setMnemonic(KeyEvent.VK_T);
		helpItem         = new JMenuItem("help");
		newsItem         = new JMenuItem("Toaster news");
		newsItem.setToolTipText("The news about Toaster");
		newsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK, false));
		newsItem.setMnemonic(KeyEvent.VK_N);
		overviewItem         = new JMenuItem("Toaster overview");
		overviewItem.setToolTipText("A summary description of all the modules");
		overviewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK, false));
		overviewItem.setMnemonic(KeyEvent.VK_O);
		websiteItem         = new JMenuItem("Toaster website");
		websiteItem.setToolTipText("the reference website of the plugin Toaster");
		websiteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		websiteItem.setMnemonic(KeyEvent.VK_W); 

		// Passing this as target makes makeMenuItem register the frame as action listener on every
		// item; without it no menu choice would reach actionPerformed.
		mbar.add(makeMenu(fileMenu, new Object[] {
				openFile, 
				openFolder, 
				openStack,
				saveItem,
				null,
				quitItem}, this));
		mbar.add(makeMenu(prefMenu, new Object[] {modifyItem}, this));
		mbar.add(makeMenu(helpMenu, new Object[] {
				websiteItem,
				newsItem,
				overviewItem,
				helpItem,
				aboutLicense,
				aboutItem}, this));
		return mbar;
	}

	/**
	 * Builds a menu item from a label or an existing item and registers the target as listener.
	 */
	public JMenuItem makeMenuItem(Object _item, Object _target){
		// A String becomes a new item and a JMenuItem is reused; other types return null. The
		// listener is added on every call, so passing the same item twice would run
		// actionPerformed twice per click.
		JMenuItem r = null;
		if(_item instanceof String) r = new JMenuItem((String)_item);
		else if(_item instanceof JMenuItem) r = (JMenuItem)_item;
		else return null;
		if(_target instanceof ActionListener) r.addActionListener((ActionListener)_target);
		return r;
	}

}
