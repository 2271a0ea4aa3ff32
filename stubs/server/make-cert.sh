#!/usr/bin/env bash
# Part of the stand-in server (stubs/server): makes the self-signed certificate for the host names
# that the app's code spells out and the stand-in serves over HTTPS, and a trust store holding it
# for the test JVM (-Djavax.net.ssl.trustStore), and the same key and certificate as PEM files for the
# XMPP stand-in (stubs/prosody). Usage: make-cert.sh [output dir, default target/stub-tls]
set -euo pipefail
out="${1:-target/stub-tls}"
mkdir -p "$out"
rm -f "$out/server.p12" "$out/server.cer" "$out/trust.p12" "$out/server.key" "$out/server.pem"
san="dns:api.payments.example,dns:s3.amazonaws.com,dns:*.s3.amazonaws.com"
san="$san,dns:s3-us-west-1.amazonaws.com,dns:*.s3-us-west-1.amazonaws.com"
san="$san,dns:chatfind-profiles.s3.amazonaws.com,dns:chatfind-workplaces.s3.amazonaws.com"
san="$san,dns:chatfind-chat-images.s3.amazonaws.com,dns:chatfind-post-images.s3.amazonaws.com"
san="$san,dns:cognito-identity.us-east-1.amazonaws.com,dns:xmpp.messenger.example,dns:localhost,ip:127.0.0.1"
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.payments.example, OU=stand-in, O=ChatFind tests" -ext "SAN=$san" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stubserver -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
  -file "$out/server.cer"
keytool -importcert -noprompt -alias stubserver -file "$out/server.cer" \
  -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit
openssl pkcs12 -in "$out/server.p12" -passin pass:changeit -nodes -nocerts -out "$out/server.key"
openssl pkcs12 -in "$out/server.p12" -passin pass:changeit -nokeys -clcerts -out "$out/server.pem"
