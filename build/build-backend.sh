#!/bin/bash
# Builds the backend stand-in (stubs/backend) and its self-signed certificate, whose names are the app's hosts.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/backend
if [ ! -f target/backend/keystore.p12 ]; then
    names=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore target/backend/keystore.p12 -storepass changeit -keypass changeit \
        -dname CN=pos-backend.example -ext "SAN=${names%,}" >/dev/null 2>&1
fi
mvn -q -B -f stubs/backend/pom.xml compile dependency:copy-dependencies -DoutputDirectory=target/lib -DincludeScope=runtime -DskipTests
