/*
 * Shows a read-only scrolling window naming the plug-in and each of its analysis modules; closing
 * the window disposes it.
 */
package gui;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * What the plug-in and its modules are, as the tool bars name them.
 */
public class AboutToaster extends JFrame
{
	private static final long serialVersionUID = 1L;

	public AboutToaster()
	{
		super("about");
		// Eleven rows by sixty columns set the preferred size that pack uses, enough for the ten
		// lines of text.
		JTextArea text = new JTextArea(
			"Trees or planT Organs And STructures analyzER - CLR.2.3.5\n"
			+ "An ImageJ plug-in that analyses images of plant organs.\n\n"
			+ "lanvidor : automated CELls analyzER\n"
			+ "dordaza : automated CEll FILes analyzER\n"
			+ "coaler : automated Cell cLUSTers analyzER (automated Coal identifiER)\n"
			+ "ringer : automated RINGs analyzER\n"
			+ "leaver : automated LEAVes analyzER for great-scale analysis\n"
			+ "leaverWA : automated LEAVes analyzER for great-scale analysis With Aids\n"
			+ "leaverE : automated LEAVes analyzER for great-scale analysis (Education)\n", 11, 60);
		text.setEditable(false);
		setContentPane(new JScrollPane(text));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}
}
