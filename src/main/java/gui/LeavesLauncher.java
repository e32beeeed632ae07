package gui;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.io.OpenDialog;
import ij.plugin.BrowserLauncher;

import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import kernel.Preferences;

/**
 * LeavesLauncher is the GUI for the Leaves module
 * 
 * Project : Toaster
 */
public class LeavesLauncher extends JFrame implements ActionListener, MenuListener {

	private static final long serialVersionUID = 1L;

	/**
	 * the tools bar
	 */
	private LeavesToolsBar toolBar ;
	
	/**
	 * the list of files (input images) contained by a directory
	 */
	public File[] listFiles ;
	
	/**
	 * the file menu
	 */
	private JMenu fileMenu ;

	/**
	 * the help menu
	 */
	private JMenu helpMenu ;

	/**
	 * the preferences menu
	 */
	private JMenu prefMenu ;

	private JMenuItem aboutItem ;
	private JMenuItem aboutLicense ;
	private JMenuItem helpItem ;
	private JMenuItem openFile ;
	private JMenuItem openFolder ;
	private JMenuItem openStack ;
	private JMenuItem overviewItem ;
	private JMenuItem modifyItem ;
	private JMenuItem newsItem ;
	private JMenuItem saveItem ;
	private JMenuItem quitItem ;
	private JMenuItem websiteItem ;

	/**
	 * Same construction as the main launcher, but for the Leaves module; showing happens inside
	 * initialize.
	 */
	public LeavesLauncher() {
		super() ;
		initialize() ;
	}

	/**
	 *  initialize the LeavesLauncher
	 */
	private void initialize() {
		setFont(new Font("Dialog", Font.PLAIN, 10));

		this.setTitle("Trees or planT Organs And STructures analyzER - L.2.5 - module Leaves");

		this.setBounds(45,25,350,240);
		this.setIconImage(getSoftLogo());
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing this frame exits the JVM, not just the module window.
				System.exit(0) ;
			}
		});
				
		makeMenuBar();

		// Mode 4 selects the panel variant that owns the Leaves toolbar; asking it for the general
		// toolbar would not fit this field's type.
		ActionsPanel newContentPane = new ActionsPanel(4) ;
		// Must be set before menu actions run, since every open handler writes the image and
		// opening status into it.
		this.toolBar = newContentPane.getLeavesToolsBar() ;
		
		newContentPane.setOpaque(true); //content panes must be opaque
		this.setContentPane(newContentPane);

		this.pack();
		this.setVisible(true) ;
	}

	
	/**
	 * the actionPerformed method
	 * @param _evt
	 */
	public void actionPerformed(ActionEvent _evt) {
		System.out.println("event"+_evt);
		if (_evt.getSource().equals(this.openFile)) {
			Preferences prefs = Preferences.getInstance() ;
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			// The image is read back immediately after the blocking open; a cancelled dialog
			// leaves the image that was current before, or null.
			IJ.open() ;
			ImagePlus imp = WindowManager.getCurrentImage() ;
			this.getToolBar().setImagePlus(imp) ;
			// Status constants come from the Leaves toolbar so the receiving toolbar interprets
			// them.
			this.getToolBar().setOpening(LeavesToolsBar.FILE_OPENING) ;
		}
		else if (_evt.getSource().equals(this.openFolder)) {
			Preferences prefs = Preferences.getInstance() ;
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			IJ.open() ;
			ImagePlus imp = WindowManager.getCurrentImage() ;
			this.getToolBar().setImagePlus(imp) ;
			this.getToolBar().setOpening(LeavesToolsBar.FOLDER_OPENING) ;
			
		}
		else if (_evt.getSource().equals(this.openStack)) {
			IJ.run("Image Sequence...");
			ImagePlus imp = WindowManager.getCurrentImage() ;
			this.getToolBar().setImagePlus(imp) ;
			// This branch takes the stack status from the general ToolsBar class, so both classes
			// must keep the same value for it.
			this.getToolBar().setOpening(ToolsBar.STACK_OPENING) ;
		}
		else if (_evt.getSource().equals(this.modifyItem)) {
			System.out.println("modify preferences") ;
			// The preferences dialog is owned by this frame, unlike the settings button in the
			// toolbar which opens it without an owner.
			new PreferencesDialog(this,true) ;
		}
		else if (_evt.getSource().equals(this.aboutItem)) {
			new AboutToaster().setVisible(true) ;
		}
		else if (_evt.getSource().equals(this.aboutLicense)) {
			new AboutLicense().setVisible(true) ;
		}
		else if (_evt.getSource().equals(this.websiteItem)) {
			new BrowserLauncher().run("http://plantsoft.example/software/index.php?page=toaster") ;
		}
		else if (_evt.getSource().equals(this.newsItem)) {
			new BrowserLauncher().run("http://plantsoft.example/software/index.php?page=news") ;
		}
		else if (_evt.getSource().equals(this.overviewItem)) {
			new BrowserLauncher().run("http://plantsoft.example/software/index.php?page=overview-2") ;
		}
		else if (_evt.getSource().equals(this.helpItem)) {
			System.out.println("help Toaster") ;
		}
		else if (_evt.getSource().equals(this.quitItem)) {
			System.out.println("quit application") ;
			// Quit ends the JVM after logging.
			System.exit(0) ;
		}
	} 

	/**
	 * Method getSoftLogo
	 */
	protected Image getSoftLogo() {
		return (Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/toaster24.gif"))) ;
	}

	private LeavesToolsBar getToolBar() {
		return this.toolBar ;
	}


	/**
	 * Method menuSelected
	 * @param _evt
	 */
	public void menuSelected(MenuEvent _evt) {
	}

	/**
	 * Method menuDeselected
	 * @param _evt
	 */
	public void menuDeselected(MenuEvent _evt) {
	}

	/**
	 * Method menuCanceled
	 * @param _evt
	 */
	public void menuCanceled(MenuEvent _evt) {
	}

	/**
	 * Parent must be a JMenu or a title string; anything else gives null.
	 */
	public JMenu makeMenu(Object _parent,Object[] _items,Object _target) {

		JMenu m = null;
		if (_parent instanceof JMenu) m = (JMenu)_parent;
		else if (_parent instanceof String) m = new JMenu((String)_parent);
		else return null;

		for (int i=0; i<_items.length; i++) {
			// Null entries become separators.
			if (_items[i] == null) {
				m.addSeparator();
			} else {
				m.add(makeMenuItem(_items[i],_target));
			}
		}
		return m;
	}


	/**
	 *  create the menuBar
	 */
	private JMenuBar makeMenuBar() {
		JMenuBar mbar = new JMenuBar();
		this.setJMenuBar(mbar);

		// files menu creation
		// create the files menu
		this.fileMenu = new JMenu("Files") ;
		this.fileMenu.setToolTipText("files managing operations") ;
		this.fileMenu.setMnemonic(KeyEvent.VK_F);
		// Listener callbacks here are empty methods.
		this.fileMenu.addMenuListener(this) ;

		// create the preferences menu
		this.prefMenu = new JMenu("Preferences") ;
		this.prefMenu.setToolTipText("user preferences : working path, look and feel, ...") ;
		this.prefMenu.setMnemonic(KeyEvent.VK_P);
		this.prefMenu.addMenuListener(this) ;

		// create the help menu
		this.helpMenu = new JMenu("Help") ;
		// Only this tooltip names the plugin differently from the rest of the menus.
		this.helpMenu.setToolTipText("informations about the plugin TrOll") ;
		this.helpMenu.setMnemonic(KeyEvent.VK_H);
		this.helpMenu.addMenuListener(this) ;

		
		// Créationj des sous-menus
		// ---------------------------------------------------------------
		// files menu
		// new menu item for the submenu open Image
		this.openFile = new JMenuItem("open Image") ;
		this.openFile.setToolTipText("open an image from a file") ;
		// Ctrl accelerators mirror the mnemonics, so letters must stay distinct across all menus
		// of this frame.
		this.openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Event.CTRL_MASK, false)) ;
		this.openFile.setMnemonic(KeyEvent.VK_I) ;

		// new menu item for the submenu openFolder
		this.openFolder = new JMenuItem("Open Folder") ;
		this.openFolder.setToolTipText("open a images set from a folder") ;
		this.openFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK, false)) ;
		this.openFolder.setMnemonic(KeyEvent.VK_F) ;

		// new menu item for the submenu open Stack
		this.openStack = new JMenuItem("Open Stack") ;
		this.openStack.setToolTipText("open an images stack from a file") ;
		this.openStack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, false)) ;
		this.openStack.setMnemonic(KeyEvent.VK_S);
		
		// new menu item for the submenu save stack
		this.saveItem = new JMenuItem("save") ;
		this.saveItem.setToolTipText("save an images stack") ;
		this.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, false)) ;
		this.saveItem.setMnemonic(KeyEvent.VK_A);

		// new menu item for the submenu quit
		this.quitItem = new JMenuItem("quit") ;
		this.quitItem.setToolTipText("quit the application") ;
		this.quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK, false)) ;
		this.quitItem.setMnemonic(KeyEvent.VK_Q);

		
		// preferences menu
		this.modifyItem = new JMenuItem("modify") ;
		

		// help menu
		// new menu item for the submenu about the license
		this.aboutLicense = new JMenuItem("about License") ;
		this.aboutLicense.setToolTipText("the GNU Public License") ;
		this.aboutLicense.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK, false));
		this.aboutLicense.setMnemonic(KeyEvent.VK_L) ;

		// new menu item for the submenu about the application
		this.aboutItem = new JMenuItem("about Toaster") ;
		this.aboutItem.setToolTipText("the Toaster plugin") ;
		this.aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK, false));
		this.aboutItem.setMnemonic(KeyEvent.VK_T) ;

		// new menu item for the submenu help
		this.helpItem = new JMenuItem("help") ;

		// new menu item for the submenu news
		this.newsItem = new JMenuItem("Toaster news") ;
		this.newsItem.setToolTipText("The news about Toaster") ;
		this.newsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK, false)) ;
		this.newsItem.setMnemonic(KeyEvent.VK_N) ;

		// new menu item for the submenu overview
		this.overviewItem = new JMenuItem("Toaster overview") ;
		this.overviewItem.setToolTipText("A summary description of all the modules") ;
		this.overviewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, false)) ;
		this.overviewItem.setMnemonic(KeyEvent.VK_O) ;

		// new menu item for the website
		this.websiteItem = new JMenuItem("Toaster website") ;
		this.websiteItem.setToolTipText("the reference website of the plugin Toaster") ;
		this.websiteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK, false)) ;
		this.websiteItem.setMnemonic(KeyEvent.VK_W) ;


		// ---------------------------------------------------------------
		mbar.add(makeMenu(this.fileMenu, new Object[] { this.openFile, this.openFolder, this.openStack, this.saveItem, null, this.quitItem } ,this));

		mbar.add(makeMenu(this.prefMenu, new Object[] {	this.modifyItem, } ,this));

		mbar.add(makeMenu(this.helpMenu, new Object[] { this.websiteItem, this.newsItem, this.overviewItem, this.helpItem, this.aboutLicense, this.aboutItem } ,this));

		return mbar;
	}

	
	
	/**
	 * Method makeMenuItem
	 * @param _item
	 * @param _target
	 * @return JMenuItem
	 */
	public JMenuItem makeMenuItem(Object _item,Object _target) {

		JMenuItem r = null;
		// Existing items are reused, so calling this twice for one item adds a second listener and
		// doubles its action.
		if (_item instanceof String) r = new JMenuItem((String)_item);
		else if (_item instanceof JMenuItem) r = (JMenuItem)_item;
		else return null;

		// Non-listener targets leave the item without any action.
		if (_target instanceof ActionListener) r.addActionListener((ActionListener)_target);

		return r;
	}
}
