// Part of the stand-in server: the home tab. Its banners (fragment/index ftype=focus: seed banners that open a
// category, and one for each of the newest published events), the categories (ftype=category: the event types),
// the gold banners (fragment/gold, seed), the event list of a category or of a day (public/geteventlist, from the
// stored events, 10 a page), which days of a month have events (public/iseventbydate) and the cities
// (public/district, seed).
// Tables: home_focus, home_gold, home_cities (seed), events, release_event_types (ReleaseApi's seed).
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class HomeApi {

    /** How many of the newest events get a banner. */
    private static final int EVENT_BANNERS = 2;
    private static final String PAGE_SIZE = "10";
    private static final Pattern DAY = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    /** seed picture URLs by name */
    private static final Map<String, String> pictures = new ConcurrentHashMap<>();

    static void register() {
        if (Store.table("home_focus").isEmpty()) {
            // banners that open a category (identifier = the event type)
            String[][] focus = {{"周末一起去聚会", "1"}, {"约上朋友去运动", "2"}, {"说走就走的旅行", "3"}};
            for (String[] f : focus) {
                Store.insert("home_focus", Store.rec("title", f[0], "targetpage", "event_list", "identifier", f[1],
                        "url", "", "content", f[0]));
            }
            String[][] gold = {{"金牌达人 摄影", "1"}, {"金牌达人 户外", "2"}, {"金牌达人 美食", "3"}};
            for (String[] g : gold) {
                Store.insert("home_gold", Store.rec("title", g[0], "targetpage", "gold_show", "identifier", g[1],
                        "url", "", "content", g[0]));
            }
            // the cities: "hot" or the first letter of the city's pinyin
            String[][] cities = {{"hot", "北京"}, {"hot", "上海"}, {"hot", "广州"}, {"hot", "深圳"}, {"hot", "杭州"},
                    {"B", "北京"}, {"B", "保定"}, {"B", "包头"}, {"C", "成都"}, {"C", "重庆"}, {"C", "长沙"},
                    {"J", "济南"}, {"J", "吉林"}, {"S", "上海"}, {"S", "深圳"}, {"S", "苏州"}, {"T", "天津"},
                    {"T", "太原"}, {"Z", "郑州"}, {"Z", "珠海"}};
            for (String[] c : cities) Store.insert("home_cities", Store.rec("group", c[0], "name", c[1]));
        }
        IapiServer.on("fragment", "index", req -> {
            if (req.get("ftype").equals("focus")) return Reply.ok(focus(req.uid));
            if (req.get("ftype").equals("category")) return Reply.ok(categories());
            return Reply.fail("2401", "ftype 不正确");
        });
        IapiServer.on("fragment", "gold", req -> {
            if (!req.get("ftype").equals("focus")) return Reply.fail("2401", "ftype 不正确");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> g : Store.where("home_gold")) list.add(banner(g, picture("gold" + g.get("id"))));
            return Reply.ok(list);
        });
        IapiServer.on("public", "geteventlist", HomeApi::eventList);
        IapiServer.on("public", "iseventbydate", req -> {
            YearMonth month;
            try {
                month = YearMonth.parse(req.get("today"));
            } catch (DateTimeParseException e) {
                return Reply.fail("2402", "日期不正确");
            }
            List<Map<String, String>> events = published();
            List<Object> days = new ArrayList<>();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                int count = 0;
                for (Map<String, String> ev : events) if (onDay(ev, month.atDay(d))) count++;
                days.add(Store.rec("event_count", String.valueOf(count), "is_event_show", count > 0 ? "1" : "0"));
            }
            return Reply.ok(days);
        });
        IapiServer.on("public", "district", req -> {
            List<Object> hot = new ArrayList<>();
            Map<String, List<Object>> first = new LinkedHashMap<>();
            for (String letter : new String[] {"B", "C", "J", "S", "T", "Z"}) first.put(letter, new ArrayList<>());
            for (Map<String, String> c : Store.where("home_cities")) {
                Map<String, String> city = Store.rec("name", c.get("name"));
                if (c.get("group").equals("hot")) hot.add(city);
                else first.computeIfAbsent(c.get("group"), k -> new ArrayList<>()).add(city);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hot", hot);
            data.put("first", first);
            return Reply.ok(data);
        });
    }

    /** The banners: the seed ones (a category) and one for each of the newest published events. */
    private static List<Object> focus(String uid) {
        List<Object> list = new ArrayList<>();
        List<Map<String, String>> events = published();
        Collections.reverse(events);
        for (Map<String, String> ev : events.subList(0, Math.min(EVENT_BANNERS, events.size()))) {
            Map<String, String> b = Store.rec("title", ev.get("title"), "targetpage", "event_show",
                    "identifier", ev.get("eid"), "url", "", "content", ev.get("content"));
            list.add(banner(b, ev.get("image").isEmpty() ? picture("event") : ev.get("image")));
        }
        for (Map<String, String> f : Store.where("home_focus")) list.add(banner(f, picture("focus" + f.get("id"))));
        return list;
    }

    /** The categories of the home grid and of the event lists: the event types (identifier = type). */
    public static List<Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> t : Store.where(ReleaseApi.TYPES)) {
            Map<String, String> c = Store.rec("title", t.get("name"), "targetpage", "event_list",
                    "identifier", t.get("type"), "url", "", "content", t.get("name"));
            list.add(banner(c, picture("type" + t.get("type"))));
        }
        return list;
    }

    private static Map<String, String> banner(Map<String, String> f, String image) {
        return Store.rec("title", f.get("title"), "image", image, "targetpage", f.get("targetpage"),
                "identifier", f.get("identifier"), "url", f.get("url"), "content", f.get("content"));
    }

    /**
     * The events of a type, or of a day when type is a date (yyyy-MM-dd), newest first (order_type "1": soonest
     * start first); event_cost "1" free only, "2" paid only; is_organization "1" only events of organisations.
     */
    private static Map<String, Object> eventList(Req req) {
        String type = req.get("type");
        Matcher m = DAY.matcher(type);
        LocalDate day = m.matches() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3))) : null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> ev : published()) {
            if (day != null ? !onDay(ev, day) : !type.isEmpty() && !type.equals(ev.get("type"))) continue;
            Map<String, Object> d = EventApi.detail(ev, req.uid);
            boolean paid = !"免费".equals(d.get("money_rmb"));
            if (req.get("event_cost").equals("1") && paid || req.get("event_cost").equals("2") && !paid) continue;
            if (req.get("is_organization").equals("1") && !"1".equals(d.get("create_user_is_organization"))) continue;
            list.add(0, d);
        }
        if (req.get("order_type").equals("1")) {
            list.sort(Comparator.comparingLong(d -> Store.parse(String.valueOf(d.get("start_time_tamp")), 0)));
        }
        List<Map<String, Object>> page = Store.page(list, req.get("page"), PAGE_SIZE);
        if (page.isEmpty()) return Reply.fail("2403", Store.parse(req.get("page"), 1) > 1 ? "没有更多活动了" : "暂无活动");
        return Reply.ok(page);
    }

    /** The events others can see (a paid event once its fee is paid), in the order they were published. */
    private static List<Map<String, String>> published() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> ev : Store.where("events")) {
            if ("1".equals(EventApi.detail(ev, null).get("event_check_status"))) list.add(ev);
        }
        return list;
    }

    /** Whether an event goes on during a day (from its start day to its end day). */
    private static boolean onDay(Map<String, String> ev, LocalDate day) {
        LocalDate start = date(ev.get("start_time")), end = date(ev.get("end_time"));
        if (start == null) return false;
        if (end == null || end.isBefore(start)) end = start;
        return !day.isBefore(start) && !day.isAfter(end);
    }

    private static LocalDate date(String s) {
        Matcher m = DAY.matcher(s == null ? "" : s.trim());
        if (!m.lookingAt()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A seed picture (a plain coloured PNG, the colour from its name), served back by URL. */
    private static String picture(String name) {
        return pictures.computeIfAbsent(name, n -> {
            try {
                BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((n.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return Store.saveFile(out.toByteArray());
            } catch (Exception | LinkageError e) {
                return ""; // no picture: the app shows its placeholder
            }
        });
    }
}
