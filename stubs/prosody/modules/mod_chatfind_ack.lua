-- Part of the XMPP stand-in (stubs/prosody): the server's "acknowledged" stanza. Each message with a body
-- that a client sends is answered to that client with
--   <message from='HOST'><acknowledged xmlns='http://messenger.example/extensions'>
--     <message_id>ID</message_id></acknowledged></message>
-- where ID is the message's stanza id; the app marks its message with that id as sent.
local st = require "util.stanza";
local new_id = require "util.id".medium;

local xmlns_ack = "http://messenger.example/extensions";

local function acknowledge(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type == "error" or not stanza.attr.id or not stanza:get_child("body") then
		return;
	end
	origin.send(st.message({ from = module.host, to = origin.full_jid, id = new_id() })
		:tag("acknowledged", { xmlns = xmlns_ack }):text_tag("message_id", stanza.attr.id):up());
end

-- low priority: a message that another handler refuses first is not acknowledged
module:hook("pre-message/bare", acknowledge, -100);
module:hook("pre-message/full", acknowledge, -100);
module:hook("pre-message/host", acknowledge, -100);
