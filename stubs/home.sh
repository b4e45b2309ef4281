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
