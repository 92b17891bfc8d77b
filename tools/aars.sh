#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven puts no AAR's classes on a class path, so
# this unpacks each AAR that target/aar holds, copies its classes into target/classes (test-scope
# AARs into target/test-classes) and links all resources with Debian's aapt into R.java and
# target/resources.ap_, which Robolectric reads through test_config.properties. The example's
# resources (example/res) are linked in too, with an R of their own package, so that the example
# and the tests can inflate its layouts.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for scope_dir in "$target"/aar/*/; do
    scope=$(basename "$scope_dir")
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$scope_dir"*.aar; do
        [ -e "$aar" ] || continue
        out="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$out" && mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        [ -f "$out/classes.jar" ] && unzip -qq -o "$out/classes.jar" -d "$classes" -x 'META-INF/*'
        for jar in "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        [ -d "$out/res" ] && res_args+=(-S "$out/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
done
if [ -d example/res ]; then
    res_args+=(-S example/res)
    packages+=(kr.evmeza.santa.example)
fi
mkdir -p "$target/generated-sources/r"
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${extra[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
