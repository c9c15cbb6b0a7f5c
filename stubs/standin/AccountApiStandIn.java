// Stand-in for the toll-road account API and its card payment service with the 3-D Secure ACS,
// which can't be had here: a small HTTP server on loopback that works from account_api.json
// (accounts, contracts, trips, abonements, the abonement tariff) and from what the app sends.
// Paths are relative to url(), the app's m11.url; the session comes as the cookie "session".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApiStandIn implements HttpHandler {

    /** A refused call: its HTTP code and the {"error", "message"} answer */
    private static class Refusal extends Exception {
        final int code;
        final String error;

        Refusal(int code, String error, String message) {
            super(message);
            this.code = code;
            this.error = error;
        }
    }

    private final HttpServer server;
    private final JSONObject directions;
    private final JSONArray accounts;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AccountApiStandIn(JSONObject data) throws IOException, JSONException {
        directions = data.getJSONObject("directions");
        accounts = data.getJSONArray("accounts");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the stand-in on a free loopback port with the data of account_api.json */
    public static AccountApiStandIn start() throws IOException, JSONException {
        try (InputStream in = AccountApiStandIn.class.getResourceAsStream("account_api.json")) {
            return new AccountApiStandIn(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The device hash registered with a session, or null */
    public synchronized String deviceOf(String session) {
        return devices.get(session);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            if (route.equals("POST acs")) {
                type = "text/html; charset=utf-8";
                answer = acs(decode(body));
            } else {
                answer = route(route, query, body, session(exchange)).toString();
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            answer = "{\"error\": " + JSONObject.quote(refusal.error) + ", \"message\": " + JSONObject.quote(refusal.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = "{\"error\": \"bad_request\", \"message\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String route, Map<String, String> query, String body, String session) throws Refusal, JSONException {
        switch (route) {
            case "POST api/v1/account/authorize":
                return authorize(new JSONObject(body));
            case "POST api/v1/payments/card":
                return card(new JSONObject(body));
            case "POST api/v1/payments/finish":
                return finish(new JSONObject(body));
        }
        JSONObject account = sessions.get(session);
        if (account == null)
            throw new Refusal(401, "unauthorized", "Сессия недействительна");
        switch (route) {
            case "GET api/v1/account/profile":
                return account.getJSONObject("profile");
            case "GET api/v1/account/balance":
                return new JSONObject().put("balance", account.getDouble("balance"));
            case "PUT api/v1/account/balance":
                return order(account, new JSONObject(body));
            case "GET api/v1/account/contracts":
                JSONArray contracts = new JSONArray();
                for (JSONObject contract : list(account.getJSONArray("contracts")))
                    contracts.put(new JSONObject().put("id", contract.getString("id")));
                return contracts;
            case "GET api/v1/account/periods":
                return new JSONObject().put("period_id", period(contract(account, query.get("contract_id"))).getString("period_id"));
            case "GET api/v1/account/services":
                return new JSONObject().put("services", period(account, query.get("period_id")).getJSONArray("services"));
            case "GET api/v1/transits/search":
                List<String> services = Arrays.asList(String.valueOf(query.get("services")).split(","));
                JSONArray trips = new JSONArray();
                for (JSONObject trip : list(period(account, query.get("period_id")).getJSONArray("transits")))
                    if (services.contains(trip.getString("service")))
                        trips.put(trip);
                return trips;
            case "GET api/v1/transits/debit":
                return period(account, query.get("period_id")).getJSONArray("debits");
            case "GET api/v1/transponders":
                return contract(account, query.get("contract_id")).getJSONArray("transponders");
            case "GET api/v1/abonements":
                return account.getJSONArray("abonements");
            case "POST api/v1/abonements":
                return purchase(account, new JSONObject(body));
            case "PUT api/v1/account/session":
                JSONObject device = new JSONObject(body);
                devices.put(device.getString("sessionId"), device.getString("deviceId"));
                return new JSONObject().put("result", "ok");
        }
        throw new Refusal(404, "not_found", route);
    }

    private JSONObject authorize(JSONObject credentials) throws Refusal, JSONException {
        for (JSONObject account : list(accounts)) {
            if (account.getString("login").equals(credentials.optString("login"))
                    && account.getString("password").equals(credentials.optString("password"))) {
                String session = token();
                sessions.put(session, account);
                return new JSONObject().put("session", session);
            }
        }
        throw new Refusal(401, "wrong_credentials", "Неверный логин или пароль");
    }

    private JSONObject purchase(JSONObject account, JSONObject request) throws Refusal, JSONException {
        JSONObject contract = contract(account, request.getString("contract_id"));
        boolean ownPan = false;
        for (JSONObject transponder : list(contract.getJSONArray("transponders")))
            ownPan |= transponder.getString("pan_id").equals(request.getString("pan_id"));
        if (!account.getJSONObject("profile").getString("account_id").equals(request.getString("account_id")) || !ownPan)
            throw new Refusal(400, "wrong_account", "Данные не принадлежат счёту");
        JSONObject direction = directions.optJSONObject(request.getString("direction"));
        int quantity = request.getInt("quantity");
        if (direction == null || !direction.getJSONObject("prices").has(String.valueOf(quantity)))
            throw new Refusal(400, "unknown_abonement", "Нет такого абонемента");
        double price = direction.getJSONObject("prices").getDouble(String.valueOf(quantity));
        if (account.getDouble("balance") < price)
            throw new Refusal(403, "insufficient_funds", "Недостаточно средств на счёте");
        account.put("balance", account.getDouble("balance") - price);
        account.getJSONArray("abonements").put(new JSONObject()
                .put("abonement", "Абонемент на " + quantity + " поездок, " + direction.getString("name"))
                .put("end_date", LocalDate.now().plusMonths(1).toString())
                .put("quantity", String.valueOf(quantity))
                .put("status", "true"));
        return new JSONObject().put("message", "Абонемент приобретён");
    }

    private JSONObject order(JSONObject account, JSONObject request) throws Refusal, JSONException {
        JSONObject contract = contract(account, request.getString("contract"));
        if (request.getInt("sum") <= 0)
            throw new Refusal(400, "wrong_sum", "Неверная сумма");
        String orderId = "ORD-" + token().substring(0, 8);
        orders.put(orderId, new JSONObject().put("sum", request.getInt("sum")).put("contract", contract).put("account", account));
        return new JSONObject().put("order_id", orderId);
    }

    /** The payment service takes a card for an order and sends the payer to the ACS */
    private JSONObject card(JSONObject card) throws Refusal, JSONException {
        JSONObject order = orders.get(card.getString("order_id"));
        LocalDate today = LocalDate.now();
        int year = card.getInt("year");
        boolean valid = order != null && !order.has("paReq") && luhn(card.getString("pan"))
                && (year > today.getYear() || year == today.getYear() && card.getInt("month") >= today.getMonthValue())
                && card.getString("cvv").matches("\\d{3}") && !card.getString("holder").trim().isEmpty();
        if (!valid)
            throw new Refusal(402, "card_declined", "Карта отклонена");
        // In 3-D Secure the PaReq is an encoded message that describes the purchase to the
        // issuer's ACS; here it is only a random URL-safe Base64 token that acs later compares as
        // a string.
        order.put("paReq", token());
        return new JSONObject().put("acsUrl", url() + "acs").put("paReq", order.getString("paReq"))
                .put("termUrl", url() + "api/v1/payments/finish");
    }

    /** The ACS checks the PaReq of the order (MD) and answers a page whose form carries MD and PaRes */
    private String acs(Map<String, String> form) throws Refusal, JSONException {
        JSONObject order = orders.get(form.get("MD"));
        if (order == null || !order.optString("paReq").equals(form.get("PaReq")))
            throw new Refusal(400, "wrong_pareq", "Неверный запрос 3-D Secure");
        // A real PaRes is a message signed by the issuer's ACS that the merchant must verify; here
        // it is another random token, and finish accepts it by string equality alone.
        order.put("paRes", token());
        return "<!DOCTYPE html><html><body><form method=\"POST\" action=\"" + form.get("TermUrl") + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + form.get("MD") + "\"/>"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"" + order.getString("paRes") + "\"/>"
                + "<input type=\"submit\" value=\"Продолжить\"/></form></body></html>";
    }

    /** Checks the PaRes and credits the order's sum once, recording it as a top-up */
    private JSONObject finish(JSONObject answer) throws Refusal, JSONException {
        JSONObject order = orders.get(answer.getString("MD"));
        if (order == null || !order.optString("paRes", "-").equals(answer.getString("PaRes")))
            throw new Refusal(400, "wrong_pares", "Платёж не подтверждён");
        if (order.optBoolean("paid"))
            throw new Refusal(409, "already_paid", "Заказ уже оплачен");
        order.put("paid", true);
        JSONObject account = order.getJSONObject("account");
        account.put("balance", account.getDouble("balance") + order.getInt("sum"));
        period(order.getJSONObject("contract")).getJSONArray("debits").put(new JSONObject()
                .put("date", LocalDate.now().toString()).put("price", order.getInt("sum")).put("type", "Пополнение картой"));
        return new JSONObject().put("message", "Баланс пополнен на " + order.getInt("sum") + " Р");
    }

    private static JSONObject contract(JSONObject account, String id) throws Refusal, JSONException {
        for (JSONObject contract : list(account.getJSONArray("contracts")))
            if (contract.getString("id").equals(id))
                return contract;
        throw new Refusal(404, "unknown_contract", "Нет такого договора");
    }

    private static JSONObject period(JSONObject contract) throws JSONException {
        return contract.getJSONObject("period");
    }

    private static JSONObject period(JSONObject account, String id) throws Refusal, JSONException {
        for (JSONObject contract : list(account.getJSONArray("contracts")))
            if (period(contract).getString("period_id").equals(id))
                return period(contract);
        throw new Refusal(404, "unknown_period", "Нет такого периода");
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++)
            items[i] = array.getJSONObject(i);
        return Arrays.asList(items);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private String token() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.startsWith("session=") ? cookie.substring("session=".length()) : null;
    }

    /** Name-value pairs of a query or form, URL-decoded */
    private static Map<String, String> decode(String pairs) {
        Map<String, String> values = new HashMap<>();
        if (pairs == null || pairs.isEmpty())
            return values;
        for (String pair : pairs.split("&")) {
            String[] nameValue = pair.split("=", 2);
            String value = nameValue.length > 1 ? nameValue[1] : "";
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
