#!/usr/bin/env bash
# Builds the app and runs all its tests under Robolectric; installs aapt, Debian's
# framework-res.apk and Maven first when they are missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v mvn >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res maven >/dev/null
fi
mvn -B -ntp test
