#!/bin/sh
# Unpacks each AAR under target/aar, makes its resources readable by aapt v1, then links them with the app's own into R.java and resources.ap_.
set -e
cd target/aar
for f in *.aar; do d=${f%.aar}; [ -d "$d" ] && continue; mkdir -p "$d"; unzip -qo "$f" -d "$d"; done
sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' */res/values/values.xml
perl -pi -e 's{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g' */res/values/values.xml
sed -i 's|"@id/|"@+id/|g' */res/layout*/*.xml
# The app's own modules keep their R packages; com.velnonia.nativephotoprocessor keeps its hand-written R.
own=com.quadavik.imageeditorlib:com.cyvelor.savedimages:com.cyvelor.savedimagesadmob:com.velnonia.emoji:com.cyvelor.common.skinlegacy
pkgs=$(for d in */; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done | paste -sd:)
res=$(for d in */res; do printf ' -S target/aar/%s' "$d"; done)
cd ../..
mkdir -p target/classes target/generated-sources/r
for j in target/aar/*/classes.jar; do (cd target/classes && unzip -qo ../../$j -x 'META-INF/*'); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$pkgs:$own"
