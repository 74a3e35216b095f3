#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml), after
# maven-dependency-plugin has copied the resolved AARs to target/aar/{main,test}/.
#  1. explodes every AAR into target/aar/<scope>/<name>/
#  2. unpacks classes.jar (+ libs/*.jar) of main AARs into target/classes and of
#     test AARs into target/test-classes, which is how they reach javac and surefire
#  3. runs aapt: R.java for the app package + every library package that has
#     resources (+ the packages passed as $5), and target/resources.ap_ (assets
#     packed in) for Robolectric
# Usage: aar-aapt.sh <basedir> <build dir> <classes dir> <test-classes dir> [extra pkgs a:b]
set -euo pipefail

BASEDIR=$1 TARGET=$2 CLASSES=$3 TEST_CLASSES=$4 EXTRA_PKGS=${5:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "aar-aapt.sh: '$tool' not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "aar-aapt.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

unzip_classes() {  # <jar> <dest>: all but META-INF; exit 11 = the jar held only META-INF
  local rc=0 err
  err=$(unzip -qq -o "$1" -x 'META-INF/*' -d "$2" 2>&1) || rc=$?
  case $rc in
    0|11) ;;
    *) printf 'aar-aapt.sh: unzip %s failed (exit %s)\n%s\n' "$1" "$rc" "$err" >&2; exit 1 ;;
  esac
}

explode() {  # <scope dir with *.aar> <classes dest>
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.exploded"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_classes "$jar" "$2"; fi
    done
  done
}

explode "$TARGET/aar/main" "$CLASSES"
explode "$TARGET/aar/test" "$TEST_CLASSES"

# Resource dirs: the app's first (it wins), then each library's res/ in name order.
res_args=(-S "$RES")
pkgs=$EXTRA_PKGS
while IFS= read -r dir; do
  [ -n "$(find "$dir/res" -type f -print -quit 2>/dev/null)" ] || continue
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then pkgs=${pkgs:+$pkgs:}$pkg; fi
  res_args+=(-S "$dir/res")
done < <(find "$TARGET/aar/main" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)

asset_args=()
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi

# Inputs unchanged since the last run: keep R.java (javac stays incremental) and the apk.
if [ -f "$APK" ] && [ "$(cat "$GEN/.inputs" 2>/dev/null)" = "$pkgs ${res_args[*]}" ] &&
   [ -z "$(find "$0" "$MANIFEST" "$RES" "${asset_args[@]:1}" -newer "$APK" -print -quit)" ]; then
  exit 0
fi

rm -rf "$GEN" "$APK" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  ${pkgs:+--extra-packages "$pkgs"} \
  -F "$APK"
echo "$pkgs ${res_args[*]}" > "$GEN/.inputs"
