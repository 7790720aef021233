package apiserver;

import static apiserver.Api.*;

import apiserver.Store.Rec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the stand-in for the app's backend: the sticker ("chartlet") config, sticker pages, use counts and unlocks. */
class ChartletApi {
    static void register(Map<String, Handler> routes) {
        // EditPhotoActivity caches this config; DownloadFontService takes font[0]; GraffitoChooseFragment reads chartlet.group_list
        routes.put("/v2/chartletconfig", r -> {
            List<Object> groups = new ArrayList<>(), combinations = new ArrayList<>(), groupList = new ArrayList<>();
            for (Rec g : asc(r.db.where("chartlet_groups"))) groups.add(m("id", g.id(), "name", g.str("name"), "picture", g.str("picture"), "tag_list", map(tags(r, g.id()), t -> tag(r, t))));
            for (Rec c : asc(r.db.where("combinations"))) combinations.add(m("id", c.id(), "name", c.str("name"), "picture", c.str("picture"), "sort", c.num("sort"),
                    "use_num", String.valueOf(c.num("use_num")), "is_lock", lock(r, c, "unlock_combination", c.id()),
                    "content", m("chartlet_list", c.get("chartlet_list"))));
            for (Rec t : tags(r, null)) groupList.add(m("id", t.id(), "name", t.str("name"), "description", t.str("intro"), "type", 1, "is_hidden", 0,
                    "chartlet_list", map(asc(r.db.where("chartlets", "tag_id", t.id())), c -> chartlet(r, c))));
            return m("config", m("share_url", r.db.settings.str("share_url"), "combination", combinations, "chartlet", groups,
                    "series", m("tag_list", map(tags(r, 0L), t -> tag(r, t))), "bubble", map(asc(r.db.where("chartlets", "type", 2)), c -> chartlet(r, c)),
                    "font", map(asc(r.db.where("fonts")), f -> m("id", f.id(), "name", f.str("name"), "picture", f.str("picture"), "sort", f.num("sort"),
                            "download", f.str("download"), "create_time", f.str("create_time")))),
                    "chartlet", m("update_time", r.db.settings.str("chartlet_update_time"), "group_list", groupList));
        });
        // stickers of a tag (ExpressionInnerFragment, TagMenuDialog): locked ones stay locked until the user unlocks the tag
        routes.put("/v2/chartletlist", r -> m("chartlet_list", map(asc(r.db.where("chartlets", "tag_id", r.need("chartlet_tag_id", "chartlet_tags", 20004).id())), c -> chartlet(r, c))));
        routes.put("/v2/chartletuse", r -> {
            Rec c = r.need("chartlet_id", "chartlets", 20004);
            c.put("use_num", c.num("use_num") + 1);
            Rec t = r.db.get("chartlet_tags", c.get("tag_id"));
            if (t != null) t.put("use_num", t.num("use_num") + 1);
            return m();
        });
        routes.put("/v2/chartletcombinationuse", r -> {
            Rec c = r.need("chartlet_combination_id", "combinations", 20004);
            c.put("use_num", c.num("use_num") + 1);
            return m();
        });
        routes.put("/v2/chartletcombinationunlock", r -> toggle(r, "unlock_combination", r.need("chartlet_combination_id", "combinations", 20004).id(), true, "已经解锁了"));
        routes.put("/v2/chartlettagunlock", r -> toggle(r, "unlock_tag", r.need("chartlet_tag_id", "chartlet_tags", 20004).id(), true, "已经解锁了"));
    }

    /** Tags of a sticker group in sort order (group 0: the series); null: every tag. */
    static List<Rec> tags(Req r, Long group) {
        List<Rec> l = group == null ? r.db.where("chartlet_tags") : r.db.where("chartlet_tags", "group_id", group);
        l.sort((a, b) -> Long.compare(a.num("sort"), b.num("sort")));
        return l;
    }

    /** 1 while a locked item stays locked: the user has not unlocked its target. */
    static int lock(Req r, Rec x, String unlockKind, Object target) {
        return x.num("is_lock") == 1 && mark(r, unlockKind, target) == 0 ? 1 : 0;
    }

    static Rec tag(Req r, Rec t) {
        return m("id", t.id(), "name", t.str("name"), "intro", t.str("intro"), "picture", t.str("picture"), "sort", t.num("sort"),
                "use_num", String.valueOf(t.num("use_num")), "is_lock", lock(r, t, "unlock_tag", t.id()));
    }

    static Rec chartlet(Req r, Rec c) {
        Rec out = m("is_lock", lock(r, c, "unlock_tag", c.get("tag_id")), "is_delete", 0);
        for (String k : new String[] {"id", "type", "name", "picture", "word", "rect_upper_left_x", "rect_upper_left_y", "rect_width", "rect_height", "sort", "is_new", "create_time"})
            if (c.get(k) != null) out.put(k, c.get(k));
        return out;
    }
}
