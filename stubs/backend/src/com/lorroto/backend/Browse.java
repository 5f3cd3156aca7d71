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

    /** A topic (专区): its banner and the shops in it. */
    static class Topic {
        int id;
        String name, banner;
        List<Integer> shops = new ArrayList<>();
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
        b.on("/Api/shop/shop_list", this::shopList);
        b.on("/Api/index/topic", this::topics);
        b.on("/Api/index/topic_shop", this::topicShops);
        b.on("/Api/index/label", f -> {
            List<Object> rows = new ArrayList<>();
            for (String l : b.data.labels) {
                rows.add(map("name", l));
            }
            return ok(rows);
        });
        b.on("/Api/index/search", this::search);
        b.on("/Api/goods/collection", this::collectGoods);
        b.on("/Api/shop/collection", this::collectShop);
        b.on("/Api/member/goods_collection", this::goodsCollection);
        b.on("/Api/member/shop_collection", this::shopCollection);
    }

    /** True when the shop is in the city given (none given: every city). */
    private static boolean inCity(Shop s, String city) {
        return city == null || city.isEmpty() || city.equals(s.city);
    }

    /** Shops of the shop category, of the type (1 加盟商, 2 供应商; 0 both) and in the browsing city. */
    private Object shopList(Form f) {
        List<Object> rows = new ArrayList<>();
        String type = f.get("type") == null || f.get("type").isEmpty() ? "0" : f.get("type");
        for (Shop s : b.data.shops) {
            if (String.valueOf(s.cate_id).equals(f.get("cate_id")) && (type.equals("0") || type.equals(String.valueOf(s.type)))
                    && inCity(s, f.get("city"))) {
                rows.add(map("id", s.id, "name", s.name, "intro", s.intro, "logo", s.logo));
            }
        }
        return paged(rows, f.get("page"), "该分类暂无店铺");
    }

    /** Page `page` of the rows, or the message when that page is empty. */
    private static Object paged(List<Object> rows, String page, String empty) {
        Map<String, Object> p = page(rows, page);
        return ((List<?>) p.get("data")).isEmpty() ? fail(empty) : ok(p);
    }

    private Object topics(Form f) {
        List<Object> topics = new ArrayList<>();
        for (Topic t : b.data.topics) {
            topics.add(map("id", t.id, "name", t.name, "banner", t.banner));
        }
        List<Object> adverts = new ArrayList<>();
        for (MallBackend.Advert a : b.data.topic_adverts) {
            adverts.add(map("picture_path", image(a.picture), "type", a.type, "link_id", a.link_id));
        }
        return ok(map("topic", topics, "advert", adverts));
    }

    private Object topicShops(Form f) {
        for (Topic t : b.data.topics) {
            if (String.valueOf(t.id).equals(f.get("topic_id"))) {
                List<Object> rows = new ArrayList<>();
                for (int id : t.shops) {
                    Shop s = b.shop(String.valueOf(id));
                    if (s != null && inCity(s, f.get("city"))) {
                        rows.add(map("id", s.id, "name", s.name, "thumb_path", image(s.thumb)));
                    }
                }
                return paged(rows, f.get("page"), "该专区暂无店铺");
            }
        }
        return fail("专区不存在");
    }

    /**
     * Shops (type 1) or goods on the shelf (type 2) of the city whose name or intro holds the keyword; sort "" by id,
     * "clicks" by page views, "sells" by goods sold, most first.
     */
    private Object search(Form f) {
        String key = f.get("keywords") == null ? "" : f.get("keywords").trim();
        if (key.isEmpty()) {
            return fail("请输入搜索关键词");
        }
        String sort = f.get("sort") == null ? "" : f.get("sort");
        boolean goods = "2".equals(f.get("type"));
        List<Object[]> found = new ArrayList<>();
        if (goods) {
            for (Goods g : b.data.goods) {
                Shop s = b.shop(String.valueOf(g.shop_id));
                if (g.status == 0 && s != null && inCity(s, f.get("city")) && (g.goods_name.contains(key) || g.intro.contains(key))) {
                    found.add(new Object[]{sort.equals("clicks") ? g.clicks : sort.equals("sells") ? g.sells_count : -g.id,
                            map("id", g.id, "goods_name", g.goods_name, "price", map("price", range(g, false)), "thumb", image(g.thumb))});
                }
            }
        } else {
            for (Shop s : b.data.shops) {
                if (inCity(s, f.get("city")) && (s.name.contains(key) || s.intro.contains(key))) {
                    int sells = 0;
                    for (Goods g : b.data.goods) {
                        sells += g.shop_id == s.id ? g.sells_count : 0;
                    }
                    found.add(new Object[]{sort.equals("clicks") ? s.clicks : sort.equals("sells") ? sells : -s.id,
                            map("id", s.id, "name", s.name, "intro", s.intro, "logo", image(s.logo))});
                }
            }
        }
        found.sort((x, y) -> Integer.compare((Integer) y[0], (Integer) x[0]));
        List<Object> rows = new ArrayList<>();
        for (Object[] x : found) {
            rows.add(x[1]);
        }
        return paged(rows, f.get("page"), goods ? "没有找到相关商品" : "没有找到相关店铺");
    }

    /** Adds the favourite, or removes it when the member has it already. */
    private Object toggle(List<Favourite> list, Member m, int goodsId, int shopId, String added, String removed) {
        Favourite x = favourite(String.valueOf(m.id), goodsId, shopId);
        if (x != null) {
            list.remove(x);
            return MallBackend.answer(200, removed, null);
        }
        x = new Favourite();
        for (Favourite y : list) {
            x.id = Math.max(x.id, y.id);
        }
        x.id++;
        x.member_id = m.id;
        x.goods_id = goodsId;
        x.shop_id = shopId;
        list.add(x);
        return MallBackend.answer(200, added, null);
    }

    private Object collectGoods(Form f) {
        Member m = b.member(f.get("member_id"));
        Goods g = b.goods(f.get("goods_id"));
        if (m == null) {
            return fail("请先登录");
        }
        return g == null ? fail("商品不存在") : toggle(b.data.goods_collections, m, g.id, 0, "收藏成功", "已取消收藏");
    }

    private Object collectShop(Form f) {
        Member m = b.member(f.get("member_id"));
        Shop s = b.shop(f.get("shop_id"));
        if (m == null) {
            return fail("请先登录");
        }
        return s == null ? fail("店铺不存在") : toggle(b.data.shop_collections, m, 0, s.id, "关注成功", "已取消关注");
    }

    /** The member's favourite goods, the latest first; id is the favourite's, goods_id the goods'. */
    private Object goodsCollection(Form f) {
        List<Object> rows = new ArrayList<>();
        for (Favourite x : b.data.goods_collections) {
            Goods g = b.goods(String.valueOf(x.goods_id));
            if (String.valueOf(x.member_id).equals(f.get("member_id")) && g != null) {
                rows.add(0, map("id", x.id, "goods_id", g.id, "goods_name", g.goods_name, "price", map("price", range(g, false)),
                        "thumb", image(g.thumb)));
            }
        }
        return paged(rows, f.get("page"), "暂无收藏的商品");
    }

    private Object shopCollection(Form f) {
        List<Object> rows = new ArrayList<>();
        for (Favourite x : b.data.shop_collections) {
            Shop s = b.shop(String.valueOf(x.shop_id));
            if (String.valueOf(x.member_id).equals(f.get("member_id")) && s != null) {
                rows.add(0, map("id", x.id, "shop_id", s.id, "name", s.name, "intro", s.intro, "logo", image(s.logo)));
            }
        }
        return paged(rows, f.get("page"), "暂无关注的店铺");
    }

    /** The shop page; goods_cate (its top goods categories) is null for a shop without any. */
    private Object shopInfo(Form f) {
        Shop s = b.shop(f.get("shop_id"));
        if (s == null) {
            return fail("店铺不存在");
        }
        s.clicks++;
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
                "goods_cate", cates.isEmpty() ? null : cates));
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
        g.clicks++;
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
        return paged(rows, f.get("page"), "暂无更多评价");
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
        return paged(rows, f.get("page"), "暂无商品");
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
