package com.lorroto.backend;

/*
 * Browsing: shop page, goods details and comments, a shop's goods per category, shop categories, shops by category,
 * topics, search and hot labels, and the member's favourite goods and shops.
 */

import com.lorroto.backend.MallBackend.Comment;
import com.lorroto.backend.MallBackend.Form;
import com.lorroto.backend.MallBackend.Goods;
import com.lorroto.backend.MallBackend.GoodsCate;
import com.lorroto.backend.MallBackend.Member;
import com.lorroto.backend.MallBackend.Shop;
import com.lorroto.backend.MallBackend.ShopCate;
import com.lorroto.backend.MallBackend.Spec;
import com.lorroto.backend.MallBackend.Theme;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

class Browse {
    /** A member's favourite: a goods (goods_id) or a shop (shop_id); id is the favourite row's own number. */
    static class Favourite {
        int id, member_id, goods_id, shop_id;
    }

    private final MallBackend b;

    Browse(MallBackend b) {
        this.b = b;
        b.on("/Api/shop/shop_info", this::shopInfo);
        b.on("/Api/goods/goods_info", this::goodsInfo);
        b.on("/Api/goods/goods_comment", this::goodsComment);
        b.on("/Api/goods/shop_goods", this::shopGoods);
        b.on("/Api/shop/shop_cate", f -> {
            List<Object> rows = new ArrayList<>();
            for (ShopCate c : b.data.shop_cates) {
                rows.add(map("id", c.id, "name", c.name, "thumb", image(c.thumb)));
            }
            return ok(rows);
        });
    }

    private Object shopInfo(Form f) {
        Shop s = b.shop(f.get("shop_id"));
        if (s == null) {
            return fail("店铺不存在");
        }
        Theme t = theme(s.theme);
        String[] region = b.region(s.area);
        List<Object> cates = new ArrayList<>();
        for (GoodsCate c : b.data.goods_cates) {
            if (c.shop_id == s.id && c.parent_id == 0) {
                cates.add(map("id", c.id, "name", c.name));
            }
        }
        return ok(map("id", s.id, "member_id", s.member_id, "name", s.name, "weixin", s.weixin,
                "contact_tel", s.contact_tel, "province_name", region == null ? "" : region[0],
                "city_name", region == null ? "" : region[1], "area_name", region == null ? "" : region[2],
                "address", s.address, "intro", s.intro, "area", s.area, "logo_path", image(s.logo),
                "banner_path", image(s.banner), "is_collection", favourite(f.get("member_id"), 0, s.id) == null ? 0 : 1,
                "themes", t == null ? map("id", 0, "name", "", "color", "", "banner_path", image(s.banner))
                        : map("id", t.id, "name", t.name, "color", t.color, "banner_path", image(t.banner)),
                "goods_cate", cates));
    }

    Theme theme(int id) {
        for (Theme t : b.data.themes) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    GoodsCate cate(int id) {
        for (GoodsCate c : b.data.goods_cates) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Object goodsInfo(Form f) {
        Goods g = b.goods(f.get("goods_id"));
        if (g == null) {
            return fail("商品不存在");
        }
        Shop s = b.shop(String.valueOf(g.shop_id));
        List<Comment> comments = comments(g.id);
        Comment newest = comments.isEmpty() ? null : comments.get(0);
        GoodsCate c = cate(g.cate_id);
        int stock = 0;
        for (Spec sp : g.spec) {
            stock += Integer.parseInt(sp.goods_number);
        }
        return ok(map("id", g.id, "shop_id", g.shop_id, "is_collection", favourite(f.get("member_id"), g.id, 0) == null ? 0 : 1,
                "goods_name", g.goods_name, "intro", g.intro, "cate_id", g.cate_id, "cate_name", c == null ? "" : c.name,
                "price", map("price", range(g, false), "max", max(g, false)),
                "market_price", map("market_price", range(g, true), "max", max(g, true)),
                "sells_count", String.valueOf(g.sells_count), "goods_number", String.valueOf(stock),
                "shipping_fee", g.shipping_fee, "content", g.content, "spec", g.spec,
                "pictures", pictures(g.pictures), "imgs", pictures(g.imgs),
                "comment", map("total", comments.size(), "newest", newest == null ? null
                        : map("content", newest.content, "user_name", userName(newest), "create_date", newest.create_date)),
                "shop", map("name", s.name, "weixin", s.weixin, "logo", image(s.logo))));
    }

    private static List<Object> pictures(List<String> files) {
        List<Object> rows = new ArrayList<>();
        for (String p : files) {
            rows.add(map("pic", p, "pic_path", image(p)));
        }
        return rows;
    }

    /** "&yen;lowest" or "&yen;lowest-highest" of the goods' specs. */
    static String range(Goods g, boolean market) {
        BigDecimal min = null, max = null;
        for (Spec sp : g.spec) {
            BigDecimal p = new BigDecimal(market ? sp.market_price : sp.goods_price);
            min = min == null || p.compareTo(min) < 0 ? p : min;
            max = max == null || p.compareTo(max) > 0 ? p : max;
        }
        if (min == null) {
            return "&yen;0.00";
        }
        return "&yen;" + min.toPlainString() + (min.compareTo(max) == 0 ? "" : "-" + max.toPlainString());
    }

    private static double max(Goods g, boolean market) {
        double max = 0;
        for (Spec sp : g.spec) {
            max = Math.max(max, Double.parseDouble(market ? sp.market_price : sp.goods_price));
        }
        return max;
    }

    /** The goods' comments, newest first. */
    List<Comment> comments(int goodsId) {
        List<Comment> rows = new ArrayList<>();
        for (Comment c : b.data.comments) {
            if (c.goods_id == goodsId) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing((Comment c) -> c.create_date, Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
        return rows;
    }

    private String userName(Comment c) {
        Member m = b.member(String.valueOf(c.member_id));
        return m == null ? "" : m.user_name;
    }

    private Object goodsComment(Form f) {
        Goods g = b.goods(f.get("goods_id"));
        if (g == null) {
            return fail("商品不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Comment c : comments(g.id)) {
            Member m = b.member(String.valueOf(c.member_id));
            rows.add(map("user_name", userName(c), "create_date", c.create_date, "content", c.content,
                    "face", m == null ? "" : image(m.face), "total_star", c.total_star,
                    "reply", c.reply == null ? null : map("content", c.reply)));
        }
        Map<String, Object> page = page(rows, f.get("page"));
        return ((List<?>) page.get("data")).isEmpty() ? fail("没有更多评价了") : ok(page);
    }

    /** Goods on the shelf of the shop in the category (a top category takes in its children; none or 0: all). */
    private Object shopGoods(Form f) {
        Shop s = b.shop(f.get("shop_id"));
        if (s == null) {
            return fail("店铺不存在");
        }
        String cate = f.get("cate_id") == null ? "" : f.get("cate_id");
        List<Object> rows = new ArrayList<>();
        for (Goods g : b.data.goods) {
            GoodsCate c = cate(g.cate_id);
            boolean inCate = cate.isEmpty() || cate.equals("0") || cate.equals(String.valueOf(g.cate_id))
                    || c != null && cate.equals(String.valueOf(c.parent_id));
            if (g.shop_id == s.id && g.status == 0 && inCate) {
                rows.add(goodsRow(g));
            }
        }
        Map<String, Object> page = page(rows, f.get("page"));
        return ((List<?>) page.get("data")).isEmpty() ? fail("暂无商品") : ok(page);
    }

    static Map<String, Object> goodsRow(Goods g) {
        return map("id", g.id, "goods_name", g.goods_name, "thumb", g.thumb, "price", map("price", range(g, false)),
                "status", g.status);
    }

    /** The member's favourite of this goods (goods_id) or shop (shop_id), or null. */
    Favourite favourite(String memberId, int goodsId, int shopId) {
        for (Favourite x : goodsId != 0 ? b.data.goods_collections : b.data.shop_collections) {
            if (String.valueOf(x.member_id).equals(memberId) && x.goods_id == goodsId && x.shop_id == shopId) {
                return x;
            }
        }
        return null;
    }
}
