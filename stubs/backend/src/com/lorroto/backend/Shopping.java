package com.lorroto.backend;

/*
 * The shopping routes of the backend replacement: each member's cart, the order confirmation, placing orders (one per
 * shop) and the WeChat/Alipay pay requests of any order kind.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;

class Shopping {
    /** One line of a member's cart: a goods in one spec. */
    static class CartRow {
        int id, member_id, goods_id, nums;
        String goods_spec;
    }

    /** A goods line asked for (from the cart or buy now), checked against the goods. */
    private static class Line {
        MallBackend.Goods goods;
        MallBackend.Spec spec;
        int nums;

        BigDecimal amount() {
            return new BigDecimal(spec.goods_price).multiply(BigDecimal.valueOf(nums));
        }
    }

    /** pay_config's `type` to the order kinds it pays. */
    private static final Map<String, List<String>> PAY_KINDS = new LinkedHashMap<>();

    static {
        PAY_KINDS.put("order", Arrays.asList("order"));
        PAY_KINDS.put("exchange", Arrays.asList("point", "coins"));
        PAY_KINDS.put("point", Arrays.asList("reserve"));
        PAY_KINDS.put("rank", Arrays.asList("rank"));
        PAY_KINDS.put("insurance", Arrays.asList("insurance"));
    }

    private final MallBackend b;

    Shopping(MallBackend b) {
        this.b = b;
        b.on("/Api/order/add_to_cart", this::addToCart);
        b.on("/Api/order/cart_goods", this::cartGoods);
        b.on("/Api/order/del_cart_goods", this::delCartGoods);
        b.on("/Api/order/order_confirm", this::orderConfirm);
        b.on("/Api/order/add_to_order", this::addToOrder);
        b.on("/Api/order/pay_config", this::payConfig);
    }

    private Object addToCart(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Line> asked = new ArrayList<>();
        Object refused = line(f.get("goods_id"), f.get("goods_spec"), f.get("nums"), asked);
        if (refused != null) {
            return refused;
        }
        Line l = asked.get(0);
        for (CartRow r : b.data.carts) {
            if (r.member_id == m.id && r.goods_id == l.goods.id && r.goods_spec.equals(l.spec.goods_spec)) {
                // the cart holds no more than the stock, counting what it has already
                if (r.nums + l.nums > Integer.parseInt(l.spec.goods_number)) {
                    return fail("库存不足");
                }
                r.nums += l.nums;
                return answer(200, "加入购物车成功", null);
            }
        }
        CartRow r = new CartRow();
        r.id = b.data.carts.isEmpty() ? 1 : b.data.carts.get(b.data.carts.size() - 1).id + 1;
        r.member_id = m.id;
        r.goods_id = l.goods.id;
        r.goods_spec = l.spec.goods_spec;
        r.nums = l.nums;
        b.data.carts.add(r);
        return answer(200, "加入购物车成功", null);
    }

    /** The member's cart by shop: suppliers (shop type 2) and shops (type 1); thumbs are full URLs. */
    private Object cartGoods(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Object> suppliers = new ArrayList<>(), shops = new ArrayList<>();
        for (CartRow r : b.data.carts) {
            MallBackend.Goods g = b.goods(String.valueOf(r.goods_id));
            if (r.member_id != m.id || g == null) {
                continue;
            }
            MallBackend.Spec spec = spec(g, r.goods_spec);
            Map<String, Object> group = groups.get(g.shop_id);
            if (group == null) {
                MallBackend.Shop s = b.shop(String.valueOf(g.shop_id));
                group = map("shop_id", g.shop_id, "shop_name", s.name, "goods", new ArrayList<>());
                groups.put(g.shop_id, group);
                (s.type == 2 ? suppliers : shops).add(group);
            }
            ((List<Object>) group.get("goods")).add(map("cart_id", r.id, "goods_id", g.id, "goods_name", g.goods_name,
                    "goods_spec", r.goods_spec, "goods_price", spec == null ? "0.00" : spec.goods_price,
                    "market_price", spec == null ? "0.00" : spec.market_price, "nums", r.nums, "thumb", image(g.thumb)));
        }
        return ok(map("supplier", suppliers, "shop", shops));
    }

    /** cart_id: a JSON array of the member's cart ids. */
    private Object delCartGoods(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        String[] ids;
        try {
            ids = new Gson().fromJson(f.get("cart_id"), String[].class);
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null || ids.length == 0) {
            return fail("请选择要删除的商品");
        }
        List<String> wanted = Arrays.asList(ids);
        int before = b.data.carts.size();
        b.data.carts.removeIf(r -> r.member_id == m.id && wanted.contains(String.valueOf(r.id)));
        return before == b.data.carts.size() ? fail("购物车中没有这些商品") : answer(200, "删除成功", null);
    }

    private Object orderConfirm(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Line> lines = new ArrayList<>();
        Object refused = lines(f.get("goods"), lines);
        if (refused != null) {
            return refused;
        }
        BigDecimal goodsAmount = BigDecimal.ZERO, shipping = BigDecimal.ZERO;
        List<Object> shops = new ArrayList<>();
        for (List<Line> shopLines : byShop(lines).values()) {
            BigDecimal amount = amount(shopLines), fee = shipping(shopLines);
            List<Object> goods = new ArrayList<>();
            for (Line l : shopLines) {
                goods.add(map("goods_name", l.goods.goods_name, "goods_spec", l.spec.goods_spec,
                        "goods_price", l.spec.goods_price, "nums", l.nums, "thumb", l.goods.thumb));
            }
            MallBackend.Shop s = b.shop(String.valueOf(shopLines.get(0).goods.shop_id));
            shops.add(map("shop_id", s.id, "shop_name", s.name, "goods_amount", money(amount),
                    "shipping_fee", money(fee), "goods", goods));
            goodsAmount = goodsAmount.add(amount);
            shipping = shipping.add(fee);
        }
        return ok(map("total", map("goods_amount", money(goodsAmount), "shipping_fee", money(shipping),
                "order_amount", money(goodsAmount.add(shipping))), "goods", shops));
    }

    /**
     * One unpaid order per shop of the goods, to the member's default address (address_id is the id that
     * /Api/address/defaults answers); order_id lists them comma-separated and order_amount is their sum.
     */
    private Object addToOrder(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        if (m.address == null || !String.valueOf(m.id).equals(f.get("address_id"))) {
            return fail("请先填写收货地址");
        }
        List<Line> lines = new ArrayList<>();
        Object refused = lines(f.get("goods"), lines);
        if (refused != null) {
            return refused;
        }
        List<String> ids = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (List<Line> shopLines : byShop(lines).values()) {
            MallBackend.Order o = b.newOrder(m, "order");
            o.shop_id = shopLines.get(0).goods.shop_id;
            BigDecimal amount = amount(shopLines), fee = shipping(shopLines);
            o.goods_amount = money(amount);
            o.shipping_fee = money(fee);
            o.order_amount = money(amount.add(fee));
            o.address = new MallBackend.Address();
            o.address.contact_name = m.address.contact_name;
            o.address.contact_tel = m.address.contact_tel;
            o.address.area = m.address.area;
            o.address.address = m.address.address;
            for (Line l : shopLines) {
                MallBackend.OrderGoods og = new MallBackend.OrderGoods();
                og.goods_id = l.goods.id;
                og.nums = l.nums;
                og.goods_name = l.goods.goods_name;
                og.goods_spec = l.spec.goods_spec;
                og.price = l.spec.goods_price;
                og.thumb = l.goods.thumb;
                o.goods.add(og);
                l.spec.goods_number = String.valueOf(Integer.parseInt(l.spec.goods_number) - l.nums);
            }
            ids.add(String.valueOf(o.id));
            total = total.add(amount.add(fee));
        }
        return answer(200, "下单成功", map("order_id", String.join(",", ids), "order_amount", money(total)));
    }

    /** The WeChat or Alipay pay request of unpaid orders of the member; paying happens in those apps, not here. */
    private Object payConfig(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<String> kinds = PAY_KINDS.get(f.get("type"));
        BigDecimal total = BigDecimal.ZERO;
        String orderNo = null;
        for (String id : String.valueOf(f.get("order_id")).split(",")) {
            MallBackend.Order o = b.order(id.trim());
            if (o == null || o.member_id != m.id || kinds == null || !kinds.contains(o.kind)) {
                return fail("订单不存在");
            }
            if (o.status != 1) {
                return fail(o.status == 6 ? "订单已取消" : "订单已支付");
            }
            total = total.add(new BigDecimal(o.order_amount));
            orderNo = orderNo == null ? o.order_no : orderNo + "_" + o.order_no;
        }
        if ("alipay".equals(f.get("payment"))) {
            // Unlike a real Alipay app-pay order string, which carries an RSA2 signature the
            // merchant computes over these parameters, this one has a fixed app_id and the fixed
            // sign "stub", so nothing signs or checks it, and Alipay would not accept it for
            // payment.
            return ok("app_id=2016000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + new Gson().toJson(map("out_trade_no", orderNo, "total_amount", money(total), "subject", "商城订单"))
                    + "&sign_type=RSA2&sign=stub");
        }
        if ("wxpay".equals(f.get("payment"))) {
            // In a real WeChat app payment, prepayid comes back from WeChat's unified order call
            // and sign is computed over these fields with the merchant key. Here no call is made:
            // prepayid is just "wx" followed by the order numbers, and appid, partnerid and sign
            // are fixed values.
            return ok(map("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000000", "prepayid", "wx" + orderNo,
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(System.nanoTime()),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"));
        }
        return fail("请选择支付方式");
    }

    /** Reads the JSON [{goods_id, goods_spec, nums}] into lines; a refusal, or null. */
    private Object lines(String json, List<Line> out) {
        JsonArray items;
        try {
            items = new Gson().fromJson(json, JsonArray.class);
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null || items.size() == 0) {
            return fail("您没有选中任何商品");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Object refused = line(text(item, "goods_id"), text(item, "goods_spec"), text(item, "nums"), out);
            if (refused != null) {
                return refused;
            }
        }
        return null;
    }

    /** Checks one goods line (on the shelf, its spec, 1..stock pieces) and adds it to out; a refusal, or null. */
    private Object line(String goodsId, String goodsSpec, String nums, List<Line> out) {
        MallBackend.Goods g = b.goods(goodsId);
        if (g == null) {
            return fail("商品不存在");
        }
        if (g.status != 0) {
            return fail("商品已下架");
        }
        MallBackend.Spec spec = spec(g, goodsSpec);
        if (spec == null) {
            return fail("请选择商品规格");
        }
        int n;
        try {
            n = Integer.parseInt(nums);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1) {
            return fail("请选择购买数量");
        }
        if (n > Integer.parseInt(spec.goods_number)) {
            return fail("库存不足");
        }
        Line l = new Line();
        l.goods = g;
        l.spec = spec;
        l.nums = n;
        out.add(l);
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static MallBackend.Spec spec(MallBackend.Goods g, String goodsSpec) {
        for (MallBackend.Spec s : g.spec) {
            if (s.goods_spec.equals(goodsSpec)) {
                return s;
            }
        }
        return null;
    }

    private static Map<Integer, List<Line>> byShop(List<Line> lines) {
        Map<Integer, List<Line>> shops = new LinkedHashMap<>();
        for (Line l : lines) {
            shops.computeIfAbsent(l.goods.shop_id, k -> new ArrayList<>()).add(l);
        }
        return shops;
    }

    private static BigDecimal amount(List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) {
            sum = sum.add(l.amount());
        }
        return sum;
    }

    /** A shop's shipping: the highest shipping fee of its goods in the order. */
    private static BigDecimal shipping(List<Line> lines) {
        BigDecimal fee = BigDecimal.ZERO;
        for (Line l : lines) {
            fee = fee.max(new BigDecimal(l.goods.shipping_fee == null ? "0" : l.goods.shipping_fee));
        }
        return fee;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
