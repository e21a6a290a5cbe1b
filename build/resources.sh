#!/bin/bash
# Unpacks the classes of the AAR dependencies and links the resources with aapt.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
for f in $t/aars/*.aar; do
  aar=${f%.aar}; mkdir -p $aar; (cd $aar && unzip -qo ../$(basename $f))
  [ -f $aar/classes.jar ] && (cd $t/aar-classes && unzip -qo ../../$aar/classes.jar)
  for j in $aar/libs/*.jar; do [ -f "$j" ] && (cd $t/aar-classes && unzip -qo "../../$j"); done
  [ -d $aar/res ] && res+=(-S $aar/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d $aar/res ] && pkgs+=($p)
done
pkgs+=(hd.smart.banner com.calvonex.frame.player.library com.bumptech.glide)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  ${extra:+--extra-packages $extra} -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calvonex.smart.sxbwg.m
P
