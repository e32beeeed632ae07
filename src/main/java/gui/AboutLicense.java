/*
 * Shows the plug-in's licence notice as read-only text in a scrolling window, which is disposed
 * rather than hidden when closed.
 */
package gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The licence of the plug-in.
 */
public class AboutLicense extends JFrame
{
	private static final long serialVersionUID = 1L;

	public AboutLicense()
	{
		super("about License");
		// Seven rows by sixty columns give the preferred size that pack uses for the window.
		JTextArea text = new JTextArea(
			"This plug-in is free software: you can redistribute it and/or modify it\n"
			+ "under the terms of the GNU General Public License as published by the\n"
			+ "Free Software Foundation.\n\n"
			+ "It is distributed in the hope that it will be useful, but WITHOUT ANY\n"
			+ "WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS\n"
			+ "FOR A PARTICULAR PURPOSE. See the GNU General Public License for details.\n", 7, 60);
		text.setEditable(false);
		setContentPane(new JScrollPane(text));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}
}
