#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies
# has copied every resolved AAR to
#   BUILD/aar/main/<groupId>.<artifactId>-<version>.aar   (compile/provided scope)
#   BUILD/aar/test/<groupId>.<artifactId>-<version>.aar   (test scope, e.g. androidx.test:monitor)
# It then
#   0. unzips each AAR (classes.jar, libs/*.jar, res/, R.txt, AndroidManifest.xml, assets/)
#      to BUILD/aar/x/<groupId>.<artifactId>-<version>/
#   1. unzips the AARs' classes.jar + libs/*.jar into BUILD/classes, which javac and surefire
#      always have on their class path; test-scope AARs go to BUILD/test-classes (surefire must
#      exclude androidx/** from its test scan: androidx.test.platform.io.TestDirCalculator matches
#      **/Test*.java and needs Kotlin, which Robolectric's POM excludes);
#   2. runs aapt once over src/main/res + every AAR's res/ (app first = highest priority) to get
#      - R.java for the app package and every --extra-packages package  -> BUILD/generated-sources/r
#      - a binary resource apk for Robolectric                           -> BUILD/android/resources.ap_
#   3. writes the app package's BuildConfig as Android's build does, DEBUG from DEBUG_BUILD (true/false)
#                                                                        -> BUILD/generated-sources/r
# React Native is not on Maven Central: the npm package react-native@RN_VERSION ships its AAR, which
# is fetched with npm into BUILD/rn and handled like the other AARs.
# usage: prepare-android.sh BASEDIR BUILDDIR RN_VERSION EXTRA_APP_PACKAGES(colon separated, may be empty) DEBUG_BUILD
set -euo pipefail
base="$1"; build="$2"; rn_ver="$3"; app_extra="${4:-}"; debug="${5:-true}"
AAPT="${AAPT:-aapt}"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
manifest="$base/src/main/AndroidManifest.xml"
gen="$build/generated-sources/r"
out="$build/android"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$out/assets"; mkdir -p "$build/classes" "$build/test-classes" "$out/assets"
rm -rf "$gen"; mkdir -p "$gen"

unpack_jars() { # $1 = aar dir, $2 = destination class dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2"
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}

res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")

asset_args=(-A "$out/assets")  # merged: AAR assets, then app assets on top
pkgs=()
[ -n "$app_extra" ] && IFS=: read -r -a pkgs <<< "$app_extra"

explode() { # $1 = .aar file -> prints the folder it was unzipped to
  local d="$build/aar/x/$(basename "$1" .aar)"
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$1" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 'assets/*' 2>/dev/null || [ -f "$d/AndroidManifest.xml" ]
  fi
  echo "$d"
}

rn_aar="$build/rn/com.facebook.react.react-native-$rn_ver.aar"
if [ ! -f "$rn_aar" ]; then
  tmp=$(mktemp -d)
  ( cd "$tmp" && npm pack --silent "react-native@$rn_ver" >/dev/null )
  tar xzf "$tmp/react-native-$rn_ver.tgz" -C "$tmp" "package/android/com/facebook/react/react-native/$rn_ver/react-native-$rn_ver.aar"
  mkdir -p "$build/rn"
  mv "$tmp/package/android/com/facebook/react/react-native/$rn_ver/react-native-$rn_ver.aar" "$rn_aar"
  rm -rf "$tmp"
fi

# React Native libraries made for React Native 0.44 ship Java sources, not AARs: their
# android/src/main/java goes to BUILD/rn-libs/java, a source root of the build (pom.xml)
for lib in lottie-react-native@1.2.0 react-native-linear-gradient@2.1.0; do
  [ -f "$build/rn-libs/$lib" ] && continue
  tmp=$(mktemp -d)
  ( cd "$tmp" && npm pack --silent "$lib" >/dev/null && tar xzf ./*.tgz )
  mkdir -p "$build/rn-libs/java"
  for src in "$tmp"/package/android/src/main/java "$tmp"/package/lib/android/src/main/java; do
    [ -d "$src" ] || continue
    cp -r "$src/." "$build/rn-libs/java/"
  done
  touch "$build/rn-libs/$lib"; rm -rf "$tmp"
done

shopt -s nullglob
for a in "$build"/aar/main/*.aar "$rn_aar"; do
  d=$(explode "$a")
  unpack_jars "$d" "$build/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
  # AAR assets are merged into one folder, packed into resources.ap_ by aapt -A
  # (Robolectric 4.18.1 reads only android_merged_manifest, android_resource_apk, android_custom_package)
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
done
for a in "$build"/aar/test/*.aar; do
  unpack_jars "$(explode "$a")" "$build/test-classes"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: ${#res_args[@]} res args; extra R packages: $extra"

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$FRAMEWORK" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"

# Robolectric wants the text manifest too (android_merged_manifest)
cp "$manifest" "$out/AndroidManifest.xml"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
mkdir -p "$gen/${app_pkg//.//}"
cat > "$gen/${app_pkg//.//}/BuildConfig.java" <<EOF
package $app_pkg;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("$debug");
}
EOF
