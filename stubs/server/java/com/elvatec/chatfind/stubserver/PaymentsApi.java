/*
 * The stand-in's payment calls (see StubServer). On the accounts host, under /accounts/payments/:
 * PaymentsPayPalService (wallet, invoices, payor) and PaymentsService.createBoostPostInvoice, with
 * {"errors":[..]} errors. On the payments host https://api.payments.example/: the rest of
 * PaymentsService (invoices as the payments host shows them, wallet users and their cards), with
 * {"status":"ok","data":..} replies and {"error":..,"data":..,"status":..} errors.
 * PayPal and card charging can't be had and are not rebuilt: wallets and invoices are recorded,
 * an invoice stays unpaid, and only a test marks one paid (StubServer.setInvoicePaid).
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.elvatec.chatfind.stubserver.Store.a;
import static com.elvatec.chatfind.stubserver.Store.d;
import static com.elvatec.chatfind.stubserver.Store.empty;
import static com.elvatec.chatfind.stubserver.Store.error;
import static com.elvatec.chatfind.stubserver.Store.merge;
import static com.elvatec.chatfind.stubserver.Store.now;
import static com.elvatec.chatfind.stubserver.Store.o;
import static com.elvatec.chatfind.stubserver.Store.pick;
import static com.elvatec.chatfind.stubserver.Store.s;

/**
 * Requests on each host are matched by method and path pattern, in order, and handed to handlers
 * that read and change the invoices, wallets, boosts and account records held in the shared Store.
 * Handlers mostly hand back Gson deep copies, so a caller can't alter what is stored. On the
 * payments host, any failure is caught and re-thrown with the same status, carrying the first
 * entry of its "errors" list as "error". markPaid is the only code that sets "PAID", and it then
 * sends a confirmation notice to both payee and payor.
 */
final class PaymentsApi {

    static final String[] INVOICE_KEYS = {"amountinusd", "items", "payoraccounttype", "payorname", "payoravatar",
            "payoremail", "payeeaccounttype", "payeename", "payeeavatar", "payeeemail", "payeeuserid",
            "payeemerchantaccount", "invoicetype", "invoicestatus", "title", "description", "payormerchantaccount",
            "payoruserid"};
    static final String[] PAYOR_KEYS = {"payoraccounttype", "payoravatar", "payormerchantaccount", "payorname",
            "payoruserid", "payoremail"};
    /** An invoice is due this long after it is made. */
    static final long DUE_AFTER_MS = 30L * 86_400_000L;

    private PaymentsApi() {
    }

    // ------------------------------------------------------------------ accounts host

    static StubServer.Resp handleAccountsHost(Store st, StubServer.Req r) {
        if (r.at("POST", "payments/merchantaccount/*/*")) return ok(merchantAccount(st, r.arg(0), r.arg(1), AccountsApi.body(r)));
        if (r.at("POST", "payments/invoice")) return ok(createInvoice(st, AccountsApi.body(r)));
        if (r.at("POST", "payments/invoice/boostpost")) return ok(boost(st, AccountsApi.body(r)));
        if (r.at("POST", "payments/invoice/pay")) return ok(pay(st, AccountsApi.body(r)));
        if (r.at("PUT", "payments/invoice/payor")) return ok(payor(st, AccountsApi.body(r)));
        if (r.at("GET", "payments/invoice/*")) return ok(invoiceOr404(st, r.arg(0)).deepCopy());
        if (r.at("GET", "payments/invoice/*/pay")) return invoicePage(invoiceOr404(st, r.arg(0)));
        if (r.at("GET", "payments/invoice/*/return")) return approved(invoiceOr404(st, r.arg(0)), r.q("PayerID", ""));
        if (r.at("GET", "payments/invoice/*/cancel")) return page("Payment cancelled", "Invoice " + s(invoiceOr404(st, r.arg(0)), "displayinvoicenumber"));
        throw error(404, "No such call: " + r.method + " /accounts/" + String.join("/", r.seg));
    }

    private static StubServer.Resp ok(JsonElement body) {
        return StubServer.Resp.ok(body);
    }

    static JsonObject invoiceOr404(Store st, String id) {
        JsonObject inv = id == null ? null : st.invoices.get(id);
        if (inv == null) {
            throw error(404, "No invoice with id " + id);
        }
        return inv;
    }

    /**
     * Records the user's PayPal merchant account. The authorization code would be exchanged with
     * PayPal, which can't be had; the account is made from the user's own details.
     */
    private static JsonObject merchantAccount(Store st, String accountType, String userId, JsonObject in) {
        JsonObject owner = Store.BUSINESS.equalsIgnoreCase(accountType) ? st.businessOr404(userId) : st.personOr404(userId);
        if (empty(s(in, "customarg"))) {
            throw error(400, "The PayPal authorization code (customarg) is required");
        }
        long now = now();
        JsonObject m = pick(in, "merchantaccounttype", "clientmetadataid");
        if (!m.has("merchantaccounttype")) {
            m.addProperty("merchantaccounttype", "PAYPAL");
        }
        m.addProperty("merchantaccountid", st.newId());
        m.addProperty("email", s(owner, "email"));
        m.addProperty("emailverified", true);
        m.addProperty("refreshtoken", st.token());
        m.addProperty("createtimestamp", now);
        m.addProperty("updatetimestamp", now);
        // PayPal answers every address field; one the user's details lack is empty
        JsonObject address = new JsonObject();
        address.addProperty("country", s(owner, "country") == null ? "" : s(owner, "country"));
        address.addProperty("street1", s(owner, "street1") == null ? "" : s(owner, "street1"));
        address.addProperty("zip", s(owner, "zip") == null ? "" : s(owner, "zip"));
        m.add("address", address);
        JsonArray accounts = new JsonArray();
        for (JsonElement e : a(owner, "paymentaccounts")) {
            if (!s(m, "merchantaccounttype").equals(s(e.getAsJsonObject(), "merchantaccounttype"))) {
                accounts.add(e);
            }
        }
        accounts.add(m);
        owner.add("paymentaccounts", accounts);
        return m.deepCopy();
    }

    private static JsonObject createInvoice(Store st, JsonObject in) {
        Double amount = d(in, "amountinusd");
        if (amount == null || amount <= 0) {
            throw error(400, "amountinusd must be more than 0");
        }
        if (empty(s(in, "payeeuserid"))) {
            throw error(400, "payeeuserid is required");
        }
        long now = now();
        JsonObject inv = pick(in, INVOICE_KEYS);
        String id = st.newId();
        inv.addProperty("invoiceid", id);
        inv.addProperty("documentId", id);
        inv.addProperty("displayinvoicenumber", String.format("INV-%06d", st.nextSequence()));
        inv.addProperty("createtimestamp", now);
        inv.addProperty("updatetimestamp", now);
        inv.addProperty("paymentstatus", "PENDING");
        if (empty(s(inv, "invoicestatus"))) inv.addProperty("invoicestatus", "ACTIVE");
        if (empty(s(inv, "invoicetype"))) inv.addProperty("invoicetype", "INVOICE");
        if (empty(s(inv, "payoraccounttype"))) inv.addProperty("payoraccounttype", Store.PERSONAL);
        if (!inv.has("items")) inv.add("items", new JsonArray());
        inv.addProperty("invoicedeliveryroute", empty(s(inv, "payoruserid")) ? "LINK" : "CHAT");
        inv.addProperty("invoicedeliverystatus", "SENT");
        String link = StubServer.BASE_URL + "accounts/payments/invoice/" + id + "/pay";
        inv.addProperty("paymentlink", link);
        inv.addProperty("approvalurl", link);
        inv.add("paymentstatuscallbackurls", new JsonArray());
        st.invoices.put(id, inv);
        return inv.deepCopy();
    }

    /** Records the payor's wish to pay; charging through PayPal is not rebuilt, so it stays unpaid. */
    private static JsonObject pay(Store st, JsonObject in) {
        JsonObject inv = invoiceOr404(st, s(in, "invoiceid"));
        merge(inv, in, "clientmetadataid", "payoraccounttype", "payoravatar", "payoremail", "payorname", "payoruserid");
        inv.addProperty("payormerchantaccountid", s(in, "payormerchantaccountid"));
        inv.addProperty("updatetimestamp", now());
        return inv.deepCopy();
    }

    private static JsonObject payor(Store st, JsonObject in) {
        JsonObject inv = invoiceOr404(st, s(in, "invoiceid"));
        if ("PAID".equals(s(inv, "paymentstatus"))) {
            throw error(409, "The invoice is already paid");
        }
        merge(inv, in, PAYOR_KEYS);
        inv.addProperty("updatetimestamp", now());
        return inv.deepCopy();
    }

    private static JsonObject boost(Store st, JsonObject in) {
        if (empty(s(in, "payeeuserid"))) {
            throw error(400, "payeeuserid is required");
        }
        JsonObject b = in.deepCopy();
        b.addProperty("invoiceid", st.newId());
        b.addProperty("createtimestamp", now());
        st.boosts.add(b);
        return b.deepCopy();
    }

    /**
     * The approval page: the invoice, and the payer's choice, which returns to the app's return
     * address (with the PayerID, as PayPal returns) or to its cancel address.
     */
    private static StubServer.Resp invoicePage(JsonObject inv) {
        String base = StubServer.BASE_URL + "accounts/payments/invoice/" + s(inv, "invoiceid");
        String payer = empty(s(inv, "payoruserid")) ? "payer" : s(inv, "payoruserid");
        String html = "<html><body><h1>Invoice " + esc(s(inv, "displayinvoicenumber")) + "</h1><p>"
                + esc(s(inv, "title")) + "</p><p>" + esc(s(inv, "payeename")) + ": $" + esc(s(inv, "amountinusd"))
                + "</p><p>Status: " + esc(s(inv, "paymentstatus")) + "</p><p><a id=\"approve\" href=\"" + esc(base)
                + "/return?PayerID=" + esc(payer) + "\">Approve</a> <a id=\"cancel\" href=\"" + esc(base)
                + "/cancel\">Cancel</a></p></body></html>";
        return StubServer.Resp.text(200, "text/html; charset=utf-8", html);
    }

    /** The payer approved: recorded, but PayPal's charge is not rebuilt, so the invoice stays unpaid. */
    private static StubServer.Resp approved(JsonObject inv, String payerId) {
        inv.addProperty("approvedby", payerId);
        inv.addProperty("updatetimestamp", now());
        return page("Payment approved", "Invoice " + s(inv, "displayinvoicenumber") + " status: " + s(inv, "paymentstatus"));
    }

    private static StubServer.Resp page(String title, String text) {
        return StubServer.Resp.text(200, "text/html; charset=utf-8",
                "<html><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Marks an invoice paid and tells payee and payor, as the provider's confirmation would. */
    static void markPaid(Store st, String invoiceId) {
        JsonObject inv = invoiceOr404(st, invoiceId);
        inv.addProperty("paymentstatus", "PAID");
        inv.addProperty("updatetimestamp", now());
        JsonObject payload = new JsonObject();
        payload.addProperty("invoiceid", invoiceId);
        String amount = "$" + s(inv, "amountinusd");
        st.notify(s(inv, "payeeuserid"), s(inv, "payoruserid"), "PAYMENTCONFIRMATIONPAYEE", "PAYMENT",
                s(inv, "payorname") == null ? "Payment received" : s(inv, "payorname"), "You received " + amount, payload);
        st.notify(s(inv, "payoruserid"), s(inv, "payeeuserid"), "PAYMENTCONFIRMATIONPAYOR", "PAYMENT",
                s(inv, "payeename") == null ? "Payment sent" : s(inv, "payeename"), "You paid " + amount, payload);
    }

    // ------------------------------------------------------------------ payments host

    static StubServer.Resp handlePaymentsHost(Store st, StubServer.Req r) {
        try {
            if (r.at("GET", "invoice/*")) return ok(data(invoiceView(st, invoiceOr404(st, r.arg(0)))));
            if (r.at("POST", "user")) return ok(data(createUser(st, AccountsApi.body(r))));
            if (r.at("GET", "user/*")) return ok(data(walletOr404(st, r.arg(0)).deepCopy()));
            if (r.at("PUT", "user/*")) return ok(data(updateUser(st, r.arg(0), AccountsApi.body(r))));
            if (r.at("POST", "creditcard")) return ok(data(addCard(st, AccountsApi.body(r))));
            if (r.at("PUT", "creditcard/*/*")) return ok(data(updateCard(st, r.arg(0), r.arg(1), AccountsApi.body(r))));
            throw error(404, "No such call: " + r.method + " /" + String.join("/", r.seg));
        } catch (StubServer.ApiError e) {
            // The same failure in the payments host's error shape.
            String message = "";
            try {
                message = new JsonParser().parse(new String(e.resp.body, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("errors").get(0).getAsString();
            } catch (RuntimeException ignored) {
                // no message
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", "error");
            body.addProperty("error", message);
            body.addProperty("data", "");
            throw new StubServer.ApiError(StubServer.Resp.json(e.resp.status, body));
        }
    }

    private static JsonObject data(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.add("data", data);
        return o;
    }

    static JsonObject walletOr404(Store st, String id) {
        JsonObject w = id == null ? null : st.wallets.get(id);
        if (w == null) {
            throw error(404, "No payments user with id " + id);
        }
        return w;
    }

    /** An invoice as the payments host shows it (ids, amount, due date, paid flag, products). */
    private static JsonObject invoiceView(Store st, JsonObject inv) {
        JsonObject v = new JsonObject();
        v.addProperty("id", s(inv, "invoiceid"));
        v.addProperty("invoicerId", walletIdOf(st, s(inv, "payeeuserid"), s(inv, "payeeemail")));
        v.addProperty("invoiceeId", s(inv, "payoruserid"));
        v.addProperty("referenceNumber", s(inv, "displayinvoicenumber"));
        v.addProperty("amount", String.format(Locale.ROOT, "%.2f", d(inv, "amountinusd")));
        JsonObject due = new JsonObject();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        due.addProperty("date", f.format(new Date(Store.l(inv, "createtimestamp", now()) + DUE_AFTER_MS)));
        due.addProperty("timezone_type", "3");
        due.addProperty("timezone", "UTC");
        v.add("dueDate", due);
        v.addProperty("description", s(inv, "description") != null ? s(inv, "description") : s(inv, "title"));
        v.addProperty("recipientName", s(inv, "payorname"));
        v.addProperty("fee", "0.00");
        v.addProperty("hasBeenSent", "1");
        boolean paid = "PAID".equals(s(inv, "paymentstatus"));
        v.addProperty("isPaid", paid ? "1" : "0");
        v.addProperty("url", s(inv, "paymentlink"));
        if (paid) {
            JsonObject pay = new JsonObject();
            pay.addProperty("checkout_id", s(inv, "invoiceid"));
            pay.addProperty("type", "goods");
            pay.addProperty("short_description", s(inv, "title"));
            pay.addProperty("currency", "USD");
            pay.addProperty("amount", s(v, "amount"));
            pay.addProperty("gross", s(v, "amount"));
            pay.addProperty("state", "captured");
            pay.addProperty("create_time", String.valueOf(Store.l(inv, "updatetimestamp", now()) / 1000L));
            JsonObject payer = new JsonObject();
            payer.addProperty("name", s(inv, "payorname"));
            payer.addProperty("email", s(inv, "payoremail"));
            pay.add("payer", payer);
            v.add("payment", pay);
        }
        JsonArray products = new JsonArray();
        int n = 0;
        for (JsonElement e : a(inv, "items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("id", s(inv, "invoiceid") + "-" + (++n));
            p.addProperty("name", s(item, "name"));
            p.addProperty("amount", s(item, "unitprice"));
            p.addProperty("quantity", s(item, "quantity"));
            products.add(p);
        }
        v.add("products", products);
        return v;
    }

    /** The payments-host user that belongs to an account (by account id or e-mail address). */
    private static String walletIdOf(Store st, String accountId, String email) {
        JsonObject person = st.person(accountId);
        String personEmail = person == null ? null : s(person, "email");
        for (JsonObject w : st.wallets.values()) {
            if ((accountId != null && accountId.equals(s(w, "accountid")))
                    || (!empty(s(w, "email")) && (s(w, "email").equalsIgnoreCase(email) || s(w, "email").equalsIgnoreCase(personEmail)))) {
                return s(w, "userId");
            }
        }
        return accountId;
    }

    private static JsonObject createUser(Store st, JsonObject in) {
        if (empty(s(in, "email")) || empty(s(in, "firstName")) || empty(s(in, "lastName"))) {
            throw error(400, "email, firstName and lastName are required");
        }
        for (JsonObject w : st.wallets.values()) {
            if (s(in, "email").equalsIgnoreCase(s(w, "email"))) {
                throw error(409, "A payments user with this e-mail address already exists");
            }
        }
        JsonObject w = pick(in, "email", "firstName", "lastName", "businessName", "city", "description");
        String id = String.valueOf(100000000L + st.nextSequence());
        w.addProperty("userId", id);
        if (!empty(s(in, "userId"))) {
            w.addProperty("accountid", s(in, "userId"));
        }
        w.addProperty("wepayState", "registered");
        w.add("creditCards", new JsonArray());
        st.wallets.put(id, w);
        return w.deepCopy();
    }

    private static JsonObject updateUser(Store st, String id, JsonObject in) {
        JsonObject w = walletOr404(st, id);
        merge(w, in, "state", "city", "description", "businessName", "firstName", "lastName", "email");
        return w.deepCopy();
    }

    /** Keeps a card's name, last four digits and expiry; the number itself is not stored. */
    private static JsonObject addCard(Store st, JsonObject in) {
        JsonObject w = walletOr404(st, s(in, "userId"));
        JsonObject cc = o(in, "ccInfo");
        String number = s(cc, "ccNumber") == null ? "" : s(cc, "ccNumber").replaceAll("[ -]", "");
        if (!luhn(number)) {
            throw error(400, "Invalid card number");
        }
        int month = (int) Store.l(cc, "expMonth", 0);
        long year = Store.l(cc, "expYear", 0);
        if (month < 1 || month > 12 || year <= 0) {
            throw error(400, "Invalid expiry date");
        }
        JsonObject card = new JsonObject();
        card.addProperty("creditCardId", String.valueOf(st.nextSequence() + 7000000L));
        card.addProperty("creditCardName", brand(number) + " xxxxxx" + number.substring(number.length() - 4));
        card.addProperty("lastFour", number.substring(number.length() - 4));
        card.addProperty("expMonth", String.valueOf(month));
        card.addProperty("expYear", String.valueOf(year));
        card.addProperty("inputSource", "card_keyed");
        card.addProperty("state", "new");
        JsonArray cards = a(w, "creditCards");
        cards.add(card);
        w.add("creditCards", cards);
        return w.deepCopy();
    }

    private static JsonObject updateCard(Store st, String userId, String cardId, JsonObject in) {
        JsonObject w = walletOr404(st, userId);
        for (JsonElement e : a(w, "creditCards")) {
            JsonObject card = e.getAsJsonObject();
            if (cardId.equals(s(card, "creditCardId"))) {
                if (!empty(s(in, "credit_card_name"))) card.addProperty("creditCardName", s(in, "credit_card_name"));
                if (!empty(s(in, "expiration_month"))) card.addProperty("expMonth", s(in, "expiration_month"));
                if (!empty(s(in, "expiration_year"))) card.addProperty("expYear", s(in, "expiration_year"));
                return w.deepCopy();
            }
        }
        throw error(404, "No card with id " + cardId);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (number.matches("3[47].*")) return "American Express";
        if (number.startsWith("6")) return "Discover";
        return "Card";
    }
}
