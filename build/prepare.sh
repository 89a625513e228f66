#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, and runs aapt to make R and the resources apk that Robolectric reads.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar-jars" "$T/aar-res" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in "$T"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    [ -f "$T/aar-jars/$name.jar" ] && continue
    tmp="$T/aar-tmp/$name"
    mkdir -p "$tmp"
    (cd "$tmp" && jar xf "$aar")
    [ -f "$tmp/classes.jar" ] && cp "$tmp/classes.jar" "$T/aar-jars/$name.jar"
    [ -d "$tmp/res" ] && [ -n "$(ls "$tmp/res")" ] && cp -r "$tmp/res" "$T/aar-res/$name"
    # the support libraries' classes go with the app's own, as they would in its apk; the test monitor is
    # put on the test class path by surefire
    case "$name" in
        androidx.test.*) ;;
        *) [ -f "$tmp/classes.jar" ] && (cd "$T/classes" && jar xf "$tmp/classes.jar" && rm -rf META-INF) ;;
    esac
done
rm -rf "$T/aar-tmp"
res_args=()
for r in "$T"/aar-res/*; do res_args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
    -S "$B/src/main/res" "${res_args[@]}" -A "$B/src/main/assets" \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.beltavel
PROPS
