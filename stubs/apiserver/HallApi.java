package apiserver;

import static apiserver.Api.*;

import apiserver.Store.Rec;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the stand-in for the app's backend: photo posts ("pet albums"), the home feeds, likes, comments, graffiti and reports. */
class HallApi {
    static void register(Map<String, Handler> routes) {
        // feeds (TabRecommendFragment): page, pagesize; 203 when empty; the feed ad on page 1
        routes.put("/v1/hallrecommendlist", r -> feed(r, r.db.where("posts")));
        routes.put("/v1/hallattentionlist", r -> {
            List<Rec> posts = new ArrayList<>();
            r.me(); // 202 when signed out
            for (Rec p : r.db.where("posts")) if (mark(r, "follow", p.get("user_id")) == 1) posts.add(p);
            return feed(r, posts);
        });
        routes.put("/v1/hallvoicelist", r -> {
            List<Rec> posts = new ArrayList<>();
            for (Rec p : r.db.where("posts")) if (!p.str("voice").isEmpty()) posts.add(p);
            return feed(r, posts);
        });
        routes.put("/v1/hallvideolist", r -> feed(r, r.db.where("posts", "type", 2)));
        // popular grid (HotFragment): most liked first, the first three fill the header tiles; ad with its location on page 1
        routes.put("/v1/hallhotlist", r -> {
            List<Rec> posts = r.db.where("posts");
            posts.sort((a, b) -> Integer.compare(r.db.count("marks", "kind", "like", "target_id", b.id()), r.db.count("marks", "kind", "like", "target_id", a.id())));
            return withAd(r, page(r, posts, 15, "list", false, p -> post(r, p, false)), "hot");
        });
        // all pets (AllFragment): pet_breed_id 0 = every breed
        routes.put("/v1/hallalllist", r -> {
            List<Rec> posts = new ArrayList<>();
            for (Rec p : r.db.where("posts")) {
                Rec pet = r.db.get("pets", p.get("pet_id"));
                if (r.n("pet_breed_id", 0) == 0 || pet != null && pet.num("pet_breed_id") == r.n("pet_breed_id", 0)) posts.add(p);
            }
            return page(r, posts, 15, "list", false, p -> post(r, p, false));
        });
        // one post (PetDetailActivity): the post itself is the data; 203 when it is gone
        routes.put("/v1/halldetail", r -> post(r, r.need("pet_album_id", "posts", 203), true));
        routes.put("/v1/hallcommentlist", r -> page(r, comments(r, "album", r.need("pet_album_id", "posts", 203).id()), 10, "list", false, c -> comment(r, c)));
        routes.put("/v1/hallgraffitolist", r -> page(r, r.db.where("graffiti", "pet_album_id", r.need("pet_album_id", "posts", 20004).id()), GRAFFITO_PAGE, "list", false, g -> graffito(r, g)));
        routes.put("/v1/halllikelist", r -> page(r, markers(r, "like", r.need("pet_album_id", "posts", 20004).id()), 20, "list", true, u -> user(r, u)));
        routes.put("/v1/fnpetalbumlike", r -> {
            Rec p = r.need("pet_album_id", "posts", 20004);
            toggle(r, "like", p.id(), true, "已经喜欢过了");
            notice(r, p.get("user_id"), 4, p.id());
            return m("like_num", r.db.count("marks", "kind", "like", "target_id", p.id()));
        });
        routes.put("/v1/fnpetalbumunlike", r -> toggle(r, "like", r.need("pet_album_id", "posts", 20004).id(), false, "已经取消喜欢了"));
        routes.put("/v1/fnpetalbumcommentadd", r -> {
            Rec p = r.need("pet_album_id", "posts", 20004);
            Rec c = addComment(r, "album", p.id());
            notice(r, p.get("user_id"), 5, p.id());
            Rec replied = r.db.get("comments", r.n("reply_id", 0));
            if (replied != null) notice(r, replied.get("user_id"), 6, p.id());
            return c;
        });
        routes.put("/v1/fnpetalbumdelete", r -> {
            Rec p = r.need("pet_album_id", "posts", 20004);
            if (p.num("user_id") != r.me().id()) throw new Fail(20004, "只能删除自己的照片");
            r.db.remove("posts", "id", p.id());
            return m();
        });
        routes.put("/v1/fnpetalbumreportadd", r -> report(r, "pet_album", r.need("pet_album_id", "posts", 20004)));
        routes.put("/v1/fnpetalbumgraffitoreportadd", r -> report(r, "graffito", r.need("pet_album_graffito_id", "graffiti", 20004)));
        routes.put("/v1/fnpetalbumgraffitotop", r -> {
            Rec g = r.need("pet_album_graffito_id", "graffiti", 20004);
            toggle(r, "graffito_top", g.id(), true, "已经赞过了");
            notice(r, g.get("user_id"), 7, g.get("pet_album_id"));
            return m();
        });
        routes.put("/v1/fnpetalbumgraffitountop", r -> toggle(r, "graffito_top", r.need("pet_album_graffito_id", "graffiti", 20004).id(), false, "已经取消赞了"));
        // publish (EditPhotoActivity type 1: picture[, voice], word, graffito; MainActivity type 2: picture, video) -> {id, picture}
        routes.put("/v1/fnpetalbumaddv2", r -> {
            long uid = r.me().id();
            String picture = r.upload("picture");
            if (picture.isEmpty()) throw new Fail(20002, "请选择图片");
            Rec pet = r.db.get("pets", r.s("pet_id"));
            Rec p = r.db.add("posts", "user_id", uid, "pet_id", pet != null && pet.num("user_id") == uid ? pet.id() : 0, "type", r.n("type", 1), "picture", picture,
                    "video", r.upload("video"), "video_duration", r.has("video_duration") ? Double.parseDouble(r.s("video_duration")) : 0, "voice", r.upload("voice"),
                    "voice_duration", r.n("voice_duration", 0), "word", r.s("word"), "is_ban_graffito", r.n("is_ban_graffito", 0), "picture_hash", r.s("picture_hash"));
            if (r.has("graffito")) r.db.add("graffiti", "pet_album_id", p.id(), "user_id", uid, "chartlet_list", chartlets(r));
            return m("id", p.id(), "picture", picture);
        });
        // graffiti of the signed-in user on a post (EditPhotoActivity)
        routes.put("/v1/fnpetalbumgraffitov2status", r -> {
            Rec g = r.db.first("graffiti", "pet_album_id", r.need("pet_album_id", "posts", 20004).id(), "user_id", r.me().id());
            return g == null ? m("is_exists", 0) : m("is_exists", 1, "graffito", graffito(r, g));
        });
        routes.put("/v1/fnpetalbumgraffitov2addv2", r -> {
            Rec p = r.need("pet_album_id", "posts", 20004);
            if (p.num("is_ban_graffito") == 1) throw new Fail(20004, "该照片禁止涂鸦");
            Rec g = r.db.add("graffiti", "pet_album_id", p.id(), "user_id", r.me().id(), "chartlet_list", chartlets(r));
            return m("id", g.id());
        });
        routes.put("/v1/fnpetalbumgraffitov2editv2", r -> {
            Rec g = r.need("id", "graffiti", 20004);
            if (g.num("user_id") != r.me().id()) throw new Fail(20004, "只能修改自己的涂鸦");
            g.put("chartlet_list", chartlets(r));
            return m("id", g.id());
        });
    }

    static Rec feed(Req r, List<Rec> posts) {
        return withAd(r, page(r, posts, 5, "list", true, p -> post(r, p, false)), "feed");
    }

    /** The ad of the place goes with page 1. */
    static Rec withAd(Req r, Rec out, String place) {
        Rec ad = r.db.first("ads", "place", place);
        return r.n("page", 1) == 1 && ad != null ? out.with("ad", ad) : out;
    }

    static Rec report(Req r, String kind, Rec target) {
        if (r.db.first("reports", "kind", kind, "target_id", target.id(), "user_id", r.me().id()) != null) throw new Fail(20005, "已经举报过了");
        r.db.add("reports", "kind", kind, "target_id", target.id(), "user_id", r.uid(), "reason", r.s("reason"));
        return m();
    }

    /** The graffito param: the JSON list of stickers (ChartletData) the editor sends. */
    static List<Object> chartlets(Req r) {
        List<Object> l = Store.GSON.fromJson(r.s("graffito"), new TypeToken<List<Object>>() {}.getType());
        return l == null ? new ArrayList<>() : l;
    }
}
