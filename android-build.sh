#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources (pom.xml, exec-maven-plugin):
# unpacks the AARs that maven-dependency-plugin listed, builds the resource package and the
# libraries' R classes with Debian's aapt, builds the empty native library appconsts, and tells
# Robolectric where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/test-aars"
mkdir -p "$T/aar" "$T/classes" "$T/test-aars" "$T/generated-sources/r" "$T/native" \
    "$T/test-classes/com/android/tools"

res_dirs=()
packages=()
for aar in $(tr ':' ' ' < "$T/aars-all.txt"); do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if tr ':' '\n' < "$T/aars-main.txt" | grep -qxF "$aar"; then out="$T/classes"; else out="$T/test-aars"; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$T/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt 1 does not read aapt2's short form of an id.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's R is src/main/java/jp/valdefen/tennis/R.java; its ids are pinned by res/values/public.xml.
rm -f "$T/generated-sources/r/jp/valdefen/tennis/R.java"

gcc -shared -fPIC -o "$T/native/libappconsts.so" stubs/appconsts.c

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=jp.valdefen.tennis
EOF
