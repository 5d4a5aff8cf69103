#!/usr/bin/env bash
# Installs what the build needs beside Java 17 and Maven, when it is missing: Debian's aapt and
# framework-res (Android resources), gcc (the stand-in native library) and unzip (the AARs).
set -euo pipefail
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v gcc >/dev/null || missing+=(gcc)
command -v unzip >/dev/null || missing+=(unzip)
command -v mvn >/dev/null || missing+=(maven)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update
    apt-get install -y "${missing[@]}"
fi
