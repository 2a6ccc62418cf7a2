-- Debian's prosody as the app's chat server (the XMPP server the settings name in
-- src/main/assets/config.properties: xmpp_host, xmpp_port, xmpp_domain). Loopback only, no TLS
-- (plain SASL allowed on loopback), group rooms on conference.localhost. Started by start.sh;
-- data, log and pid under /tmp/sxzh-xmpp.
run_as_root = true
pidfile = "/tmp/sxzh-xmpp/prosody.pid"
data_path = "/tmp/sxzh-xmpp/data"
plugin_paths = { }
certificates = "/etc/prosody/certs"
log = { info = "/tmp/sxzh-xmpp/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
modules_disabled = { "s2s" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_default_persistent = true
	muc_room_locking = false
