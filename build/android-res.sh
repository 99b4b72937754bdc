#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test},
# puts their classes into target/classes (test-only ones into target/test-classes), compiles the app's and the
# libraries' resources with Debian's aapt into R (the app's and each library's) and the resource apk, and writes
# the test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$gen"
rm -rf "$t/aar/r" && mkdir -p "$t/aar/r"

res_dirs=()
for scope in main test; do
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # The test copy holds the runtime AARs too: those are unpacked once, for main.
    [ "$scope" = test ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
    d=$t/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$aar" -d "$d"
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      rm -rf "$out/module-info.class" "$out/META-INF/MANIFEST.MF" "$out/META-INF/versions"
      if [ -d "$d/res" ]; then
        # Debian's aapt v1 reads a narrower resource syntax than aapt2: patch the unpacked copy.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        find "$d/res" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' \
          -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    [ "$scope" = main ] && [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
    if [ "$scope" = main ] && [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && cat "$d/R.txt" >> "$t/aar/r/$pkg"
    fi
  done
done

# The app's res/ goes first: with several -S, the first one wins.
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -I "$framework" \
  -J "$gen" -F "$t/resources.ap_" --output-text-symbols "$t"

# Each library reads its own R: give it the symbols of its R.txt with the values of the merged table.
for table in "$t/aar/r"/*; do
  [ -e "$table" ] || continue
  pkg=$(basename "$table")
  [ "$pkg" = com.zenrorio.bank ] && continue
  dir=$gen/${pkg//.//}
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR == FNR { merged[$2 " " $3] = $0; next }
    !(($2 " " $3) in merged) || seen[$2 " " $3]++ { next }
    {
      line = merged[$2 " " $3]; split(line, f, " ")
      value = substr(line, index(line, f[3]) + length(f[3]) + 1)
      if (f[1] == "int[]") value = "new int[]" value
      body[f[2]] = body[f[2]] "    public static " f[1] " " f[3] " = " value ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (type in body) print "  public static final class " type " {\n" body[type] "  }"
      print "}"
    }' "$t/R.txt" "$table" > "$dir/R.java"
done

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zenrorio.bank
EOF
