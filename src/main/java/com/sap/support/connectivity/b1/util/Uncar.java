/*
 * Extracts an archive into a saprouter folder by running the given car executable with -xvf and
 * -R, but only when both given paths name existing files that are not directories.
 */
package com.sap.support.connectivity.b1.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Uncar {
    private static final Logger LOGGER = Logger.getLogger("global");
    private static final char SEP = File.separatorChar;  
    
    
    // build unCar command
    public static final void unCar(final String carExeFilePath, final String archiveFilePath ) throws NoSuchFileException, IOException, InterruptedException{
    LOGGER.log(Level.INFO, "carExeFilePath: " + carExeFilePath);
    LOGGER.log(Level.INFO, "archiveFilePath: " + archiveFilePath);
    File fCar = new File(carExeFilePath);  
    File fArc = new File(archiveFilePath);
    String command = "";
    // Context.PROGRAMFILESPATH is followed directly by saprouter, so that path must end with a
    // separator; when it is null, C:\Program Files\saprouter is used.
    if(Context.PROGRAMFILESPATH != null){
        command = "\""+carExeFilePath+"\"" + " -xvf " + "\""+ archiveFilePath +"\"" 
        + " -R "+"\"" + Context.PROGRAMFILESPATH+ "saprouter" + "\"" ;
    }	else {
        command = "\""+carExeFilePath+"\"" + " -xvf " + "\""+ archiveFilePath +"\"" 
        + " -R "+"\"" + "C:"+SEP+"Program Files"+SEP+"saprouter"+ "\"" ;
    }
    // run only if the car executable and the archive both exist as files
    if ((fCar.exists() && !fCar.isDirectory())&&
            (fArc.exists() && !fArc.isDirectory())){    
        // When either file is missing nothing runs and nothing is reported beyond the two logged
        // paths.
        CMDCommands cmd = new CMDCommands(command, true, true);             
        cmd.executeAll();                   	 
    }    
    }
    
}
