package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/**
 * Collection of common methods for byte[], String, char, etc. conversion
 */
public class Converter {

	static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Converts a hex String into a char[]
	 * 
	 * @param hex to be converted into a hex string
	 * @return charArray
	 */
	public static final char[] convertHexToCharArray(String hex) {
		// Each pair becomes one char and an odd trailing digit is ignored; "4a6" gives {'J'}. A
		// non-hex pair throws NumberFormatException.
		char[] c = new char[hex.length()/2];
		int j = 0;
		for (int i = 0; i < hex.length()-1; i += 2) {
			c[j++] = (char) Integer.parseInt(hex.substring(i, i + 2), 16);
		}
		return c;
	}
	
	/**
	 * Converts a hex char[] into a char[]
	 * 
	 * @param hex to be converted into a hex char[]
	 * @return charArray
	 */
	public static final char[] convertHexToCharArray(char[] hex) {		
		// Same pairing as the String overload: length/2 chars, with a last odd digit dropped.
		char[] c = new char[hex.length/2];
		int j = 0;
		for (int i = 0; i < hex.length-1; i += 2) {
			char[] c1 = {hex[i]};
			char[] c2 = {hex[i+1]};
			c[j++] = (char) Integer.parseInt(new String(c1) + new String(c2), 16);
		}
		return c;
	}
	
	/**
	 * Converts a hex String into a String representation
	 * 
	 * @param hex String to be converted
	 * @return String
	 */
	public static final String convertHexToString(String hex) {
		
		// Each pair yields one char, so only chars up to 0xFF come back unchanged.
		StringBuilder sb = new StringBuilder();
		//49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for(int i=0; i < hex.length()-1; i+=2 ) {
			//grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			//convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			//convert the decimal to character
			sb.append((char) decimal);
		}
		return sb.toString();
	}
	
	/**
	 * <b>Use convertCharArrayToHex(char[] chars) whenever possible</b>!
	 * <p>
	 * Converts a String into a hex String representation
	 * Each char in a String will be represented by two characters in the hex String
	 * i.e. String "Stupid String!" --> '53747570696420537472696e6721'
	 * @param str String to be converted into a hex string
	 * @return String hex representation of given String
	 */
	public static final String convertStringToHex(String str) {
		return convertCharArrayToHex(str.toCharArray());
	}
	
	/**
	 * Each char in a char[] will be represented by two characters in the hex String
	 * i.e. 'S', 't', 'u', 'p', 'i', 'd', ' ', ... --> '53747570696420...'
	 * 
	 * @param chars Character Array which shall be represented by a hex String
	 * @return String hex representation of given char[]
	 */
	public static final String convertCharArrayToHex(char[] chars) {
		// Chars below 0x10 are padded to two digits, but chars above 0xFF give three or four
		// digits unpadded; 0x20AC gives "20ac", which the pair-wise decoders read back as two
		// chars.
		StringBuffer hex = new StringBuffer();
		for (int i=0; i<chars.length; i++) {
			String x = Integer.toHexString(chars[i]);
				if (x.length() == 1) {
					x = "0" + x;
				}
				hex.append(x);
			}
		return hex.toString();
	}
	
	/**
	 * Converting a string to a string hex representation. This string is then returned to be inserted into the windows Registry.
	 * 
	 * @param s String to be converted
	 * @return String containing the inserted line
	 */
	public static final String toWindowsRegistryHex2String(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Writes each char as two bytes, low byte first (UTF-16 little endian); "AB" gives
			// 41,00,42,00, and the terminator below makes it 41,00,42,00,00,00.
			sb.append(String.format("%04x", (int) c).substring(2) + ",");
			sb.append(String.format("%04x", (int) c).substring(0,2) + ",");
		}
		// adds a null byte to show end of string in registry REG_EXPAND_SZ
		sb.append("00,00");
		return sb.toString();
	}

	/**
	 * Returns a String from a given Stream using BufferedReader.
	 * 
	 * @param is Stream from which to extract the String
	 * @param terminator reading stops at the first character equal to terminator[0]
	 * @return String
	 * @throws IOException 
	 */
	public static final String streamToString(InputStream is, byte[] terminator) throws IOException {

		// Reads one char at a time and stops before the first char matching terminator[0]. The
		// terminator is not included and the stream is left open. terminator must hold at least
		// one byte.
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1];
			Reader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(is, Context.B1PROPERTIES.getString("encoding")));
			} catch (UnsupportedEncodingException e1) {
				LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
				B1OptionPane.showErrorDialog("MessageIDString", e1.getMessage());
			}
			int n;
			while ((n = reader.read(buffer)) != -1) {
				// The cast compares only the low 8 bits of the char, so char 0x010A also matches a
				// terminator of 0x0A.
				if (terminator[0] == (byte) buffer[0]) {
				    break;
				}
				writer.write(buffer, 0, n);
			}
		return writer.toString();
		}
		return "";
	}
	
	/**
	 * Returns a String from a given Stream using BufferedReader.
	 * 
	 * @param is Stream from which to extract the String
	 * @return String
	 * @throws IOException 
	 */
    public static final String streamToString(InputStream is) throws IOException {

	if (is != null) {
	    Writer writer = new StringWriter();
	    char[] buffer = new char[1024];
	    try {
		Reader reader = new BufferedReader(
			new InputStreamReader(is, Context.B1PROPERTIES.getString("encoding")));
		int n;
		while ((n = reader.read(buffer)) != -1) {
		    writer.write(buffer, 0, n);
		}
	    } finally {
		// The caller's stream is closed here whether reading succeeds or fails.
		try { if (is != null) is.close(); } 
		catch (IOException ie) { LOGGER.log(Level.FINE, "Failed to close Stream. convertStreamToString"); }
	    }
	    return writer.toString();
	}
	return "";
    }
	
	/**
	 * Returns a byte[] from a given Stream
	 * 
	 * @param stream Stream from which to extract the bytes
	 * @return byte[]
	 * @throws IOException 
	 */
	public static final byte[] streamToArray(InputStream stream) throws IOException {
	    // Reads until end of stream, copying the whole result again for each chunk of up to 8192
	    // bytes, and closes the stream after a normal end.
	    byte[] result = new byte[0];
	    byte[] tmp = new byte[8192];
	    int readCount = stream.read(tmp);
	    while (readCount >= 0) {
	        byte[] innerTmp = new byte[result.length + readCount];
	        System.arraycopy(result, 0, innerTmp, 0, result.length);
	        System.arraycopy(tmp, 0, innerTmp, result.length, readCount);
	        result = innerTmp;
	        readCount = stream.read(tmp);
	    }
	    stream.close();
	    return result;
	}
	
	/**
	 * Method to write a given InputStream to a file.
	 * 
	 * @param input InputStream to be read
	 * @param fileNamePath Path & Name of file to be created
	 * @throws IOException 
	 */
    public final static void streamToFile(InputStream input, String fileNamePath) throws IOException {

	FileOutputStream fos = null;

	try {
	    byte[] buffer = new byte[4096];
	    // FileOutputStream replaces any existing file at this path. Both streams are closed below,
	    // including the caller's input.
	    fos = new FileOutputStream(fileNamePath);
	    int len;
	    while ((len = input.read(buffer)) > 0) {
		fos.write(buffer, 0, len);
	    }

	} finally {
	    try {
		if (input != null) {
		    input.close();
		}
		if (fos != null) {
		    fos.close();
		}
	    } catch (IOException e) {
		LOGGER.log(Level.FINE, "Failed to close Stream. streamToFile");
	    }
	}
    }
	

	
	/**
	 * Converts a byte[] to a hex String.
	 * Makes use of the javax.xml.bind.DatatypeConverter.
	 * 
	 * @param array Byte Array to be converted to a hex String
	 * @return String
	 */
	private static final String toHexString(byte[] array) {
		return DatatypeConverter.printHexBinary(array);
	}
	
	/**
	 * Converts a hex String to a byte[].
	 * Makes use of the javax.xml.bind.DatatypeConverter.
	 * 
	 * @param s hex String to be converted to a byte[]
	 * @return byte[]
	 */
	private final static byte[] toByteArray(String s) {
		// parseHexBinary rejects odd-length or non-hex input with IllegalArgumentException.
		return DatatypeConverter.parseHexBinary(s);
	}
	
	/**
	 * Converts a hex String to its decimal String representation.
	 */
	public final static String hexStringToIntString(String hex) {
		// Example: "ff" gives "255". Values above 7fffffff, such as "80000000", throw
		// NumberFormatException.
		return Integer.toString(Integer.parseInt(hex, 16));
	}
	
}
