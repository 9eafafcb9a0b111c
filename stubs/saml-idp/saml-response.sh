#!/bin/sh
# Stand-in for the SAML identity provider: prints a signed, base64 SAMLResponse that signs USER in to the
# service provider at CALLBACK_URL (com.pb.spectrum.stubs.idp.SamlIdp). Maven compiles the stand-in and
# writes its classpath; java prints the response.
# Usage: stubs/saml-idp/saml-response.sh USER CALLBACK_URL [SP_ENTITY_ID]
dir=$(cd "$(dirname "$0")" && pwd)
cp="$dir/target/saml-idp.classpath"
mvn -B -q -f "$dir/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$cp" >&2 || exit 2
exec java -cp "$dir/target/classes:$(cat "$cp")" com.pb.spectrum.stubs.idp.SamlIdp "$@"
