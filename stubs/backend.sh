#!/bin/bash
# Starts the stand-in of the OData backend (stubs/backend/B1Backend.java) on
# https://localhost:${B1_PORT:-44300}, the address url.service names. At the
# first start it makes its TLS key with the JDK's keytool in the test home
# B1_HOME (default target/home) and a truststore that stubs/run.sh hands to the
# program, and a test CA (B1_HOME/ca.p12) that issues the client certificates of
# stubs/usercert.sh; the backend asks for one and maps it to its user. The state
# is kept in B1_HOME/backend-state.json (delete it to start again from
# stubs/backend/seed.json).
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
export B1_HOME=${B1_HOME:-$root/target/home}
mkdir -p "$B1_HOME"
if [ ! -f "$B1_HOME/backend.p12" ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$B1_HOME/backend.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore "$B1_HOME/backend.p12" -storepass changeit -rfc -file "$B1_HOME/backend.cer" >/dev/null 2>&1
  rm -f "$B1_HOME/truststore.p12"
  keytool -importcert -noprompt -alias backend -file "$B1_HOME/backend.cer" -storetype PKCS12 \
    -keystore "$B1_HOME/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
if [ ! -f "$B1_HOME/ca.p12" ]; then
  keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=B1 Test CA" -ext bc:c \
    -storetype PKCS12 -keystore "$B1_HOME/ca.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias ca -keystore "$B1_HOME/ca.p12" -storepass changeit -rfc -file "$B1_HOME/ca.cer" >/dev/null 2>&1
fi
# its classes (Olingo, Gson) come from the built jar
exec java -cp "$root/target/B1Tools.jar" "$here/backend/B1Backend.java" "${B1_PORT:-44300}" \
  "$B1_HOME/backend.p12" "$here/backend/seed.json" "$B1_HOME/backend-state.json" "$B1_HOME/ca.cer"
