#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/ to aapt,
# which links the app's resources into R classes (app and every library package) and a resource apk.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
pkgs=""
res=""
for f in $T/aar/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aar-x/$n
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"
        (cd "$d" && jar xf "../../../$f")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd $T/classes && jar xf "../../$j")
        done
    fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
done
find $T/classes -name module-info.class -delete
rm -rf $T/classes/META-INF/versions
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r \
    --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I $FRAMEWORK -F $T/resources.ap_
