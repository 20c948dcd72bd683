#!/bin/sh
# Builds the update APKs UpdateTest verifies (manifest-only APKs, JAR- and v2-signed (Debian's apksigner) with the committed test keys):
# update-ok (same package, versionCode 2, "1.0.1", key A), update-low (versionCode 1), update-other-package,
# update-other-signer (key B). Output: src/test/resources/update/. Run from the repository root.
set -e
out=src/test/resources/update
tmp=$(mktemp -d)
mkdir -p "$out"
for k in a b; do
  [ -f src/test/apk/test-$k.p12 ] || keytool -genkeypair -keystore src/test/apk/test-$k.p12 -storetype PKCS12 \
    -storepass testkey -keypass testkey -alias test -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=Update test $k"
done
apk() { # name package versionCode versionName key
  cat > "$tmp/AndroidManifest.xml" <<M
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$2"
    android:versionCode="$3" android:versionName="$4"><application /></manifest>
M
  aapt package -f -M "$tmp/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "$tmp/$1.apk"
  apksigner sign --ks src/test/apk/test-$5.p12 --ks-pass pass:testkey --ks-key-alias test --min-sdk-version 24 \
    --v1-signing-enabled true --v2-signing-enabled true --v4-signing-enabled false --in "$tmp/$1.apk" --out "$out/$1.apk"
}
apk update-ok com.renvivel.android 2 1.0.1 a
apk update-low com.renvivel.android 1 1.0.1 a
apk update-other-package com.example.other 2 1.0.1 a
apk update-other-signer com.renvivel.android 2 1.0.1 b
keytool -exportcert -keystore src/test/apk/test-a.p12 -storetype PKCS12 -storepass testkey -alias test -file "$out/test-a.cer"
rm -rf "$tmp"
