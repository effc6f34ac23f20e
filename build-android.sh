#!/usr/bin/env bash
# Run by Maven in generate-sources: merges each AAR's classes into target/classes (test-only AARs
# into target/test-classes) and makes R.java and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r aar/res
res=() packages=()
for aar in aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar/res/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  dest=test-classes
  if [ -e "aar/main/$name.aar" ]; then
    dest=classes
    if [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --custom-package app ${extra:+--extra-packages "$extra"} -F resources.ap_
