#!/usr/bin/env bash
# Starts prosody (the chat server) and runs the app under Robolectric from its launcher, with the
# learning server stand-in beside it; prints what the first screen shows, and draws it where
# Robolectric's native graphics exist (x86_64 Linux).
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/xmpp/start.sh
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -ntp -q test -Dtest=LauncherTest -DgraphicsMode=$mode
cat target/launcher.txt
[ $mode = NATIVE ] && echo "picture of the screen: target/launcher.png"
