#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after dependency:build-classpath wrote target/aars-{main,test}.txt.
# 1) unzip each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs),
#    so kotlinc and surefire see them through Maven's own output dirs;
# 2) aapt (Debian, v1) over app res + every AAR's res/assets -> R.java for the app and every library package,
#    plus target/resources.ap_ for Robolectric; 3) javac the R.java files; 4) Robolectric test_config.properties.
#    Before that, src/main/java and stubs/telephoto are copied to target/src less the files still waiting for their issue (EXCLUDE).
set -e
EXCLUDE="
  screens/UserScreen.kt screens/ProfileScreen.kt screens/SettingsScreen.kt screens/ComposableSingletonsProfileScreenKt.kt
"
rm -rf target/src; mkdir -p target; cp -r src/main/java target/src; cp -r stubs/telephoto/. target/src/
for f in $EXCLUDE; do rm target/src/org/cyvolor/shikiapp/$f; done
B=$(pwd)/target; U=$B/aars; G=$B/generated-sources/r
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $B/classes $B/test-classes/com/android/tools $U $G $B/assets
RES=""; PKGS=""
for kind in main test; do
  [ $kind = main ] && C=$B/classes || C=$B/test-classes
  for aar in $(tr ':' ' ' < $B/aars-$kind.txt); do
    [ $kind = test ] && tr ':' '\n' < $B/aars-main.txt | grep -qxF "$aar" && continue   # test list = all scopes
    d=$U/$(basename $aar .aar)
    if [ ! -d $d ]; then
      mkdir -p $d; unzip -qo $aar -d $d
      if [ -d $d/res ]; then  # aapt1 + API-29 framework-res: drop v30+ dirs, android:lStar, aapt2-only <id/> shorthand
        find $d/res -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
        find $d/res -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' \
          -e 's|<attr name="android:lStar"/>||g' -e 's| android:lStar="[^"]*"||g' {} +
      fi
    fi
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $C
    for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo $j -d $C; done
    [ -d $d/res ] && [ -n "$(ls $d/res)" ] && RES="$RES -S $d/res"
    [ -d $d/assets ] && cp -r $d/assets/. $B/assets/
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A $B/assets \
  -I $FW -J $G --extra-packages ${PKGS#:} -F $B/resources.ap_
javac -nowarn -encoding UTF-8 --release 17 -d $B/classes $(find $G -name R.java)
cat > $B/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$B/assets
android_resource_apk=$B/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
P
