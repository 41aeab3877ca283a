#!/bin/bash
# Unpacks the AARs' classes and links all resources with aapt into R classes and a resource APK.
set -e
T=target
mkdir -p $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools $T/res-lib
pkgs=(); res=()
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n
  [ -d $d ] || unzip -qo $a 'classes.jar' 'res/*' 'AndroidManifest.xml' -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/aar-classes || true
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=($p)
  if [ -d $d/res ]; then
    rm -rf $T/res-lib/$n; cp -r $d/res $T/res-lib/$n
    find $T/res-lib/$n -path '*values*' -name '*.xml' | xargs -r sed -i -e '/android:lStar/d' -e 's|<id name=|<item type="id" name=|g'
    res+=(-S $T/res-lib/$n)
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=vn.bririnix.referee
P
