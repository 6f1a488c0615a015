#!/bin/sh
# Android build steps Maven has no plugin for (called by exec-maven-plugin at generate-sources).
#  1. unpack each AAR that maven-dependency-plugin copied (direct + transitive) into
#     target/aar/<file>/, and unzip its classes.jar (+ libs/*.jar) into target/classes
#     (test-only AARs: into target/test-classes), which puts them on every class path;
#  2. compile res/ of the app and of every AAR with Debian's aapt (v1) against framework-res.apk
#     (API 29) into an .ap_ for Robolectric, with R.java for the app package; then write an R
#     class for each AAR package that has symbols (non-empty R.txt), holding only those symbols
#     with the ids aapt assigned (as the Android Gradle plugin does).
# Paths must not contain spaces. Needs: sh, unzip, sed, awk, aapt (scripts/ci-setup.sh).
# Usage: android-prepare.sh MANIFEST APP_RES AAR_MAIN AAR_TEST WORK CLASSES TEST_CLASSES GEN APK FRAMEWORK [EXTRA_PACKAGES]
#  EXTRA_PACKAGES: colon-separated packages of the maker's own libraries in src/main/java that get
#  an R class with the app's ids (aapt --extra-packages), as their modules' R would be merged
set -eu
MANIFEST=$1 APP_RES=$2 AAR_MAIN=$3 AAR_TEST=$4 WORK=$5 CLASSES=$6 TEST_CLASSES=$7 GEN=$8 APK=$9
shift 9; FRAMEWORK=$1 EXTRA=${2:-}

command -v aapt >/dev/null 2>&1 || { echo "aapt not found: run scripts/ci-setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

unzip_to() { # archive destdir [members...]; exit 1 = warning (e.g. empty jar), 11 = a listed member is absent: fine
  a=$1; d=$2; shift 2
  mkdir -p "$d"
  rc=0; unzip -qq -o "$a" "$@" -d "$d" 2>/dev/null || rc=$?
  [ "$rc" -eq 0 ] || [ "$rc" -eq 1 ] || [ "$rc" -eq 11 ] || { echo "unzip failed ($rc): $a" >&2; exit 1; }
}
unzip_jars() { # aar-dir dest
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip_to "$j" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$WORK"; mkdir -p "$WORK/main" "$WORK/test"
for aar in $(ls "$AAR_MAIN"/*.aar 2>/dev/null | LC_ALL=C sort); do
  d="$WORK/main/$(basename "$aar" .aar)"
  unzip_to "$aar" "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*'
  unzip_jars "$d" "$CLASSES"
done
for aar in $(ls "$AAR_TEST"/*.aar 2>/dev/null | LC_ALL=C sort); do
  d="$WORK/test/$(basename "$aar" .aar)"
  unzip_to "$aar" "$d" 'classes.jar' 'libs/*'
  unzip_jars "$d" "$TEST_CLASSES"
done

# Library res/ is written for aapt2; rewrite in the unpacked copies what aapt (v1) rejects:
#  values:  <id name="x"/>                          -> <item type="id" name="x"/>
#           <attr format="dimension" name="android:y"/> (format on a framework attr) -> <attr name="android:y"/>
#  layouts etc.: a forward reference "@id/x" (aapt v1 wants the id declared first) -> "@+id/x"
for f in $(ls "$WORK"/main/*/res/values*/*.xml 2>/dev/null); do
  sed -i -e 's#<id \([^>]*[^/]\)/>#<item type="id" \1/>#g' -e 's#<id \([^>]*\)></id>#<item type="id" \1/>#g' \
         -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
         -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' "$f"
done
for f in $(ls "$WORK"/main/*/res/*/*.xml 2>/dev/null | grep -v '/res/values'); do
  sed -i 's#="@id/#="@+id/#g' "$f"
done

APP_PKG=$(pkg_of "$MANIFEST")
set -- -S "$APP_RES"
for d in $(ls -d "$WORK"/main/* 2>/dev/null | LC_ALL=C sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then set -- "$@" -S "$d/res"; fi
done
rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
SYMBOLS=$(dirname "$APK")
[ -z "$EXTRA" ] || set -- --extra-packages "$EXTRA" "$@"
ASSETS=$(dirname "$MANIFEST")/assets
[ ! -d "$ASSETS" ] || set -- -A "$ASSETS" "$@"
aapt package -f -m --auto-add-overlay --no-version-vectors --output-text-symbols "$SYMBOLS" \
  -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$APK" "$@"

# R classes for the libraries, as the Android Gradle plugin makes them: each holds only the
# symbols of the library's own R.txt, with the final ids aapt gave them in the app (R.txt above).
PKGS=""
for d in $(ls -d "$WORK"/main/* 2>/dev/null | LC_ALL=C sort); do
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  case " $PKGS " in *" $pkg "*) ;; *) PKGS="$PKGS $pkg" ;; esac
  cat "$d/R.txt" >> "$WORK/R-$pkg.txt"
done
for pkg in $PKGS; do
  out="$GEN/$(echo "$pkg" | tr . /)"; mkdir -p "$out"
  LC_ALL=C sort -u "$WORK/R-$pkg.txt" | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3; if (!(k in val)) next
      t = $2; if (!(t in body)) { order[++n] = t; body[t] = "" }
      body[t] = body[t] "    public static final " kind[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$SYMBOLS/R.txt" - > "$out/R.java"
done
