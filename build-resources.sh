#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes, runs aapt over the app's res/ and the
# AARs' res/ (R for the app and the libraries, and the resource apk), and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -e
T=${1:-target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.v7.cardview:android.support.transition:android.support.mediacompat:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.graphics.drawable
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evnoto.photo.video.gallery.pro\n' \
  "$PWD/src/main/AndroidManifest.xml" "$(cd "$T" && pwd)/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
