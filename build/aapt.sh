#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R.java for the app and every aar, the
# resource package (.ap_) Robolectric reads, and one jar of the aars' classes for javac and tests.
# Usage: build/aapt.sh BUILD_DIR
set -euo pipefail
out=$1; base=$(cd "$(dirname "$0")/.." && pwd)
aars="$out/aars"; gen="$out/generated-sources/r"
rm -rf "$gen" "$aars" "$out/aar-classes" && mkdir -p "$gen" "$out/aar-classes" "$out/aar-jars"
for f in "$out"/aar-files/*.aar; do
  mkdir -p "$aars/$(basename "$f" .aar)" && (cd "$aars/$(basename "$f" .aar)" && jar xf "$f")
done
res=(-S "$base/src/main/res"); pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/classes.jar" ] && (cd "$out/aar-classes" && jar xf "$d/classes.jar")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
rm -rf "$out/aar-classes/META-INF"; jar cf "$out/aar-jars/aars.jar" -C "$out/aar-classes" .
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.ralsalix.jbsmartcar' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$out/app.ap_" --extra-packages "$extra"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ralsalix.jbsmartcar
PROPS
