#!/bin/bash
# Android pre-processing for a plain-Maven Robolectric build (called by exec-maven-plugin in generate-sources).
#  1. AAR classes: unzip every <aar>/classes.jar and <aar>/libs/*.jar into target/classes
#     (=> on the class path of kotlinc, kapt, javac and surefire without any further trick)
#  2. Resources: copy every AAR res/ dir, drop qualifiers >= v30 and strip android:* attrs unknown to the
#     API-29 framework-res that Debian's aapt links against; then one `aapt package` call generates
#     R.java for the app + every AAR package (--extra-packages) and a resource APK for Robolectric.
#  3. Writes com/android/tools/test_config.properties (Robolectric's AGP hook) into target/test-classes.
set -euo pipefail
BASE="$1"; OUT="$2"; PKG="$3"
FW=/usr/share/android-framework-res/framework-res.apk
AAR="$OUT/aar"; RES="$OUT/aar-res"; GEN="$OUT/generated-sources/r"; RAPK="$OUT/robolectric"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN" "$RAPK"
# --- sources: src/main/java staged in target/src-main, less the files named in build-excluded.txt
#     (paths under src/main/java, one a line; kept out until they compile)
rm -rf "$OUT/src-main"; cp -r "$BASE/src/main/java" "$OUT/src-main"
if [ -f "$BASE/build-excluded.txt" ]; then
  while IFS= read -r f; do [ -n "$f" ] && rm -f "$OUT/src-main/$f"; done < "$BASE/build-excluded.txt"
fi
rm -rf "$RES"; mkdir -p "$RES"
# --- 0. unpack AARs (only the parts we need)
mkdir -p "$AAR"
for f in "$OUT"/aar-files/*.aar; do
  n=$(basename "$f" .aar); [ -d "$AAR/$n" ] && continue
  mkdir -p "$AAR/$n"; unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$AAR/$n" 2>/dev/null || true
done
# --- 1. classes
for d in "$AAR"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d "$OUT/classes" 2>/dev/null
  done
done
# --- 2. resources
KNOWN="$OUT/framework-attrs.txt"
[ -s "$KNOWN" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$KNOWN"
SARGS=(); PKGS=()
# every AAR that has an R.txt gets an R class (some reference R without shipping res/)
for d in "$AAR"/*/; do
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in "$AAR"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] || continue
  n=$(basename "$d"); mkdir -p "$RES/$n"
  for q in "$d"res/*/; do
    qn=$(basename "$q")
    v=$(echo "$qn" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
    [ -n "$v" ] && [ "$v" -ge 30 ] && continue
    cp -r "$q" "$RES/$n/res-$qn" 2>/dev/null || true
    mkdir -p "$RES/$n/res"; mv "$RES/$n/res-$qn" "$RES/$n/res/$qn"
  done
  SARGS+=(-S "$RES/$n/res")
done
# strip android: attributes / style items / styleable refs unknown to API 29
find "$RES" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
  BEGIN { local $/ = "\n"; open(K, "<", "'"$KNOWN"'") or die; while(<K>){chomp; $k{$_}=1} close K }
  s{\s+android:(\w+)="[^"]*"}{ $k{$1} ? $& : "" }ge;
  s{<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)}{ $k{$1} ? $& : "" }gse;
  s{<attr\s+name="android:(\w+)"\s*(?:/>|>.*?</attr>)}{ $k{$1} ? $& : "" }gse;
  s{<id\s+name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g;   # aapt1 knows no <id/> tag
  s{\?android:attr/(\w+)}{ $k{$1} ? $& : "?attr/colorControlNormal_removed" }ge;'
# drop files still referencing removed attrs
grep -rl 'colorControlNormal_removed' "$RES" | xargs -r rm -f || true
MANIFEST="$BASE/src/main/AndroidManifest.xml"
if [ ! -f "$MANIFEST" ]; then   # project without a manifest yet: use a minimal generated one
  MANIFEST="$OUT/AndroidManifest.xml"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s">\n  <application/>\n</manifest>\n' "$PKG" > "$MANIFEST"
fi
APPRES=(); [ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)
# aapt1 still rejects a few library constructs (e.g. items for attrs that live in a library we do not have,
# parents removed above). Self-healing loop: drop the offending <item> / <style> / file and retry.
for attempt in $(seq 1 15); do
  if aapt package -f -m --auto-add-overlay --no-version-vectors \
      -M "$MANIFEST" "${APPRES[@]}" "${SARGS[@]}" \
      -I "$FW" -J "$GEN" -F "$RAPK/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"} 2> "$OUT/aapt.err"; then
    break
  fi
  [ "$attempt" = 15 ] && { cat "$OUT/aapt.err"; exit 1; }
  grep -oE "^$RES/[^:]+:[0-9]+: error" "$OUT/aapt.err" | sort -u | sort -t: -k2,2nr | while IFS=: read f l _; do
    case "$f" in
      */values*/*.xml)
        echo "android-prep: dropping $f:$l ($(sed -n "${l}p" "$f" | tr -s ' ' | cut -c1-90))" >&2
        perl -i -ne 'BEGIN{$L='"$l"'} if($.==$L && /<style\b/ && !/\/>/){$skip=1} if($skip){$skip=0 if /<\/style>/; next} print unless $.==$L' "$f";;
      *) echo "android-prep: dropping file $f" >&2; rm -f "$f";;
    esac
  done
  grep -qE "^$RES/" "$OUT/aapt.err" || { cat "$OUT/aapt.err"; exit 1; }
done
# --- 3. Robolectric hook
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$RAPK/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-prep: $(ls -d "$AAR"/*/ | wc -l) AARs, ${#PKGS[@]} resource packages, R in $GEN"
