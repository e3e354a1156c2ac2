#!/bin/bash
# Fetches the AARs of src/build/aars.txt, puts their classes in target/classes and builds, with
# Debian's aapt, the resource table and every library's R class from src/main/res and their res.
# The AARs' own POMs name other AARs without a type, which Maven can't resolve: a POM made here asks
# for each alone, and the jars they need are in pom.xml.
set -e
T=target
mkdir -p $T/aars $T/classes $T/r $T/test-classes/com/android/tools
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done < src/build/aars.txt
  echo '</dependencies></project>'
} > $T/aars/pom.xml
mvn -q -B -f $T/aars/pom.xml dependency:copy-dependencies -DoutputDirectory=.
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
