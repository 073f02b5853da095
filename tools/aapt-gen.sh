#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unzips the AARs copied by maven-dependency-plugin to target/aar/<groupId.artifactId>/, rewrites their
#     values XML for aapt v1, and puts each classes.jar (+ libs/*.jar) into target/classes (javac + surefire see it)
#  2. runs aapt v1 over src/main/res + every AAR's res/, generating R.java for the app package and for
#     each library package, and packaging target/resources.ap_ (binary resources + manifest) for Robolectric
#  3. writes target/test-classes/com/android/tools/test_config.properties so Robolectric finds manifest + apk
set -euo pipefail
BASEDIR="${1:?usage: aapt-gen.sh <basedir>}"
T="$BASEDIR/target"
AAR_DIR="$T/aar"
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

AAPT="${AAPT:-aapt}"
if ! command -v "$AAPT" >/dev/null 2>&1; then
  echo "ERROR: '$AAPT' (Android Asset Packaging Tool v1) is not on PATH." >&2
  echo "ERROR: install it with: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "ERROR: $FRAMEWORK_RES missing; install it with: apt-get install -y android-framework-res" >&2
  exit 1
fi

unz() { # unz <zip> <dir>
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi   # jar (JDK) as fallback: slower, no extra package
}

# 1. unzip AARs (copied by maven-dependency-plugin) to target/aar/<name>/, their classes -> target/classes
mkdir -p "$T/classes" "$AAR_DIR"
for a in "$T"/aar-files/*.aar; do
  d="$AAR_DIR/$(basename "$a" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unz "$a" "$d"
    # AAR values.xml files are written for aapt2; make them aapt v1 compatible:
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="f" name="android:y"/>  -> <attr name="android:y"/>  (v1: "already been defined")
    #  <attr name="android:lStar"/>        -> dropped (API 31 attribute)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      # android:lStar (API 31) is unknown to the API-29 framework-res that aapt v1 links against
      find "$d/res" -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
    fi
    touch "$d"
  fi
done
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for d in "$AAR_DIR"/*/; do
  d="${d%/}"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    stamp="$T/aar-stamps/$(basename "$d")-$(basename "$j").done"
    if [ ! -f "$stamp" ] || [ "$j" -nt "$stamp" ]; then
      unz "$j" "$T/classes"
      unz "$j" "$T/aar-classes"   # the libraries alone, for compile checks that must not see the app's own classes
      rm -rf "$T/classes/META-INF/MANIFEST.MF"
      mkdir -p "$T/aar-stamps" && touch "$stamp"
    fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an R class is needed only for libraries whose code uses one (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
pkgs+=(com.garralin.mobile com.garroto.vmssdk garralin.tdtlibrary)   # R classes of the app's own library namespaces
pkgs+=(com.igexin.push)   # the push SDK's R (a stand-in, stubs/): the code reads its app_name
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
ASSETS="$BASEDIR/src/main/assets"   # the app's assets (e.g. offline.xml) go into the apk, where Robolectric reads them
ASCII_ASSETS="$T/assets-ascii"      # aapt v1 refuses non-ASCII file names: those are added to the apk afterwards
if [ -d "$ASSETS" ]; then
  rm -rf "$ASCII_ASSETS" && mkdir -p "$ASCII_ASSETS"
  (cd "$ASSETS" && find . -type f | LC_ALL=C grep -v '[^ -~]' | while IFS= read -r f; do
     mkdir -p "$ASCII_ASSETS/$(dirname "$f")"; cp "$f" "$ASCII_ASSETS/$f"; done)
  asset_args=(-A "$ASCII_ASSETS")
fi

# 2. aapt (skipped when nothing changed since the last run)
if [ -f "$APK" ] && [ -d "$GEN" ] && \
   [ -z "$(find "$BASEDIR/src/main/res" $([ -d "$ASSETS" ] && echo "$ASSETS") "$MANIFEST" "$AAR_DIR" "$0" -newer "$APK" -print -quit)" ]; then
  echo "aapt: resources up to date"
else
  rm -rf "$GEN" && mkdir -p "$GEN"
  set -x
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    "${res_args[@]}" \
    "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    --extra-packages "$extra" \
    -F "$APK"
  { set +x; } 2>/dev/null
  if [ -d "$ASSETS" ]; then
    python3 - "$ASSETS" "$APK" <<'PY'
import os, sys, zipfile
assets, apk = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(apk, 'a', zipfile.ZIP_DEFLATED) as z:
    for d, _, fs in os.walk(assets):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), assets)
            if not rel.isascii():
                z.write(os.path.join(d, f), 'assets/' + rel)
PY
  fi
fi

# 3. Robolectric build-system config (read from the test classpath)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
