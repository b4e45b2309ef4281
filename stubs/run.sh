#!/bin/bash
# Starts B1Tools.jar as on Windows, on the stand-ins of this folder:
#   stubs/run.sh -app B1RCSO [more parameters]
# The stand-ins come first on PATH; ProgramFiles, ProgramData, USERDOMAIN and
# USERNAME point into the test home B1_HOME (default: target/home), and
# java.io.tmpdir ends in a separator, as on Windows.
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
export B1_HOME=${B1_HOME:-$root/target/home}
export PATH="$here:$PATH"
export ProgramFiles="$B1_HOME/ProgramFiles" ProgramData="$B1_HOME/ProgramData"
export USERDOMAIN=${USERDOMAIN:-B1TEST} USERNAME=${USERNAME:-$(id -un)}
"$here/home.sh"
# the system tray of the Windows desktop: Debian's trayer on the X display
if [ -n "$DISPLAY" ] && command -v trayer >/dev/null && ! pgrep -x trayer >/dev/null; then
  trayer >/dev/null 2>&1 &
fi
# the Windows certificate store's provider: the stand-in of mscapi/, built into the test home
if [ ! "$B1_HOME/mscapi/SunMSCAPI.class" -nt "$here/mscapi/SunMSCAPI.java" ]; then
  javac -nowarn -d "$B1_HOME/mscapi" "$here/mscapi/SunMSCAPI.java" || exit 1
fi
cd "$B1_HOME/run"
opts=(-Djava.io.tmpdir="$B1_HOME/tmp/" -Dfile.encoding=UTF-8 -Djava.security.properties="$here/mscapi/java.security")
[ -f "$B1_HOME/truststore.p12" ] && opts+=(-Djavax.net.ssl.trustStore="$B1_HOME/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit)
exec java "${opts[@]}" -cp "$root/target/B1Tools.jar:$B1_HOME/mscapi" com.sap.support.connectivity.b1.wizard.StartApp "$@"
