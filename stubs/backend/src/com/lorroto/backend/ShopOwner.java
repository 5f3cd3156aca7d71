package com.lorroto.backend;

import com.google.gson.Gson;
import com.lorroto.backend.MallBackend.Account;
import com.lorroto.backend.MallBackend.Form;
import com.lorroto.backend.MallBackend.Goods;
import com.lorroto.backend.MallBackend.GoodsCate;
import com.lorroto.backend.MallBackend.Member;
import com.lorroto.backend.MallBackend.Shop;
import com.lorroto.backend.MallBackend.Spec;
import com.lorroto.backend.MallBackend.Theme;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;

/**
 * The shop owner's calls: apply for a shop, have it approved, sign the contract that opens it; manage its goods and
 * its page; offline trade paid from the shop's reserve points.
 */
public class ShopOwner {
    /** Application states: under review, approved (its shop made), opened (contract signed). */
    static final int REVIEW = 1, APPROVED = 3, OPENED = 4;
    private static final String[] PHOTOS = {"org_code_pic", "tax_certificate_pic", "business_license_pic",
            "idcard_front_pic", "idcard_back_pic"};
    private static final String[] FIELDS = {"cate_id", "company_name", "type", "contact_name", "contact_tel", "area",
            "address", "company_nature", "staff_num", "reg_fund", "email", "social_credit_code"};

    /** A member's application to open a shop; photos are upload names; shop_id is set when approved. */
    static class Application {
        int member_id, status, shop_id;
        Form form;
        String[] photos;
    }

    /** A company nature (company_nature): 国有, 私营, ... */
    static class Nature {
        int id;
        String property;
    }

    private final MallBackend b;

    ShopOwner(MallBackend b) {
        this.b = b;
        b.on("/Api/shop/reg_step", this::regStep);
        b.on("/Api/shop/company_nature", f -> ok(b.data.company_natures));
        b.on("/Api/shop/register", this::register);
        b.on("/Api/shop/contract", f -> ok(map("content", b.data.contract)));
        b.on("/Api/shop/sign_contract", this::signContract);
        b.on("/Api/member/search_member_by_id", f -> {
            Member m = b.member(f.get("member_id"));
            return m == null ? fail("会员不存在") : ok(map("id", m.id, "user_name", m.user_name, "face_path", image(m.face)));
        });
        b.on("/Api/shop/offline_trade", this::offlineTrade);
        b.on("/Api/goods/set_goods_status", this::setGoodsStatus);
        b.on("/Api/shop/shop_goods", this::shopGoods);
        b.on("/Api/shop/shop_theme", f -> {
            List<Object> rows = new ArrayList<>();
            for (Theme t : b.data.themes) {
                rows.add(map("id", t.id, "name", t.name));
            }
            return ok(rows);
        });
        b.on("/Api/shop/update_shop_info", this::updateShopInfo);
        b.on("/Api/goods/goods_cate", this::goodsCate);
        b.on("/Api/goods/update_goods", this::updateGoods);
    }

    /**
     * The reviewer's decision: the member's application under review is approved and its shop made, with an empty
     * account and two goods categories; signing the contract opens it for the member.
     */
    public static boolean approve(MallBackend b, int memberId) {
        Application a = application(b, memberId);
        if (a == null || a.status != REVIEW) {
            return false;
        }
        Shop s = new Shop();
        for (Shop x : b.data.shops) {
            s.id = Math.max(s.id, x.id);
        }
        s.id++;
        s.member_id = a.member_id;
        s.type = Integer.parseInt(a.form.get("type"));
        s.cate_id = Integer.parseInt(a.form.get("cate_id"));
        s.theme = b.data.themes.isEmpty() ? 0 : b.data.themes.get(0).id;
        s.name = a.form.get("company_name");
        s.area = a.form.get("area");
        s.city = s.area.substring(0, 4) + "00";
        s.address = a.form.get("address");
        s.contact_tel = a.form.get("contact_tel");
        s.weixin = "";
        s.intro = "";
        s.thumb = s.logo = "shop.png";
        s.banner = "banner.png";
        Account account = s.account = new Account();
        account.amount = account.point = account.return_point = account.reserve_point = account.exp_coins
                = account.love_fund = account.insurance = account.stock = BigDecimal.ZERO;
        b.data.shops.add(s);
        GoodsCate top = cate(b, s.id, 0, "本店商品");
        cate(b, s.id, top.id, "新品");
        a.shop_id = s.id;
        a.status = APPROVED;
        return true;
    }

    /** The member's latest application, or null. */
    private static Application application(MallBackend b, int memberId) {
        Application last = null;
        for (Application a : b.data.applications) {
            if (a.member_id == memberId) {
                last = a;
            }
        }
        return last;
    }

    /** status 0 none, 1 under review, 3 approved (id: the shop to sign for), 4 the shop is open (id: the shop). */
    private Object regStep(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("请先登录");
        }
        if (m.shop_id != 0) {
            return ok(map("status", OPENED, "id", m.shop_id));
        }
        Application a = application(b, m.id);
        return ok(map("status", a == null ? 0 : a.status, "id", a == null ? 0 : a.shop_id));
    }

    private Object register(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("请先登录");
        }
        Application last = application(b, m.id);
        if (m.shop_id != 0 || last != null) {
            return fail(m.shop_id != 0 ? "您已开通店铺" : "您已提交过申请");
        }
        for (String field : FIELDS) {
            if (f.get(field) == null || f.get(field).trim().isEmpty()) {
                return fail("请填写完整的入驻资料");
            }
        }
        if (b.region(f.get("area")) == null) {
            return fail("请选择公司地区");
        }
        boolean cate = false;
        for (MallBackend.ShopCate c : b.data.shop_cates) {
            cate |= String.valueOf(c.id).equals(f.get("cate_id"));
        }
        boolean nature = false;
        for (Nature n : b.data.company_natures) {
            nature |= String.valueOf(n.id).equals(f.get("company_nature"));
        }
        if (!cate || !nature || !f.get("type").matches("[12]")) {
            return fail("请选择店铺类型、行业分类和公司类型");
        }
        Application a = new Application();
        a.photos = new String[PHOTOS.length];
        for (int i = 0; i < PHOTOS.length; i++) {
            byte[] photo = f.files.get(PHOTOS[i]);
            if (photo == null || photo.length == 0) {
                return fail("请上传全部证件照片");
            }
        }
        for (int i = 0; i < PHOTOS.length; i++) {
            a.photos[i] = "up" + (b.uploads.size() + 1) + ".jpg";
            b.uploads.put(a.photos[i], f.files.get(PHOTOS[i]));
        }
        a.member_id = m.id;
        a.status = REVIEW;
        a.form = f;
        b.data.applications.add(a);
        return answer(200, "提交成功", null);
    }

    /** Signing the approved application's contract opens its shop for the member. */
    private Object signContract(Form f) {
        Application a = null;
        for (Application x : b.data.applications) {
            if (x.status == APPROVED && String.valueOf(x.shop_id).equals(f.get("shop_id"))) {
                a = x;
            }
        }
        if (a == null) {
            return fail("申请尚未通过审核");
        }
        if (!a.form.get("contact_name").equals(f.get("real_name")) || !a.form.get("company_name").equals(f.get("company_name"))) {
            return fail("姓名或公司名称与申请资料不符");
        }
        b.member(String.valueOf(a.member_id)).shop_id = a.shop_id;
        a.status = OPENED;
        return answer(200, "签约成功，店铺已开通", null);
    }

    private static GoodsCate cate(MallBackend b, int shopId, int parentId, String name) {
        GoodsCate c = new GoodsCate();
        for (GoodsCate x : b.data.goods_cates) {
            c.id = Math.max(c.id, x.id);
        }
        c.id++;
        c.shop_id = shopId;
        c.parent_id = parentId;
        c.name = name;
        b.data.goods_cates.add(c);
        return c;
    }

    /** The shop owner records a customer's offline purchase: the shop's reserve points pay the customer's return points. */
    private Object offlineTrade(Form f) {
        Member owner = b.member(f.get("member_id"));
        Shop shop = owner == null ? null : b.shop(String.valueOf(owner.shop_id));
        Member customer = b.member(f.get("customer_id"));
        if (shop == null) {
            return fail("您还没有开通店铺");
        }
        if (customer == null) {
            return fail("请先输入对方会员编号");
        }
        if (customer == owner) {
            return fail("您不能给自己赠送哦");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(f.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return fail("请输入正确的金额");
        }
        if (owner.paypassword == null || !owner.paypassword.equalsIgnoreCase(f.get("paypassword"))) {
            return fail("支付密码错误");
        }
        if (!shop.account.change("reserve_point", amount.negate(), "线下交易：赠送会员" + customer.user_name + "(" + customer.id + ")")) {
            return fail("店铺储备积分不足");
        }
        customer.account.change("return_point", amount, "线下交易：" + shop.name + "赠送");
        return answer(200, "交易成功", null);
    }

    /** Puts the owner's goods on the shelf or takes it off. */
    private Object setGoodsStatus(Form f) {
        Goods g = b.goods(f.get("goods_id"));
        Member m = b.member(f.get("member_id"));
        if (g == null) {
            return fail("商品不存在");
        }
        if (m == null || m.shop_id != g.shop_id) {
            return fail("这不是您店铺的商品");
        }
        g.status = g.status == 0 ? 1 : 0;
        return answer(200, g.status == 0 ? "商品已上架" : "商品已下架", null);
    }

    /** All goods of the owner's own shop in the category (a top category takes in its children), on the shelf or not. */
    private Object shopGoods(Form f) {
        Shop s = b.shop(f.get("shop_id"));
        if (s == null) {
            return fail("店铺不存在");
        }
        String cate = f.get("cate_id") == null ? "0" : f.get("cate_id");
        List<Object> rows = new ArrayList<>();
        for (Goods g : b.data.goods) {
            GoodsCate c = cate(g.cate_id);
            boolean inCate = cate.equals("0") || cate.equals(String.valueOf(g.cate_id))
                    || c != null && cate.equals(String.valueOf(c.parent_id));
            if (g.shop_id == s.id && inCate) {
                rows.add(map("id", g.id, "goods_name", g.goods_name, "thumb", g.thumb,
                        "price", map("price", Browse.range(g, false)), "status", g.status));
            }
        }
        Map<String, Object> page = MallBackend.page(rows, f.get("page"));
        return ((List<?>) page.get("data")).isEmpty() ? fail("暂无商品") : ok(page);
    }

    private GoodsCate cate(int id) {
        for (GoodsCate c : b.data.goods_cates) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** A picture the app sent back: an upload's name or a seeded picture's. */
    private boolean picture(String name) {
        return name != null && (b.uploads.containsKey(name) || !name.contains("/") && new File(b.dir, "uploads/" + name).isFile());
    }

    private Object updateShopInfo(Form f) {
        Shop s = b.shop(f.get("shop_id"));
        if (s == null) {
            return fail("店铺不存在");
        }
        String name = f.get("name") == null ? "" : f.get("name").trim();
        if (name.isEmpty()) {
            return fail("请填写店铺名称");
        }
        if (b.region(f.get("area")) == null) {
            return fail("请选择店铺地区");
        }
        Theme theme = null;
        for (Theme t : b.data.themes) {
            theme = String.valueOf(t.id).equals(f.get("theme")) ? t : theme;
        }
        if (theme == null) {
            return fail("请选择店铺主题");
        }
        for (String pic : new String[]{"logo", "banner"}) {
            if (f.containsKey(pic) && !picture(f.get(pic))) {
                return fail("图片不存在，请重新上传");
            }
        }
        s.name = name;
        s.weixin = f.get("weixin");
        s.contact_tel = f.get("contact_tel");
        s.intro = f.get("intro");
        s.area = f.get("area");
        s.city = s.area.substring(0, 4) + "00";
        s.address = f.get("address");
        s.theme = theme.id;
        s.logo = f.containsKey("logo") ? f.get("logo") : s.logo;
        s.banner = f.containsKey("banner") ? f.get("banner") : s.banner;
        s.latitude = f.containsKey("latitude") ? f.get("latitude") : s.latitude;
        s.longitude = f.containsKey("longitude") ? f.get("longitude") : s.longitude;
        return answer(200, "保存成功", null);
    }

    /** The shop's goods categories, each top one with its children. */
    private Object goodsCate(Form f) {
        List<Object> rows = new ArrayList<>();
        for (GoodsCate top : b.data.goods_cates) {
            if (String.valueOf(top.shop_id).equals(f.get("shop_id")) && top.parent_id == 0) {
                List<Object> child = new ArrayList<>();
                for (GoodsCate c : b.data.goods_cates) {
                    if (c.parent_id == top.id) {
                        child.add(map("id", c.id, "name", c.name));
                    }
                }
                rows.add(map("name", top.name, "child", child));
            }
        }
        return ok(rows);
    }

    /** Adds a goods to the member's shop, or (with id) changes one of its goods; new goods go on the shelf. */
    private Object updateGoods(Form f) {
        Member m = b.member(f.get("member_id"));
        Shop s = m == null ? null : b.shop(String.valueOf(m.shop_id));
        if (s == null) {
            return fail("您还没有开通店铺");
        }
        Goods g = f.containsKey("id") ? b.goods(f.get("id")) : new Goods();
        if (g == null || f.containsKey("id") && g.shop_id != s.id) {
            return fail("商品不存在");
        }
        GoodsCate c = cate(f.get("cate_id") == null || !f.get("cate_id").matches("\\d+") ? 0 : Integer.parseInt(f.get("cate_id")));
        if (c == null || c.shop_id != s.id || c.parent_id == 0) {
            return fail("请选择商品类别");
        }
        String name = f.get("goods_name") == null ? "" : f.get("goods_name").trim();
        if (name.isEmpty()) {
            return fail("请填写商品名称");
        }
        Gson gson = new Gson();
        Spec[] spec;
        String[] pictures, imgs;
        try {
            new BigDecimal(f.get("shipping_fee"));
            spec = gson.fromJson(f.get("spec"), Spec[].class);
            pictures = gson.fromJson(f.get("goods_picture"), String[].class);
            imgs = gson.fromJson(f.get("goods_img"), String[].class);
            for (Spec sp : spec) {
                if (sp.goods_spec.trim().isEmpty() || new BigDecimal(sp.goods_price).signum() < 0
                        || new BigDecimal(sp.market_price).signum() < 0 || Integer.parseInt(sp.goods_number) < 0) {
                    throw new IllegalArgumentException(sp.goods_spec);
                }
            }
        } catch (RuntimeException e) {
            return fail("请正确填写运费和商品属性");
        }
        if (spec.length == 0 || pictures == null || pictures.length == 0 || imgs == null || imgs.length == 0) {
            return fail("请填写商品属性并上传图片");
        }
        List<String> all = new ArrayList<>(Arrays.asList(pictures));
        all.addAll(Arrays.asList(imgs));
        for (String p : all) {
            if (!picture(p)) {
                return fail("图片不存在，请重新上传");
            }
        }
        if (!f.containsKey("id")) {
            for (Goods x : b.data.goods) {
                g.id = Math.max(g.id, x.id);
            }
            g.id++;
            g.shop_id = s.id;
            g.content = "";
            b.data.goods.add(g);
        }
        g.cate_id = c.id;
        g.goods_name = name;
        g.shipping_fee = f.get("shipping_fee");
        g.intro = f.get("intro");
        g.spec = new ArrayList<>(Arrays.asList(spec));
        g.pictures = new ArrayList<>(Arrays.asList(pictures));
        g.imgs = new ArrayList<>(Arrays.asList(imgs));
        g.thumb = pictures[0];
        return answer(200, f.containsKey("id") ? "修改成功" : "添加成功", null);
    }
}
