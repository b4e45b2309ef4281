#!/bin/bash
# Lays out the test home B1_HOME that stands in for a Windows machine: ProgramFiles,
# ProgramData, the temp folder, the registry of stubs/windows-seed.reg, and the
# folder run/ the program starts in. There, an entry named " leads to /, so that a
# quoted program path such as "/x/saprouter/sapgenpse" runs /x/saprouter/sapgenpse",
# which the router folder holds as a link to its stand-in (as sapgenpse, SAPCAR.EXE
# and saprouter are found in the router folder on Windows).
here=$(cd "$(dirname "$0")" && pwd)
export B1_HOME=${B1_HOME:-$(dirname "$here")/target/home}
P="$B1_HOME/ProgramFiles/saprouter"
mkdir -p "$P" "$B1_HOME/ProgramData" "$B1_HOME/tmp" "$B1_HOME/run"
ln -sfn / "$B1_HOME/run/\""
ln -sf "$here/sapgenpse" "$P/sapgenpse\""
ln -sf "$here/SAPCAR" "$P/SAPCAR.EXE\""
ln -sf "$here/saprouter" "$P/saprouter"
[ -f "$B1_HOME/windows/registry.json" ] || "$here/reg" import "$here/windows-seed.reg" >/dev/null
# the GoToAssist client of unattended support: its registry entries and its program file (version read by wmic)
G="$B1_HOME/ProgramFiles/GoToAssist"
mkdir -p "$G"
echo "FileVersion=4.8.0.1695" > "$G/GoToAssist_Corporate_Customer.exe"
if [ -z "$("$here/reg" query 'HKEY_LOCAL_MACHINE\SOFTWARE\RemoteSupportClient' /v LatestVersion 2>/dev/null)" ]; then
  "$here/reg" add 'HKEY_LOCAL_MACHINE\SOFTWARE\RemoteSupportClient' /v LatestVersion /t REG_DWORD /d 0x6bf /f >/dev/null
  "$here/reg" add 'HKEY_LOCAL_MACHINE\SOFTWARE\RemoteSupportClient\1727' /v InstallPath /t REG_SZ /d "$G" /f >/dev/null
fi
