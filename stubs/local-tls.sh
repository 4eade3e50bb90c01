#!/usr/bin/env bash
# Makes the local HTTPS server's key and the JVM's trust store (stand-in for the hosts' real
# certificates): one self-signed certificate naming every host in stubs/hosts, in <dir>/server.p12,
# and that certificate alone in <dir>/truststore.p12. Both use the password "changeit". They are
# made again only when stubs/hosts is newer.
set -euo pipefail
dir=$1
hosts=$(dirname "$0")/hosts
[ "$dir/server.p12" -nt "$hosts" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
san=$(grep -v '^#' "$hosts" | tr -s ' \t' '\n' | grep -v '^127\.0\.0\.1$' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -noprompt -alias local -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext "SAN=$san,ip:127.0.0.1" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -alias local -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias local -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
