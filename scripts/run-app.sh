#!/bin/sh
# Starts the app under Robolectric as Android starts it (the manifest's Application, then its
# LAUNCHER activity) and plays the user's steps from STEPS, one a line:
#   tap <view id name or visible text> | type <view id name> <text> | back | wait <ms> | dump
#   (a text "@captcha" is the code the shown captcha draws, "@sms:<phone>" the SMS that phone got)
#   | grant (the user allows phone state and usage access, as the system's prompt and settings would)
# Usage: [REVIEW=true] scripts/run-app.sh [STEPS] [URI] [EXTRAS]   (EXTRAS: key=value,key=value for the launch intent;
# REVIEW=true installs the app as a store-review build: its APP_REVIEW_CHANNEL meta-data is true)
set -eu
cd "$(dirname "$0")/.."
sh scripts/ci-setup.sh
steps=""
[ -z "${1:-}" ] || steps=$(realpath "$1")
exec mvn -B -ntp -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$steps" -Duri="${2:-}" -Dextras="${3:-}" -Dduobao.review="${REVIEW:-false}"
