#!/bin/sh
# Run by Maven in generate-sources: unpacks the aars that copy-dependencies put in target/aars, puts their
# classes on the classpath (Robolectric's own in test-classes) and runs Debian's aapt over the app's and the
# aars' res, making the R classes and target/resources.ap_ (assets included) that Robolectric reads.
set -e
cd target
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res= packages=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $d in aar/androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  unzip -qo "$d/classes.jar" -d $out
  # core 1.0.0's attrs clash with support-compat 27.0.2's; its R class is still made from the merged table
  case $d in aar/androidx.core.core-*) ;; *) [ ! -d "$d/res" ] || res="$res -S $d/res" ;; esac
  [ ! -s "$d/R.txt" ] || packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -F resources.ap_ -A ../src/main/assets
