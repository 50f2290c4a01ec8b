#!/usr/bin/env bash
# generate-sources step. Input: target/aars/{main,test}.txt = ':'-separated AAR paths
# (maven-dependency-plugin:build-classpath). Per AAR: classes.jar + libs/*.jar are
# unpacked into target/classes (main) or target/test-classes (test), res/ joins the
# aapt call, its package gets an R (--extra-packages). aapt writes R.java and
# target/resources.ap_ (resources + assets); Robolectric finds it via test_config.properties.
# Usage: aar-aapt.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$(cd "$1" && pwd); mkdir -p "$2"; TARGET=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml APP_RES=$BASE/src/main/res APP_ASSETS=$BASE/src/main/assets
GEN=$TARGET/generated-sources/r APK=$TARGET/resources.ap_ IDS_RES=$TARGET/aapt-ids/res
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

extract() {  # <zip> <dir>: unzip, or the JDK's jar tool where unzip is missing
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
manifest_package() { sed -nE 's/(^|.*[[:space:]])package="([^"]+)".*/\2/p' "$1" | head -n 1; }
# AARs are built by aapt2; rewrite what aapt rejects: <id name="x"/>, and a framework
# attr re-declared with a format inside a declare-styleable ("android:x already defined").
aapt1_compat() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*(/>|>[[:space:]]*</id>)#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
}

res_dirs=() packages=()
for scope in main test; do
  dest=$TARGET/classes; [ "$scope" = test ] && dest=$TARGET/test-classes
  mkdir -p "$dest"
  [ -s "$TARGET/aars/$scope.txt" ] || continue
  IFS=: read -r -a aar_files <<< "$(tr -d '\n' < "$TARGET/aars/$scope.txt")"
  i=0
  for f in "${aar_files[@]}"; do
    i=$((i + 1)); aar=$TARGET/aars/$scope/$(printf %03d $i)-$(basename "$f" .aar)
    rm -rf "$aar"; extract "$f" "$aar"
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do [ -f "$jar" ] && extract "$jar" "$dest"; done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ -d "$aar/res" ] && [ -n "$(find "$aar/res" -type f -print -quit)" ]; then
      aapt1_compat "$aar/res"; res_dirs+=("$aar/res")
    fi
    # res/ or a non-empty R.txt: the library's code reads <its package>.R
    if [ -n "$(find "$aar/res" -type f -print -quit 2>/dev/null)" ] || [ -s "$aar/R.txt" ]; then
      packages+=("$(manifest_package "$aar/AndroidManifest.xml")")
    fi
    if grep -qE '<(activity|service|receiver|provider)[[:space:]]' "$aar/AndroidManifest.xml"; then
      echo "[aar-aapt] note: $(basename "$aar") declares components; its manifest is not merged" >&2
    fi
  done
done

# aapt rejects a forward reference @id/x that a layout declares only later (@+id/x):
# pre-declare every id used anywhere. Lowest priority, after all libraries.
mkdir -p "$IDS_RES/values"
{ echo '<resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$APP_RES" "${res_dirs[@]}" || true; } |
    sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS_RES/values/ids.xml"

args=(-S "$APP_RES")            # first -S wins a clash: the app's res/ overrides libraries
for d in "${res_dirs[@]}" "$IDS_RES"; do args+=(-S "$d"); done
[ -d "$APP_ASSETS" ] && args+=(-A "$APP_ASSETS")
extra=$(printf '%s\n' "${packages[@]}" | grep . | sort -u | paste -sd: - || true)
[ -n "$extra" ] && args+=(--extra-packages "$extra")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" -J "$GEN" -F "$APK"

mkdir -p "$TARGET/test-classes/com/android/tools"
printf '%s\n' "android_merged_manifest=$MANIFEST" "android_resource_apk=$APK" \
  "android_custom_package=$(manifest_package "$MANIFEST")" \
  > "$TARGET/test-classes/com/android/tools/test_config.properties"
