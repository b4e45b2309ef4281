/*
 * Reads one value from the Windows registry by running reg query through CMDCommands and scanning
 * its text output. The REG_* constants are the type names reg prints, and the caller passes one to
 * choose the output line. On 64-bit systems, as reported by Context, /reg:64 is appended.
 */
package com.sap.support.connectivity.b1.util;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Logger;

public class Registry {
    static final Logger LOGGER = Logger.getLogger("global");
    
    // Use the /reg:64 option if 64 bit windows version is used.
    private static final String REGTYPE = Context.isIs64bit() ? " /reg:64" : "";
    
    private static final String REGIMPORT = "reg import ";
    private static final String REGDELETE = "reg DELETE ";
    private static final String REGQUERY = "reg query ";

    public static final String REG_SZ = "REG_SZ";
    public static final String REG_BINARY = "REG_BINARY";
    public static final String REG_DWORD = "REG_DWORD";
    public static final String REG_DWORD_LITTLE_ENDIAN = "REG_DWORD_LITTLE_ENDIAN";
    public static final String REG_DWORD_BIG_ENDIAN = "REG_DWORD_BIG_ENDIAN";
    public static final String REG_EXPAND_SZ = "REG_EXPAND_SZ";
    public static final String REG_LINK = "REG_LINK";
    public static final String REG_MULTI_SZ = "REG_MULTI_SZ";
    public static final String REG_NONE = "REG_NONE";
    public static final String REG_QWORD = "REG_QWORD";
    public static final String REG_QWORD_LITTLE_ENDIAN = "REG_QWORD_LITTLE_ENDIAN";

    /**
     * Returns the trimmed text after the type name on the first output line that contains it, or
     * "" if no line does; for example, "    Port    REG_SZ    30000" with REG_SZ gives "30000".
     */
    public static final String readValue(final String regPath, final String value, final String type) throws NoSuchFileException,
            IOException, InterruptedException {
        final String cmd = REGQUERY + regPath + " /v " + value + REGTYPE;
        // The output is looked up under the exact command string that was run.
        final Map<String, String> cmdReturnOutput = new CMDCommands(cmd, true, true).executeAll();

        // Splits on LF with an optional preceding CR, so Windows line endings are handled.
        for (String line : cmdReturnOutput.get(cmd).split("\\r?\\n")) {
            if (line.contains(type))
                return line.split(type)[1].trim();
        }
        return "";
    }
}
