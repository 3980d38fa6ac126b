#!/usr/bin/env bash
# One-time machine setup (root): Debian's aapt (v1, Android 10), the API 29 framework-res.apk and unzip.
set -euo pipefail
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
    || ! command -v unzip >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip
fi
aapt version
