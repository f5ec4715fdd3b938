#!/usr/bin/env bash
# Puts each AAR's classes.jar into target/classes and makes R with Debian's aapt, the AARs' own
# res/ compiled with the app's so that their R classes (android.support.v7.recyclerview.R) exist.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
packages=com.wellebex.obmbase:com.wellebex.qualerex:com.wellebex.setting:com.wellebex.trade
rm -rf target/aar-res
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$tmp" 2>/dev/null || true
  if [ -s "$tmp/classes.jar" ]; then
    unzip -qo "$tmp/classes.jar" -x 'META-INF/*' -d target/classes || [ $? -eq 11 ]
  fi
  if [ -n "$(find "$tmp/res" -type f 2>/dev/null)" ]; then
    dir=target/aar-res/$(basename "$aar" .aar)
    mkdir -p "$dir" && mv "$tmp/res" "$dir/res"
    res+=(-S "$dir/res")
    packages+=:$(grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | cut -d'"' -f2)
  fi
  rm -rf "$tmp"
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --extra-packages "$packages"
# the video SDK's C++ runtime stand-in, loaded by MeetingHelper from java.library.path
mkdir -p target/native
gcc -shared -fPIC -o target/native/libc++_shared.so stubs/native/cxx_shared.c
