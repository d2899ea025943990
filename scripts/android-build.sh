#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AndroidX and other AARs (their classes go
# into target/classes), links the app's resources with Debian's aapt into R.java and
# target/resources.ap_, and compiles the C stand-ins of the native libraries into target/native.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/native $T/aar-unpacked
RES_ARGS=(); PKGS=app.video
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets --extra-packages "$PKGS" \
  --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*.scc:*~:*.m4a' \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# aapt refuses the music tracks' non-ASCII names: they go into the package as UTF-8 zip entries.
AP=$(cd $T && pwd)/resources.ap_
(cd src/main && python3 -c 'import sys, glob, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as z:
    for f in sorted(glob.glob("assets/**/*.m4a", recursive=True)): z.write(f)' "$AP")
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
