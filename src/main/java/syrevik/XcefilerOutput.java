package syrevik;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes the cells of each file of the graph, one ';'-separated row per cell, in pixels.
 */
public class XcefilerOutput
{
	public static final int CSV = 1;
	public static final int TXT = 2;

	private XGraph graph;

	public XcefilerOutput(XGraph graph)
	{
		this.graph = graph;
	}

	/**
	 * base is the results path and name with no extension: CSV writes base.csv, TXT base.txt.
	 * IO failures are printed, not thrown.
	 */
	public void save(String base, int format)
	{
		// Any format other than CSV writes .txt.
		String filename = base + (format == CSV ? ".csv" : ".txt");
		try
		{
			// Opened without append: a file of the same name is replaced.
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			// Twelve columns; every row ends with ';' and "\n" on every platform.
			out.write("file; status; cell; xcenter; ycenter; area; perimeter; circularity; lumen_area; wall_area; ratio_lumenwall; type;\n");
			List<XFile> filelist = graph.getFileList();
			for (XFile file : filelist)
			{
				for (XBasin cell : file.getCellList())
				{
					String string = file.getId() + ";";
					// The status column holds the file type.
					string += file.getType() + ";";
					string += cell.getId() + ";";
					string += cell.getCenter().getX() + ";";
					string += cell.getCenter().getY() + ";";
					string += cell.getAera() + ";";
					string += cell.getPerimeter() + ";";
					string += cell.getCircularity() + ";";
					string += cell.getLumen_area() + ";";
					string += cell.getWall_area() + ";";
					string += cell.getRatio_lumenwall() + ";";
					string += cell.getType() + ";\n";
					out.write(string);
				}
			}
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.err.println("Error to write results file " + filename);
		}
	}
}
