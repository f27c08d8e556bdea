#!/bin/sh
# Makes, once, the stand-in server's self-signed TLS key pair for the names in ./hosts
# (DIR/server.p12) and a trust store holding its certificate (DIR/truststore.p12), both with the
# password changeit. Usage: gen-tls.sh DIR
set -e
dir="$1"
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/server.pem"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=res.game.example" \
    -ext "SAN=dns:res.game.example,dns:login.game.example,dns:api.example,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.pem"
keytool -importcert -noprompt -alias stub -file "$dir/server.pem" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
