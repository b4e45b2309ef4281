/*
 * Installs and removes a Windows router service and starts the B1Tools jar in its various app
 * modes. It also builds PowerShell scripts that join a GTA session by phone code and switch screen
 * blanking. create() writes four .reg files into Context.TMPPATH and then stores an ordered
 * install command list in Context; those reg import commands, and the importReg* methods, read the
 * files back. For uninstalling, isUninstallPossible() queries the registry and records paths and
 * flags in Context, and createUninstallSequence() reads those flags to pick its commands. Each
 * PowerShell method overwrites the same GTA.ps1 and then runs it through runPowershellScript(),
 * which keeps the latest result in a static field.
 */
package com.sap.support.connectivity.b1.util;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.DirectoryChooser;
import com.sap.support.connectivity.b1.siw.InstallScreen;
import com.sap.support.connectivity.b1.unattended.CustomerServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static; the constructors only decide whether create() runs, so creating an
 * instance is how callers trigger the .reg file generation.
 */
public class InstallAndUninstall {
    
    private static final Logger LOGGER = Logger.getLogger("global");
    
    
    /**
     * These are bare file names; the fields below prefix them with Context.TMPPATH, and
     * createInstallSequence and importRegistryFile rebuild the same paths from TMPPATH plus these
     * names, so a rename must keep both places in step.
     */
    private static final String HIDE_VBS = "hide.vbs";
    private static final String SERVICE_REG = "S.reg";
    private static final String EVENTLOG_REG = "E.reg";
    private static final String SECUDIR_REG = "SD.reg";
    private static final String GTA_PS1 = "GTA.ps1";
    private static final String GTA_SB_PS1 = "GTA_SB.ps1";
    private static final String GTAClickButton_PS1 = "GTACB.ps1";
    private static final String UNINSTALL_REG = "Uninstall.reg";
    private static final String SCCBAT = "SCC.bat";
    
    private static final String pathHideVBS = Context.TMPPATH.concat(HIDE_VBS);
    private static final String pathSapREGService = Context.TMPPATH.concat(SERVICE_REG);
    private static final String pathSapREGEventlog = Context.TMPPATH.concat(EVENTLOG_REG);
    private static final String pathSapREGSecudir = Context.TMPPATH.concat(SECUDIR_REG);
    private static final String pathSapREGUninstall = Context.TMPPATH.concat(UNINSTALL_REG);
    private static final String pathGTA_Powershell = Context.TMPPATH.concat(GTA_PS1);
    private static final String pathGTA_SB_Powershell = Context.TMPPATH.concat(GTA_SB_PS1);
    private static final String pathGTAClickButton_Powershell = Context.TMPPATH.concat(GTAClickButton_PS1);
    /**
     * Fixed location of the 32-bit PowerShell, used instead of the PATH lookup in
     * noPath_Powershell when the gta.unattended.powershell property is "SysWOW64".
     */
    private static final String pathSysWOW64_Powershell = "C:\\Windows\\SysWOW64\\WindowsPowerShell\\v1.0\\powershell.exe";
    private static final String noPath_Powershell = "powershell.exe";
    private static final String pathJAR = InstallAndUninstall.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    
    /**
     * On 64-bit systems each reg import, query and delete command gets " /reg:64" so reg.exe
     * addresses the 64-bit registry view; on 32-bit systems the suffix is empty.
     */
    private static final String REGTYPE = Context.isIs64bit() ? " /reg:64" : "";
    private static final String REGIMPORT = "reg import ";
    private static final String REGDELETE = "reg DELETE ";
    private static final String REGQUERY = "reg query ";
    
    private static final String HLM_UNINSTALL = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SAProuter";
    private static final String HLM_SERVICES = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter";
    private static final String HLM_ENVIRONMENT = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
    private static final String HLM_EVENTLOG = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\saprouter";
    /**
     * Holds the same service command line that createRegService builds itself when it is given an
     * empty image path.
     */
    private static final String DEFAULT_IMAGEPATH = "\"" + Context.SAPROUTERPATH + "saprouter.exe\" "
            + "service -r -S 3299 -W 60000 -V1 -6 -T \"" + Context.SAPROUTERPATH + "dev_rout\" -R \"" + Context.SAPROUTERPATH
            + "saprouttab\" -K \"p:" + Context.getDistinguishedName() + "\"";
    /**
     * Shared across all callers; only runPowershellScript writes it, and the field holds the
     * outcome of the most recent script run.
     */
    private static CmdResult result;
    
    /**
     * Any failure to remove hide.vbs is logged at FINEST and swallowed, so cleanup never stops the
     * caller.
     */
    private static final void deleteHideVBS(){
        try {
            Files.deleteIfExists( Paths.get( FileSystems.getDefault().getPath(pathHideVBS).toString()) );
        } catch (NoSuchFileException x) {
          LOGGER.log(Level.FINEST,"%s: no xxx such file or directory%n" + pathHideVBS, x);
          LOGGER.log(Level.FINEST,x.getMessage(), x);
        } catch (DirectoryNotEmptyException x) {
          LOGGER.log(Level.FINEST,"%s not empty%n" + pathHideVBS, x);
          LOGGER.log(Level.FINEST,x.getMessage(), x);
        } catch (IOException x) {
          LOGGER.log(Level.FINEST,x.getMessage(), x);
        }
    }
    /**
     * The order matters only in that all four .reg files must be written to TMPPATH before the
     * install list that imports them is run; the empty argument makes createRegService use its
     * default image path.
     */
    public static final void create() throws IOException, InterruptedException{
        InstallAndUninstall.createRegService("");
        InstallAndUninstall.createRegSECUDIR();
        InstallAndUninstall.createRegEventlog();
        InstallAndUninstall.createRegUninstall();
        InstallAndUninstall.createInstallSequence();
    }
    
    /**
     * Writes the target file into the directory that holds the running jar. Entries are compared
     * by their full entry name against the bare file name, so only an entry at the jar's top level
     * can match. The first match is copied byte by byte and the loop stops; if nothing matches, no
     * file is written.
     */
    public static void extractFileFromJar(String fileName) throws IOException, URISyntaxException {
        String path = InstallAndUninstall.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        JarFile jar = new JarFile(path);
        File file = new File(new File(path).getParentFile().getPath() + File.separator + fileName);
        Enumeration<JarEntry> enumEntries = jar.entries();
        while (enumEntries.hasMoreElements()) {
            JarEntry jarFile = enumEntries.nextElement();
            if (jarFile.getName().equals(file.getName())) {
                File f = new File(file.toURI());
                InputStream is = jar.getInputStream(jarFile);
                FileOutputStream fos = new FileOutputStream(f);
                // Copying stops once available() reports zero remaining bytes for the entry
                // stream.
                while (is.available() > 0) {
                    fos.write(is.read());
                }
                fos.close();
                is.close();
                break;
            }
        }
        jar.close();
    }
    
    public static void copyControlCenter() throws URISyntaxException{
        // Without a known Java bin directory no start command can be built, so the method returns
        // without copying anything.
        if (Context.JAVABIN == null){ return; }
        
        ArrayList<String> installList = new ArrayList<>();
        
        // Example result: "<JAVABIN><SEP>javaw.exe" -jar "<SAPROUTERPATH>B1Tools.jar" -app B1RCSC
        // -login <user> <system number>.
        String startCommand = new StringBuilder()
                .append("\"").append(Context.JAVABIN).append(Context.SEP).append("javaw.exe\" -jar \"")
                .append(Context.SAPROUTERPATH).append("B1Tools.jar").append("\" -app B1RCSC -login ")
                .append(Context.getSUser()).append(" ").append(Context.getSystemNumber()).toString();
        
        LOGGER.info("genertaed start command:" + startCommand);
        
        // Uses the code source of the running application as the jar to copy; when that location
        // does not exist as a file, only an error is logged.
        File jarFile = new File(InstallScreen.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
        if (jarFile.exists()) {
            try {
                // REPLACE_EXISTING lets a reinstall overwrite an older B1Tools.jar. A failed copy
                // is logged, and the batch file is still written afterwards.
                Files.copy(jarFile.toPath(), Paths.get(Context.SAPROUTERPATH + "B1Tools.jar"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,e.toString(),"copyControlCenter()");
            }

            installList.add(startCommand);
            try{
                // SCC.bat ends up holding exactly one line, the start command, and any earlier
                // content is replaced.
                writeToFile(installList, Context.SAPROUTERPATH + SCCBAT);
            }catch(IOException e){
                LOGGER.log(Level.SEVERE,e.toString(),"copyControlCenter()");
            }
        } else {
            LOGGER.log(Level.SEVERE,"Unable to copy JAR file: " + InstallScreen.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
        }
    }
    
    public static void startControlCenter() throws InterruptedException{
        try {
            // The proxy arguments are appended only when a proxy host is set; for example host
            // "proxy" with port 8080 adds "-proxy proxy 8080" after the system number.
            new CMDCommands("javaw -jar \"C:\\Program Files\\saprouter\\B1Tools.jar\" -app B1RCSC -login " + Context.getSUser() + " "
                    + Context.getSystemNumber() + " " + (!Context.getProxyHost().isEmpty() ? "-proxy "+ Context.getProxyHost() + " " + Context.getProxyPort() : ""),true,true).execute(true);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "CMD IOException : " + ex.getMessage());
        }
    }
    
    public static void startTool(String[] args){
        
        String cmd = "cmd /c start javaw -jar \"" + Context.SAPROUTERPATH + "B1Tools.jar" + "\" ";
        
        // When the jar is missing from the install directory the user is asked for its folder.
        // Only an approved dialog, return value 0, changes the command. On cancel the default path
        // is launched anyway.
        if (!Files.exists(Paths.get(Context.SAPROUTERPATH + "B1Tools.jar"))) {
            DirectoryChooser dc = new DirectoryChooser("B1Tools.jar", null, Context.GUIi18n.getString("InstUninst1"), false,false);
            if(dc.showOpenDialog(null) == 0){
               cmd = "cmd /c start javaw -jar \"" + dc.getSelectedFile().getAbsolutePath() + Context.SEP + "B1Tools.jar" + "\" ";
            }
        }
        try {
            // The user's arguments are joined with single spaces and appended after the quoted jar
            // path.
            Runtime.getRuntime().exec(cmd + String.join(" ", args));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "CMD start Tool IOException : " + ex.getMessage());
        }
    }

    /**
     * Returns the started javaw process, or null when the resolved jar file does not exist or is a
     * directory.
     */
    public static Process startToolWithArgs(String[] args) throws URISyntaxException, IOException {

        File jarFile = new File(CustomerServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // On the development machine, use the shared jar instead of the build output
        if (jarFile.getPath().contains("\\user01\\") && Network.getHostName().equals("devhost.example")){
            LOGGER.log(Level.INFO, "Use jar file in temp directory");
            jarFile = new File("c:\\temp\\B1DevShare\\\\B1Tools.jar");
        }

        String cmd = "javaw -jar \"" + jarFile.toPath() + "\" ";
        if ( jarFile.exists() && !jarFile.isDirectory() ) {
            LOGGER.log(Level.INFO, "Start app with CMD: " + cmd + String.join(" ", args));
            // javaw itself, not through cmd's start, so that the caller can destroy the tool
            List<String> command = new ArrayList<>(Arrays.asList("javaw", "-jar", jarFile.getPath()));
            command.addAll(Arrays.asList(args));
            // stderr is merged into stdout and all of it is discarded, so the caller never blocks
            // on a full output pipe and cannot read tool output.
            return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        }
        return null;
    }
    
    /**
     * Removes hide.vbs together with the service, event-log and SECUDIR .reg files from TMPPATH.
     */
    public static final void delete(){
        LOGGER.info("Remove Helper Files");
        InstallAndUninstall.deleteHideVBS();
        InstallAndUninstall.deleteRegFiles();
    }
    
    public InstallAndUninstall() throws IOException, InterruptedException{
        this(true);
    }
    
    public InstallAndUninstall(boolean create) throws IOException, InterruptedException{
        if (create){
            InstallAndUninstall.create();
        }
    }
    
    private static void deleteRegFiles(){
        try {
            Files.deleteIfExists(Paths.get(pathSapREGService));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE,"Unable to delete " + SERVICE_REG);
        }
        
        try {
            Files.deleteIfExists(Paths.get(pathSapREGEventlog));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE,"Unable to delete " + EVENTLOG_REG);
        }
        
        try {
            Files.deleteIfExists(Paths.get(pathSapREGSecudir));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE,"Unable to delete " + SECUDIR_REG);
        }
    }


    /**
     * Opens the file without append, so each call replaces any earlier content. Every line is
     * followed by the platform line separator. A write failure propagates to the caller, while a
     * failure on close is only logged.
     */
    private static final void writeToFile(ArrayList<String> al, String path) throws IOException{
        BufferedWriter bfw = new BufferedWriter(new FileWriter(path));
        try {
            for (String line: al) {
                bfw.write(line);
                bfw.newLine();  
            }     
        } 
        finally {
            try {
                bfw.close();
            } catch(IOException e) {
                LOGGER.log(Level.FINE, "Failed to close BufferedWriter. writeToTmp");
            }
        }
    }
    
    /**
     * Runs whatever GTA.ps1 currently holds, so callers must write the script first;
     * ExecutionPolicy Bypass lets the unsigned generated script run.
     */
    public static final CmdResult runPowershellScript() throws IOException{
        result = CMDCommands.run(
                (Context.B1PROPERTIES.getString("gta.unattended.powershell").trim().equals("SysWOW64") ? pathSysWOW64_Powershell : noPath_Powershell) 
                +" -ExecutionPolicy Bypass "+ "-File \"" + pathGTA_Powershell + "\"");
        LOGGER.log(Level.INFO, result.toString());
        return result;
    }

    /**
     * Returns null unless the gta.unattended.lockscreen property is exactly "true".
     */
    public static final CmdResult lockScreen() throws IOException{
        if ( Context.B1PROPERTIES.getString("gta.unattended.lockscreen").equals("true") ){
            return CMDCommands.run("rundll32.exe user32.dll,LockWorkStation");
        }
        return null;
    }
    /**
     * The generated script blanks the screen, waits the number of milliseconds in
     * gta.unattended.screenblank.time, then unblanks it and releases the COM object. All of this
     * happens only when PowerShell runs elevated.
     */
    public static final CmdResult testScreenBlanking() throws IOException{
        ArrayList<String> list = new ArrayList<>();
        list.add("$principal = new-object System.Security.Principal.WindowsPrincipal([System.Security.Principal.WindowsIdentity]::GetCurrent())");
        list.add("if ($principal.IsInRole([System.Security.Principal.WindowsBuiltInRole]::Administrator)) { ");
        list.add("\tWrite-Host (\"PowerShell is running as an Administrator\")");
        list.add("  $sb = $(New-Object -ComObject G2ACScreenBlankingServiceLib.ScreenBlanking)");
        list.add("  $sb.IsScreenBlanked = $true");
        list.add("  Start-Sleep -Milliseconds "+ Context.B1PROPERTIES.getString("gta.unattended.screenblank.time"));
        list.add("  $sb.IsScreenBlanked = $false");
        list.add("  [System.Runtime.Interopservices.Marshal]::ReleaseComObject($sb)");
        list.add("  Remove-Variable sb");
        list.add("} else {");
        list.add("\tWrite-Host (\"NO elevated priviledges! PowerShell is NOT running as an Administrator !!!\")");
        list.add("} ");
        writeToFile(list, pathGTA_Powershell);
        return runPowershellScript();
    }

    /**
     * With enable true the script sets blanking on and leaves $sb unreleased; only the disable
     * path adds the lines that release the COM object and remove the variable.
     */
    public static final CmdResult enableScreenBlanking( boolean enable ) throws IOException{
        ArrayList<String> list = new ArrayList<>();
        LOGGER.log(Level.INFO, "Screenblanking " + (enable ? "ON" : "OFF")  );
        list.add("$principal = new-object System.Security.Principal.WindowsPrincipal([System.Security.Principal.WindowsIdentity]::GetCurrent())");
        list.add("if ($principal.IsInRole([System.Security.Principal.WindowsBuiltInRole]::Administrator)) { ");
        list.add("\tWrite-Host (\"PowerShell is running as an Administrator\")");
        list.add("$sb = $(New-Object -ComObject G2ACScreenBlankingServiceLib.ScreenBlanking)");
        list.add("$sb.IsScreenBlanked = $" + (enable ? "true" : "false"));
        
        if (!enable) {
            list.add("  [System.Runtime.Interopservices.Marshal]::ReleaseComObject($sb)");
            list.add("  Remove-Variable sb");
        }
        
        list.add("} else {");
        list.add("\tWrite-Host (\"NO elevated priviledges! PowerShell is NOT running as an Administrator !!!\")");
        list.add("} ");
        
        writeToFile(list, pathGTA_Powershell);
        
        return runPowershellScript();
    }

    /**
     * Writes the join script, then runs it only when gta.unattended.start is "true"; otherwise it
     * returns null and leaves GTA.ps1 on disk.
     */
    public static final CmdResult startGTA(String phoneCode) throws IOException{
        ArrayList<String> list = new ArrayList<>();
        
        // The log file name depends on the system number, for example Log_00.log for system number
        // 00.
        String log = "Log_" + Context.getSystemNumber() + ".log";
        list.add("$date = get-date -format \"yyyy-MM-dd-HH-mm\"");
        list.add("$logfile = (\"" + log + "\")");
        // Defines a Write-Log helper in the script. Level 0, 1 or 2 adds an INFO, WARNING or ERROR
        // prefix and a timestamp, and every call appends its text to $logfile.
        list.add("function Write-Log([string]$logtext, [int]$level=0){");
        list.add("$logdate = get-date -format \"yyyy-MM-dd HH:mm:ss\"");
        list.add("if($level -eq 0){");
        list.add("$logtext = \"[INFO] \" + $logtext");
        list.add("$text = \"[\"+$logdate+\"] - \" + $logtext");
        list.add("Write-Host $text}");
        list.add("if($level -eq 1){");
        list.add("$logtext = \"[WARNING] \" + $logtext");
        list.add("$text = \"[\"+$logdate+\"] - \" + $logtext");
        list.add("Write-Host $text -ForegroundColor Yellow}");
        list.add("if($level -eq 2){");
        list.add("$logtext = \"[ERROR] \" + $logtext");
        list.add("$text = \"[\"+$logdate+\"] - \" + $logtext");
        list.add("Write-Host $text -ForegroundColor Red}");
        list.add("$text >> $logfile}");
        
        
        list.add("# PhoneCode, dashes optional");
        // String.valueOf turns a null code into "null", which becomes the literal 'null'; a code
        // such as 12'3 becomes '12''3'.
        list.add("$phoneCode=" + toPowershellLiteral(String.valueOf(phoneCode)));
        list.add("# Create the Customer COM object");
        list.add("$cust = $(New-Object -ComObject G2ACCustomer.Customer)");
        list.add("# Join the session identified by the Phone Code ");
        // The join call sits before the administrator check, so the session join is attempted even
        // without elevation; only the progress loop and the blanking are inside the elevated
        // branch.
        list.add("$progress = $cust.join($phoneCode, \"\", \"\", $true)");
        list.add("$principal = new-object System.Security.Principal.WindowsPrincipal([System.Security.Principal.WindowsIdentity]::GetCurrent())");
        list.add("if ($principal.IsInRole([System.Security.Principal.WindowsBuiltInRole]::Administrator)) { ");
        list.add("\tWrite-Host (\"PowerShell is running as an Administrator\")");
        list.add("  # Loop until the progress.Joining property becomes false ");
        list.add("  while($progress.Joining) { ");
        list.add("\t  Write-Host (\"Phase=\"+$progress.Phase+\" Value=\"+$progress.Value)");
        // The poll interval between progress reports comes from
        // gta.unattended.customer.powershell.sleep and is pasted into the script unchanged.
        list.add("\t  Start-Sleep -Milliseconds "+ Context.B1PROPERTIES.getString("gta.unattended.customer.powershell.sleep"));
        list.add("  } ");
        list.add("  # Check if there's an error");
        list.add("  $joinError = $progress.Error ");
        list.add("  if ($joinError -ne $null) { ");
        list.add("\t  Write-Host \"An error occurred. Code=\" + $joinError.Code");
        list.add("  } else { ");
        list.add("\t  Write-Host \"Successfully joined.\"");
        // Blanking is added after a successful join only when gta.unattended.screenblank is
        // "true".
        if (Context.B1PROPERTIES.getString("gta.unattended.screenblank").equals("true")) {
            list.add("$sb = $(New-Object -ComObject G2ACScreenBlankingServiceLib.ScreenBlanking)");
            list.add("$sb.IsScreenBlanked = $true");
        }
        list.add("  }");
        list.add("[System.Runtime.Interopservices.Marshal]::ReleaseComObject($sb)");
        list.add(" Remove-Variable sb");
        list.add("} else {");
        list.add("\tWrite-Host (\"NO elevated priviledges! PowerShell is NOT running as an Administrator !!!\")");
        list.add("} ");
        writeToFile(list, pathGTA_Powershell);
        
        LOGGER.log(Level.INFO, "PowerShell File written to: " + pathGTA_Powershell);
        
        return (Context.B1PROPERTIES.getString("gta.unattended.start").equals("true") ? runPowershellScript() : null);
    }
    
    /**
     * Builds a PowerShell single-quoted string literal. Each single-quote character, including the
     * four typographic quote variants PowerShell also treats as quotes, is written twice so it
     * stays literal text; every other character is copied as is.
     */
    private static String toPowershellLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
                sb.append(c);
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    /**
     * An empty imagePath selects the default command line built from SAPROUTERPATH and the
     * distinguished name; any other value is written unchanged. The file is only written here, and
     * the reg import command in the install list applies it.
     */
    public static final void createRegService(String imagePath) throws IOException{
        ArrayList<String> list = new ArrayList<>();
        list.add("Windows Registry Editor Version 5.00");
        list.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter]");
        list.add("\"Type\"=dword:00000010");
        list.add("\"Start\"=dword:00000002");
        list.add("\"ErrorControl\"=dword:00000001");
        
        if (imagePath.isEmpty()){
            imagePath = "\"" + Context.SAPROUTERPATH + "saprouter.exe\" "
                    + "service -r -S 3299 -W 60000 -V1 -6 -T \"" + Context.SAPROUTERPATH + "dev_rout\" -R \"" + Context.SAPROUTERPATH
                    + "saprouttab\" -K \"p:" + Context.getDistinguishedName() + "\"";
        } 

        // ImagePath is stored in hex(2) form via Converter, so the quoted command line survives
        // the .reg format.
        list.add("\"ImagePath\"=hex(2):" + Converter.toWindowsRegistryHex2String(imagePath) );
        list.add("\"WOW64\"=dword:00000001");
        // Runs the service as LocalService, the same account that createInstallSequence grants
        // folder rights and a seclogin to.
        list.add("\"ObjectName\"=\"NT Authority\\LocalService\"");
        list.add("\"Description\"=\"SAProuter for Support Remote Connections\"");
        
        writeToFile(list, pathSapREGService);
    }

    /**
     * Produces the doubled-backslash form that .reg string values need. Example: C:\Program
     * Files\saprouter gives root "C:\" plus "\", then "Program Files\\" and "saprouter\\", so the
     * result is C:\\Program Files\\saprouter\\ with a trailing separator.
     */
    private static String pathToRegPathString(Path path){
        String s = path.getRoot() + "\\";
        for (int i = 0; i < path.getNameCount(); i++) {
            s += path.getName(i).toString() + "\\\\";
        }
        return s;
    }

    /**
     * InstallLocation, SAPCryptoLibFileName and SAProuterFileName written here are the values that
     * isUninstallPossible later reads back with reg query.
     */
    private static final void createRegUninstall() throws IOException{
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal = Calendar.getInstance();
        ArrayList<String> list = new ArrayList<>();
        list.add("Windows Registry Editor Version 5.00");
        list.add("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SAProuter]");
        list.add("\"SapCreateKey\"=dword:00000000");
        list.add("\"DisplayName\"=\"SAProuter\"");
        list.add("\"DisplayVersion\"="+"\"" + Context.getVersion() + "\"");
        list.add("\"SAPCryptoLibFileName\"="+"\"" + Context.getCryptoLibFileName() + "\"");
        list.add("\"SAProuterFileName\"="+"\"" + Context.getSaprouterFileName() + "\"");
        list.add("\"Publisher\"=\"SAP SE\"");
        list.add( Context.isPartner() ? "\"Type\"=\"Partner\"" : "\"Type\"=\"Customer\"");
        list.add("\"URLUpdateInfo\"=\"http://service.sap.com\"");
        // The uninstall entry restarts B1Tools.jar from the install folder with -app UNINSTALL;
        // the folder path uses the escaped form from pathToRegPathString.
        list.add("\"UninstallString\"=\"javaw -jar " + pathToRegPathString(FileSystems.getDefault().getPath(Context.SAPROUTERPATH)) + "B1Tools.jar"+" -app UNINSTALL\"");
        // The install date is the current local date, formatted as year/month/day.
        list.add("\"InstallDate\"="+"\""+ dateFormat.format(cal.getTime()) + "\"" );
        
        list.add("\"InstallLocation\"="+ "\"" + pathToRegPathString(FileSystems.getDefault().getPath(Context.SAPROUTERPATH)) + "\"" );
        
        writeToFile(list, pathSapREGUninstall);
    }
    
    /**
     * SECUDIR points at the install folder, and both SNC library variables point at sapcrypto.dll
     * inside it, all in escaped .reg form.
     */
    private static final void createRegSECUDIR() throws IOException{
        ArrayList<String> list = new ArrayList<>();
        String s = "";
        list.add("Windows Registry Editor Version 5.00");
        list.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]");
        s = pathToRegPathString(FileSystems.getDefault().getPath(Context.SAPROUTERPATH));
        list.add("\"SECUDIR\"="+"\""+s+"\"");
        list.add("\"SNC_LIB\"="+"\""+s+"sapcrypto.dll\"");
        list.add("\"SNC_LIB_64\"="+"\""+s+"sapcrypto.dll\"");
        
        writeToFile(list, pathSapREGSecudir);
    }
    
    /**
     * Unlike the other files, the message file path here is written as plain SAPROUTERPATH text,
     * without pathToRegPathString.
     */
    private static void createRegEventlog() throws IOException{
        ArrayList<String> list = new ArrayList<>();
        list.add("Windows Registry Editor Version 5.00");
        list.add("[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\EventLog\\Application\\saprouter]");
        list.add("\"EventMessageFile\"="+"\""+Context.SAPROUTERPATH+"saprouter.exe"+"\"");
        list.add("\"TypesSupported\"=dword:00000007");
        
        writeToFile(list, pathSapREGEventlog);
    }

    /**
     * Runs five reg queries and inspects their output only when Context.isUACcmd() is false;
     * otherwise it returns true without checks. A missing service or event-log key only shows a
     * warning and clears the matching Context flag. A missing or unexpected InstallLocation shows
     * an error and returns false. The two file-name values are copied into Context when present.
     */
    public static final boolean isUninstallPossible() throws NoSuchFileException, IOException, InterruptedException {
        ArrayList<String> lists = new ArrayList<>();
        lists.add(REGQUERY + HLM_UNINSTALL + " /v InstallLocation" + REGTYPE);
        lists.add(REGQUERY + HLM_SERVICES + REGTYPE);
        lists.add(REGQUERY + HLM_EVENTLOG + REGTYPE);
        lists.add(REGQUERY + HLM_UNINSTALL + " /v SAPCryptoLibFileName" + REGTYPE);
        lists.add(REGQUERY + HLM_UNINSTALL + " /v SAProuterFileName" + REGTYPE);
        
        
        for (String cmd : lists) {
            CMDCommands command = new CMDCommands(cmd, true, true);
            
            // The returned map is keyed by the command string, which is why each lookup below uses
            // cmd itself.
            Map<String, String> cmdReturnOutput = command.executeAll();
            if (!Context.isUACcmd()) {
                if (cmd.contains("Services\\SAPRouter")) {
                    // Output containing "Exit value is:" is treated as the query having failed,
                    // meaning the key is absent.
                    if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                        B1OptionPane.showWarningDialog("Uninstall1");
                        Context.setWindowsService(false);
                    }
                }

                if (cmd.contains("EventLog")) {
                    if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                        B1OptionPane.showWarningDialog("Uninstall2");
                        Context.setEventLogRegEntry(false);
                    }
                }

                if (cmd.contains("InstallLocation")) {
                    if (cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                        B1OptionPane.showErrorDialog("Uninstall3");
                        return false;
                    } else {
                        // The output is split at the Registry.REG_SZ token, so path[1] holds the
                        // value text after the type; the location must contain "saprouter" to be
                        // accepted as the uninstall path.
                        String[] path = cmdReturnOutput.get(cmd).split(Registry.REG_SZ);
                        if (path[1].contains("saprouter")) {
                            Context.setUninstallPath(path[1].trim());
                        } else {
                            B1OptionPane.showErrorDialog("Uninstall3");
                            return false;
                        }
                    }
                }

                if (cmd.contains("SAPCryptoLibFileName")) {
                    String[] path = cmdReturnOutput.get(cmd).split(Registry.REG_SZ);
                    // The length check skips values whose output has no REG_SZ token, so Context
                    // keeps its previous file name.
                    if (path.length > 1)
                        Context.setCryptoLibFileName(path[1].trim());
                }

                if (cmd.contains("SAProuterFileName")) {
                    String[] path = cmdReturnOutput.get(cmd).split(Registry.REG_SZ);
                    if (path.length > 1)
                        Context.setSaprouterFileName(path[1].trim());
                }
            }
        }
        
       
        return true;
    }
    
    /**
     * Does a depth-first search for a file by case-insensitive name. A null or non-directory start
     * falls back to the C: drive root. The result is the parent folder of the first match, or that
     * folder plus the name when withName is true; an empty string means nothing was found.
     */
    public static final String findFirstFile( String name, String directory, boolean withName ){
        directory = (directory == null ? "C:\\\\" : directory) ;
        directory = (new File(directory).isDirectory() ? directory : "C:\\\\");
        
        File[] fileList = new File(directory).listFiles();
        String path = "";
        if (fileList != null){
            for (File file : fileList) {
                // Subdirectories are searched only while nothing has been found, so once path is
                // set the remaining subfolders are skipped, though files in the current folder are
                // still compared.
                if (file.isDirectory() && path.isEmpty() ) {
                    path = findFirstFile(name, file.getAbsolutePath(), withName);
                } else if (name.equalsIgnoreCase(file.getName())) {
                    // Example: saprouter.exe found in C:\Program Files\saprouter returns
                    // C:\Program Files\saprouter\saprouter.exe with withName true, or the folder
                    // alone with withName false.
                    return ( withName ? file.getParentFile().getAbsolutePath()+ "\\" + name : file.getParentFile().getAbsolutePath());
                }
            }
        }
        return path;
    }
    
    /**
     * The stop command and the deletion of the uninstall key are always included. The event-log
     * deletion and the sc.exe delete depend on the Context flags that isUninstallPossible clears
     * when those keys are missing, so that check should run first.
     */
    public static final ArrayList<String> createUninstallSequence() throws IOException, InterruptedException {
        ArrayList<String> lists = new ArrayList<>();
        lists.add("sc.exe stop SAPRouter");
        if (Context.isEventLogRegEntry()) {
            lists.add(REGDELETE + HLM_EVENTLOG + " /f" + REGTYPE);
        }
        if (Context.isWindowsService()) {
            lists.add("sc.exe delete SAPRouter");
        }
        lists.add(REGDELETE + HLM_UNINSTALL + " /f" + REGTYPE);
        
        return lists;
    }
    
    /**
     * Builds the ordered install command list and hands it to Context; no command runs here.
     */
    private static final void createInstallSequence() 
        throws IOException, InterruptedException{
        ArrayList<String> lists = new ArrayList<>();
        // Stopping and deleting any existing service first lets the later sc.exe create register
        // it again.
        lists.add("sc.exe stop SAPRouter");              
        lists.add("sc.exe delete SAPRouter");            
        
        lists.add(REGIMPORT + Context.TMPPATH + SECUDIR_REG + REGTYPE);
        
        lists.add("setx SECUDIR \"" + Context.SAPROUTERPATH + "\"" );                                                
        lists.add("setx SNC_LIB \"" + Context.SAPROUTERPATH + "sapcrypto.dll" + "\""+" /m");                        
        lists.add("setx SNC_LIB_64 \"" + Context.SAPROUTERPATH + "sapcrypto.dll" + "\""+" /m"); 
        
        // Registers the local PSE for the current domain user, taken from USERDOMAIN and
        // user.name, and then for LocalService, so both the installing user and the service
        // account can open local.pse.
        lists.add("\"" + Context.SAPROUTERPATH + "sapgenpse\" seclogin -x 1972 -p \"" + Context.SAPROUTERPATH 
                   + "local.pse" + "\" -O \"" + System.getenv("USERDOMAIN") +"\\"+ System.getProperty("user.name") + "\"" ); 
        
        lists.add("\"" + Context.SAPROUTERPATH + "sapgenpse\" seclogin -x 1972 -p \"" + Context.SAPROUTERPATH 
                  + "local.pse" + "\" -O \"NT AUTHORITY\\LocalService\"" );                          
        lists.add("\"" + Context.SAPROUTERPATH + "sapgenpse\" get_my_name -v");                                                       
        lists.add("\"" + Context.SAPROUTERPATH + "sapgenpse\" get_my_name -n validity");                                                                
        // LocalService gets full control of the install folder, inherited by subfolders and files,
        // because the service created next runs under that account.
        lists.add("icacls \"" + Context.PROGRAMFILESPATH + "saprouter\" "+ "/grant \"NT AUTHORITY\\LocalService\":(CI)(OI)(F)");                                                        
        lists.add("sc.exe create SAPRouter start= auto binPath= \"\\\"" + Context.SAPROUTERPATH 
                  + "saprouter.exe\\\" service -r -S 3299 -W 60000 -R \\\"" + Context.SAPROUTERPATH + "saprouttab\\\" -K\" start= auto obj= \"NT AUTHORITY\\LocalService\"");  
        
        // The service key is imported after sc.exe create, so the values from S.reg, including the
        // hex(2) ImagePath, replace the ones sc.exe wrote.
        lists.add(REGIMPORT + Context.TMPPATH + SERVICE_REG + REGTYPE);     
        lists.add(REGIMPORT + Context.TMPPATH + EVENTLOG_REG + REGTYPE); 
        lists.add(REGIMPORT + Context.TMPPATH + UNINSTALL_REG + REGTYPE);
        
        // The service starts only after all registry imports, and the final query reports its
        // state.
        lists.add("sc.exe start SAPRouter");                                                               
        lists.add("sc.exe query SAPRouter");
        
        Context.setInstallList(lists);
    }
    
    /**
     * Imports TMPPATH plus the given name. Outside UAC command mode, output containing "Exit value
     * is:" shows a warning with the command output. An IO or interruption error is logged and
     * shows the same warning with the file name.
     */
    public static  void importRegistryFile( String name ){
        
        String cmd = REGIMPORT + Context.TMPPATH + name + REGTYPE;
        try {
            CMDCommands command = new CMDCommands(cmd, true, true);
            Map<String, String> cmdReturnOutput = command.executeAll();
            if (!Context.isUACcmd() && cmdReturnOutput.get(cmd).contains("Exit value is:")) {
                B1OptionPane.showWarningDialog("Uninstall12", cmdReturnOutput.get(cmd));
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            B1OptionPane.showWarningDialog("Uninstall12", name);
        }
    }
    
    public static void importRegUninstall(){
        importRegistryFile(UNINSTALL_REG);
    }
    
    public static void importRegEventLog(){
        importRegistryFile(EVENTLOG_REG);
    }
    
    public static void importRegSECUDIR(){
        importRegistryFile(SECUDIR_REG);
    }
    
    public static void importRegService(){
        importRegistryFile(SERVICE_REG);
    }
    
    public static void installSapRouter( boolean partner ){ 
    }

    /**
     * Adds or replaces (/f) the RCSCenter Run value so B1SYSTRAY starts at logon, or deletes that
     * value when selected is false. The escaped quotes keep the jar path quoted inside the
     * registry data, and proxy arguments are added only when a proxy host is set.
     */
    public static Map<String, String> setAutorunRCSC(boolean selected ) throws NoSuchFileException, IOException, InterruptedException{
            Map<String, String> ret;
            if( selected ){ 
                ret = new CMDCommands("reg add HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run /v RCSCenter /t REG_SZ /d "
                        + "\"javaw -jar \\\"C:\\Program Files\\saprouter\\B1Tools.jar\\\" -app B1SYSTRAY -login " + Context.getSUser() + " "
                        + Context.getSystemNumber() + (!Context.getProxyHost().isEmpty() ? " -proxy " +Context.getProxyHost() +" "+Context.getProxyPort() : "")+"\"" 
                                + " /f" + REGTYPE, true, true ).executeAll(true);
            } else {
                ret = new CMDCommands( "reg delete HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run /v RCSCenter /f" + REGTYPE, true, true ).executeAll(true);
            }
            return ret;
    }

    /**
     * Returns true if any output of the query contains saprouter\B1Tools.jar, meaning the autorun
     * value points at the installed jar; any other or missing value yields false.
     */
    public static boolean isAutorunRCSC() throws NoSuchFileException, IOException, InterruptedException {
        Map<String, String> ret = new CMDCommands( "reg query HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run /v RCSCenter" + REGTYPE, true, true ).executeAll(true);
        for (Map.Entry<String,String> entry : ret.entrySet()) {
           if (entry.getValue().contains("saprouter\\B1Tools.jar")) { return true; }
        }
        return false;
    }

    public static void destroyGTA() {
    }
    
}
