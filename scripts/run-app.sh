#!/bin/sh
# Starts the app under Robolectric as Android starts it (the manifest's Application, then its
# LAUNCHER activity) and plays the user's steps from STEPS, one a line (README, "Start the app"):
#   tap <view: id name, text, hint, description or image> | type <view> <text> | scroll [up] | back | launch
#   (a text "@captcha" is the code the shown captcha draws, "@sms:<phone>" the SMS that phone got)
#   | wait <ms> | dump | grant (the user allows what the system's prompt and settings ask)
#   | push <register|message|arrived|opened> [key=value,...] (the push service's broadcast)
#   | wechat [extInfo] (WeChat's show-message request) | js <handler> [json] (the page calls the bridge)
#   (a json value "@page" is the page's answer from the local server)
# Usage: [REVIEW=true] scripts/run-app.sh [STEPS] [URI] [EXTRAS] [MAVEN OPTIONS]   (EXTRAS: key=value,key=value
# for the launch intent; MAVEN OPTIONS e.g. -Dduobao.server.release.versionCode=99, a server setting;
# REVIEW=true installs the app as a store-review build: its APP_REVIEW_CHANNEL meta-data is true)
set -eu
cd "$(dirname "$0")/.."
sh scripts/ci-setup.sh
steps=""
[ -z "${1:-}" ] || steps=$(realpath "$1")
uri="${2:-}" extras="${3:-}"
[ $# -gt 3 ] && shift 3 || set --
exec mvn -B -ntp -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$steps" -Duri="$uri" -Dextras="$extras" -Dduobao.review="${REVIEW:-false}" "$@"
