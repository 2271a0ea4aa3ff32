-- Part of the XMPP stand-in (stubs/prosody): the chat-to-e-mail bot, chat2mail@<this component>. There is no
-- real mail here: e-mail goes to and comes from a maildir on this machine (chat2mail_maildir).
-- * <payload xmlns='cf:xmpp:chatfind/extensions'><type>chat2emailnonusernotification/outgoing</type>
--   <jsonpayload>{e-mail message}</jsonpayload></payload> queues the message for its toemailaddress (the
--   server acknowledges it like any message with a body, see mod_chatfind_ack).
-- * type chat2emailnonusernotification/sendtoemail, jsonpayload {"toemailaddress": ...}, sends the sender's
--   queued messages to that address as one e-mail: a file in <maildir>/new. Its From address,
--   chat2mail+<user>@<this component>, is where a reply goes. Each message that asked for a delivery receipt
--   (XEP-0184) gets it then.
-- * A reply is a mail file put in <maildir>/incoming (headers From, To, then a blank line and the text). It is
--   handed to the user as a chat2emailnonusernotification/incoming payload (the e-mail message as URL-encoded
--   JSON), then moved to <maildir>/incoming/done.
local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local new_id = require "util.id".medium;
local urlencode = require "util.http".urlencode;
local lfs = require "lfs";

local xmlns_payload = "cf:xmpp:chatfind/extensions";
local xmlns_receipts = "urn:xmpp:receipts";
local maildir = module:get_option_string("chat2mail_maildir");
local user_host = module:get_option_string("chat2mail_user_host");
local bot = "chat2mail@" .. module.host;

local queues = {}; -- queued messages, by sender's bare JID and address

for _, sub in ipairs({ "", "/tmp", "/new", "/incoming", "/incoming/done" }) do
	lfs.mkdir(maildir .. sub);
end

local function write_file(path, text)
	local f = assert(io.open(path, "w"));
	f:write(text);
	f:close();
end

local function send_mail(sender, address, batch)
	local first = batch[1].email;
	local name = first.sendername or jid.node(sender);
	local texts = {};
	for _, queued in ipairs(batch) do
		table.insert(texts, queued.email.message or "");
	end
	local id = new_id();
	local mail = table.concat({
		("From: %s <chat2mail+%s@%s>"):format(name, jid.node(sender), module.host),
		("To: %s <%s>"):format(first.recipientname or address, address),
		("Subject: Messages from %s"):format(name),
		("Date: %s"):format(os.date("!%a, %d %b %Y %H:%M:%S +0000")),
		("Message-ID: <%s@%s>"):format(id, module.host),
		"",
		table.concat(texts, "\n\n"),
		"" }, "\r\n");
	local file = ("%d.%s.chat2mail"):format(os.time(), id);
	write_file(maildir .. "/tmp/" .. file, mail);
	os.rename(maildir .. "/tmp/" .. file, maildir .. "/new/" .. file);
	module:log("info", "mail with %d message(s) from %s to %s", #batch, sender, address);
end

module:hook("message/bare", function(event)
	local stanza = event.stanza;
	if jid.node(stanza.attr.to) ~= "chat2mail" then
		return;
	end
	local payload = stanza:get_child("payload", xmlns_payload);
	local data = payload and json.decode(payload:get_child_text("jsonpayload") or "");
	if type(data) ~= "table" or not data.toemailaddress then
		return true;
	end
	local key = jid.bare(stanza.attr.from) .. " " .. data.toemailaddress:lower();
	local kind = payload:get_child_text("type");
	if kind == "chat2emailnonusernotification/outgoing" then
		queues[key] = queues[key] or {};
		table.insert(queues[key], { email = data, id = stanza.attr.id, from = stanza.attr.from,
			receipt = stanza:get_child("request", xmlns_receipts) ~= nil });
	elseif kind == "chat2emailnonusernotification/sendtoemail" and queues[key] then
		local batch = queues[key];
		queues[key] = nil;
		send_mail(jid.bare(stanza.attr.from), data.toemailaddress, batch);
		for _, queued in ipairs(batch) do
			if queued.receipt and queued.id then
				module:send(st.message({ from = bot, to = queued.from, id = new_id() })
					:tag("received", { xmlns = xmlns_receipts, id = queued.id }):up());
			end
		end
	end
	return true;
end);

local function read_reply(path)
	local f = io.open(path);
	if not f then
		return;
	end
	local text = f:read("a"):gsub("\r\n", "\n");
	f:close();
	local head, body = text:match("^(.-)\n\n(.*)$");
	local headers = {};
	for name, value in (head or text):gmatch("([%w-]+):%s*([^\n]*)") do
		headers[name:lower()] = value;
	end
	return headers, (body or ""):match("^%s*(.-)%s*$");
end

local function deliver_replies()
	for file in lfs.dir(maildir .. "/incoming") do
		local path = maildir .. "/incoming/" .. file;
		if lfs.attributes(path, "mode") == "file" then
			local headers, body = read_reply(path);
			local user = headers and (headers.to or ""):match("chat2mail%+([^@>%s]+)@");
			local from = headers and headers.from or "";
			local address = from:match("<([^>]+)>") or from:match("%S+@%S+");
			if user and address then
				local name = from:match("^%s*\"?([^\"<]-)\"?%s*<");
				local id = new_id();
				local email = {
					_id = id, packetid = id, direction = "incoming", message = body,
					fromemailaddress = address, sendername = (name and name ~= "") and name or address,
					tochatfindusername = user, tobarejid = user .. "@" .. user_host,
					date = os.date("!%Y-%m-%dT%H:%M:%SZ"), datetimestamp = tostring(os.time() * 1000),
				};
				module:send(st.message({ from = bot, to = user .. "@" .. user_host, id = id })
					:tag("payload", { xmlns = xmlns_payload })
					:text_tag("type", "chat2emailnonusernotification/incoming")
					:text_tag("jsonpayload", urlencode(json.encode(email))):up());
				module:log("info", "reply from %s to %s", address, user);
			end
			os.rename(path, maildir .. "/incoming/done/" .. file);
		end
	end
	return 0.5;
end

module:add_timer(0.5, deliver_replies);
