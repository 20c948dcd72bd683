#!/usr/bin/env bash
# The start command: builds the app, then runs it on the device stand-in (Robolectric) from its launcher
# activity, with the backend stand-in started first. Type commands on standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 \
  -Djavax.net.ssl.trustStorePassword=stubserver -Djavax.net.ssl.trustStoreType=PKCS12 -Drobolectric.logging.enabled=false \
  -cp "target/test-classes:target/classes:$(cat target/device.classpath)" app.stub.device.Device "$@"
