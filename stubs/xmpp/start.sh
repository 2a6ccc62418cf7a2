#!/bin/bash
# Starts Debian's prosody with stubs/xmpp/prosody.cfg.lua in the background (fresh data each
# start), waits for its port, and registers the chat identities (jid, xmpppassword) of the seed
# accounts in stubs/server/data/accounts.json. When prosody already listens, only registers.
here=$(cd "$(dirname "$0")" && pwd)
cfg=$here/prosody.cfg.lua
dir=/tmp/sxzh-xmpp
port=5222
up() { (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; }
if ! up; then
	rm -rf "$dir/data"
	mkdir -p "$dir/data"
	nohup prosody --config "$cfg" > "$dir/stdout.log" 2>&1 &
	for i in $(seq 100); do up && break; sleep 0.1; done
	up || { echo "prosody did not start: see $dir" >&2; exit 1; }
fi
tr -d '\n\t' < "$here/../server/data/accounts.json" \
	| grep -o '"jid": *"[^"]*", *"xmpppassword": *"[^"]*"' \
	| sed 's/"jid": *"\([^"]*\)", *"xmpppassword": *"\([^"]*\)"/\1 \2/' \
	| while read -r jid pass; do
		prosodyctl --config "$cfg" register "$jid" localhost "$pass" || exit 1
	done
echo "prosody on 127.0.0.1:$port"
