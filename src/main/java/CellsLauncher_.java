/*
 * ImageJ plugin entry point: run ignores its argument and constructs a CellsLauncher.
 */
import gui.CellsLauncher;

import ij.plugin.PlugIn;

public class CellsLauncher_ implements PlugIn
{

	public void run(String arg) 
	{
		new CellsLauncher();
	}
}
