package com.lorroto.backend;

/*
 * The account and personal-centre part of the mall backend replacement: SMS codes, register, login and pay
 * passwords, personal data, feedback and the member's team (who recommended whom: Member.parent_id).
 */

import com.lorroto.backend.MallBackend.Account;
import com.lorroto.backend.MallBackend.Form;
import com.lorroto.backend.MallBackend.Member;
import com.lorroto.backend.MallBackend.Shop;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lorroto.backend.MallBackend.answer;
import static com.lorroto.backend.MallBackend.fail;
import static com.lorroto.backend.MallBackend.image;
import static com.lorroto.backend.MallBackend.map;
import static com.lorroto.backend.MallBackend.ok;
import static com.lorroto.backend.MallBackend.page;

public class Accounts {
    /** md5 of the empty string: what the app sends for a password field left blank. */
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    /** A member's feedback text, as /Api/member/advice received it. */
    public static class Advice {
        public int member_id;
        public String content;
        public long create_time;
    }

    private final MallBackend b;
    /** The last SMS code issued per mobile; a code is used up by the call it confirms. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(MallBackend b) {
        this.b = b;
        b.on("/Api/member/send_sms", this::sendSms);
        b.on("/Api/member/register", this::register);
        b.on("/Api/member/modify_password", this::modifyPassword);
        b.on("/Api/member/modify_paypassword", this::modifyPaypassword);
        b.on("/Api/member/update_info", this::updateInfo);
        b.on("/Api/member/advice", this::advice);
        b.on("/Api/member/rec_member", this::recMember);
        b.on("/Api/member/rec_member_info", this::recMemberInfo);
        b.on("/Api/member/rec_member_details", this::recMemberDetails);
        b.on("/Api/member/rec_shop", this::recShop);
    }

    private Member byMobile(String mobile) {
        for (Member m : b.data.members) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    /** Issues a code for the mobile; with a member_id (pay password) the mobile must be that member's. */
    private Object sendSms(Form f) {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            return fail("手机号码格式不正确");
        }
        String memberId = f.get("member_id");
        if (memberId != null && !memberId.isEmpty()) {
            Member m = b.member(memberId);
            if (m == null || !m.mobile.equals(mobile)) {
                return fail("手机号码与当前账号不符");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        // there is no SMS gateway: this line is the message the member would get
        System.out.println("SMS to " + mobile + ": 您的验证码是" + code);
        return answer(200, "发送成功", null);
    }

    /** Null when the code is the one issued to the mobile (and uses it up), else the refusal. */
    private String useCode(String mobile, String code) {
        if (code == null || code.isEmpty()) {
            return "请输入验证码";
        }
        if (mobile == null || !code.equals(codes.get(mobile))) {
            return "验证码错误";
        }
        codes.remove(mobile);
        return null;
    }

    /** Null when password/repassword (md5) are a usable new password, else the refusal. */
    private static String newPassword(Form f) {
        String password = f.get("password");
        if (password == null || password.isEmpty() || password.equalsIgnoreCase(EMPTY_MD5)) {
            return "密码不能为空";
        }
        if (!password.equalsIgnoreCase(f.get("repassword"))) {
            return "两次输入的密码不一致";
        }
        return null;
    }

    private Object register(Form f) {
        String mobile = f.get("mobile");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            return fail("手机号码格式不正确");
        }
        if (byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        String refused = newPassword(f);
        String area = f.get("area");
        if (refused == null && b.region(area) == null) {
            refused = "请选择地区";
        }
        if (refused == null) {
            refused = useCode(mobile, f.get("mobile_code"));
        }
        if (refused != null) {
            return fail(refused);
        }
        Member m = new Member();
        for (Member x : b.data.members) {
            m.id = Math.max(m.id, x.id);
        }
        m.id++;
        m.mobile = mobile;
        m.password = f.get("password").toLowerCase();
        m.user_name = mobile.substring(0, 3) + "****" + mobile.substring(7);
        m.rank_name = "普通会员";
        m.province = area.substring(0, 2) + "0000";
        m.city = area.substring(0, 4) + "00";
        m.area = area;
        m.create_time = System.currentTimeMillis() / 1000;
        m.account = new Account();
        m.account.amount = m.account.point = m.account.return_point = m.account.reserve_point = BigDecimal.ZERO;
        m.account.exp_coins = m.account.love_fund = m.account.insurance = m.account.stock = BigDecimal.ZERO;
        b.data.members.add(m);
        return answer(200, "注册成功", null);
    }

    /**
     * Changes the login password: with old_password (the settings screen) that must be the current one; without
     * it (forgotten password) the SMS code issued to the mobile stands in for it.
     */
    private Object modifyPassword(Form f) {
        Member m = byMobile(f.get("mobile"));
        if (m == null) {
            return fail("该手机号未注册");
        }
        String old = f.get("old_password");
        String refused = newPassword(f);
        if (refused == null) {
            refused = old != null && !old.isEmpty()
                    ? (m.password.equalsIgnoreCase(old) ? null : "原密码错误")
                    : useCode(m.mobile, f.get("mobile_code"));
        }
        if (refused != null) {
            return fail(refused);
        }
        m.password = f.get("password").toLowerCase();
        return answer(200, "密码修改成功", null);
    }

    /** Sets the pay password of the member the mobile belongs to, against the SMS code issued to it. */
    private Object modifyPaypassword(Form f) {
        Member m = byMobile(f.get("mobile"));
        if (m == null) {
            return fail("该手机号未注册");
        }
        String refused = newPassword(f);
        if (refused == null) {
            refused = useCode(m.mobile, f.get("mobile_code"));
        }
        if (refused != null) {
            return fail(refused);
        }
        m.paypassword = f.get("password").toLowerCase();
        return answer(200, "支付密码设置成功", null);
    }

    /** Saves the personal data; province and city follow the county; an empty face keeps the avatar. */
    private Object updateInfo(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        String name = f.get("user_name") == null ? "" : f.get("user_name").trim();
        if (name.isEmpty()) {
            return fail("昵称不能为空");
        }
        String area = f.get("area") == null ? "" : f.get("area");
        if (!area.isEmpty() && b.region(area) == null) {
            return fail("请选择地区");
        }
        String face = f.get("face") == null ? "" : f.get("face");
        if (!face.isEmpty() && !b.uploads.containsKey(face)) {
            return fail("头像图片不存在，请重新上传");
        }
        m.user_name = name;
        m.email = f.get("email");
        m.street = f.get("address");
        m.zip_code = f.get("zip_code");
        if (!area.isEmpty()) {
            m.province = area.substring(0, 2) + "0000";
            m.city = area.substring(0, 4) + "00";
            m.area = area;
        }
        if (!face.isEmpty()) {
            m.face = face;
        }
        return answer(200, "操作成功", null);
    }

    private Object advice(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        String content = f.get("content") == null ? "" : f.get("content").trim();
        if (content.isEmpty()) {
            return fail("请输入反馈内容");
        }
        Advice a = new Advice();
        a.member_id = m.id;
        a.content = content;
        a.create_time = System.currentTimeMillis() / 1000;
        b.data.advices.add(a);
        return answer(200, "感谢您的反馈", null);
    }

    /** The members `m` recommended. */
    private List<Member> children(Member m) {
        List<Member> out = new ArrayList<>();
        for (Member x : b.data.members) {
            if (x.parent_id == m.id) {
                out.add(x);
            }
        }
        return out;
    }

    /** The members `levels` steps below m (1: those m recommended). */
    private List<Member> level(Member m, int levels) {
        List<Member> out = new ArrayList<>();
        out.add(m);
        for (int i = 0; i < levels; i++) {
            List<Member> next = new ArrayList<>();
            for (Member x : out) {
                next.addAll(children(x));
            }
            out = next;
        }
        return out;
    }

    /** The member's direct recommendation `child_id`, or null. */
    private Member child(Member m, String childId) {
        Member c = b.member(childId);
        return c != null && c.parent_id == m.id ? c : null;
    }

    /** The members m recommended, one page, each with how many they and theirs recommended. */
    private Object recMember(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Member c : children(m)) {
            rows.add(map("id", c.id, "face_path", image(c.face), "user_name", c.user_name, "rank_name", c.rank_name,
                    "mobile", c.mobile, "child_count", String.valueOf(level(c, 1).size()),
                    "grandson_count", String.valueOf(level(c, 2).size())));
        }
        return ok(page(rows, f.get("page")));
    }

    /**
     * The member (child_id empty) or one they recommended, with the team counted in levels from the member:
     * level1 those the member recommended, level2 theirs, level3 the next; for a child only its branch.
     */
    private Object recMemberInfo(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        String childId = f.get("child_id");
        Member who = m;
        Map<String, Object> total;
        if (childId == null || childId.isEmpty()) {
            total = map("level1", level(m, 1).size(), "level2", level(m, 2).size(), "level3", level(m, 3).size());
        } else {
            who = child(m, childId);
            if (who == null) {
                return fail("该会员不是您推荐的会员");
            }
            total = map("level1", 1, "level2", level(who, 1).size(), "level3", level(who, 2).size());
        }
        return ok(map("user_name", who.user_name, "rank_name", who.rank_name, "face_path", image(who.face),
                "create_time", who.create_time, "total", total));
    }

    /** The members of level 2 (the child's) or 3 (theirs) in the branch of one the member recommended. */
    private Object recMemberDetails(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        Member c = child(m, f.get("child_id"));
        if (c == null) {
            return fail("该会员不是您推荐的会员");
        }
        String level = f.get("level");
        if (!"2".equals(level) && !"3".equals(level)) {
            return fail("层级错误");
        }
        List<Object> rows = new ArrayList<>();
        for (Member x : level(c, Integer.parseInt(level) - 1)) {
            Member parent = b.member(String.valueOf(x.parent_id));
            rows.add(map("user_name", x.user_name, "rank_name", x.rank_name, "mobile", x.mobile,
                    "parent_name", parent.user_name, "child_count", String.valueOf(level(x, 1).size())));
        }
        return ok(page(rows, f.get("page")));
    }

    /** The shops of the member's team (three levels), one page, with their number. */
    private Object recShop(Form f) {
        Member m = b.member(f.get("member_id"));
        if (m == null) {
            return fail("用户不存在");
        }
        List<Member> team = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            team.addAll(level(m, i));
        }
        List<Object> rows = new ArrayList<>();
        for (Shop s : b.data.shops) {
            for (Member x : team) {
                if (s.member_id == x.id) {
                    rows.add(map("id", s.id, "logo_path", image(s.logo), "name", s.name,
                            "contact_tel", s.contact_tel, "create_time", s.create_time));
                }
            }
        }
        Map<String, Object> data = page(rows, f.get("page"));
        data.put("total", rows.size());
        return ok(data);
    }
}
