#!/bin/sh
# Unpacks each AAR that copy-dependencies left in target/aars: its classes (classes.jar, libs/*.jar)
# into target/classes, its res/ and AndroidManifest.xml into target/aar/<name>/. Two aapt2-era forms
# that Debian's aapt (v1) rejects are rewritten there: <id name=..> and a format= on an android: attr.
set -e
cd "$(dirname "$0")/target"
rm -rf aar
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d classes
  done
  [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
done
rm -rf classes/META-INF
