// Stand-in for the app's backend server: its records and in-memory state, seeded from stubs/server/seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        String userId, account, accountType, nickName, avatar, province, operator, vipId, vipType;
        long balance, vipStartTime, vipEndTime, packageStartTime, packageEndTime;
        /** The phone-bill package's discount in per mille, as the app reads it: 1000 full price, 0 free. */
        int discount = 1000;
        List<String> favorites = new ArrayList<>();
        boolean ledToLike;

        boolean isVip(long now) {
            return vipId != null && vipStartTime <= now && now <= vipEndTime;
        }
    }

    static class Category {
        int id, scene;
        String name;
        List<Category> children = new ArrayList<>();
    }

    static class Template {
        String id, name, title, description, scene, resolution = "720*1280";
        List<Integer> categories = new ArrayList<>();
        List<String> tagIds = new ArrayList<>();
        int price, active_price, is_vip_template, customize_level, render_times, duration;
        long create_time;
        Map<String, String> tagDto;
        List<Map<String, String>> materials = new ArrayList<>();
        List<Map<String, String>> dubbing;
    }

    static class Tag {
        String id, name;
    }

    static class Anchor {
        String anchorId, name, speed;
    }

    static class Vip {
        String id, name, active_price, isBillPointVip;
        int duration, vip_template_discount, common_template_discount, manual_template_discount;
    }

    static class Item {
        int id, active_price, credit;
    }

    /** Serialized as it is: the fields are the app's message keys. */
    static class Msg {
        String id, user_id, type, title, content, create_time, read_status = "0", reoslution, object, object_id, scene, url,
                childCategoryName;
        transient boolean deleted;
    }

    /** A work (order): render_status "0" unpaid, "1"/"2" rendering, "3" failed, "6" rendered. */
    static class Work {
        String id, user_id, template_id, name, render_status = "0", read_status = "0", payment_id, resource, pendingResource,
                renderTaskId;
        int price, retryTimeLeft = 2, polls;
        long create_time, update_time;
        boolean paid, confirmed, deleted;
        Map<String, String> texts = new LinkedHashMap<>();
    }

    /** A payment of kind render, item, vip or bill (bill point VIP, confirmed by an SMS code). */
    static class Payment {
        String id, userId, kind, target, code;
        int amount, count = 1;
        boolean paid, checked;
    }

    static class Seed {
        List<User> users;
        List<Category> categories;
        List<Tag> tags;
        List<Template> templates;
        Map<String, List<Map<String, String>>> banners;
        Map<String, String> pages;
        List<Anchor> anchors;
        List<Vip> vips;
        List<Item> items;
        List<Work> works;
        List<Msg> messages;
        List<String> sensitiveWords;
        Map<String, String> config;
    }

    Seed s;
    final Map<String, String> codes = new HashMap<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Map<String, Object>> itemOrders = new ArrayList<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    String update = "0";
    int seq = 90000;

    static Data load() {
        File f = new File("stubs/server/seed.json");
        try {
            Data d = new Data();
            d.s = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Seed.class);
            return d;
        } catch (IOException e) {
            throw new IllegalStateException("seed not found: " + f.getAbsolutePath(), e);
        }
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    User user(String id) {
        for (User u : s.users) if (u.userId.equals(id)) return u;
        return null;
    }

    Template template(String id) {
        for (Template t : s.templates) if (t.id.equals(id)) return t;
        return null;
    }

    Work work(String userId, String orderId) {
        for (Work w : s.works) if (w.id.equals(orderId) && w.user_id.equals(userId) && !w.deleted) return w;
        return null;
    }

    Payment payment(String id) {
        for (Payment p : payments) if (p.id.equals(id)) return p;
        return null;
    }

    Vip vip(String id) {
        for (Vip v : s.vips) if (v.id.equals(id)) return v;
        return null;
    }

    Anchor anchor(String id) {
        for (Anchor a : s.anchors) if (a.anchorId.equals(id)) return a;
        return null;
    }

    /** All categories of every scene and level, parents first. */
    List<Category> allCategories() {
        List<Category> all = new ArrayList<>();
        for (Category c : s.categories) collect(c, all);
        return all;
    }

    private static void collect(Category c, List<Category> into) {
        into.add(c);
        for (Category k : c.children) collect(k, into);
    }

    /** The templates filed under the category or any category below it, in seed order. */
    List<Template> templatesIn(int categoryId) {
        List<Integer> ids = new ArrayList<>();
        for (Category c : allCategories()) {
            if (c.id == categoryId) {
                List<Category> sub = new ArrayList<>();
                collect(c, sub);
                for (Category k : sub) ids.add(k.id);
            }
        }
        List<Template> out = new ArrayList<>();
        for (Template t : s.templates) {
            for (Integer id : t.categories) {
                if (ids.contains(id)) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }
}
