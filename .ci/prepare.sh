#!/usr/bin/env bash
# Puts each AAR's classes.jar into target/classes and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  unzip -qo "$aar" classes.jar -d "$tmp" || true
  if [ -s "$tmp/classes.jar" ]; then
    unzip -qo "$tmp/classes.jar" -x 'META-INF/*' -d target/classes || [ $? -eq 11 ]
  fi
  rm -rf "$tmp"
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --extra-packages com.wellebex.obmbase:com.wellebex.qualerex:com.wellebex.setting:com.wellebex.trade
# the video SDK's C++ runtime stand-in, loaded by MeetingHelper from java.library.path
mkdir -p target/native
gcc -shared -fPIC -o target/native/libc++_shared.so stubs/native/cxx_shared.c
