#!/usr/bin/env bash
# Unpacks every AAR dependency, runs aapt over the app's and the AARs' resources (R classes plus a
# resource apk) and tells Robolectric where the apk is. Called by the pom at generate-sources.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
aars=$target/aars classes=$target/classes
mkdir -p "$aars" "$classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in $(grep -E ':aar(:[^=]*)?=' "$target/dependencies.properties" | sed 's/^[^=]*=//; s/\\:/:/g' | sort -u); do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for values in "$dir"/res/values*/*.xml; do
            [ -f "$values" ] || continue
            sed -i -E 's#<id name=#<item type="id" name=#g; s#android:lStar"#android_lStar" format="float"#g' "$values"
        done
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && [ -d "$dir/res" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/app.ap_" -S "$base/src/main/res" "${res_args[@]}" \
    "${assets[@]}" ${extra:+--extra-packages "$extra"}
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
PROPS
