#!/bin/bash
# Run by the Maven build at generate-sources, from the project's root. Maven puts no AAR on a class
# path, so this unpacks each resolved AAR's classes into target/classes (test-only ones into
# target/test-classes), generates R and the resources apk with Debian's aapt, writes the test
# config that Robolectric reads, and builds the native stand-in of stubs/native.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/generated-sources/r" "$T/native"

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
unpack() { # aar, classes dir
  local dir="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    # aapt 1 reads neither <id name="x"/> nor framework-res's missing android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e '/name="android:lStar"/d' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  echo "$dir"
}

RES=(-S src/main/res) PACKAGES=()
for aar in $(aars "$T/aars-main.txt"); do
  dir=$(unpack "$aar" "$T/classes")
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $(aars "$T/aars-test.txt"); do
  grep -qF "$aar" "$T/aars-main.txt" || unpack "$aar" "$T/test-classes" > /dev/null
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -v '^androidx.coordinatorlayout$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
# The styleable index that androidx.core reads for the dropped android:lStar.
find "$T/generated-sources/r" -name R.java -exec sed -i \
  's#^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +

ROOT=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=com.sdk.karzalivness
PROPS

# The native face libraries' stand-in: one source, built under each name that KFaceDetector loads.
if [ -f stubs/native/karza_stub.c ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/karza_stub.c -lm -o "$T/native/libkarza-native-lib.so"
  for name in KarzaFaceDetector KarzaFaceLandmarker KarzaQualityAssessor; do
    cp "$T/native/libkarza-native-lib.so" "$T/native/lib$name.so"
  done
fi
