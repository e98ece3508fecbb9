#!/usr/bin/env bash
# Run by pom.xml (generate-sources) with the JDK's home as $1. Maven puts no AAR on a class path, so
# for each AAR that the validate phase copied to target/aars: its classes.jar is unpacked into
# target/classes (on the compile and test class paths) and its res/ joins the app's resources.
# aapt packs manifest, res and assets into target/elsalix.ap_ and writes R.java for each library
# package (the app's own R.java is given; res/values/public.xml pins its ids). Robolectric finds the
# package through com/android/tools/test_config.properties on the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
jar="$1/bin/jar" t="$PWD/target" res=() pkgs=()
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for a in "$t"/aars/*.aar; do
  d="$t/aar-res/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && "$jar" xf "$a" classes.jar AndroidManifest.xml res)
  (cd "$t/classes" && "$jar" xf "$d/classes.jar")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
# Debian's aapt (API 29) knows neither <id> tags nor android:lStar (API 31).
grep -rlE '<id |android:lStar' "$t/aar-res" | xargs -r sed -i -E \
  's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\/>/d; s/android:lStar="[^"]*"//g'
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/elsalix.ap_" \
  -m -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$t/generated-sources/r/org/elsalix/prayer/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/elsalix.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.elsalix.prayer
END
