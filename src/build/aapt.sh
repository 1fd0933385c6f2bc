#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class folders, res/ for aapt) and makes R
# for the app and for each library package with Debian's aapt, against framework-res.apk ($1).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar-unpacked $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar $t/aars-test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$t/classes
    if [[ $aar == $t/aars-test/* ]]; then
        [ -e "$t/aars/$name.aar" ] && continue
        dest=$t/test-classes
    fi
    dir=$t/aar-unpacked/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    [ "$dest" = $t/test-classes ] && continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$1" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
EOF
