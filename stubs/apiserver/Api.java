/*
 * Serves every route from one TreeMap that the area classes fill through register. Each handler
 * turns a Req into a reply object or throws Fail with a code and message. A Req resolves its user
 * only when user_id names a users row whose token equals the token param; otherwise me() refuses
 * with 202 and uid() is 0. The view helpers read marks, comments, graffiti and users from the
 * Store on each call, so counts such as like_num or fans_num reflect the tables at that moment.
 * pageData rounds page_total up with a floor of 1: for example, 25 rows at pagesize 10 give 3
 * pages, and 0 rows give 1 page.
 */
package apiserver;

import apiserver.Store.Rec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend: what every endpoint shares. The request (form or
 * multipart params, uploads, the signed-in user), the failure codes the app branches on, paging as
 * the app reads it, and the JSON views of users, posts, comments and graffiti.
 */
public class Api {
    public interface Handler { Object handle(Req r); }

    /** Answered as {"code": code, "msg": msg}: 202 no session, 203 no data, 20002 bad params, 20004 not found or not yours, 20005 already done. */
    public static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Every endpoint, by path. The area classes register theirs. */
    static Map<String, Handler> routes() {
        Map<String, Handler> routes = new TreeMap<>();
        HallApi.register(routes);
        UserApi.register(routes);
        TopicApi.register(routes);
        ChartletApi.register(routes);
        AppApi.register(routes);
        return routes;
    }

    public static class Req {
        final Store db;
        final Map<String, String> params;
        final Map<String, byte[]> files; // multipart file parts by part name
        final Map<String, String> fileNames;
        final Rec user;

        Req(Store db, Map<String, String> params, Map<String, byte[]> files, Map<String, String> fileNames) {
            this.db = db;
            this.params = params;
            this.files = files;
            this.fileNames = fileNames;
            Rec u = db.get("users", s("user_id"));
            this.user = u != null && u.str("token").equals(s("token")) ? u : null;
        }

        String s(String k) { String v = params.get(k); return v == null ? "" : v; }
        boolean has(String k) { return !s(k).isEmpty(); }
        long n(String k, long def) { try { return has(k) ? Long.parseLong(s(k).trim()) : def; } catch (NumberFormatException e) { return def; } }
        /** The signed-in user, or 202 for endpoints that need one. */
        Rec me() { if (user == null) throw new Fail(202, "请先登录"); return user; }
        long uid() { return user == null ? 0 : user.id(); }
        /** A required param naming a row of the table, or 20002/notFound. */
        Rec need(String param, String table, int notFound) {
            if (!has(param)) throw new Fail(20002, "缺少参数" + param);
            Rec r = db.get(table, s(param));
            if (r == null) throw new Fail(notFound, notFound == 203 ? "内容不存在" : "目标不存在");
            return r;
        }
        /** Stores the upload of a part and returns its URL, or "" when none was sent. */
        String upload(String part) { return files.containsKey(part) ? db.saveFile(fileNames.get(part), files.get(part)) : ""; }
    }

    static Rec m(Object... kv) { return new Rec().with(kv); }

    /** Oldest first (where() gives newest first): options, reasons, stickers in config order. */
    static List<Rec> asc(List<Rec> rows) {
        Collections.reverse(rows);
        return rows;
    }

    static <T> List<Object> map(List<T> items, Function<T, Object> view) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(view.apply(t));
        return out;
    }

    static Rec pageData(long page, long size, int total) {
        return m("page", page, "page_total", Math.max(1, (total + size - 1) / size), "data_total", total, "pagesize", size, "limit", String.valueOf(size));
    }

    static <T> List<T> slice(List<T> all, long page, long size) {
        int from = (int) Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
    }

    /**
     * One page of rows (newest first) as the app reads it: {listKey: [...], page_data, newest_key}.
     * Honours the params page, pagesize and newest_key (on later pages rows newer than the key are
     * left out, so they stay in step with the first; page 1, a reload, starts afresh); 203 when
     * noData203 and there are no rows at all.
     */
    static Rec page(Req r, List<Rec> rows, long defSize, String listKey, boolean noData203, Function<Rec, Object> view) {
        if (noData203 && rows.isEmpty()) throw new Fail(203, "暂无数据");
        long newest = r.n("page", 1) > 1 ? r.n("newest_key", 0) : 0;
        if (newest == 0) for (Rec row : rows) newest = Math.max(newest, row.id());
        List<Rec> kept = new ArrayList<>();
        for (Rec row : rows) if (row.id() <= newest) kept.add(row);
        long page = Math.max(1, r.n("page", 1)), size = Math.max(1, r.n("pagesize", defSize));
        return m(listKey, map(slice(kept, page, size), view), "page_data", pageData(page, size, kept.size()), "newest_key", String.valueOf(newest));
    }

    static int mark(Req r, String kind, Object target) {
        return r.db.first("marks", "kind", kind, "user_id", r.uid(), "target_id", target) == null ? 0 : 1;
    }

    /** Sets or clears the signed-in user's mark (like, follow, praise...); 20005 when it is already so. */
    static Rec toggle(Req r, String kind, long target, boolean on, String alreadyMsg) {
        long uid = r.me().id();
        if (mark(r, kind, target) == (on ? 1 : 0)) throw new Fail(20005, alreadyMsg);
        if (on) r.db.add("marks", "kind", kind, "user_id", uid, "target_id", target);
        else r.db.remove("marks", "kind", kind, "user_id", uid, "target_id", target);
        return m();
    }

    /** Tells a user about something another user did (notice types: 2 hi, 3 follow, 4 like, 5 comment, 6 reply, 7 graffito praise). */
    static void notice(Req r, Object toUser, int type, Object postId) {
        if (!Store.key(toUser).equals(String.valueOf(r.uid()))) r.db.add("notices", "user_id", toUser, "t", type, "c", "", "relevance_user_id", r.uid(), "pet_album_id", postId, "isr", 0);
    }

    static Rec user(Req r, Rec u) {
        if (u == null) return m();
        long likes = 0;
        for (Rec p : r.db.where("posts", "user_id", u.id())) likes += r.db.count("marks", "kind", "like", "target_id", p.id());
        return m("id", u.id(), "nick", u.str("nick"), "avatar", u.str("avatar"), "gender", u.num("gender"), "province", u.str("province"), "city", u.str("city"),
                "is_attention", mark(r, "follow", u.id()), "is_fans", r.db.first("marks", "kind", "follow", "user_id", u.id(), "target_id", r.uid()) == null ? 0 : 1,
                "attention_num", r.db.count("marks", "kind", "follow", "user_id", u.id()), "fans_num", r.db.count("marks", "kind", "follow", "target_id", u.id()), "be_like_num", likes);
    }

    static Rec userById(Req r, Object id) {
        return user(r, r.db.get("users", id));
    }

    /** Users who marked a target (likers, praisers, fans), newest first. */
    static List<Rec> markers(Req r, String kind, Object target) {
        List<Rec> out = new ArrayList<>();
        for (Rec k : r.db.where("marks", "kind", kind, "target_id", target)) {
            Rec u = r.db.get("users", k.get("user_id"));
            if (u != null) out.add(u);
        }
        return out;
    }

    /** Any comment (album, pick_album, topic, article), in the union of the shapes the screens read. */
    static Rec comment(Req r, Rec c) {
        Rec replied = r.db.first("comments", "id", c.num("reply_id"), "kind", c.get("kind"));
        Rec repliedUser = replied == null ? null : r.db.get("users", replied.get("user_id"));
        Rec vote = c.str("kind").equals("topic") ? r.db.first("votes", "topic_id", c.get("target_id"), "user_id", c.get("user_id")) : null;
        Rec option = vote == null ? null : r.db.get("topic_options", vote.get("option_id"));
        return m("id", c.id(), "content", c.str("content"), "past_time", Store.pastTime(c.str("create_time")), "create_time", c.str("create_time"),
                "user_id", c.num("user_id"), "user", userById(r, c.get("user_id")), "reply_id", c.num("reply_id"),
                "reply_nick", repliedUser == null ? "" : repliedUser.str("nick"),
                "reply", repliedUser == null ? m() : m("id", replied.id(), "nick", repliedUser.str("nick"), "user", user(r, repliedUser)),
                "top_num", r.db.count("marks", "kind", "comment_top", "target_id", c.id()), "is_top", mark(r, "comment_top", c.id()),
                "topic_option_id", option == null ? "" : String.valueOf(option.id()), "option_name", option == null ? "" : option.str("name"));
    }

    static List<Rec> comments(Req r, String kind, Object target) {
        return r.db.where("comments", "kind", kind, "target_id", target);
    }

    /** Adds a comment or reply (reply_id) of the signed-in user; returns {comment_id, comment}. */
    /** A page of a target's comments as a detail reply embeds it (pagesize = comment_pagesize). */
    static Rec commentPage(Req r, String kind, long target) {
        r.params.put("pagesize", r.s("comment_pagesize"));
        return page(r, comments(r, kind, target), 10, "comment_list", false, x -> comment(r, x));
    }

    static Rec addComment(Req r, String kind, long target) {
        if (!r.has("content")) throw new Fail(20002, "评论内容不能为空");
        Rec c = r.db.add("comments", "kind", kind, "target_id", target, "user_id", r.me().id(), "content", r.s("content"), "reply_id", r.n("reply_id", 0));
        return m("comment_id", String.valueOf(c.id()), "comment", comment(r, c));
    }

    static final int GRAFFITO_PAGE = 3;

    static Rec graffito(Req r, Rec g) {
        return m("id", g.id(), "pet_album_id", g.num("pet_album_id"), "user", userById(r, g.get("user_id")), "chartlet_list", g.get("chartlet_list"),
                "top_num", r.db.count("marks", "kind", "graffito_top", "target_id", g.id()), "is_top", mark(r, "graffito_top", g.id()),
                "name", "", "description", "", "type", 1, "is_hidden", 0, "past_time", Store.pastTime(g.str("create_time")));
    }

    /** A photo post ("pet album") in the union of the list shapes (FindListItem, ListItemAll, SimpleAlbum); detail adds comments and the owner's other posts. */
    static Rec post(Req r, Rec p, boolean detail) {
        List<Rec> graffiti = r.db.where("graffiti", "pet_album_id", p.id());
        List<Rec> comments = comments(r, "album", p.id());
        Rec out = m("id", p.id(), "type", p.num("type") == 0 ? 1 : p.num("type"), "picture", p.str("picture"), "video", p.str("video"), "video_duration", p.get("video_duration") == null ? 0 : p.get("video_duration"),
                "voice", p.str("voice"), "voice_duration", p.num("voice_duration"), "word", p.str("word"), "past_time", Store.pastTime(p.str("create_time")), "create_time", p.str("create_time"),
                "like_num", r.db.count("marks", "kind", "like", "target_id", p.id()), "is_like", mark(r, "like", p.id()), "comment_num", comments.size(),
                "is_owner", p.num("user_id") == r.uid() ? 1 : 0, "is_ban_graffito", p.num("is_ban_graffito"), "pet_id", p.num("pet_id"), "user", userById(r, p.get("user_id")),
                "like_list", map(slice(markers(r, "like", p.id()), 1, 10), u -> user(r, u)),
                "graffito_list", map(slice(graffiti, 1, GRAFFITO_PAGE), g -> graffito(r, g)), "graffito_list_count", graffiti.size(),
                "graffito_page_data", pageData(1, GRAFFITO_PAGE, graffiti.size()), "jump_type", 0, "pet_album_id", p.id());
        if (detail) {
            List<Rec> others = r.db.where("posts", "user_id", p.get("user_id"));
            others.remove(p);
            out.with("comment_list", map(slice(comments, 1, 10), c -> comment(r, c)), "comment_page_data", pageData(1, 10, comments.size()),
                    "rand_user_album_list", map(slice(others, 1, 4), o -> m("id", o.id(), "picture", o.str("picture"))));
        }
        return out;
    }

    static final Pattern BIRTH_DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})"); // the editor sends e.g. 2016-1-2

    static Rec pet(Req r, Rec p) {
        Rec breed = r.db.get("breeds", p.get("pet_breed_id"));
        String birth = p.str("birth_date");
        Matcher d = BIRTH_DATE.matcher(birth);
        boolean date = d.matches();
        int age = date ? Math.max(0, Integer.parseInt(Store.now().substring(0, 4)) - Integer.parseInt(d.group(1))) : 0;
        return m("id", p.id(), "nick", p.str("nick"), "avatar", p.str("avatar"), "gender", p.num("gender"), "type", p.num("type"), "birth_date", birth,
                "format_birth_date", date ? d.group(1) + "年" + d.group(2) + "月" + d.group(3) + "日" : birth, "age", age,
                "pet_breed_id", p.num("pet_breed_id"), "breed_name", breed == null ? "" : breed.str("name"), "count", r.db.count("posts", "pet_id", p.id()));
    }
}
