#!/usr/bin/env bash
# Run by Maven in generate-sources, after dependency:copy-dependencies has put the AARs in target/aar.
# Opens each AAR: its jars' classes go where javac and surefire read them (target/classes for compile
# scope, target/test-classes for test scope), then Debian's aapt compiles the app's resources with the
# libraries' into target/resources.ap_ and writes R for the app and for each library package.
set -euo pipefail
cd "$(dirname "$0")/../target"
res=() packages=()
for scope in compile test; do
    out=classes; [ "$scope" = test ] && out=test-classes
    mkdir -p "$out"
    for aar in aar/"$scope"/*.aar; do
        [ "$scope" = test ] && [ -f aar/compile/"${aar##*/}" ] && continue
        dir=${aar%.aar}
        rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
