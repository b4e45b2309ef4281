package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.CMDCommands;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.Registry;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.logging.Logger;

public class GTAU {
	
	static final Logger LOGGER= Logger.getLogger("global");
	//Version of GoToAssist on local client
	private static String version = "0.0.0.0";
	
	public GTAU(){
		
		String latestVersion;
		try {
			latestVersion = Registry.readValue(Context.B1PROPERTIES.getString("gta.installation.regkey"),Context.B1PROPERTIES.getString("gta.installation.version"),Registry.REG_DWORD);
			// Drops the first two characters of the returned DWORD text and converts the rest from
			// hex to decimal text, which names the subkey read next.
			latestVersion = Converter.hexStringToIntString(latestVersion.substring(2));
			final String key = Context.B1PROPERTIES.getString("gta.installation.regkey")+"\\"+latestVersion;
			String path = Registry.readValue(key,Context.B1PROPERTIES.getString("gta.installation.path"),Registry.REG_SZ);		
			// Backslashes are doubled because the path is placed inside a quoted WQL string in the
			// wmic query, where a single backslash is an escape.
			path = InstallAndUninstall.findFirstFile("GoToAssist_Corporate_Customer.exe", path, true).replace("\\", "\\\\");
			final String versionCMD = "wmic datafile where name='"+path+"' get version /format:list";
			// Splitting on an optional carriage return handles both CRLF and LF output.
			final String[] lines  = CMDCommands.run(versionCMD).getOutput().split("\\r?\\n");				
			for (String line : lines) {
				if(line.contains("Version=")){
					String[] currentline = line.split("=");
					// A bare "Version=" splits to one element, so version keeps its earlier value;
					// only the first matching line is used.
					if (currentline.length>1) version = currentline[1].trim();
					break;
				} 
			}
		} catch (IOException | InterruptedException e) {
			// Errors go to a dialog and are not rethrown, so the caller cannot tell from the
			// constructor whether version was updated.
			B1OptionPane.showErrorDialog("MessageIDString",e.getMessage());
		}
	}
	
	/**
	 * Returns the full path of every G2AC_Host.exe under the windir folder, in walk order, or an
	 * empty list if there are none.
	 */
	public static final ArrayList<String> findGTA() throws IOException{
		final ArrayList<String> list = new ArrayList<String>();
		final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**/G2AC_Host.exe");		
		Files.walkFileTree(Paths.get(System.getenv("windir")+"\\"), new SimpleFileVisitor<Path>() {
	        @Override
	        public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) throws IOException {
	        	if (matcher.matches(file))
	        		list.add(file.toString());
	            return FileVisitResult.CONTINUE;
	        }
	         @Override
	        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
	            return FileVisitResult.CONTINUE;
	        }
	    });
		return list;
	}
	
	public static final String getVersion(){
		return version;
	}
}
