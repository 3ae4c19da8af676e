#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven lists in
# target/aars-*.txt onto the class paths, compiles the resources with Debian's aapt, writes the
# R classes of the app and of every library, and Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
RUNTIME=$(read_list $T/aars-runtime.txt)
TEST_ONLY=$(comm -13 <(echo "$RUNTIME" | sort) <(read_list $T/aars-test.txt | sort))

unpack_classes() { # aar, dir, destination
    unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$2" 2>/dev/null || true
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/MANIFEST.MF' 'module-info.class'
    done
    return 0
}

RES_ARGS=()
PACKAGES=()
n=0
for aar in $RUNTIME; do
    n=$((n+1)); d=$T/aar/$n
    mkdir -p $d
    unpack_classes "$aar" $d $T/classes
    unzip -qo "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d $d 2>/dev/null || true
    if [ -d $d/res ]; then
        # aapt v1 cannot read some aapt2-only spellings: rewrite the unpacked copies.
        find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find $d/res -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
        RES_ARGS+=(-S $d/res)
    fi
    if [ -s $d/R.txt ]; then
        pkg=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
        PACKAGES+=("$pkg:$d/R.txt")
    fi
done
for aar in $TEST_ONLY; do
    n=$((n+1)); d=$T/aar/$n
    mkdir -p $d
    unpack_classes "$aar" $d $T/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${RES_ARGS[@]}" -J $T/generated-sources/r --output-text-symbols $T \
    --min-sdk-version 26 --target-sdk-version 34 -F $T/resources.ap_

# One R per library package, holding the names of its R.txt with the ids of the app's table.
declare -A DONE=([com.elvera.aiko]=1)
for entry in "${PACKAGES[@]}"; do
    pkg=${entry%%:*}; rtxt=${entry#*:}
    [ -n "${DONE[$pkg]:-}" ] && continue
    DONE[$pkg]=1
    out=$T/generated-sources/r/${pkg//.//}/R.java
    mkdir -p $(dirname $out)
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; typ[key] = $1; next }
        { key = $2 " " $3; if (key in val) { if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
              body[$2] = body[$2] "    public static final " typ[key] " " $3 " = " val[key] ";\n" } }
        END { print "package " pkg ";\npublic final class R {"
              for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
              print "}" }' $T/R.txt "$rtxt" | sed -E 's/= \{([^}]*)\};/= { \1 };/' > $out
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elvera.aiko
PROPS
