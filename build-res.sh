#!/bin/sh
# Build step run by pom.xml (generate-sources): unpacks the androidx AARs (classes into the class
# folders, res/ into a folder each) and runs Debian's aapt once to make every R class and the
# resource package that Robolectric loads.
# Arguments: <aar dir> <classes dir> <test classes dir> <framework-res.apk> <target dir>
set -e
aars=$1; classes=$2; testclasses=$3; framework=$4; target=$5
unpack() { # <aar> <classes dir>
    name=$(basename "$1" .aar)
    dir=$aars/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && unzip -qo "$1")
        # aapt1 wants <item type="id"> where some AARs write <id>
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
    return 0
}
for f in "$aars"/main/*.aar; do unpack "$(readlink -f "$f")" "$classes"; done
for f in "$aars"/test/*.aar; do [ -f "$f" ] && [ ! -f "$aars/main/$(basename "$f")" ] && unpack "$(readlink -f "$f")" "$testclasses"; done
res=""; pkgs="com.hihonor.detectrepair.commonlibrary:com.hihonor.detectrepair.detectionengine:com.hihonor.detectrepair.remotediagnosis:com.hihonor.environment"
for f in "$aars"/main/*.aar; do
    dir=$aars/unpacked/$(basename "$f" .aar)
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$pkgs"
# the sources hold Manifest.java (the permission names) already
rm -f "$target/generated-sources/r/com/hihonor/detectrepair/Manifest.java"
