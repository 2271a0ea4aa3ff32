-- Part of the XMPP stand-in (stubs/prosody): the app's code addresses its users under several spellings of
-- its one domain (chat peers under elastic.service.example, invoices under elastic.messenger.example...).
-- A stanza that this host's users send to one of those spellings (chatfind_domain_aliases) goes to the same
-- user and resource on this host.
local jid = require "util.jid";

local aliases = module:get_option_set("chatfind_domain_aliases", {});

module:hook("route/remote", function(event)
	if not aliases:contains(event.to_host) then
		return;
	end
	local stanza = event.stanza;
	local node, _, resource = jid.split(stanza.attr.to);
	stanza.attr.to = jid.join(node, module.host, resource);
	module:send(stanza, event.origin);
	return true;
end);
