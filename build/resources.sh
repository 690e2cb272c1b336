#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# runs Debian's aapt to make R.java (app and every AAR package) and the resource package that Robolectric loads.
# The pdf.js viewer (Debian's libjs-pdf) is packed with the assets as pdfjs/.
# Called by the pom (maven-antrun-plugin): build/resources.sh <target dir> <framework-res.apk> <pdf.js folder>
set -euo pipefail
target=$1
framework=$2
pdfjs=$3
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$target"/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  name=${name%-*}
  [ -f "$target/aar-test/$name.jar" ] || unzip -q -p "$aar" classes.jar > "$target/aar-test/$name.jar"
done
if [ ! -d "$target/assets/pdfjs" ]; then
  mkdir -p "$target/assets/pdfjs"
  (cd "$pdfjs" && find -L . -type f -exec cp -L --parents -t "$target/assets/pdfjs" {} +)
fi
assets=(-A "$target/assets")
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" "${assets[@]}" -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alnorex.sphere3
CONF
