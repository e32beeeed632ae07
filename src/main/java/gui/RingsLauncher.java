/*
 * Builds the main window of the rings module: a frame whose content pane is an ActionsPanel and
 * whose menu bar holds Files, Preferences and Help menus. Each menu item is registered with this
 * frame as its listener through makeMenu and makeMenuItem. actionPerformed then picks a branch by
 * comparing the event source with the stored item fields. The open items load an image through
 * ImageJ, take ImageJ's current image and pass it, with an opening code, to the RingsToolsBar
 * taken from the panel, which uses both when its analyzer button is pressed. Closing the window or
 * choosing quit ends the JVM.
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
import java.awt.event.InputEvent;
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

public class RingsLauncher 
extends JFrame
implements ActionListener, MenuListener
{
	//serial Identifier
	private static final long serialVersionUID = 1L;
	
	/** tools bar with buttons*/
	private RingsToolsBar toolBar;

	// Définition d'une liste de fichiers
	public File [] listFiles;
	
	// File menu  items
	private JMenu fileMenu;
	private JMenu helpMenu;
	private JMenu prefMenu;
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
	private JFileChooser fileChooser;
	
	
	public RingsLauncher()
	{
		// The constructor also shows the window, so creating an instance is enough to launch the
		// module.
		initialize();
	}
	
	private void initialize() 
	{
		this.setFont(new Font("Dialog",Font.PLAIN, 10));
		this.setTitle("Trees or planT Organs And STructures analyzER - R.1.1. - Rings module");
    	// Only the position 45,25 survives, because pack below resizes the frame to its preferred
    	// size.
    	this.setBounds(45, 25, 350, 240);
    	this.setIconImage(getSoftLogo());
    	this.addWindowListener( new WindowAdapter()
    			{
    				public void windowClosing( WindowEvent e ) { 
    					// System.exit stops the whole JVM, so ImageJ and every other open window
    					// close with this frame.
    					System.exit( 0 );
    					}
    	});
    	//Create and set up the menubar
		makeMenuBar();
    	//Create and set up the content pane.
		ActionsPanel actions = new ActionsPanel(7);
		// The toolbar reference is cached here, before the frame becomes visible, so the open
		// handlers can write the loaded image into it.
		toolBar= actions.getRingsToolsBar();
			
        actions.setOpaque(true); //content panes must be opaque
        this.setContentPane(actions); 
        	
        //Display the window.
        this.pack();
        this.setVisible(true);

	}
	

	
	/**
	 * Gestions des évenements :
	 * chargement d'une image, préférences, aide, sortie
	 */
	public void actionPerformed (ActionEvent _evt)
	{
		System.out.println("event"+_evt);

		// Each branch compares the source with one stored item field, so an item gets handled only
		// if it is both a field here and passed through makeMenu.
		if (_evt.getSource().equals(this.openFile)) 
			{
			Preferences prefs=Preferences.getInstance();
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			// The dialog starts in the input directory from the preferences. If it is cancelled,
			// getCurrentImage returns the image that was already current, or null. With null, the
			// toolbar's analyzer button does nothing.
			IJ.open();
			ImagePlus imp=WindowManager.getCurrentImage();

			// The image and the opening code are stored together. The analyzer later receives the
			// code as the third argument of make, so the code must match the way the image was
			// loaded.
			getToolBar().setImagePlus(imp);
			getToolBar().setOpening(CoalerToolsBar.FILE_OPENING);
			}
			
		else if (_evt.getSource().equals(this.openFolder)) 
		{
			Preferences prefs=Preferences.getInstance();
			OpenDialog.setDefaultDirectory(prefs.getInputImagesDirectory());
			// This runs the same ImageJ open dialog as open Image. Only the opening code passed on
			// afterwards differs.
			IJ.open();
			ImagePlus imp=WindowManager.getCurrentImage();

			getToolBar().setImagePlus(imp);
			getToolBar().setOpening(CoalerToolsBar.FOLDER_OPENING);
		}

		else if (_evt.getSource().equals(this.openStack)) 
			{
			// Runs ImageJ's Image Sequence import, which loads a folder of images as one stack,
			// then reads the stack back as the current image.
			IJ.run("Image Sequence...");
			ImagePlus imp=WindowManager.getCurrentImage();

			getToolBar().setImagePlus(imp);
			// STACK_OPENING is 3, the same value RingsToolsBar uses for a stack.
			getToolBar().setOpening(ToolsBar.STACK_OPENING);
			}
		
		else if (_evt.getSource().equals(this.modifyItem)) 
			{
			System.out.println("modify preferences");
			// Passes this frame to the preferences dialog as its first argument.
			new PreferencesDialog(this,true);
			}
		
		else if (_evt.getSource().equals(this.aboutItem)) 
			{
			new AboutToaster().setVisible(true);
			}
		else if (_evt.getSource().equals(this.aboutLicense)) 
			{
			new AboutLicense().setVisible(true);
			}
		else if (_evt.getSource().equals(this.websiteItem)) 
			{
			new BrowserLauncher().run("http://software.example/index.php?page=toaster");
			}
		else if (_evt.getSource().equals(this.newsItem)) 
		{
			new BrowserLauncher().run("http://software.example/index.php?page=news");
		}
		else if (_evt.getSource().equals(this.overviewItem)) 
		{
			new BrowserLauncher().run("http://software.example/index.php?page=overview-2");
		}
		else if (_evt.getSource().equals(this.helpItem)) 
			{
			System.out.println("help Toaster");
			}
		else if (_evt.getSource().equals(quitItem))
			{
			System.out.println("quit application");
			System.exit(0);
			}
	}

	/**
	 * Give the class the application logo.
	 *
	 * @return  the gif of the application logo
	 */
	protected Image getSoftLogo () {
		// The leading slash resolves the path from the classpath root, not from this class's
		// package.
		return Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/toaster24.gif"));
	}
	
	/**
	 *@return the tool bar
	 */ 
	private RingsToolsBar getToolBar() {
		return toolBar;
	}
	
	/**
	 * These three empty methods satisfy MenuListener. The three menus are registered with this
	 * frame in makeMenuBar, but selecting, deselecting or cancelling a menu does nothing.
	 */
	public void menuSelected (MenuEvent _evt) {
	} 
	public void menuDeselected (MenuEvent _evt) {
	}
	public void menuCanceled (MenuEvent _evt) {
	}
	
	/**
	 * The parent may be an existing JMenu, which is filled in place, or a String, which becomes a
	 * new menu's title. Any other type returns null and adds nothing. In the items array, a null
	 * entry becomes a separator and every other entry goes through makeMenuItem. For example, {a,
	 * null, b} gives a, a separator line, then b.
	 */
	public JMenu makeMenu (Object _parent, Object[] _items, Object _target)
	{
		JMenu m = null;
		if (_parent instanceof JMenu) {
			m = (JMenu)_parent;
		} else if (_parent instanceof String) {
			m = new JMenu((String)_parent);
		} else {
			return null;
		}	
		for (int i = 0; i < _items.length; i++) {
			if (_items[i] == null) {
				m.addSeparator();
			} else {
				m.add(makeMenuItem(_items[i], _target)); 
			}
		}	
		return m;
}
	
	private JMenuBar makeMenuBar()
	{
		JMenuBar mbar = new JMenuBar();
		// The bar is attached before it is filled. This works because the menus are added to the
		// same object that the frame already holds.
		this.setJMenuBar(mbar);
		
		this.fileMenu = new JMenu("Files");
		this.fileMenu.setToolTipText("files managing operations");
		this.fileMenu.setMnemonic(KeyEvent.VK_F);
		this.fileMenu.addMenuListener(this);
			
		prefMenu= new JMenu("Preferences");
		prefMenu.setToolTipText("user preferences : working path, look and feel, ...");
		prefMenu.setMnemonic(KeyEvent.VK_P);
		prefMenu.addMenuListener(this);
	
	
		this.helpMenu= new JMenu("Help");
		this.helpMenu.setToolTipText("informations about the plugin TrOll");
		this.helpMenu.setMnemonic(KeyEvent.VK_H);
		this.helpMenu.addMenuListener(this);

		this.openFile= new JMenuItem("open Image");
		this.openFile.setToolTipText("open an image from a file");
		this.openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, false));
		openFile.setMnemonic(KeyEvent.VK_I);
		
		this.openFolder= new JMenuItem("Open Folder");
		this.openFolder.setToolTipText("open a images set from a folder");
		this.openFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, false));
		openFolder.setMnemonic(KeyEvent.VK_F);
		
		this.openStack= new JMenuItem("Open Stack");
		this.openStack.setToolTipText("open an images stack from a file");
		this.openStack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		openStack.setMnemonic(KeyEvent.VK_S);
	
		this.saveItem= new JMenuItem("save");
		this.saveItem.setToolTipText("save an images stack");
		this.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));
		saveItem.setMnemonic(KeyEvent.VK_A);
	
		this.quitItem= new JMenuItem("quit");
		this.quitItem.setToolTipText("quit the application");
		this.quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK, false));
		quitItem.setMnemonic(KeyEvent.VK_Q);
	
		this.modifyItem= new JMenuItem("modify");
	
		this.aboutLicense= new JMenuItem("about License");
		this.aboutLicense.setToolTipText("the GNU Public License");
		this.aboutLicense.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
		aboutLicense.setMnemonic(KeyEvent.VK_L);
	
		this.aboutItem= new JMenuItem("about Toaster");
		this.aboutItem.setToolTipText("the Toaster plugin");
		this.aboutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
		aboutItem.setMnemonic(KeyEvent.VK_T);
	
	
		this.helpItem= new JMenuItem("help");
	
		this.newsItem= new JMenuItem("Toaster news");
		this.newsItem.setToolTipText("The news about Toaster");
		this.newsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false));
		newsItem.setMnemonic(KeyEvent.VK_N);
	
		this.overviewItem= new JMenuItem("Toaster overview");
		this.overviewItem.setToolTipText("A summary description of all the modules");
		this.overviewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false));
		overviewItem.setMnemonic(KeyEvent.VK_O);
	
		this.websiteItem= new JMenuItem("Toaster website");
		this.websiteItem.setToolTipText("the reference website of the plugin Toaster");
		this.websiteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
		websiteItem.setMnemonic(KeyEvent.VK_W);
		
		// a null entry becomes a separator
		Object[] os = { openFile, openFolder, openStack, 
				saveItem,
				null , quitItem};

		
		// Passing this as the target gives every item this frame as its ActionListener, which is
		// what routes clicks to actionPerformed.
		mbar.add(this.makeMenu(fileMenu, os, this));
		mbar.add(this.makeMenu(prefMenu, new Object[]{modifyItem}, this));
		mbar.add(this.makeMenu(helpMenu,new Object[] {websiteItem, newsItem, overviewItem, helpItem, aboutLicense, aboutItem}, this));
		
		return mbar;
	}
	
	public JMenuItem makeMenuItem (Object _item, Object _target)
	{

		JMenuItem r = null;
		if (_item instanceof String) {
			r = new JMenuItem((String) _item);
		} else if (_item instanceof JMenuItem) {
			r = (JMenuItem)_item;
		} else {
			return null;
		}	
		// A listener is added only when the target is an ActionListener; otherwise the item is
		// returned without one. Each call adds a new listener, so passing the same item twice
		// would make actionPerformed run twice per click.
		if (_target instanceof ActionListener) {
			r.addActionListener((ActionListener) _target);
		}	
		
		return r;
	}

}
