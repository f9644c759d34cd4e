#!/bin/bash
# Unpacks the AAR dependencies' classes, makes R with aapt and writes Robolectric's test config.
# Called by Maven in generate-sources: android.sh <basedir> <target>
set -e
base="$1"
target="$2"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp" "$target/aar-res"

unpack() {
    local dir="$1" out="$2"
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        if [ "$dir" != "$target/aars/main" ] && [ -e "$target/aars/main/$name.aar" ]; then
            continue
        fi
        unzip -qo "$aar" classes.jar -d "$target/aar-res/$name" 2>/dev/null || true
        if [ -f "$target/aar-res/$name/classes.jar" ]; then
            (cd "$out" && unzip -qo "$target/aar-res/$name/classes.jar")
        fi
        unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name" 2>/dev/null || true
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

appcompat=$(ls -d "$target"/aar-res/appcompat-v7-*/res)
recyclerview=$(ls -d "$target"/aar-res/recyclerview-v7-*/res)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" -S "$appcompat" -S "$recyclerview" \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calvezo.app
PROPS
