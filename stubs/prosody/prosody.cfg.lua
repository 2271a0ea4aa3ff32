-- Stand-in for the app's XMPP server: the configuration of Debian's prosody for this machine. The app logs in
-- to xmpp.messenger.example (its service name) on port 5222 over STARTTLS; accounts are made by the stand-in
-- accounts server (stubs/server) when it makes a REST account. The modules beside this file do what no
-- packaged server does: the server's "acknowledged" stanza (mod_chatfind_ack), the app's other spellings of
-- its domain (mod_chatfind_domains) and the chat-to-e-mail bot chat2mail@xmpp.example (mod_chat2mail).
-- Prosody.java (stubs/server) starts it with CHATFIND_XMPP_DIR (its data, log and mail, under target/),
-- CHATFIND_XMPP_MODULES (the modules folder) and CHATFIND_XMPP_TLS (the PEM files of make-cert.sh).

local dir = ENV_CHATFIND_XMPP_DIR
plugin_paths = { ENV_CHATFIND_XMPP_MODULES }
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
run_as_root = true
certificates = ENV_CHATFIND_XMPP_TLS

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "smacks", "chatfind_ack", "chatfind_domains" }
modules_disabled = { "s2s" }

-- the spellings of the domain that the app's code addresses its users under, besides xmpp.messenger.example
chatfind_domain_aliases = { "elastic.service.example", "elastic.messenger.example", "im-service.example", "messaging.example" }

VirtualHost "xmpp.messenger.example"
	ssl = { certificate = ENV_CHATFIND_XMPP_TLS .. "/server.pem", key = ENV_CHATFIND_XMPP_TLS .. "/server.key" }

Component "xmpp.example" "chat2mail"
	chat2mail_maildir = dir .. "/mail"
	chat2mail_user_host = "xmpp.messenger.example"
