#!/usr/bin/env bash
# Brings the Android libraries (AARs) into the build, since Maven puts no AAR on a class path:
# unpacks each AAR that the pom copied to <build>/aar-files/{main,test}, puts its classes in the
# output folder (classes or test-classes, both on the class paths), then links the app's resources
# with every library's (Debian's aapt 1). That writes R.java for the app, for the packages the code
# imports R from and for each library package, the resource APK that Robolectric reads, and
# com/android/tools/test_config.properties, which points Robolectric at them.
# Usage: scripts/android-libraries.sh <build directory>   (the pom runs it in generate-sources)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$(cd "$1" && pwd)
aars=$target/aars

unpack() {  # unpack <aar-files subfolder> <unpacked AARs folder> <class output folder>
  mkdir -p "$3"
  for file in "$target/aar-files/$1"/*.aar; do
    dir=$2/$(basename "$file" .aar)
    if [ -f "$file" ] && [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$file")
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$3" && jar xf "$jar"); fi
      done
    fi
  done
}
unpack main "$aars" "$target/classes"
unpack test "$target/test-aars" "$target/test-classes"

# ConstraintLayout 2.x declares <attr format=".." name="android:.."/> inside styleables, which aapt 1
# refuses as "already defined": drop the format of such android: attrs in the unpacked copy.
values=$aars/constraintlayout/res/values/values.xml
[ -f "$values" ] && sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$values"

packages=(com.talbeza.android.abfsdk com.evdenor.manager com.dorronix.bdash.mobile.analytics app)
libres=()
for aar in "$aars"/*/; do
  [ -d "$aar/res" ] || continue
  libres+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${libres[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=jp.co.rentenor.crewmembersapp
PROPS
