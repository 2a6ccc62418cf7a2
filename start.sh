#!/usr/bin/env bash
# Starts prosody (the chat server) and runs the app under Robolectric from its launcher, with the
# learning server stand-in beside it; prints what the first screen shows.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/xmpp/start.sh
mvn -B -ntp -q test -Dtest=LauncherTest -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
cat target/launcher.txt
echo "picture of the screen: target/launcher.png"
