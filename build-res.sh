#!/bin/sh
# Maven puts no AAR on a class path: this unpacks target/aar's classes into target/classes,
# links all res folders into target/res.apk with the libraries' R classes, and tells Robolectric.
set -e
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res= pkgs=
for a in $T/aar/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r -F $T/res.apk
# The kept src/main/java/.../R.java is the app's R; public.xml gives its ids to the same resources.
rm $T/generated-sources/r/gratis/anon/voice/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=gratis.anon.voice\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/res.apk" > $T/test-classes/com/android/tools/test_config.properties
