#!/usr/bin/env bash
# Maven runs this in generate-sources: bash src/build/link-resources.sh <target dir>.
# Maven puts no AAR on a class path, so each AAR that the dependency plugin copied is unpacked and its
# classes.jar goes into <target>/classes (from <target>/aar) or <target>/test-classes (from
# <target>/test-aar). Debian's aapt links the app's res with the main AARs' res, writing R.java for
# every package and the resource apk, with src/main/assets, that Robolectric reads
# (<target>/resources.ap_).
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"
  classes="$target/classes"
  case "$aar" in "$target"/test-aar/*) classes="$target/test-classes" ;; esac
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF); fi
  [ "$classes" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  # A library whose R.txt lists resources has code that reads its own R class.
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
