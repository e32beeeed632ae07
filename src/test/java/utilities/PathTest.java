package utilities;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class PathTest
{
	/** Output names from plain names and paths; a relative path resolved by its prefix alone, as often as asked. */
	@Test
	public void namesAndAbsolutePaths()
	{
		String sep = File.separator;
		assertEquals("slides", Path.getShortName("slides"));
		assertEquals("", Path.getExtension("slides"));
		assertEquals("b", Path.getRootName(sep + "a" + sep + "b.txt"));
		// Only the leading '..' is resolved against the working directory's parent; the inner one
		// stays.
		Path path = new Path(".." + sep + "x" + sep + ".." + sep + "y");
		String expected = new File(System.getProperty("user.dir")).getParent() + sep + "x" + sep + ".." + sep + "y";
		assertEquals(expected, path.getAbsolutePath());
		// A second call returns the same path, not one resolved twice.
		assertEquals(expected, path.getAbsolutePath());
	}
}
