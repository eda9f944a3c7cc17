#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources:  android-build.sh <basedir> <build-dir>
# Unpacks the AARs' classes into target/classes (test AARs into target/test-classes), makes R.java
# for the app, its map module and every library package with Debian's aapt, and writes the
# resources and manifest where Robolectric reads them (test_config.properties).
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

GEN=$OUT/generated-sources/r
APKDIR=$OUT/android
rm -rf "$GEN" "$APKDIR" "$OUT/aar-unpacked"
mkdir -p "$GEN" "$APKDIR" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=(-S "$BASE/src/main/res")          # first -S wins on conflicts: the app's own go first
pkgs=(com.telnebex.baidumap)
for kind in main test; do
  dest=$OUT/classes; [ $kind = test ] && dest=$OUT/test-classes
  for aarfile in "$OUT"/aar/$kind/*.aar; do
    [ -f "$aarfile" ] || continue
    aar=$OUT/aar-unpacked/$kind/$(basename "$aarfile" .aar)
    mkdir -p "$aar" && unzip -qo "$aarfile" -d "$aar"
    for j in "$aar"/classes.jar "$aar"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    [ $kind = test ] && continue
    pkg=$(manifest_package "$aar/AndroidManifest.xml")
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  done
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res_args[@]}" -A "$BASE/src/main/assets" \
  -J "$GEN" --extra-packages "$extra" -F "$APKDIR/resources.ap_"
# no library here declares components, so the app manifest is the merged manifest
cp "$BASE/src/main/AndroidManifest.xml" "$APKDIR/AndroidManifest.xml"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$APKDIR/AndroidManifest.xml
android_resource_apk=$APKDIR/resources.ap_
android_custom_package=$(manifest_package "$BASE/src/main/AndroidManifest.xml")
PROPS
