#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied (target/aar, target/aar-test): their classes go
# into target/classes (test ones into target/test-classes), and Debian's aapt makes the R classes
# and target/resources.ap_ from src/main/res with every library's res as an overlay.
set -euo pipefail
target="$1"
base="$(cd "$target/.." && pwd)"
work="$target/aar-unpacked"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
unpack() {  # unpack AAR_FOLDER CLASSES_FOLDER
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$work/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        # An empty classes.jar (a resources-only library) makes unzip warn with exit code 1.
        unzip -q -o "$dir/classes.jar" -d "$2" || [ $? -eq 1 ]
        # Of support-compat only the classes are taken: its attributes clash with androidx.core's.
        case "$(basename "$aar")" in support-compat-*) continue ;; esac
        if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 1 reads neither <id name="x"/> nor a format on <attr name="android:...">.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
