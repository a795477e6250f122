#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied into
# target/aars: their classes go into target/classes (test-only AARs into target/test-classes).
# Then Debian's aapt links src/main/res with every AAR's res into target/resources.ap_ and writes R
# for the app and for each library package into target/generated-sources/r. Robolectric finds the
# linked resources through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $(cd $t/aars/test && find . -name '*.aar' | sort); do
    dir=$t/aar/$(echo "${aar#./}" | tr / _)
    if [ -f "$t/aars/main/$aar" ]; then out=$t/classes; else out=$t/test-classes; fi
    if [ ! -d "$dir" ]; then
        unzip -qo "$t/aars/test/$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
    fi
    if [ "$out" = $t/classes ]; then
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
done

stamp=$t/aapt.stamp
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $t/aars -newer $stamp | head -1)" ]; then
    rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk \
        "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_ \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
    touch $stamp
fi

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=app.post.mstoo
PROPS
