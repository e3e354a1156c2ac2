#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes and builds,
# with Debian's aapt, the resource table and every library's R class from src/main/res and their res.
set -e
T=target
mkdir -p $T/classes $T/r $T/test-classes/com/android/tools
S=()
P=
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  # This aapt refuses <id name="x"/> and the API 31 attribute android:lStar.
  find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\/>/d' {} +
  S+=(-S "$d/res")
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" --auto-add-overlay \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.apk
# src/main/java holds the app's own R.
rm $T/r/com/zendatec/herogst/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.zendatec.herogst
END
