#!/usr/bin/env bash
# Android resources for a Maven (non-Gradle) build, run by exec-maven-plugin in generate-sources:
#  1. unzips every AAR that maven-dependency-plugin:copy-dependencies put in <build>/aar-files
#     into <build>/aars/<groupId>.<artifactId>-<version>/,
#  2. puts every AAR's classes.jar (and libs/*.jar) on the class path by extracting it into
#     <build>/classes (Maven's output folder is on the compile and on the test class path),
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/ against the API 29
#     framework-res.apk: R.java for the app package and for every library package
#     (--extra-packages) in <build>/generated-sources/r, and the binary resource package
#     <build>/android/resources.ap_ that Robolectric loads (see test_config.properties),
#  4. merges the AARs' AndroidManifest.xml into <build>/android/AndroidManifest.xml (MergeManifests.java).
#  5. writes apk.drivers.BuildConfig (SIMULATE_NAV: the navigation screen simulates the drive).
# Usage: scripts/android-resources.sh <basedir> <build-dir> [simulate-nav]
set -euo pipefail
BASEDIR=${1:?basedir}
BUILD=${2:?build dir}
SIMULATE_NAV=${3:-true}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-resources.sh: needs Debian's aapt and android-framework-res:" >&2
  echo "  apt-get install -y aapt android-framework-res   (or: scripts/install-android-tools.sh)" >&2
  exit 1
fi

AAR_FILES="$BUILD/aar-files"
AARS="$BUILD/aars"
OUT="$BUILD/android"
GEN="$BUILD/generated-sources/r"
CLASSES="$BUILD/classes"
NAV_NAMES="$OUT/navigation-names.txt"
rm -rf "$OUT" "$GEN" "$AARS"
mkdir -p "$OUT" "$GEN" "$CLASSES" "$AARS"
: > "$NAV_NAMES"
shopt -s nullglob
# unzip is much faster than starting a JVM per archive; the JDK's jar is the fallback
if command -v unzip >/dev/null 2>&1; then extract() { unzip -qo "$1" -d "$2"; }
else extract() { (cd "$2" && jar xf "$1"); }; fi

# Every res folder is copied to <build>/android/res/<n>/ and rewritten where aapt v1 (Android 10)
# rejects what AGP's aapt2 accepts:
#  - <id name="x"/>                      -> <item type="id" name="x"/>
#  - <attr name="android:x" format="y"/> -> <attr name="android:x"/>  (framework attrs have a format)
#  - "@id/x" in layout/menu/xml/... files -> "@+id/x" (aapt v1 rejects forward references to ids)
#  - res/navigation*/ (unknown to aapt v1): files move to xml*/, @navigation/ refs become @xml/;
#    after aapt every R.java gets a 'navigation' class repeating those ids (R.navigation.x compiles).
stage_res() {   # $1 = res folder; prints the staged folder to hand to aapt
  local src=$1 dst nd q f
  dst="$OUT/res/$2"
  mkdir -p "$dst" && cp -r "$src"/. "$dst"/
  for f in "$dst"/values*/*.xml; do
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
      "$f"
  done
  find "$dst" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  for nd in "$dst"/navigation*; do
    q=${nd##*/navigation}
    mkdir -p "$dst/xml$q"
    for f in "$nd"/*.xml; do
      if [ -e "$dst/xml$q/${f##*/}" ]; then
        echo "android-resources.sh: res/xml$q/${f##*/} clashes with res/navigation$q/${f##*/}" >&2; exit 1
      fi
      mv "$f" "$dst/xml$q/"
      basename "$f" .xml >> "$NAV_NAMES"
    done
    rmdir "$nd"
    grep -rlE --include='*.xml' '@\+?navigation/' "$dst" | xargs -r sed -i -E 's#@(\+?)navigation/#@\1xml/#g'
  done
  echo "$dst"
}

res_args=()
pkgs=()
lib_manifests=()
for f in "$AAR_FILES"/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  mkdir -p "$d" && extract "$f" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && extract "$j" "$CLASSES"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$(stage_res "$d/res" "$(basename "$d")")")
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  [ -f "$d/AndroidManifest.xml" ] && lib_manifests+=("$d/AndroidManifest.xml")
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"
app_res=$(stage_res "$BASEDIR/src/main/res" app)
# merged manifest (libraries' components, permissions and Firebase registrars) for aapt and Robolectric
java "$(dirname "$0")/MergeManifests.java" "$OUT/AndroidManifest.xml" "$BASEDIR/src/main/AndroidManifest.xml" "${lib_manifests[@]}"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "android-resources.sh: $(( ${#res_args[@]} / 2 )) library res folders; extra packages: $extra"

# -S order = priority: the app's res first, then the libraries (later -S are overlays)
"$AAPT" package -f -m \
  --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -S "$app_res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

if [ -s "$NAV_NAMES" ]; then
  for r in $(find "$GEN" -name R.java); do
    {
      head -n -1 "$r"     # aapt's R.java ends with the class's closing brace on its own line
      echo "    public static final class navigation {"
      sort -u "$NAV_NAMES" | while read -r n; do
        awk '/public static final class xml \{/{x=1} x&&/^    \}/{x=0} x' "$r" | grep -E "int $n=0x" || true
      done
      echo "    }"
      echo "}"
    } > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi
mkdir -p "$GEN/apk/drivers"
cat > "$GEN/apk/drivers/BuildConfig.java" <<EOF
package apk.drivers;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "apk.drivers";
  public static final boolean SIMULATE_NAV = $SIMULATE_NAV;
}
EOF
echo "android-resources.sh: wrote $OUT/resources.ap_ and $(find "$GEN" -name R.java | wc -l) R.java files"
