package com.lorroto.backend;

/*
 * The exchange areas (goods for points 天元宝, goods for experience coins 体验币), their exchange records, the
 * experience-coin summary and the members club (rank orders), for the mall backend replacement.
 */

import com.lorroto.backend.MallBackend.Account;
import com.lorroto.backend.MallBackend.Advert;
import com.lorroto.backend.MallBackend.Form;
import com.lorroto.backend.MallBackend.Log;
import com.lorroto.backend.MallBackend.Member;
import com.lorroto.backend.MallBackend.Order;
import com.lorroto.backend.MallBackend.OrderGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

class Exchanges {

    /** A goods of an exchange area; price is in points or coins, shipping_fee in money; pictures are file names. */
    static class Item {
        int id, sells_count, goods_number;
        String goods_name, intro, content, thumb, price, shipping_fee;
        List<String> pictures = new ArrayList<>();
    }

    /** One exchange of a member: type 1 points, 2 coins; status 0 待发货, 1 已发货, 2 已收货. */
    static class Exchange {
        int id, member_id, type, goods_id, order_id, status;
        String goods_name, price, thumb;
        long pay_time;
    }

    /** A members-club rank: the order of the list is the order of the ranks, the first the common one. */
    static class Rank {
        int id;
        String rank_name, price;
    }

    private final MallBackend b;

    Exchanges(MallBackend b) {
        this.b = b;
        for (int type = 1; type <= 2; type++) {
            final int t = type;
            String kind = t == 1 ? "point" : "coins";
            b.on("/Api/goods/" + kind + "_advert", f -> ok(adverts(t == 1 ? b.data.point_adverts : b.data.coins_adverts)));
            b.on("/Api/goods/" + kind + "_goods", f -> ok(page(list(goods(t)), f.get("page"))));
            b.on("/Api/goods/" + kind + "_goods_info", f -> info(t, f));
            b.on("/Api/order/add_" + kind + "_order", f -> addOrder(t, f));
        }
        b.on("/Api/goods/point_desc", f -> ok(map("content", b.data.point_desc)));
        b.on("/Api/goods/exchange_log", this::exchangeLog);
        b.on("/Api/order/exchange_receive", this::receive);
        b.on("/Api/member/exp_coins", this::expCoins);
        b.on("/Api/club/index", this::club);
        b.on("/Api/order/add_rank_order", this::addRankOrder);
    }

    private List<Item> goods(int type) {
        return type == 1 ? b.data.point_goods : b.data.coins_goods;
    }

    private static Item find(List<Item> items, String id) {
        for (Item i : items) {
            if (String.valueOf(i.id).equals(id)) {
                return i;
            }
        }
        return null;
    }

    static List<Object> adverts(List<Advert> adverts) {
        List<Object> rows = new ArrayList<>();
        for (Advert a : adverts) {
            rows.add(map("picture_path", image(a.picture), "type", a.type, "link_id", a.link_id));
        }
        return rows;
    }

    private static List<Object> list(List<Item> items) {
        List<Object> rows = new ArrayList<>();
        for (Item i : items) {
            rows.add(map("id", i.id, "thumb", image(i.thumb), "goods_name", i.goods_name, "intro", i.intro,
                    "price", i.price, "goods_number", String.valueOf(i.goods_number)));
        }
        return rows;
    }

    private Object info(int type, Form f) {
        Item i = find(goods(type), f.get("goods_id"));
        if (i == null) {
            return fail("商品不存在");
        }
        List<Object> pictures = new ArrayList<>();
        for (String p : i.pictures) {
            pictures.add(map("pic", p));
        }
        return ok(map("id", i.id, "goods_name", i.goods_name, "price", i.price, "sells_count", String.valueOf(i.sells_count),
                "goods_number", String.valueOf(i.goods_number), "shipping_fee", i.shipping_fee, "intro", i.intro,
                "content", i.content, "thumb_path", image(i.thumb), "pictures", pictures));
    }

    /** The balance that pays for an exchange: 天元宝 (return_point) for points, 体验币 for coins. */
    private static String balance(int type) {
        return type == 1 ? "return_point" : "exp_coins";
    }

    /** Why the member can't have the goods now, or null: no stock, or too few points (coins). */
    private static String refuse(int type, Member m, Item i) {
        if (i.goods_number < 1) {
            return "库存不足";
        }
        if (m.account.get(balance(type)).compareTo(new BigDecimal(i.price)) < 0) {
            return type == 1 ? "天元宝不足" : "体验币不足";
        }
        return null;
    }

    /**
     * An unpaid exchange order whose amount is the shipping fee; paying it takes the price in points (coins), one
     * of the stock, and records the exchange.
     */
    private Object addOrder(final int type, Form f) {
        final Member m = b.member(f.get("member_id"));
        final Item i = find(goods(type), f.get("goods_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        if (i == null) {
            return fail("商品不存在");
        }
        if (m.address == null || !String.valueOf(m.id).equals(f.get("address_id"))) {
            return fail("请先填写收货地址");
        }
        String refused = refuse(type, m, i);
        if (refused != null) {
            return fail(refused);
        }
        final Order o = b.newOrder(m, type == 1 ? "point" : "coins");
        o.shipping_fee = i.shipping_fee;
        o.order_amount = i.shipping_fee;
        o.goods_amount = "0.00";
        o.address = m.address;
        OrderGoods g = new OrderGoods();
        g.goods_id = i.id;
        g.goods_name = i.goods_name;
        g.goods_spec = "";
        g.price = i.price;
        g.nums = 1;
        g.thumb = i.thumb;
        o.goods.add(g);
        o.effect = new MallBackend.Effect() {
            @Override
            public String refuse() {
                return Exchanges.refuse(type, m, i);
            }

            @Override
            public void apply() {
                m.account.change(balance(type), new BigDecimal(i.price).negate(), "兑换 " + i.goods_name);
                i.goods_number--;
                i.sells_count++;
                Exchange e = new Exchange();
                e.id = b.data.exchanges.isEmpty() ? 1 : b.data.exchanges.get(0).id + 1;
                e.member_id = m.id;
                e.type = type;
                e.goods_id = i.id;
                e.order_id = o.id;
                e.goods_name = i.goods_name;
                e.price = i.price;
                e.thumb = i.thumb;
                e.pay_time = System.currentTimeMillis() / 1000;
                b.data.exchanges.add(0, e);
            }
        };
        return answer(200, "下单成功", map("id", String.valueOf(o.id)));
    }

    private Object exchangeLog(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("请先登录");
        }
        List<Object> rows = new ArrayList<>();
        for (Exchange e : b.data.exchanges) {
            if (e.member_id == m.id && String.valueOf(e.type).equals(f.get("type"))) {
                rows.add(map("id", e.id, "goods_id", e.goods_id, "goods_name", e.goods_name, "pay_time", e.pay_time,
                        "price", e.price, "thumb", image(e.thumb), "status", e.status));
            }
        }
        return ok(page(rows, f.get("page")));
    }

    private Object receive(Form f) {
        for (Exchange e : b.data.exchanges) {
            if (String.valueOf(e.id).equals(f.get("order_id")) && String.valueOf(e.member_id).equals(f.get("member_id"))) {
                if (e.status > 1) {
                    return fail("已确认收货");
                }
                e.status = 2;
                Order o = b.order(String.valueOf(e.order_id));
                if (o != null) {
                    o.status = 5;
                }
                return answer(200, "确认收货成功", null);
            }
        }
        return fail("兑换记录不存在");
    }

    /** The balance, what was ever spent (the coin log's debits) and their sum. */
    private Object expCoins(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        BigDecimal used = BigDecimal.ZERO;
        for (Log l : m.account.logs) {
            if ("exp_coins".equals(l.field) && l.amount.signum() < 0) {
                used = used.subtract(l.amount);
            }
        }
        Account a = m.account;
        return ok(map("user_name", m.user_name, "exp_coins", a.exp_coins.toPlainString(),
                "total_exp_coins", a.exp_coins.add(used).toPlainString(), "used_exp_coins", used.toPlainString(),
                "face_path", image(m.face)));
    }

    private int rankIndex(String name) {
        for (int i = 0; i < b.data.ranks.size(); i++) {
            if (b.data.ranks.get(i).rank_name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private Object club(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("请先登录");
        }
        List<Object> ranks = new ArrayList<>();
        for (Rank r : b.data.ranks) {
            ranks.add(map("id", r.id, "rank_name", r.rank_name, "price", r.price));
        }
        Map<String, Object> member = map("face", image(m.face), "user_name", m.user_name, "rank_name", m.rank_name);
        return ok(map("advert", adverts(b.data.club_adverts), "member", member, "rank", ranks));
    }

    /** An unpaid order of the rank's price; paying it makes the member that rank. A rank at or below one's own is refused. */
    private Object addRankOrder(Form f) {
        final Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("请先登录");
        }
        int index = -1;
        for (int i = 0; i < b.data.ranks.size(); i++) {
            if (String.valueOf(b.data.ranks.get(i).id).equals(f.get("rank_id"))) {
                index = i;
            }
        }
        if (index < 0) {
            return fail("会员等级不存在");
        }
        final Rank r = b.data.ranks.get(index);
        if (index <= rankIndex(m.rank_name)) {
            return fail("您已是" + m.rank_name + "，无需购买该等级");
        }
        Order o = b.newOrder(m, "rank");
        o.order_amount = r.price;
        o.goods_amount = r.price;
        o.shipping_fee = "0.00";
        o.effect = new MallBackend.Effect() {
            @Override
            public String refuse() {
                return rankIndex(r.rank_name) <= rankIndex(m.rank_name) ? "您已是" + m.rank_name : null;
            }

            @Override
            public void apply() {
                m.rank_name = r.rank_name;
            }
        };
        return answer(200, "下单成功", map("id", String.valueOf(o.id)));
    }
}
