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

import kernel.InputFile;
import kernel.Preferences;

/**
 * CellsLauncher is the GUI for the plugin
 * 
 * Project : Toaster
 */
public class CellsLauncher extends JFrame implements ActionListener, MenuListener {

	private static final long serialVersionUID = 1L;

	/**
	 * the tools bar
	 */
	private ToolsBar toolBar ;
	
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
	 * Building the frame also shows it; callers get a visible window once the constructor returns.
	 */
	public CellsLauncher() {
		super() ;
		initialize() ;
	}

	/**
	 *  initialize the CellsLauncher
	 */
	private void initialize() {
		setFont(new Font("Dialog", Font.PLAIN, 10));

		this.setTitle("Trees or planT Organs And STructures analyzER - CLR.2.3.5");

		// pack below resizes the frame to its contents, so only the 45, 25 position of these
		// bounds remains.
		this.setBounds(45,25,450,240);
		this.setIconImage(getSoftLogo());
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM, including any ImageJ session hosting this
				// plugin.
				System.exit(0) ;
			}
		});
				
		makeMenuBar();

		// Mode 1 selects the panel variant that owns the general toolbar.
		ActionsPanel newContentPane = new ActionsPanel(1) ;
		// The toolbar reference must be taken before any menu action runs, because the open
		// handlers push the chosen image into it.
		this.toolBar = newContentPane.getToolsBar() ;
		
		newContentPane.setOpaque(true); //content panes must be opaque
		// Replaces the default content pane; pack must follow so the frame sizes to the panel and
		// menu bar.
		this.setContentPane(newContentPane);

		this.pack();
		this.setVisible(true) ;
	}

	
	/**
	 * the actionPerformed method
	 * @param _evt
	 */
	public void actionPerformed(ActionEvent _evt) {
		// Every menu action is logged to standard output before dispatch.
		System.out.println("event"+_evt);
		// Sources are matched against these fields, so makeMenu must be given the same item
		// objects.
		if (_evt.getSource().equals(this.openFile)) {
			Preferences prefs = Preferences.getInstance() ;
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			// Opening is synchronous: the image just opened is the current image right after.
			IJ.open() ;
			// There is no check here: a cancelled dialog passes on whatever image was current,
			// which may be null.
			ImagePlus imp = WindowManager.getCurrentImage() ;
			InputFile fin = InputFile.getInstance() ;
			// Only the single-file path also records the image in the shared InputFile holder.
			fin.setImagePlus(imp) ;
			this.getToolBar().setImagePlus(imp) ;
			this.getToolBar().setOpening(ToolsBar.FILE_OPENING) ;
		}
		else if (_evt.getSource().equals(this.openFolder)) {
			Preferences prefs = Preferences.getInstance() ;
			// The folder item uses the same file dialog as single-file opening; only the opening
			// status passed to the toolbar differs.
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			IJ.open() ;
			ImagePlus imp = WindowManager.getCurrentImage() ;
			this.getToolBar().setImagePlus(imp) ;
			this.getToolBar().setOpening(ToolsBar.FOLDER_OPENING) ;
			
		}
		else if (_evt.getSource().equals(this.openStack)) {
			// Runs ImageJ's image sequence import, which starts from its own default directory
			// rather than the input directory from preferences.
			IJ.run("Image Sequence...");
			// If the import is cancelled, the image passed on is whatever was current before,
			// which may be null.
			ImagePlus imp = WindowManager.getCurrentImage() ;
			this.getToolBar().setImagePlus(imp) ;
			this.getToolBar().setOpening(ToolsBar.STACK_OPENING) ;
		}
		else if (_evt.getSource().equals(this.modifyItem)) {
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
			// The help item only prints a line and opens nothing.
			System.out.println("help Toaster") ;
		}
		else if (_evt.getSource().equals(this.quitItem)) {
			System.out.println("quit application") ;
			// Quitting ends the JVM, as closing the window does.
			System.exit(0) ;
		}
	} 

	/**
	 * Method getSoftLogo
	 */
	protected Image getSoftLogo() {
		// The leading slash makes the resource path absolute on the classpath, not relative to
		// this package.
		return (Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/toaster24.gif"))) ;
	}

	private ToolsBar getToolBar() {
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
	 * Accepts an existing menu or a title string; any other parent gives null, which the menu bar
	 * would then receive.
	 */
	public JMenu makeMenu(Object _parent,Object[] _items,Object _target) {

		// When given an existing menu, the items are added to that same menu object, such as the
		// fileMenu field.
		JMenu m = null;
		if (_parent instanceof JMenu) m = (JMenu)_parent;
		else if (_parent instanceof String) m = new JMenu((String)_parent);
		else return null;

		for (int i=0; i<_items.length; i++) {
			// A null entry in the items array stands for a separator, as in the Files menu before
			// quit.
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
		// The bar is installed before its menus are filled; the menus are added to it at the end
		// of this method.
		this.setJMenuBar(mbar);

		// files menu creation
		// create the files menu
		this.fileMenu = new JMenu("Files") ;
		this.fileMenu.setToolTipText("files managing operations") ;
		this.fileMenu.setMnemonic(KeyEvent.VK_F);
		// Menu listener callbacks are empty, so these registrations have no effect beyond being
		// called.
		this.fileMenu.addMenuListener(this) ;

		// create the preferences menu
		this.prefMenu = new JMenu("Preferences") ;
		this.prefMenu.setToolTipText("user preferences : working path, look and feel, ...") ;
		this.prefMenu.setMnemonic(KeyEvent.VK_P);
		this.prefMenu.addMenuListener(this) ;

		// create the help menu
		this.helpMenu = new JMenu("Help") ;
		this.helpMenu.setToolTipText("informations about the plugin Toaster") ;
		this.helpMenu.setMnemonic(KeyEvent.VK_H);
		this.helpMenu.addMenuListener(this) ;

		
		// Créationj des sous-menus
		// ---------------------------------------------------------------
		// files menu
		// new menu item for the submenu open Image
		this.openFile = new JMenuItem("open Image") ;
		this.openFile.setToolTipText("open an image from a file") ;
		// Accelerators are Ctrl plus the same letter as each item's mnemonic, so each letter must
		// stay unique within the frame.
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
		// Ctrl+S is already taken by Open Stack, so save uses A.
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

		// The modify item gets no tooltip or accelerator, unlike the other items.
		mbar.add(makeMenu(this.prefMenu, new Object[] {	this.modifyItem, } ,this));

		// The items appear in the help menu in this order.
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
		// A string is wrapped in a new item; an existing item is reused as is, so a second call
		// would register the listener twice.
		if (_item instanceof String) r = new JMenuItem((String)_item);
		else if (_item instanceof JMenuItem) r = (JMenuItem)_item;
		else return null;

		// The listener is attached only when the target implements ActionListener; otherwise the
		// item is returned inert.
		if (_target instanceof ActionListener) r.addActionListener((ActionListener)_target);

		return r;
	}
}
