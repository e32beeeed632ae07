package gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Content pane of the launchers: the tool bar of the mode above the status bar. Mode 1 is the
 * main tool bar, 4 the leaves one, 5 the cell clusters one, 6 the education one, 7 the rings one.
 */
public class ActionsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private ToolsBar toolsBar = null;
	private LeavesToolsBar leavesToolsBar = null;
	private CoalerToolsBar coalerToolsBar = null;
	private EducationToolsBar educationToolsBar = null;
	private RingsToolsBar ringsToolsBar = null;

	/**
	 * Only the getter for the bar built here returns non-null. Any mode other than 4 to 7 builds
	 * the main bar.
	 */
	public ActionsPanel(int mode)
	{
		super(new BorderLayout());
		JToolBar bar;
		if (mode == 4) bar = leavesToolsBar = new LeavesToolsBar();
		else if (mode == 5) bar = coalerToolsBar = new CoalerToolsBar();
		else if (mode == 6) bar = educationToolsBar = new EducationToolsBar();
		else if (mode == 7) bar = ringsToolsBar = new RingsToolsBar();
		else bar = toolsBar = new ToolsBar();
		add(bar, BorderLayout.PAGE_START);
		// The status bar takes the tool bar's preferred width, so the tool bar has to be built
		// first.
		add(new StatusBar(bar.getPreferredSize().width, 20), BorderLayout.PAGE_END);
	}

	public ToolsBar getToolsBar() { return toolsBar; }

	public LeavesToolsBar getLeavesToolsBar() { return leavesToolsBar; }

	public CoalerToolsBar getCoalerToolsBar() { return coalerToolsBar; }

	public EducationToolsBar getEducationToolsBar() { return educationToolsBar; }

	public RingsToolsBar getRingsToolsBar() { return ringsToolsBar; }
}
