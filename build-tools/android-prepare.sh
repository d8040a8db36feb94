#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the Android libraries (AARs, which Maven leaves off every
# class path) into target/classes and target/test-classes, makes R for the app and for each library
# package plus the resource APK with Debian's aapt, tells Robolectric where they are, and hands the
# compilers the app's sources less the files that stay out of the build (listed in build-excludes.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' '*module-info.class' 'META-INF/versions/*' || [ $? -le 11 ]
    done
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# Library resources, rewritten where aapt v1 cannot read newer syntax.
res_args=() packages=()
mkdir -p "$T/aar/res"
for d in "$T"/aar/x/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  out=$T/aar/res/$(basename "$d")
  if [ ! -d "$out" ]; then
    cp -r "$d/res" "$out"
    find "$out" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
  fi
  res_args+=(-S "$out")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # A package whose R the sources already hold keeps that one.
  [ -f "src/main/java/${pkg//.//}/R.java" ] || packages+=("$pkg")
done

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/app.ap_"
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's#^(\s*public static final int )ColorStateListItem_lStar *= *([0-9]+);#&\n\1ColorStateListItem_android_lStar = \2;#' {} +

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.caltadex.headsup\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

# The compilers read a copy of src/main/java without the files left out of the build.
rm -rf "$T/generated-sources/app" && cp -r src/main/java "$T/generated-sources/app"
grep -v '^\s*\(#\|$\)' build-excludes.txt | while read -r f; do
  rm -rf "$T/generated-sources/app/com/caltadex/headsup/"$f
done
