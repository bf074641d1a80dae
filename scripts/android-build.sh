#!/usr/bin/env bash
# The Android part of the Maven build (run by maven-antrun in generate-sources):
#  - unpacks the AARs that maven-dependency-plugin copied into target/aar-files/{main,test}:
#    their classes.jar and libs/*.jar go to target/classes (test AARs to target/test-classes);
#  - links the app's resources with every AAR's res/ through Debian's aapt: the R classes go to
#    target/generated-sources/r, the resource apk Robolectric reads to target/resources.ap_;
#  - copies src/main/java, less the files on README.md's "Not built yet" and "Left out" lists, to
#    target/generated-sources/app, the source root both compilers read;
#  - writes com/android/tools/test_config.properties, by which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar-dir> <classes-dir>
    local aar name dir
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$target/aar/$name"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
    done
    rm -rf "$2/META-INF"
}
rm -rf "$target/aar"
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

# Resources: the app's own, then each main AAR's, one R for every package that has resources.
res_args=(-S src/main/res)
# com.zendesk.sdk: MediumCardView binds com.zendesk.sdk.R.id.image, the support SDK's R, which
# (like every library R) is generated for the app; the SDK itself is not used.
packages=ch.beekeeper.sdk.ui:com.zendesk.sdk
for dir in "$target"/aar/*; do
    case "$(basename "$dir")" in
        androidx.test*|org.robolectric*) continue ;;
    esac
    [ -f "$dir/AndroidManifest.xml" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the first commit holds ch/beekeeper/cellpack/Manifest.java itself
rm -f "$target/generated-sources/r/ch/beekeeper/cellpack/Manifest.java"

# The sources that are built: src/main/java less README.md's "Not built yet" and "Left out" lists.
app="$target/generated-sources/app"
rm -rf "$app" && mkdir -p "$app"
sed -n '/^## Not built yet/,$p' README.md | sed -n 's/^- `\(.*\)`.*/\1/p' > "$target/not-built.txt"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') \
    | grep -vxF -f "$target/not-built.txt" | while read -r file; do
        mkdir -p "$app/$(dirname "$file")"
        cp "src/main/java/$file" "$app/$file"
    done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=ch.beekeeper.cellpack
EOF
