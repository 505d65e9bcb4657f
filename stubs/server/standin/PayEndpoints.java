/*
 * Stand-in server, payment area: the VIP products on sale, the orders the app makes before paying, the
 * check of a Google Play purchase that makes the buyer VIP, Alipay's notice that an order was paid, and the
 * Alipay auto-renew agreement. A purchase is checked with the store (the billing stand-in's StandInPlayStore,
 * as a real server asks Google Play), and Alipay's notice comes from its stand-in (PayTask), so only a
 * payment that a test's own call made paid grants VIP; a signed auto-renew agreement comes from a test's own
 * call.
 */
package standin;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayEndpoints {

    /** ProductInfo.type: a subscription or a one-time product, as the store sells it. */
    private static final int SUBSCRIPTION = 1;
    private static final int ONE_TIME = 2;

    /** A product on sale and the VIP it buys (UserVipInfo.VIP_TYPE_*, for a number of days). */
    private static final class Product {
        final String id;
        final String name;
        final int type;
        final float price;
        final float originPrice;
        final int vipType;
        final int days;

        Product(String id, String name, int type, float price, float originPrice, int vipType, int days) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.price = price;
            this.originPrice = originPrice;
            this.vipType = vipType;
            this.days = days;
        }

        Map<String, Object> toInfo() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("product_id", id);
            info.put("product_name", name);
            info.put("unit", "¥");
            info.put("current_price", price);
            info.put("origin_price", originPrice);
            info.put("is_discount", price < originPrice ? 1 : 0);
            info.put("type", type);
            info.put("dest", name);
            return info;
        }
    }

    private static final class Order {
        final String uuid;
        final Product product;
        final String paySign;

        Order(String uuid, Product product, String paySign) {
            this.uuid = uuid;
            this.product = product;
            this.paySign = paySign;
        }
    }

    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The Play purchase tokens and the Alipay order ids that already made their buyer VIP. */
    private static final Set<String> credited = ConcurrentHashMap.newKeySet();
    private static final Set<String> agreements = ConcurrentHashMap.newKeySet();
    private static final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    static {
        add(new Product("three_year_1", "3-year VIP", ONE_TIME, 149, 259, 7, 3 * 365));
        add(new Product("three_year_2", "3-year VIP", ONE_TIME, 169, 259, 7, 3 * 365));
        add(new Product("three_year_3", "3-year VIP upgrade", ONE_TIME, 119, 169, 7, 3 * 365));
        add(new Product("three_year_4", "3-year VIP upgrade", ONE_TIME, 59, 169, 7, 3 * 365));
        add(new Product("yearly", "Yearly VIP", SUBSCRIPTION, 88, 88, 4, 365));
        add(new Product("monthly", "Monthly VIP", SUBSCRIPTION, 25, 25, 2, 31));
        add(new Product("vip_monthly", "Monthly VIP, renewed each month", SUBSCRIPTION, 18, 25, 3, 31));
    }

    private static void add(Product product) {
        products.put(product.id, product);
    }

    static void register(StandInServer server) {
        // The operator lists the same products in the store.
        for (Product product : products.values()) {
            StandInPlayStore.offer(product.id, product.type == SUBSCRIPTION ? "subs" : "inapp",
                    String.format("¥%.0f", product.price), product.name);
        }
        PayTask.notifyPaidTo(PayEndpoints::alipayPaid);
        server.on("scanner_api/product/list", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Product product : products.values()) {
                list.add(product.toInfo());
            }
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("product_list", list);
            payload.put("payType", parseInt(request.value("pay_type")));
            payload.put("privacy_policy", server.url("website/privacy"));
            payload.put("payment", server.url("website/payment"));
            payload.put("auto_renewal", server.url("website/auto_renewal"));
            payload.put("use_term", server.url("website/terms"));
            return StandInServer.Reply.ok(payload);
        });
        server.on("scanner_api/product/get", request -> {
            Product product = products.get(request.value("product_id"));
            return product == null ? StandInServer.Reply.fail(1, "no such product") : StandInServer.Reply.ok(product.toInfo());
        });
        server.on("scanner_api/order/generate", PayEndpoints::generateOrder);
        server.on("scanner_api/payment/verifyReceipt", PayEndpoints::verifyReceipt);
        server.on("scanner_api/payment/alipayhasagreement", request -> agreements.contains(String.valueOf(request.value("uuid")))
                ? StandInServer.Reply.ok(null) : StandInServer.Reply.fail(1, "no agreement"));
        server.on("scanner_api/payment/alipayunsign", request -> agreements.remove(String.valueOf(request.value("uuid")))
                ? StandInServer.Reply.ok(null) : StandInServer.Reply.fail(1, "no agreement"));
    }

    /** An order for a product on sale; pay_sign is what the Alipay SDK would be handed. */
    private static StandInServer.Reply generateOrder(StandInServer.Request request) throws Exception {
        UserEndpoints.User user = UserEndpoints.user(request);
        Product product = products.get(request.value("product_id"));
        if (user == null || product == null) {
            return StandInServer.Reply.fail(1, user == null ? "uuid missing" : "no such product");
        }
        String orderId = "SO" + lastOrder.incrementAndGet();
        String content = "order_id=" + orderId + "&product_id=" + product.id + "&total_amount=" + String.format("%.2f", product.price);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        orders.put(orderId, new Order(request.value("uuid"), product, content + "&sign=" + sign));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_id", orderId);
        order.put("server_name", product.name);
        order.put("price", String.format("¥%.0f", product.price));
        order.put("pay_sign", orders.get(orderId).paySign);
        return StandInServer.Reply.ok(order);
    }

    /**
     * Checks each purchase of order_list with the store: paid for the product of its order (when the order is
     * given), and not credited before. Each new one makes the buyer VIP for what the product buys.
     */
    private static StandInServer.Reply verifyReceipt(StandInServer.Request request) {
        String uuid = request.value("uuid");
        JsonArray purchases;
        try {
            purchases = JsonParser.parseString(String.valueOf(request.value("order_list"))).getAsJsonArray();
        } catch (RuntimeException e) {
            return StandInServer.Reply.fail(1, "order_list unreadable");
        }
        if (uuid == null || uuid.isEmpty()) {
            return StandInServer.Reply.fail(1, "uuid missing");
        }
        List<Map<String, Object>> verified = new ArrayList<>();
        for (JsonElement element : purchases) {
            JsonObject purchase = element.getAsJsonObject();
            String orderId = text(purchase, "order_id");
            String token = text(purchase, "token");
            Product product = products.get(text(purchase, "product_id"));
            Order order = orderId == null ? null : orders.get(orderId);
            boolean paid = product != null && (orderId == null || (order != null && order.product == product))
                    && StandInPlayStore.isPurchased(token, product.id);
            if (paid && credited.add(token)) {
                UserEndpoints.grantVip(uuid, product.vipType, product.days);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("order_id", orderId);
            result.put("trans_id", text(purchase, "trans_id"));
            result.put("org_trans_id", text(purchase, "trans_id"));
            result.put("verify_status", paid ? 0 : 1);
            verified.add(result);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("verify_list", verified);
        return StandInServer.Reply.ok(payload);
    }

    /** Whether the device with this uuid ordered the product. */
    public static boolean hasOrder(String uuid, String productId) {
        return orders.values().stream().anyMatch(order -> order.uuid.equals(uuid) && order.product.id.equals(productId));
    }

    /** Alipay's notice that the order it was handed (its pay_sign) is paid: the buyer becomes VIP, once. */
    private static void alipayPaid(String paySign) {
        orders.forEach((orderId, order) -> {
            if (order.paySign.equals(paySign) && credited.add(orderId)) {
                UserEndpoints.grantVip(order.uuid, order.product.vipType, order.product.days);
            }
        });
    }

    /** Stands for the user signing Alipay's auto-renew agreement on Alipay's side. */
    public static void signAlipayAgreement(String uuid) {
        agreements.add(uuid);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
