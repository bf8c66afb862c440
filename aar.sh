#!/usr/bin/env bash
# Maven puts no aar on a classpath: this unpacks the aars that Maven copied into target/aar, puts their
# classes into target/classes, runs aapt once over the app's and the aars' res to make every R and the
# resource apk, and writes the test_config.properties that points Robolectric at them.
set -eu
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=() pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
manifest=$PWD/../src/main/AndroidManifest.xml
IFS=:
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" --extra-packages "${pkgs[*]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralsanix.f1superinstall\n' \
  "$PWD/resources.ap_" "$manifest" > test-classes/com/android/tools/test_config.properties
