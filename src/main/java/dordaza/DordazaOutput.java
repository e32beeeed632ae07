/*
 * Writes the cell measurements of an FGraph to a file, either as pretty-printed XML or as
 * semicolon-separated CSV, chosen by passing the XML or CSV constant to write. The CSV path walks
 * the graph's files from last to first and each cell in them. It multiplies lengths by scalefactor
 * and areas by its square. The XML path writes whatever the static document holds when it is
 * called. The document and the output directory are static, so they are shared by every instance,
 * and each constructor call overwrites dir.
 */
package dordaza;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DordazaOutput 
{
	static Document document; 
	static Element racine;
	private FGraph graph;
	private double scalefactor;
	private int thicknessvalues;
	static String dir;	
	
	public static int XML=1;
	public static int CSV=2;
	
	public DordazaOutput (FGraph graph, double scalefactor, int thickness)
	{
		this.graph=graph;
		this.scalefactor=scalefactor;
		this.thicknessvalues=thickness;
		dir=Dordaza.getOutputResultsPath();
	}
	
	/**
	 * The name is used exactly as given, with no extension added; an IOException is printed and
	 * not rethrown.
	 */
	static void save(String nom)
	{
		try 
		{ 	XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			FileOutputStream stream = new FileOutputStream(nom);
			outputter.output(document, stream);
			stream.close();
		} 
		catch (IOException e) // pb lors de l'ecriture
		{
			e.printStackTrace();
			System.err.println("problem to write file");
		}
	}
	
	public void write(String filename, int format)
	{
		// Any other format value only prints a message and writes no file.
		if(format==XML) save(filename);
		else if (format==CSV) saveCSV(filename);
		else System.err.println("format not recognize");
	}
	
	public void saveCSV(String filename)
	{
		double scale=scalefactor;
		// Areas scale by the square of the length factor: with scale 0.5, a perimeter of 40
		// becomes 20 and an area of 100 becomes 25.
		double scale2=scale*scale;
		BufferedWriter out=null;
		try
		{
			// Unlike save, this appends ".csv" to the given name.
			FileWriter fstream = new FileWriter(filename+".csv");
            out = new BufferedWriter(fstream);
            // thicknessvalues 1 writes the median thickness, 2 writes average and deviation, and
            // any other value writes every thickness sample; the header and each row must pick the
            // same branch.
            if (this.thicknessvalues==1) out.write("file; status; cell; xcenter; ycenter; perimeter; circularity; lumen_area; lumen_perimeter; lumen_circularity; wall_area; wall_thickness (median);\n");
            else if (this.thicknessvalues==2) out.write("file; status; cell; xcenter; ycenter; perimeter; circularity; lumen_area; lumen_perimeter; lumen_circularity; wall_area; wall_thickness (average); wall_thickness (deviation);\n");    
            else out.write("file; status; cell; xcenter; ycenter; perimeter; circularity; lumen_area; lumen_perimeter; lumen_circularity; wall_area; wall_thickness (all);\n");
            
			List<FFile> filelist = graph.getFileList();
			for (int i=filelist.size()-1; i>=0; i--) // files are written from last to first
			{
				FFile file= filelist.get(i);
				List<FBasin> celllist= file.getCellList();
				for (FBasin cell : celllist)
				{
					// Field order must match the header written above.
					String string = file.getId()+";";
					string+=file.getType()+";";
					string+=cell.getId()+";";
					string+=scale*cell.getCenter().getX()+";";
					string+=scale*cell.getCenter().getY()+";";
					string+=scale*cell.getPerimeter()+";";
					// Circularity is a ratio without units, so it is not scaled.
					string+=cell.getCircularity()+";";
					string+=scale2*cell.getLumen_area()+";";
					string+=scale*cell.getLumenPerimeter()+";";
					string+=cell.getLumenCircularity()+";";
					string+=scale2*cell.getWall_area()+";";
					if (this.thicknessvalues==1) string+=scale*cell.getWall_ThicknessMedian()+";";
					else if (this.thicknessvalues==2) {string+=scale*cell.getWall_ThicknessAverage()+";"; string+=scale*cell.getWall_ThicknessDeviation()+";";}
					else
					{
						// One column per sample, so rows may differ in length in this mode.
						double[] thickness=cell.getWall_Thickness();
						for (int n=0 ; n< thickness.length; n++) string+=scale*thickness[n]+";";
					}
					string+="\n";
					out.write(string);
				}
			}
            out.close();
		}
		catch (Exception e)												//Catch exception if any
		{
			System.err.println("Error to write results file .csv");
		  e.printStackTrace();
		}
	}
}
