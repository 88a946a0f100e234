#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as $1. Maven puts no AAR on a class
# path, so this unpacks the AARs that dependency:copy-dependencies left in target/aars, makes R
# and the resources apk with Debian's aapt, writes Robolectric's test_config.properties, and
# makes what the stub shop server and the tests' JVM need: a key pair for the host names, a trust
# store holding its certificate, and a hosts file that points those names at this machine.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
hosts="api.example shop.example shop-api.example"

if [ ! -f "$target/aars.stamp" ] || [ -n "$(find "$target/aars" -newer "$target/aars.stamp" -name '*.aar')" ]; then
  rm -rf "$target/aar" "$target/test-aar-classes"
  mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes"
  for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$target/aar/$name"
    case "$name" in
      androidx.test.*) dest="$target/test-aar-classes" ;;  # brought by Robolectric, tests only
      *) dest="$target/classes" ;;
    esac
    for jar in "$target/aar/$name/classes.jar" "$target/aar/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
  done
  touch "$target/aars.stamp"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
  case "$(basename "$dir")" in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

mkdir -p "$target/robolectric-config/com/android/tools"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cn19.p8kuai8
PROPS

if [ ! -f "$target/truststore.p12" ]; then
  san=$(printf 'dns:%s,' $hosts localhost)ip:127.0.0.1
  keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$target/server.p12" -storepass changeit >/dev/null
  keytool -exportcert -alias shop -keystore "$target/server.p12" -storepass changeit -file "$target/server.cer" >/dev/null
  keytool -importcert -noprompt -alias shop -file "$target/server.cer" -storetype PKCS12 \
    -keystore "$target/truststore.p12" -storepass changeit >/dev/null
fi

# -Djdk.net.hosts.file replaces name resolution completely: list localhost and this machine too.
printf '127.0.0.1 localhost %s %s\n::1 localhost\n' "$(uname -n)" "$hosts" > "$target/hosts"
