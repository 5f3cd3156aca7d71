package com.lorroto.backend;

/*
 * The member's and the shop's wallets: the /Api/member/... and /Api/shop/... twins are one code, given whose account
 * (the member's own or the member's shop's). Every balance change goes through Account.change, so the logs show it.
 * Also the insurance goods and policies, and the shop's reserve point purchases and gift insurance.
 */

import com.lorroto.backend.MallBackend.Account;
import com.lorroto.backend.MallBackend.Form;
import com.lorroto.backend.MallBackend.Log;
import com.lorroto.backend.MallBackend.Member;
import com.lorroto.backend.MallBackend.Order;
import com.lorroto.backend.MallBackend.Shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

class Wallets {
    /** A bank the card screens offer. */
    static class Bank {
        int id;
        String name, logo;
    }

    /** A seeded change replayed through Account.change at start: of member_id's account, or of shop_id's. */
    static class History {
        int member_id, shop_id;
        String field, amount, message;
    }

    /** An insurance product; pictures are file names, content and agreement HTML. */
    static class InsuranceGoods {
        int id;
        String goods_name, intro, price, thumb, content, agreement;
        List<String> pictures = new ArrayList<>();
    }

    /** The rate (reserve points per yuan) and the packages a shop buys reserve points in. */
    static class PointTrade {
        String amount_to_point;
        List<Map<String, String>> lists = new ArrayList<>();
    }

    /** The insurance a shop was given. */
    static class GiftInsurance {
        int shop_id;
        String order_no, ensurance_name, real_name, amount, times, start_date, end_date, content;
    }

    /** A bank card bound to an account. */
    private static class Card {
        Bank bank;
        String real_name, mobile, card_no, area, branch_bank_name, idcard_no;
    }

    /** The insured person and the product of an insurance order. */
    private static class Policy {
        InsuranceGoods goods;
        String sign, real_name, sex, phone, idcard_no;
    }

    /** An exchange of a balance into `amount`: in steps of `step`, each unit worth `rate` yuan. */
    private static class Exchange {
        final String field, name, intro;
        final int step;
        final BigDecimal rate;

        Exchange(String field, String name, int step, String rate, String intro) {
            this.field = field;
            this.name = name;
            this.step = step;
            this.rate = new BigDecimal(rate);
            this.intro = intro;
        }
    }

    private static final Exchange POINT = new Exchange("point", "地元宝", 100, "0.01", "地元宝100个兑换1元余额，兑换数量须为100的整数倍。");
    private static final Exchange RETURN_POINT = new Exchange("return_point", "天元宝", 10000, "0.0008",
            "天元宝10000个兑换8元余额，兑换数量须为10000的整数倍。");
    private static final Exchange INSURANCE = new Exchange("insurance", "保险理财", 100, "0.08",
            "保险理财100兑换8元余额，兑换数量须为100的整数倍。");

    private final MallBackend b;
    private final Map<Account, Card> cards = new IdentityHashMap<>();
    private final Map<Integer, Policy> policies = new HashMap<>();

    Wallets(MallBackend b) {
        this.b = b;
        for (History h : b.data.wallet_history) {
            Account a = h.shop_id != 0 ? b.shop("" + h.shop_id).account : b.member("" + h.member_id).account;
            a.change(h.field, new BigDecimal(h.amount), h.message);
        }
        for (String who : new String[]{"member", "shop"}) {
            final boolean shop = who.equals("shop");
            String p = "/Api/" + who + "/";
            if (shop) {
                b.on(p + "shop_account", f -> whose(f, true) == null ? notOwner(true) : ok(MallBackend.account(whose(f, true))));
            }
            b.on(p + "account_log", f -> log(f, shop));
            b.on(p + (shop ? "shop_amount" : "member_amount"), f -> withdrawals(f, shop));
            b.on(p + "add_cash_log", f -> withdraw(f, shop));
            b.on(p + "bank_card", f -> card(f, shop));
            b.on(p + "set_bank_card", f -> bind(f, shop));
            b.on(p + "del_bank_card", f -> unbind(f, shop));
            b.on(p + "point_to_amount", f -> exchange(f, shop, POINT));
            b.on(p + "return_point_to_amount", f -> exchange(f, shop, RETURN_POINT));
        }
        b.on("/Api/member/ensurance_to_amount", f -> exchange(f, false, INSURANCE));
        b.on("/Api/member/point_to_amount_intro", f -> intro(POINT));
        b.on("/Api/shop/point_to_amount_intro", f -> intro(POINT));
        b.on("/Api/index/return_point_to_amount_intro", f -> intro(RETURN_POINT));
        b.on("/Api/index/ensurance_to_amount_intro", f -> intro(INSURANCE));
        b.on("/Api/member/bank", f -> {
            List<Object> rows = new ArrayList<>();
            for (Bank k : b.data.banks) {
                rows.add(map("id", k.id, "name", k.name));
            }
            return ok(rows);
        });
        b.on("/Api/goods/insurance_goods", this::insuranceGoods);
        b.on("/Api/goods/insurance_goods_info", this::insuranceGoodsInfo);
        b.on("/Api/order/add_insurance_order", this::addInsuranceOrder);
        b.on("/Api/order/insurance_account_pay", f -> b.pay(f, "insurance", "5".equals(f.get("payment")) ? "insurance" : "amount"));
        b.on("/Api/order/insurance_log", this::insuranceLog);
        b.on("/Api/order/insurance_order_info", this::insuranceOrderInfo);
        b.on("/Api/shop/point_trade_list", f -> whose(f, true) == null ? notOwner(true) : ok(b.data.point_trade));
        b.on("/Api/order/add_point_sells_log", this::addPointSells);
        b.on("/Api/shop/ensurance", f -> {
            Member m = b.member(f.get("member_id"));
            for (GiftInsurance g : b.data.gift_insurances) {
                if (m != null && g.shop_id == m.shop_id && m.shop_id != 0) {
                    return ok(g);
                }
            }
            return fail("暂无赠送的保险");
        });
    }

    /** The member's account, or their shop's; null when there is no such member (or shop). */
    private Account whose(Form f, boolean shop) {
        Member m = b.member(f.get("member_id"));
        if (m == null || !shop) {
            return m == null ? null : m.account;
        }
        Shop s = b.shop("" + m.shop_id);
        return s == null ? null : s.account;
    }

    private static Object notOwner(boolean shop) {
        return fail(shop ? "您还不是商家" : "用户不存在");
    }

    private static boolean payPassword(Member m, Form f) {
        return m.paypassword != null && m.paypassword.equalsIgnoreCase(f.get("paypassword"));
    }

    /** A positive whole number, or null. */
    private static BigDecimal count(String s) {
        try {
            BigDecimal n = new BigDecimal(s == null ? "" : s.trim());
            return n.signum() > 0 && n.stripTrailingZeros().scale() <= 0 ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The log of one balance (type), newest first, by page: message, signed change, balance after it. */
    private Object log(Form f, boolean shop) {
        Account a = whose(f, shop);
        String field = f.get("type");
        if (a == null) {
            return notOwner(shop);
        }
        try {
            a.get(field == null ? "" : field);
        } catch (IllegalArgumentException e) {
            return fail("类型错误");
        }
        // how much insurance had gone back into the balance, after each insurance row
        Map<Log, BigDecimal> returned = new IdentityHashMap<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = a.logs.size() - 1; i >= 0; i--) {
            Log l = a.logs.get(i);
            if (l.field.equals("insurance") && l.message.startsWith(INSURANCE.name + "兑换")) {
                sum = sum.subtract(l.amount);
            }
            returned.put(l, sum);
        }
        List<Object> rows = new ArrayList<>();
        for (Log l : a.logs) {
            if (l.field.equals(field)) {
                Map<String, Object> row = map("create_time", "" + l.create_time, "message", l.message,
                        "type_name", l.message, field, l.amount.toPlainString(), "balance_" + field, l.balance.toPlainString());
                if (field.equals("insurance")) {
                    row.put("balance_return_insurance", returned.get(l).toPlainString());
                }
                rows.add(row);
            }
        }
        return ok(page(rows, f.get("page")));
    }

    private Object withdrawals(Form f, boolean shop) {
        Account a = whose(f, shop);
        return a == null ? notOwner(shop) : ok(map("amount", a.amount.toPlainString(),
                "unpayed", a.unpayed.toPlainString(), "payed", a.payed.toPlainString()));
    }

    /** A withdrawal request: the sum leaves `amount` for `unpayed` (being paid out). */
    private Object withdraw(Form f, boolean shop) {
        Account a = whose(f, shop);
        if (a == null) {
            return notOwner(shop);
        }
        if (!payPassword(b.member(f.get("member_id")), f)) {
            return fail("支付密码错误");
        }
        BigDecimal x = count(f.get("amount"));
        if (x == null) {
            return fail("请输入提现金额");
        }
        if (!a.change("amount", x.negate(), "提现申请")) {
            return fail("可提现余额不足");
        }
        a.change("unpayed", x, "提现申请");
        return answer(200, "提现申请已提交", null);
    }

    private Object card(Form f, boolean shop) {
        Account a = whose(f, shop);
        Card c = a == null ? null : cards.get(a);
        if (a == null) {
            return notOwner(shop);
        }
        return ok(c == null ? null : map("bank_name", c.bank.name, "logo", image(c.bank.logo),
                "card_no", "**** **** **** " + c.card_no.substring(c.card_no.length() - 4)));
    }

    private Object bind(Form f, boolean shop) {
        Account a = whose(f, shop);
        if (a == null) {
            return notOwner(shop);
        }
        Card c = new Card();
        for (Bank k : b.data.banks) {
            if (String.valueOf(k.id).equals(f.get("bank_id"))) {
                c.bank = k;
            }
        }
        c.real_name = f.getOrDefault("real_name", "").trim();
        c.mobile = f.getOrDefault("mobile", "");
        c.card_no = f.getOrDefault("card_no", "");
        c.area = f.get("area");
        c.branch_bank_name = f.getOrDefault("branch_bank_name", "").trim();
        c.idcard_no = f.getOrDefault("idcard_no", "");
        String refused = c.real_name.isEmpty() ? "请输入真实姓名"
                : !c.mobile.matches("1[3-9]\\d{9}") ? "手机号码不正确"
                : !c.card_no.matches("\\d{16,19}") ? "银行卡号不正确"
                : c.bank == null ? "请选择银行"
                : b.region(c.area) == null ? "请选择开户地区"
                : c.branch_bank_name.isEmpty() ? "请输入支行名称"
                : !c.idcard_no.matches("\\d{17}[\\dXx]") ? "身份证号码不正确"
                : cards.containsKey(a) ? "已绑定银行卡，请先解绑" : null;
        if (refused != null) {
            return fail(refused);
        }
        cards.put(a, c);
        return answer(200, "绑定成功", null);
    }

    /** Both unbinds send the member's pay password. */
    private Object unbind(Form f, boolean shop) {
        Account a = whose(f, shop);
        if (a == null) {
            return notOwner(shop);
        }
        if (!payPassword(b.member(f.get("member_id")), f)) {
            return fail("支付密码错误");
        }
        return cards.remove(a) == null ? fail("还没有绑定银行卡") : answer(200, "解绑成功", null);
    }

    private static Object intro(Exchange e) {
        return ok(map("intro", e.intro));
    }

    /** N of the exchange's balance (a multiple of its step) into N × rate yuan of `amount`, both logged. */
    private Object exchange(Form f, boolean shop, Exchange e) {
        Account a = whose(f, shop);
        if (a == null) {
            return notOwner(shop);
        }
        if (!payPassword(b.member(f.get("member_id")), f)) {
            return fail("支付密码错误");
        }
        BigDecimal n = count(f.get("amount"));
        if (n == null || n.remainder(BigDecimal.valueOf(e.step)).signum() != 0) {
            return fail("请输入" + e.step + "的整数倍");
        }
        if (!a.change(e.field, n.negate(), e.name + "兑换余额")) {
            return fail(e.name + "余额不足");
        }
        a.change("amount", n.multiply(e.rate).setScale(2), e.name + "兑换余额");
        return answer(200, "兑换成功", null);
    }

    private InsuranceGoods insurance(String id) {
        for (InsuranceGoods g : b.data.insurance_goods) {
            if (String.valueOf(g.id).equals(id)) {
                return g;
            }
        }
        return null;
    }

    private Object insuranceGoods(Form f) {
        List<Object> rows = new ArrayList<>();
        for (InsuranceGoods g : b.data.insurance_goods) {
            rows.add(map("id", g.id, "goods_name", g.goods_name, "intro", g.intro, "price", g.price, "thumb", image(g.thumb)));
        }
        return ok(page(rows, f.get("page")));
    }

    private Object insuranceGoodsInfo(Form f) {
        InsuranceGoods g = insurance(f.get("goods_id"));
        if (g == null) {
            return fail("保险不存在");
        }
        List<Object> pictures = new ArrayList<>();
        for (String p : g.pictures) {
            pictures.add(map("pic_path", image(p)));
        }
        return ok(map("pictures", pictures, "price", g.price, "content", g.content, "agreement", g.agreement));
    }

    /** An unpaid insurance order for the insured person, signed with an uploaded signature. */
    private Object addInsuranceOrder(Form f) {
        Member m = b.member(f.get("member_id"));
        InsuranceGoods g = insurance(f.get("goods_id"));
        Policy p = new Policy();
        p.goods = g;
        p.sign = f.get("sign");
        p.real_name = f.getOrDefault("real_name", "").trim();
        p.sex = f.get("sex");
        p.phone = f.getOrDefault("phone", "");
        p.idcard_no = f.getOrDefault("idcard_no", "");
        String refused = m == null ? "用户不存在" : g == null ? "保险不存在"
                : p.sign == null || !b.uploads.containsKey(p.sign) ? "请先签名"
                : p.real_name.isEmpty() ? "请填写姓名"
                : !"1".equals(p.sex) && !"2".equals(p.sex) ? "请选择性别"
                : !p.phone.matches("1[3-9]\\d{9}") ? "手机号码不正确"
                : !p.idcard_no.matches("\\d{17}[\\dXx]") ? "身份证号码不正确" : null;
        if (refused != null) {
            return fail(refused);
        }
        Order o = b.newOrder(m, "insurance");
        o.order_amount = g.price;
        o.goods_amount = g.price;
        policies.put(o.id, p);
        return ok(map("id", o.id));
    }

    /** A policy is in force (1) once its order is paid, else awaiting payment (0). */
    private static int policyStatus(Order o) {
        return o.status == 1 ? 0 : 1;
    }

    private Object insuranceLog(Form f) {
        Member m = b.member(f.get("member_id"));
        List<Object> rows = new ArrayList<>();
        for (int i = b.data.orders.size() - 1; m != null && i >= 0; i--) {
            Order o = b.data.orders.get(i);
            Policy p = policies.get(o.id);
            if (p != null && o.member_id == m.id) {
                rows.add(map("id", o.id, "goods_name", p.goods.goods_name, "status", policyStatus(o),
                        "status_name", policyStatus(o) == 1 ? "已生效" : "待支付", "goods_intro", p.goods.intro,
                        "order_amount", o.order_amount, "thumb_path", image(p.goods.thumb)));
            }
        }
        return ok(page(rows, f.get("page")));
    }

    private Object insuranceOrderInfo(Form f) {
        Member m = b.member(f.get("member_id"));
        Order o = b.order(f.get("order_id"));
        Policy p = o == null ? null : policies.get(o.id);
        if (m == null || p == null || o.member_id != m.id) {
            return fail("保单不存在");
        }
        return ok(map("real_name", p.real_name, "sex_name", "1".equals(p.sex) ? "男" : "女", "phone", p.phone,
                "idcard_no", p.idcard_no, "status", policyStatus(o), "status_name", policyStatus(o) == 1 ? "已生效" : "待支付",
                "content", p.goods.content));
    }

    /** An unpaid "reserve" order of the shop: paid from the shop's account, it adds amount × rate reserve points. */
    private Object addPointSells(Form f) {
        Member m = b.member(f.get("member_id"));
        final Account a = whose(f, true);
        if (a == null) {
            return notOwner(true);
        }
        final BigDecimal amount = count(f.get("amount"));
        if (amount == null) {
            return fail("请输入购买金额");
        }
        final Order o = b.newOrder(m, "reserve");
        o.shop_id = m.shop_id;
        o.order_amount = amount.toPlainString();
        o.goods_amount = o.order_amount;
        o.payer = a;
        o.effect = new MallBackend.Effect() {
            public String refuse() {
                return null;
            }

            public void apply() {
                a.change("reserve_point", amount.multiply(new BigDecimal(b.data.point_trade.amount_to_point)),
                        "购买储备元宝 " + o.order_no);
            }
        };
        return ok(map("id", "" + o.id));
    }
}
