#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes on the class path (main ones into target/classes, test-only ones into
# target/test-aar-classes, which surefire adds) and runs Debian's aapt to make R and target/res.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/test-aar-classes $out/generated-sources/r

unpack() { # aar, folder to unpack it in, classes folder
    mkdir -p "$2"
    (cd "$2" && jar xf "$1")
    for lib in "$2"/classes.jar "$2"/libs/*.jar; do
        if [ -f "$lib" ]; then (cd "$3" && jar xf "$lib"); fi
    done
}

resources=()
packages=()
for aar in "$PWD"/$out/aar/main/*.aar; do
    dir=$PWD/$out/aar/unpacked/$(basename "$aar" .aar)
    unpack "$aar" "$dir" "$PWD/$out/classes"
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$PWD"/$out/aar/test/*.aar; do
    if [ ! -f "$out/aar/main/$(basename "$aar")" ]; then
        unpack "$aar" "$PWD/$out/aar/unpacked/$(basename "$aar" .aar)" "$PWD/$out/test-aar-classes"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/res.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
