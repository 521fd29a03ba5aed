#!/bin/sh
# Compiles the app's resources and assets with Debian's aapt (v1), beside the AARs' resources that
# build/libs unpacked: R.java for the app and each library package into $1, and into $2 the
# resource apk that Robolectric reads.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
libs= packages=
for dir in "$root"/build/libs/target/aar/*; do
  [ -d "$dir/res" ] || continue
  libs="$libs -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p "$1"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" $libs \
  -A "$root/src/main/assets" -J "$1" -F "$2" --extra-packages "${packages#:}"
