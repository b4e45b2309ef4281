/*
 * Reads a whole text file into memory at construction, one list entry per line without its line
 * terminator, and hands that list out through getArrayList; an empty file gives an empty list.
 */
package com.sap.support.connectivity.b1.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileLineReader
{

    /**
     * getArrayList returns this list itself, so changes made by callers show here.
     */
    ArrayList<String> al = new ArrayList<String>();
    private final static Logger LOGGER = Logger.getLogger("global");
	/** Read the given text file and keep its contents as an arraylist of lines.
	 */
	public FileLineReader( String fileName ) throws FileNotFoundException, IOException{
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
		    String line = "";
		    while ((line = br.readLine()) != null) {
		        al.add( line );
		    }
		}
		finally {
			// A failed close is only logged, so it never replaces an exception thrown while
			// reading.
			try
			{
				br.close();
			}
			catch (IOException e)
			{
				LOGGER.log(Level.FINE, "Failed to close BufferedReader. fileToString");
			}
		}
	}

	public FileLineReader( Path filePath ) throws FileNotFoundException, IOException{
	  this(filePath.toString());
	}

    public ArrayList<String> getArrayList(){
    	return al;
    }


}
