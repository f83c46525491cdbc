#!/usr/bin/env bash
# Maven (exec-maven-plugin, generate-sources) runs this after maven-dependency-plugin copied
# the AARs to target/aars/{main,test} and kotlin-android-extensions to target/kotlin-plugin/.
# Usage: android-prep.sh <basedir> <build dir> <app package>
set -euo pipefail
base=$1 out=$2 pkg=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt2 >/dev/null || [ ! -f "$framework" ]; then
  echo "android-prep.sh: apt-get install -y aapt android-framework-res" >&2; exit 1
fi

java "$base/build/Unshade.java" "$out/kotlin-plugin/android-extensions-shaded.jar" \
  "$out/kotlin-plugin/android-extensions.jar"

explode() { # $1 = dir of AAR files, $2 = class output dir
  local a j; mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
    # keeps META-INF/*.kotlin_module: kotlinc needs them for top-level functions (lifecycleScope)
    for j in "${a%.aar}"/classes.jar "${a%.aar}"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
explode "$out/aars/main" "$out/classes"
explode "$out/aars/test" "$out/test-classes"

gen=$out/generated-sources/r
rm -rf "$gen" "$out/aapt"; mkdir -p "$gen" "$out/aapt"
declare -A symbols # library package -> its AARs' R.txt files
overlays=()
for d in "$out"/aars/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    aapt2 compile --dir "${d}res" -o "$out/aapt/$(basename "$d").zip"
    overlays+=(-R "$out/aapt/$(basename "$d").zip")
  fi
  if [ -s "${d}R.txt" ]; then # a library uses its own R class only if it has symbols
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    symbols[$p]+=" ${d}R.txt"
  fi
done
bash "$base/build/stable-ids.sh" "$base/src/main/java" "$pkg" > "$out/aapt/stable-ids.txt"
aapt2 compile --dir "$base/src/main/res" -o "$out/aapt/app.zip"
aapt2 link -o "$out/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" -R "$out/aapt/app.zip" \
  --stable-ids "$out/aapt/stable-ids.txt" -A "$base/src/main/assets" \
  --java "$gen" --output-text-symbols "$out/aapt/R.txt"

# Library R classes: the names in the library's R.txt with the app's final values.
for p in "${!symbols[@]}"; do
  [ "$p" = "$pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  awk -v pkg="$p" -v app="$out/aapt/R.txt" '
    FILENAME != app { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' ${symbols[$p]} "$out/aapt/R.txt" > "$gen/${p//.//}/R.java"
done

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$pkg
EOF
