#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes on the class path (androidx.test's on the test one) and runs aapt over
# the app's res and theirs, giving R.java in target/gen and target/app.ap_ for Robolectric.
set -e
cd target
mkdir -p gen classes test-classes
res=() pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -qo $aar -d $d
  case $aar in *androidx.test*) out=test-classes ;; *) out=classes ;; esac
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $out -x 'META-INF/*'
  if [ -d $d/res ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages $(IFS=:; echo "${pkgs[*]}") -F app.ap_
