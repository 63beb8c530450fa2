#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes where kotlinc, javac and the tests find them,
# and makes R (app, the two framework packages whose R the sources import, and each AAR) with aapt.
set -euo pipefail
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/lib-classes" "$T/generated-sources/r" "$T/classes"
packages=com.belrerel.framework:com.belrerel.retrofit
res=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/lib-classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/lib-classes"; done
  # Support-library resources clash with androidx.core's: they are left out.
  case "$name" in support-*|*-28.0.0) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J "$T/generated-sources/r" \
  --extra-packages "$packages" -F "$T/resources.ap_"
cp -r "$T/lib-classes/." "$T/classes/"
