#!/bin/bash
# Stand-in for importing a personal client certificate into the Windows certificate store: adds a
# key and certificate with the subject CN=USER to B1_HOME/Windows-MY.p12, the store that the
# SunMSCAPI stand-in (stubs/mscapi) serves as "Windows-MY". The certificate is issued by the test
# CA of the backend stand-in (made by stubs/backend.sh), which maps it to its user USER; with
# -self it is signed by itself, so no server that asks for the test CA's certificates is offered it.
#   stubs/usercert.sh USER [-self]
here=$(cd "$(dirname "$0")" && pwd)
export B1_HOME=${B1_HOME:-$(dirname "$here")/target/home}
store=(-storetype PKCS12 -keystore "$B1_HOME/Windows-MY.p12" -storepass changeit)
keytool -genkeypair -alias "$1" -keyalg RSA -keysize 2048 -dname "CN=$1" "${store[@]}" -keypass changeit >/dev/null 2>&1 || exit 1
[ "$2" = -self ] && exit 0
keytool -certreq -alias "$1" "${store[@]}" |
  keytool -gencert -alias ca -keystore "$B1_HOME/ca.p12" -storepass changeit -rfc > "$B1_HOME/$1.pem" || exit 1
cat "$B1_HOME/ca.cer" >> "$B1_HOME/$1.pem"
keytool -importcert -noprompt -alias "$1" "${store[@]}" -file "$B1_HOME/$1.pem" >/dev/null
