package com.lorroto.backend;

/*
 * The backend replacement's routes for nearby shops and the member's notices.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

class NearbyChat {
    private static final double EARTH_RADIUS = 6371000;

    /** A notice to a member; type 1 article, 2 shop, 3 goods, 4 order, 5 topic, link_id that row's id. */
    static class Notice {
        int member_id, type, link_id;
        String title, content;
        long update_time;
    }

    private final MallBackend b;

    NearbyChat(MallBackend b) {
        this.b = b;
        b.on("/Api/shop/nearby_shop", this::nearbyShop);
        b.on("/Api/member/notice", this::notice);
    }

    /** The shops of the city (all cities when none is given), nearest to the point first, a page of ten. */
    private Object nearbyShop(MallBackend.Form f) {
        final double lat, lon;
        try {
            lat = Double.parseDouble(f.get("latitude"));
            lon = Double.parseDouble(f.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return fail("无法获取您的位置");
        }
        String city = f.get("city") == null ? "" : f.get("city");
        List<MallBackend.Shop> shops = new ArrayList<>();
        for (MallBackend.Shop s : b.data.shops) {
            if ((city.isEmpty() || city.equals(s.city)) && s.latitude != null && s.longitude != null) {
                shops.add(s);
            }
        }
        shops.sort(Comparator.comparingDouble(s -> distance(lat, lon, s)));
        List<Object> rows = new ArrayList<>();
        for (MallBackend.Shop s : shops) {
            double d = distance(lat, lon, s);
            rows.add(map("id", s.id, "name", s.name, "intro", s.intro, "logo", s.logo,
                    "distance", d < 1000 ? Math.round(d) + "m" : String.format(Locale.US, "%.1fkm", d / 1000),
                    "latitude", s.latitude, "longitude", s.longitude));
        }
        return ok(page(rows, f.get("page")));
    }

    /** The member's notices, newest first. */
    private Object notice(MallBackend.Form f) {
        MallBackend.Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        List<Notice> notices = new ArrayList<>(b.data.notices);
        notices.sort(Comparator.comparingLong((Notice n) -> n.update_time).reversed());
        for (Notice n : notices) {
            if (n.member_id == m.id) {
                rows.add(map("type", n.type, "link_id", n.link_id, "title", n.title, "content", n.content,
                        "update_time", n.update_time));
            }
        }
        return ok(rows);
    }

    /** Great-circle distance in metres from the point to the shop. */
    static double distance(double lat, double lon, MallBackend.Shop s) {
        double lat2 = Double.parseDouble(s.latitude), lon2 = Double.parseDouble(s.longitude);
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
