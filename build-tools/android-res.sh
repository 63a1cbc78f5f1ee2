#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class paths, res to aapt), runs Debian's aapt to
# make R for the app and every library package plus resources.ap_, and points Robolectric at them.
set -euo pipefail
BASE="$1"; PKG="$2"; T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x"; mkdir -p "$T/aar-x" "$T/aar-classes" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # scope, class destinations...
  local scope="$1"; shift
  [ -d "$T/aars/$scope" ] || return 0
  for aar in "$T/aars/$scope"/*.aar; do
    local d="$T/aar-x/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      for dest in "$@"; do unzip -q -o "$jar" -d "$dest"; done
    done
  done
}
unpack main "$T/aar-classes" "$T/classes"
unpack test "$T/test-classes"

RES=(-S "$BASE/src/main/res")
PKGS=(com.bigkoo.pickerview)
for d in $(ls -d "$T"/aar-x/main/*/ | sort); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  # The old support libraries' res clashes with androidx's; their R comes from the same names.
  case "$(basename "$d")" in com.android.support.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not read AAPT2's <id name="x"/> form inside values files.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
    RES+=(-S "$d/res")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$PKG" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
rm -rf "$T/aars"
