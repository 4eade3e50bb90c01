#!/usr/bin/env bash
# The start command: builds the app, then runs it under Robolectric (localserver.Start) against the
# local server, with the steps read from standard input. Needs port 443 (root), as the tests do.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=$target/start.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=$target/local-tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dlocal.tls.dir=$target/local-tls -Dlocal.server.data="${LOCAL_SERVER_DATA:-stubs/data}" \
  -cp "$target/test-classes:$target/classes:$(cat $target/start.classpath)" localserver.Start
