#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs, generates R with Debian's aapt and writes
# Robolectric's test_config.properties. Arguments: the project directory and the framework-res.apk.
set -e
base=$1; target=$base/target; cd "$target"
rm -rf aar gen; mkdir -p aar gen classes test-classes/com/android/tools assets
res=''; pkgs='com.dramevik.topic:com.quavatra.base'
for f in aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p aar/$n; (cd aar/$n; unzip -qo ../../$f)
  if [ -f aar/$n/classes.jar ]; then (cd classes; unzip -qo ../aar/$n/classes.jar -x 'META-INF/*'); fi
  if [ -d aar/$n/res ]; then res="$res -S aar/$n/res"; fi
  if [ -s aar/$n/R.txt ]; then pkgs="$pkgs:$(grep -o 'package="[^"]*"' aar/$n/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m -J gen -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --auto-add-overlay --extra-packages "$pkgs" -I "$2" -F app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.dramevik.note\n' \
  "$target/app.ap_" "$base/src/main/AndroidManifest.xml" "$target/assets" > test-classes/com/android/tools/test_config.properties
