#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (maven-antrun-plugin), from the project's root.
# Maven puts no AAR on a class path: unzip each AAR's classes into target/classes (test-only AARs
# into target/test-classes), build the resource table with Debian's aapt from the app's res and the
# libraries' res, generate the libraries' R classes, and tell Robolectric where the app is.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

unpack_classes() { # aar dest
    local tmp; tmp=$(mktemp -d)
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2"; fi
    done
    rm -rf "$tmp"
}

res_args=() packages=()
for aar in "$t"/aars/main/*.aar; do
    unpack_classes "$aar" "$t/classes"
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" 'res/*' 'AndroidManifest.xml' -d "$t/aar-res/$name" 2>/dev/null || true
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$t/aar-res/$name/res" ]; then
        # aapt v1 knows neither android:lStar (API 31) nor <id name=".."/> in values.
        find "$t/aar-res/$name/res" -name '*.xml' -exec sed -i \
            -e '/android:lStar/d' -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args+=(-S "$t/aar-res/$name/res")
    fi
done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack_classes "$aar" "$t/test-classes"
done

# com.garladex.R stays the committed src/main/java/com/garladex/R.java (res/values/public.xml pins
# its ids), so the app's package is left out of the generated ones.
first=${packages[0]}
extra=$(printf '%s\n' "${packages[@]:1}" | sort -u | grep -vx "$first" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$t/generated-sources/r" \
    --custom-package "$first" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.garladex
PROPS
