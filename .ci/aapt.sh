#!/usr/bin/env bash
# generate-sources step: unpack each aar's classes into target/classes, make R with aapt from the
# app's and the aars' resources, and make the stand-in server's TLS keystore.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
if [ ! -f "$t/stub-tls.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=suggest.taobao.com \
    -ext SAN=dns:suggest.taobao.com,dns:static.example -validity 3650 \
    -keystore "$t/stub-tls.jks" -storepass stubpass -keypass stubpass >/dev/null 2>&1
fi
