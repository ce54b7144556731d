#!/bin/sh
# Unpacks each AAR in target/aars (classes into target/classes, res folders collected) and runs
# aapt once over the app's and the libraries' resources, making R for every package.
# Argument 1: Debian's framework-res.apk.
set -e
FRAMEWORK="$1"
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r" "$T/assets"
RES_ARGS=""
PACKAGES=""
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    # This aapt takes one assets folder, so the libraries' assets and the app's are merged.
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # This aapt reads the older resource syntax only.
        for f in "$dir"/res/values*/*.xml; do
            [ -f "$f" ] || continue
            sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
                -e 's#<attr name="android:lStar"\s*/>##g' "$f"
        done
        RES_ARGS="$RES_ARGS -S $dir/res"
        [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay --min-sdk-version 23 -M src/main/AndroidManifest.xml \
    -S src/main/res $RES_ARGS -I "$FRAMEWORK" --extra-packages "${PACKAGES#:}" \
    -A "$T/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
