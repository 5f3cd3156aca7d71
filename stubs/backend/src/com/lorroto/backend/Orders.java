package com.lorroto.backend;

/*
 * The member's orders in the backend replacement: lists by state, cancel, confirm receipt, comment, details,
 * and refund or return with photos. Orders move 1 待付款 -> 2 待发货 (paid) -> 3 已发货 -> 4 待评价 (received)
 * -> 5 已完成 (commented); 1 -> 6 已取消 (cancelled); 2 or 3 -> 7 已退货 (refund or return).
 */

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

class Orders {
    /** The state names order_info gives, by status; the details screen matches them (退款 for a refund or return). */
    static final String[] STATUS_NAMES = {"", "待付款", "待发货", "已发货", "待评价", "已完成", "已取消", "退款"};

    /** A reason a member can give for a refund or return (seed key back_reasons). */
    static class Reason {
        int id;
        String name;
    }

    /** What a member asked back for an order: reason, amount, words and the uploaded photos' names. */
    static class Refund {
        int back_res;
        BigDecimal back_amount;
        String message;
        List<String> pictures;
    }

    /** One goods' comment as the comment screen sends it. */
    static class Said {
        int goods_id, total_star;
        String content;
    }

    private final MallBackend b;
    /** Refund or return requests by order id. */
    final Map<Integer, Refund> refunds = new HashMap<>();

    Orders(MallBackend b) {
        this.b = b;
        b.on("/Api/order/lists", this::lists);
        b.on("/Api/order/cancel_order", f -> move(f, 1, 6, "订单不能取消", "订单已取消"));
        b.on("/Api/order/order_receive", f -> move(f, 3, 4, "订单未发货", "已确认收货"));
        b.on("/Api/order/comment", this::comment);
        b.on("/Api/order/order_info", this::info);
        b.on("/Api/order/back_res", f -> {
            List<Object> rows = new ArrayList<>();
            for (Reason r : b.data.back_reasons) {
                rows.add(map("id", r.id, "name", r.name));
            }
            return ok(rows);
        });
        b.on("/Api/order/back_order", this::backOrder);
    }

    /** The member's order, or null when the member or the order is unknown or not theirs. */
    private MallBackend.Order own(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        MallBackend.Order o = b.order(f.get("order_id"));
        return m == null || o == null || o.member_id != m.id ? null : o;
    }

    private String shopName(MallBackend.Order o) {
        MallBackend.Shop s = b.shop(String.valueOf(o.shop_id));
        return s == null ? "" : s.name;
    }

    private static String picture(String thumb) {
        return thumb == null ? "" : thumb.startsWith("http") ? thumb : image(thumb);
    }

    /** The member's shop orders of tab `status` (0 all), newest first, ten a page. */
    private Object lists(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        int status = f.get("status") == null || f.get("status").isEmpty() ? 0 : Integer.parseInt(f.get("status"));
        List<Object> rows = new ArrayList<>();
        for (int i = b.data.orders.size() - 1; i >= 0; i--) {
            MallBackend.Order o = b.data.orders.get(i);
            if (o.member_id != m.id || !"order".equals(o.kind) || (status != 0 && o.status != status)) {
                continue;
            }
            String shop = shopName(o);
            List<Object> goods = new ArrayList<>();
            for (MallBackend.OrderGoods g : o.goods) {
                goods.add(map("goods_id", g.goods_id, "order_id", o.id, "shop_name", shop, "goods_name", g.goods_name,
                        "goods_spec", g.goods_spec, "price", g.price, "nums", String.valueOf(g.nums), "thumb", picture(g.thumb)));
            }
            rows.add(map("id", o.id, "order_no", o.order_no, "status", o.status, "shop_name", shop,
                    "order_amount", o.order_amount, "logistics_name", o.logistics_name == null ? "" : o.logistics_name,
                    "delivery_no", o.delivery_no == null ? "" : o.delivery_no, "goods", goods));
        }
        return ok(page(rows, f.get("page")));
    }

    /** Moves the member's order from state `from` to `to`; refused from any other state. */
    private Object move(MallBackend.Form f, int from, int to, String refusal, String done) {
        MallBackend.Order o = own(f);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.status != from) {
            return fail(refusal);
        }
        o.status = to;
        if (to == 6) {
            restock(o);
        }
        return answer(200, done, null);
    }

    /** Puts a cancelled order's pieces back in stock of their goods' specs (placing the order took them out). */
    private void restock(MallBackend.Order o) {
        for (MallBackend.OrderGoods g : o.goods) {
            MallBackend.Goods goods = b.goods(String.valueOf(g.goods_id));
            for (MallBackend.Spec s : goods == null ? new ArrayList<MallBackend.Spec>() : goods.spec) {
                if (s.goods_spec.equals(g.goods_spec)) {
                    s.goods_number = String.valueOf(Integer.parseInt(s.goods_number) + g.nums);
                }
            }
        }
    }

    /** Stars (1-5) and words for each goods of a received order; they show on the goods' comment tab. */
    private Object comment(MallBackend.Form f) {
        MallBackend.Order o = own(f);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.status != 4) {
            return fail("订单不能评价");
        }
        Said[] said;
        try {
            said = new Gson().fromJson(f.get("comment"), Said[].class);
        } catch (JsonSyntaxException e) {
            said = null;
        }
        if (said == null || said.length == 0) {
            return fail("请填写评价");
        }
        for (Said s : said) {
            boolean bought = false;
            for (MallBackend.OrderGoods g : o.goods) {
                bought |= g.goods_id == s.goods_id;
            }
            if (!bought) {
                return fail("商品不在订单中");
            }
            if (s.total_star < 1 || s.total_star > 5) {
                return fail("请为每件商品打分");
            }
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (Said s : said) {
            MallBackend.Comment c = new MallBackend.Comment();
            c.goods_id = s.goods_id;
            c.member_id = o.member_id;
            c.order_id = o.id;
            c.total_star = s.total_star;
            c.content = s.content == null ? "" : s.content;
            c.create_date = date;
            b.data.comments.add(0, c);
        }
        o.status = 5;
        return answer(200, "评价成功", null);
    }

    private Object info(MallBackend.Form f) {
        MallBackend.Order o = own(f);
        if (o == null) {
            return fail("订单不存在");
        }
        MallBackend.Address a = o.address != null ? o.address : b.member(String.valueOf(o.member_id)).address;
        String[] region = a == null ? null : b.region(a.area);
        String shop = shopName(o);
        List<Object> goods = new ArrayList<>();
        for (MallBackend.OrderGoods g : o.goods) {
            goods.add(map("goods_id", g.goods_id, "order_id", o.id, "shop_name", shop, "goods_name", g.goods_name,
                    "goods_spec", g.goods_spec, "price", new BigDecimal(g.price), "nums", g.nums, "thumb", picture(g.thumb)));
        }
        return ok(map("id", o.id, "order_no", o.order_no, "status", o.status, "status_name", STATUS_NAMES[o.status],
                "create_time", o.create_time, "order_amount", o.order_amount, "goods_amount", o.goods_amount,
                "shipping_fee", o.shipping_fee, "shop_name", shop,
                "contact_name", a == null ? "" : a.contact_name, "contact_tel", a == null ? "" : a.contact_tel,
                "province_name", region == null ? "" : region[0], "city_name", region == null ? "" : region[1],
                "area_name", region == null ? "" : region[2], "address", a == null ? "" : a.address,
                "logistics_name", o.logistics_name == null ? "" : o.logistics_name,
                "delivery_no", o.delivery_no == null ? "" : o.delivery_no, "goods", goods));
    }

    /**
     * A refund (paid, not shipped) or a return (shipped): a known reason, an amount above 0 and at most what was paid,
     * and at least one uploaded photo. The amount goes back to the member's balance and the order is 已退货.
     */
    private Object backOrder(MallBackend.Form f) {
        MallBackend.Order o = own(f);
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.status != 2 && o.status != 3) {
            return fail("订单不能退款");
        }
        Reason reason = null;
        for (Reason r : b.data.back_reasons) {
            if (String.valueOf(r.id).equals(f.get("back_res"))) {
                reason = r;
            }
        }
        if (reason == null) {
            return fail("请选择退货原因");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(f.get("back_amount"));
        } catch (RuntimeException e) {
            return fail("请输入退货金额");
        }
        if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(o.order_amount)) > 0) {
            return fail("退款金额不正确");
        }
        String[] pictures;
        try {
            pictures = new Gson().fromJson(f.get("picture"), String[].class);
        } catch (JsonSyntaxException e) {
            pictures = null;
        }
        if (pictures == null || pictures.length == 0) {
            return fail("请至少上传一张图片");
        }
        for (String p : pictures) {
            if (!b.uploads.containsKey(p)) {
                return fail("图片不存在");
            }
        }
        Refund r = new Refund();
        r.back_res = reason.id;
        r.back_amount = amount;
        r.message = f.get("message");
        r.pictures = Arrays.asList(pictures);
        refunds.put(o.id, r);
        (o.payer != null ? o.payer : b.member(String.valueOf(o.member_id)).account).change("amount", amount,
                "订单退款 " + o.order_no);
        o.status = 7;
        return answer(200, "申请成功", null);
    }
}
