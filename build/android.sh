#!/usr/bin/env bash
# Android steps that Maven has no plugin for here, run by pom.xml at generate-sources:
#  1. copies the sources that are in the build (all but the pom's excluded.sources) and their
#     tests to target/src;
#  2. unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes);
#  3. compiles src/main/res with each AAR's res through Debian's aapt into target/resources.ap_
#     and R classes for every library package, checks the app's ids against the given R.java;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s globstar nullglob
cd "$(dirname "$0")/.."
base=$PWD
t=$(realpath -m "${1:-$base/target}")
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
excluded="${2:-}"

# 1. sources in the build, and the tests of those parts
for tree in main/java test/kotlin; do
  rm -rf "$t/src/$tree"; mkdir -p "$(dirname "$t/src/$tree")"
  [ -d "src/$tree" ] || continue
  cp -a "src/$tree" "$t/src/$tree"
  ( cd "$t/src/$tree"
    for pattern in $excluded; do
      for f in $pattern; do [ ! -f "$f" ] || rm -f "$f"; done
    done )
done

# 2. AAR classes
unpack_aars() { # dir-of-aars classes-dir skip-dir
  local dir=$1 out=$2 skip=${3:-}
  for aar in "$dir"/*.aar; do
    local name; name=$(basename "$aar" .aar)
    [ -n "$skip" ] && [ -f "$skip/$name.aar" ] && continue
    local x=$t/aar/x/$name
    if [ ! -d "$x" ]; then mkdir -p "$x"; unzip -q -o "$aar" -d "$x"; fi
    for j in "$x"/classes.jar "$x"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done
  done
}
mkdir -p "$t/classes" "$t/test-classes"
unpack_aars "$t/aar/main" "$t/classes"
unpack_aars "$t/aar/test" "$t/test-classes" "$t/aar/main"

# 3. resources
res_args=(); pkgs=()
for aar in "$t"/aar/main/*.aar; do
  x=$t/aar/x/$(basename "$aar" .aar)
  pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt v1 with the API 29 framework knows neither android:lStar nor the <id name=""/> shorthand
    for f in "$x"/res/**/*.xml; do
      if grep -q 'android:lStar\|<id name=' "$f"; then
        perl -0pi -e 's/<attr[^>]*name="android:lStar"[^>]*\/>//g; s/<item name="android:lStar">[^<]*<\/item>//g; s/\s*android:lStar="[^"]*"//g; s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' "$f"
      fi
    done
    res_args+=(-S "$x/res"); pkgs+=("$pkg")
  fi
done
gen=$t/generated-sources/r
rm -rf "$gen" "$t/aapt"; mkdir -p "$gen" "$t/aapt" "$t/assets"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -m -J "$gen" -F "$t/resources.ap_" \
  --output-text-symbols "$t/aapt" >"$t/aapt/log.txt" 2>&1 || { cat "$t/aapt/log.txt"; exit 1; }
# the given R.java is the app's one R: aapt's ids must equal it
app_r=$gen/net/lantalin/pos/R.java
while read -r name value; do
  grep -q "int $name *= *$value;" <(perl -pe 's/0x([0-9a-f]+)/hex($1)/ge' "$app_r") || { echo "R id drift: $name=$value"; exit 1; }
done < <(grep -o 'int [A-Za-z_]* = [0-9]*' src/main/java/net/lantalin/pos/R.java | awk '{print $2, $4}')
rm -f "$app_r"

# 4. Robolectric's resource config
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=net.lantalin.pos
PROPS
