package apiserver;

import static apiserver.Api.*;

import apiserver.Store.Rec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the stand-in for the app's backend: special topics ("picks") and their photos, vote topics, articles. */
class TopicApi {
    static void register(Map<String, Handler> routes) {
        // topic tab (TopicFragment): first page of picks with slides, hot vote topics and articles; then picklist pages
        routes.put("/v1/pick", r -> {
            List<Object> slides = new ArrayList<>();
            for (Rec s : r.db.where("slides")) slides.add(m("id", s.id(), "pick_id", s.num("pick_id"), "picture", s.str("picture"), "top_list", map(markers(r, "pick_top", s.get("pick_id")), u -> user(r, u))));
            return page(r, r.db.where("picks"), 5, "pick_list", false, p -> pick(r, p)).with("slide_list", slides,
                    "topic_title", "热门话题", "topic_list", map(slice(r.db.where("topics"), 1, 3), t -> topic(r, t, false)),
                    "article_title", "养宠知识", "article_list", map(slice(r.db.where("articles", "is_recommend", 1), 1, 4), a -> article(r, a)));
        });
        routes.put("/v1/picklist", r -> page(r, r.db.where("picks"), 5, "list", false, p -> pick(r, p)));
        // one pick: TopicNewFragment (album_pagesize: photos as objects) or TopicActivity (pagesize: photos as picture URLs)
        routes.put("/v2/pickdetail", r -> {
            Rec p = r.need("pick_id", "picks", 203);
            boolean objects = r.has("album_pagesize");
            if (objects) r.params.put("pagesize", r.s("album_pagesize"));
            Rec out = pickAlbums(r, p, !objects, false);
            List<Object> tops = map(slice(markers(r, "pick_top", p.id()), 1, r.n("album_top_num", 20)), u -> user(r, u));
            return out.with("album_list", out.remove("list"), "album_page_data", out.get("page_data"), "newest_album_key", out.get("newest_key"),
                    "pick", pick(r, p), "top_list", tops, "album_top_list_user_list", tops);
        });
        // photos of a pick: objects when the caller pages with newest_key (TopicNewFragment), else picture URLs (TopicActivity); 203 when none
        routes.put("/v2/pickalbumlist", r -> pickAlbums(r, r.need("pick_id", "picks", 20004), !r.has("newest_key"), true));
        routes.put("/v1/fnpicktop", r -> toggle(r, "pick_top", r.need("pick_id", "picks", 20004).id(), true, "已经赞过了"));
        routes.put("/v1/fnpickuntop", r -> toggle(r, "pick_top", r.need("pick_id", "picks", 20004).id(), false, "已经取消赞了"));
        routes.put("/v2/picktoplist", r -> page(r, markers(r, "pick_top", r.need("pick_id", "picks", 20004).id()), 20, "list", true, u -> user(r, u)));
        routes.put("/v1/fnpickalbumadd", r -> {
            Rec p = r.need("pick_id", "picks", 20004);
            String picture = r.upload("picture");
            if (picture.isEmpty()) throw new Fail(20002, "请选择图片");
            Rec a = r.db.add("pick_albums", "pick_id", p.id(), "user_id", r.me().id(), "picture", picture, "picture_width", 640, "picture_height", 640);
            return m("id", a.id(), "picture", picture);
        });
        // one photo of a pick (TopicPictureDetailFragment, CommentListFragment)
        routes.put("/v2/pickalbumdetail", r -> {
            Rec a = r.need("pick_album_id", "pick_albums", 203);
            Rec c = commentPage(r, "pick_album", a.id());
            return c.with("album", pickAlbum(r, a), "comment_page_data", c.remove("page_data"), "newest_comment_key", c.remove("newest_key"));
        });
        routes.put("/v2/pickalbumcommentlist", r -> page(r, comments(r, "pick_album", r.need("pick_album_id", "pick_albums", 20004).id()), 10, "list", true, c -> comment(r, c)));
        routes.put("/v2/pickalbumcommentadd", r -> addComment(r, "pick_album", r.need("pick_album_id", "pick_albums", 20004).id()));
        routes.put("/v2/pickalbumtop", r -> toggle(r, "pick_album_top", r.need("pick_album_id", "pick_albums", 20004).id(), true, "已经赞过了"));
        routes.put("/v2/pickalbumuntop", r -> toggle(r, "pick_album_top", r.need("pick_album_id", "pick_albums", 20004).id(), false, "已经取消赞了"));
        routes.put("/v2/pickalbumtoplist", r -> page(r, markers(r, "pick_album_top", r.need("pick_album_id", "pick_albums", 20004).id()), 20, "list", true, u -> user(r, u)));

        // vote topics (TopicListActivity, TopicDetailActivity, TopicDetailAdapter)
        routes.put("/v2/topiclist", r -> page(r, r.db.where("topics"), 5, "list", false, t -> topic(r, t, false)));
        routes.put("/v2/topicdetail", r -> {
            return m("topic", topic(r, r.need("topic_id", "topics", 203), true));
        });
        routes.put("/v2/topiccommentlist", r -> page(r, comments(r, "topic", r.need("topic_id", "topics", 20004).id()), 10, "list", false, c -> comment(r, c)));
        routes.put("/v2/topiccommentadd", r -> addComment(r, "topic", r.need("topic_id", "topics", 20004).id()));
        routes.put("/v2/topicoptionvoteadd", r -> {
            Rec t = r.need("topic_id", "topics", 20004);
            Rec o = r.need("option_id", "topic_options", 20004);
            if (o.num("topic_id") != t.id()) throw new Fail(20004, "选项不存在");
            if (r.db.first("votes", "topic_id", t.id(), "user_id", r.me().id()) != null) throw new Fail(20005, "已经投过票了");
            r.db.add("votes", "topic_id", t.id(), "user_id", r.uid(), "option_id", o.id());
            return m();
        });
        routes.put("/v2/topiccommenttop", r -> toggle(r, "comment_top", r.need("comment_id", "comments", 20004).id(), true, "已经赞过了"));
        routes.put("/v2/topiccommentuntop", r -> toggle(r, "comment_top", r.need("comment_id", "comments", 20004).id(), false, "已经取消赞了"));

        // articles (ArticleTagFragment: tag_id, or the recommended tab; ArticleDetailActivity)
        routes.put("/v2/articlelist", r -> page(r, r.db.where("articles", "tag_id", r.n("tag_id", 0)), 15, "list", false, a -> article(r, a)));
        routes.put("/v2/articlerecommendlist", r -> page(r, r.db.where("articles", "is_recommend", 1), 15, "list", false, a -> article(r, a)));
        routes.put("/v2/articledetail", r -> {
            Rec a = r.need("article_id", "articles", 203);
            a.put("click_num", a.num("click_num") + 1);
            Rec c = commentPage(r, "article", a.id());
            List<Rec> more = r.db.where("articles", "tag_id", a.get("tag_id"));
            more.remove(a);
            Rec ad = r.db.first("ads", "place", "article");
            return m("article", article(r, a).with("content", a.str("content"), "top_num", r.db.count("marks", "kind", "article_top", "target_id", a.id()),
                    "is_top", mark(r, "article_top", a.id()), "comment_num", ((Rec) c.get("page_data")).get("data_total"), "comment_list", c.get("comment_list"),
                    "comment_page_data", c.get("page_data"), "newest_comment_key", c.get("newest_key")),
                    "recommend_list", map(slice(more, 1, 3), x -> m("id", x.id(), "title", x.str("title"))), "ad", ad == null ? m() : ad);
        });
        routes.put("/v2/articlecommentlist", r -> page(r, comments(r, "article", r.need("article_id", "articles", 20004).id()), 10, "list", false, c -> comment(r, c)));
        routes.put("/v2/articlecommentadd", r -> addComment(r, "article", r.need("article_id", "articles", 20004).id()));
        routes.put("/v2/articletop", r -> toggle(r, "article_top", r.need("article_id", "articles", 20004).id(), true, "已经赞过了"));
        routes.put("/v2/articleuntop", r -> toggle(r, "article_top", r.need("article_id", "articles", 20004).id(), false, "已经取消赞了"));
    }

    /** A pick in the union of Pick and PickListItem. */
    static Rec pick(Req r, Rec p) {
        List<Rec> albums = r.db.where("pick_albums", "pick_id", p.id());
        long tops = 0;
        Rec best = null;
        int bestTops = -1;
        for (Rec a : albums) {
            int n = r.db.count("marks", "kind", "pick_album_top", "target_id", a.id());
            tops += n;
            if (n > bestTops) {
                best = a;
                bestTops = n;
            }
        }
        return m("id", p.id(), "name", p.str("name"), "intro", p.str("intro"), "banner", p.str("banner"), "count", albums.size(),
                "top_num", r.db.count("marks", "kind", "pick_top", "target_id", p.id()), "is_top", mark(r, "pick_top", p.id()),
                "album_top_sum_num", String.valueOf(tops), "album_click_sum_num", 0, "top_album", best == null ? "" : best.str("picture"),
                "album_list", map(slice(albums, 1, 3), a -> m("id", a.id(), "picture", a.str("picture"))));
    }

    static Rec pickAlbums(Req r, Rec p, boolean urls, boolean noData203) {
        return page(r, r.db.where("pick_albums", "pick_id", p.id()), 12, "list", noData203, a -> urls ? a.str("picture") : pickAlbum(r, a));
    }

    /** A photo of a pick in the union of TopicListAlbum and TopicDetailPicture. */
    static Rec pickAlbum(Req r, Rec a) {
        List<Rec> comments = comments(r, "pick_album", a.id());
        return m("id", a.id(), "pick_id", a.num("pick_id"), "user_id", a.num("user_id"), "user", userById(r, a.get("user_id")), "picture", a.str("picture"),
                "picture_width", a.get("picture_width"), "picture_height", a.get("picture_height"), "top_num", r.db.count("marks", "kind", "pick_album_top", "target_id", a.id()),
                "is_top", mark(r, "pick_album_top", a.id()), "create_time", a.str("create_time"), "past_time", Store.pastTime(a.str("create_time")),
                "comment_list", map(slice(comments, 1, 2), c -> m("content", c.str("content"), "user", userById(r, c.get("user_id")))));
    }

    /** A vote topic; detail adds options with votes, hot and newest comments. */
    static Rec topic(Req r, Rec t, boolean detail) {
        int votes = r.db.count("votes", "topic_id", t.id());
        Rec out = m("id", t.id(), "title", t.str("title"), "join_num", votes, "list_picture", t.str("list_picture"));
        if (!detail) return out;
        List<Object> options = new ArrayList<>();
        for (Rec o : asc(r.db.where("topic_options", "topic_id", t.id()))) {
            int n = r.db.count("votes", "option_id", o.id());
            options.add(m("id", String.valueOf(o.id()), "name", o.str("name"), "vote_num", n, "scale", votes == 0 ? 0 : n * 100 / votes));
        }
        List<Rec> hot = new ArrayList<>();
        for (Rec c : comments(r, "topic", t.id())) if (r.db.count("marks", "kind", "comment_top", "target_id", c.id()) > 0) hot.add(c);
        Rec c = commentPage(r, "topic", t.id());
        for (String k : new String[] {"intro", "icon", "picture", "picture1", "picture2", "banner"}) out.put(k, t.str(k));
        return out.with("is_vote", r.db.first("votes", "topic_id", t.id(), "user_id", r.uid()) == null ? 0 : 1, "option_list", options,
                "comment_num", ((Rec) c.get("page_data")).get("data_total"), "comment_list", c.get("comment_list"), "comment_page_data", c.get("page_data"),
                "comment_hot_list", map(slice(hot, 1, 3), x -> comment(r, x)));
    }

    static Rec article(Req r, Rec a) {
        return m("id", a.id(), "tag_id", a.num("tag_id"), "title", a.str("title"), "picture1", a.str("picture1"), "click_num", a.num("click_num"),
                "admin_nick", a.str("admin_nick"), "create_time", a.str("create_time"));
    }
}
