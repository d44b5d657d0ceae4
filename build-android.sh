#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars and runs aapt once, so that
# R's ids and the resource package that Robolectric loads agree.
# Usage: build-android.sh <project dir> <build dir>
set -e
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res="-S $base/src/main/res"
packages=""
for aar in "$target"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$target/aars-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ "$scope" != test ]; then
        [ -d "$dir/res" ] && res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=basic.guru.gforms
EOF
