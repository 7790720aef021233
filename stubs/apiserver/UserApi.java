package apiserver;

import static apiserver.Api.*;

import apiserver.Store.Rec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Part of the stand-in for the app's backend: users and their pages, follows, pets and breeds, albums, notices. */
class UserApi {
    static void register(Map<String, Handler> routes) {
        // sign-in by phone (LoginActivity): the user of that phone, made on first sign-in without a nick (the app then asks for the profile)
        // and with the account's default pet (type 1, no nick), which the publish steps expect
        routes.put("/v1/fnlogin", r -> {
            if (!r.has("phone")) throw new Fail(20002, "请输入手机号");
            Rec u = r.db.first("users", "phone", r.s("phone"));
            if (u == null) {
                u = r.db.add("users", "phone", r.s("phone"), "nick", "", "avatar", "", "token", "token-" + java.util.UUID.randomUUID());
                r.db.add("pets", "user_id", u.id(), "nick", "", "type", 1);
            }
            return m("user", self(r, u));
        });
        // the signed-in user (RegisterAddInfoFragment, MyReceiver)
        routes.put("/v1/fnuser", r -> m("user", self(r, r.me())));
        routes.put("/v1/fnuseredit", r -> {
            Rec u = r.me();
            for (String k : new String[] {"nick", "gender", "province", "city", "district", "street", "street_number", "formatted_address", "latitude", "longitude", "jpush_token"})
                if (r.has(k)) u.put(k, k.equals("gender") ? (Object) r.n(k, 0) : r.s(k));
            if (r.files.containsKey("avatar")) u.put("avatar", r.upload("avatar"));
            return m("user", self(r, u));
        });
        routes.put("/v1/fnuseravataredit", r -> {
            Rec u = r.me();
            if (!r.files.containsKey("avatar")) throw new Fail(20002, "请选择头像");
            u.put("avatar", r.upload("avatar"));
            return m("avatar", u.str("avatar"));
        });
        routes.put("/v1/fnuserattention", r -> follow(r, true));
        routes.put("/v1/fnuserunattention", r -> follow(r, false));
        routes.put("/v1/usercentersayhi", r -> {
            Rec u = r.need("target_user_id", "users", 20004);
            toggle(r, "sayhi", u.id(), true, "已经打过招呼了");
            notice(r, u.id(), 2, 0);
            return m();
        });
        // a user's page (PersonInfoFragment): target_user_id (default: me), page/pagesize of their posts; 203 when the user is gone
        routes.put("/v1/usercenter", r -> {
            Rec u = r.has("target_user_id") ? r.need("target_user_id", "users", 203) : r.me();
            return userPosts(r, u).with("user", user(r, u), "pet_list", map(r.db.where("pets", "user_id", u.id()), p -> pet(r, p)), "is_current", u.id() == r.uid() ? 1 : 0,
                    "is_attention", mark(r, "follow", u.id()), "is_say_hi", mark(r, "sayhi", u.id()),
                    "new_album_list", map(r.db.where("albums", "user_id", u.id()), a -> album(a)));
        });
        routes.put("/v1/usercenteralbumlist", r -> userPosts(r, r.need("target_user_id", "users", 20004)));
        // user lists (UserListActivity): 203 when empty
        routes.put("/v1/usercenterfanslist", r -> page(r, markers(r, "follow", r.need("target_user_id", "users", 20004).id()), 20, "list", true, u -> user(r, u)));
        routes.put("/v1/usercenterattentionlist", r -> {
            List<Rec> users = new ArrayList<>();
            for (Rec k : r.db.where("marks", "kind", "follow", "user_id", r.need("target_user_id", "users", 20004).id())) users.add(r.db.get("users", k.get("target_id")));
            return page(r, users, 20, "list", true, u -> user(r, u));
        });
        routes.put("/v1/usercenterbelikelist", r -> {
            List<Rec> users = new ArrayList<>();
            for (Rec p : r.db.where("posts", "user_id", r.need("target_user_id", "users", 20004).id()))
                for (Rec u : markers(r, "like", p.id())) if (!users.contains(u)) users.add(u);
            return page(r, users, 20, "list", true, u -> user(r, u));
        });
        // users to follow after registering (RegisterCompleteFragment)
        routes.put("/v1/registerrecommendlist", r -> {
            List<Rec> users = new ArrayList<>();
            long me = r.me().id();
            for (Rec u : r.db.where("users")) if (u.id() != me && mark(r, "follow", u.id()) == 0) users.add(u);
            return page(r, users, 10, "list", false, u -> user(r, u));
        });

        // pets (EditPetActivity, MyPetActivity, publish screens)
        // oldest first: the account's first pet (the default one, type 1) leads, as the publish step and the video upload expect
        routes.put("/v1/photographuserpetlist", r -> m("list", map(asc(r.db.where("pets", "user_id", r.me().id())), p -> pet(r, p))));
        routes.put("/v1/fnpet", r -> m("pet", pet(r, r.need("pet_id", "pets", 203))));
        routes.put("/v1/fnpetadd", r -> {
            if (!r.has("nick")) throw new Fail(20002, "请填写宠物昵称");
            Rec p = r.db.add("pets", "user_id", r.me().id(), "type", 2);
            return editPet(r, p);
        });
        routes.put("/v1/fnpetedit", r -> editPet(r, ownPet(r)));
        routes.put("/v1/fnpetdelete", r -> {
            Rec p = ownPet(r);
            r.db.remove("pets", "id", p.id());
            for (Rec post : r.db.where("posts", "pet_id", p.id())) post.put("pet_id", 0);
            return m();
        });
        routes.put("/v1/usercenterpet", r -> petPage(r));
        routes.put("/v1/usercenterpetalbumlist", r -> petPage(r));
        // breeds (ChooseBreedActivity: parent_id 0 -> common list and categories with A-Z children; ChooseBreedSecActivity: parent_id -> children)
        routes.put("/v1/fnpetbreed", r -> {
            if (r.n("parent_id", 0) != 0) return m("list", map(children(r, r.n("parent_id", 0)), b -> breed(b)));
            List<Object> types = new ArrayList<>();
            for (Rec c : children(r, 0)) types.add(breed(c).with("letter_index_list", map(children(r, c.id()), b -> breed(b))));
            return m("common_list", map(r.db.where("breeds", "is_common", 1), b -> breed(b)), "breed", m("type_list", types));
        });

        // albums (AlbumListFragment, AlbumActivity, AddAlbumDialogFragment, AlbumEditDialog, AlbumViewPagerFragment)
        routes.put("/v2/albumadd", r -> {
            if (!r.has("name")) throw new Fail(20002, "请填写相册名");
            return m("album_id", String.valueOf(r.db.add("albums", "user_id", r.me().id(), "name", r.s("name"), "cover", "").id()));
        });
        routes.put("/v2/albumedit", r -> {
            Rec a = ownAlbum(r);
            if (r.has("name")) a.put("name", r.s("name"));
            if (r.files.containsKey("cover")) a.put("cover", r.upload("cover"));
            return album(a).with("album_id", a.id());
        });
        routes.put("/v2/albumimagelist", r -> {
            Rec a = r.need("album_id", "albums", 20004);
            return page(r, r.db.where("album_images", "album_id", a.id()), 20, "list", false, i -> m("id", i.id(), "picture", i.str("picture")))
                    .with("is_current", a.num("user_id") == r.uid() ? 1 : 0);
        });
        routes.put("/v2/albumimageadd", r -> {
            Rec a = ownAlbum(r);
            String picture = r.upload("picture");
            if (picture.isEmpty()) throw new Fail(20002, "请选择图片");
            if (a.str("cover").isEmpty()) a.put("cover", picture);
            return m("id", r.db.add("album_images", "album_id", a.id(), "picture", picture).id(), "picture", picture);
        });
        routes.put("/v2/albumimagedelete", r -> {
            Rec i = r.need("album_image_id", "album_images", 20004);
            Rec a = r.db.get("albums", i.get("album_id"));
            if (a == null || a.num("user_id") != r.me().id()) throw new Fail(20004, "只能删除自己的图片");
            r.db.remove("album_images", "id", i.id());
            return m();
        });

        // notices (MessageFragment, NoticeAdapter): 203 when there are none
        routes.put("/v1/usercenternoticelist", r -> page(r, r.db.where("notices", "user_id", r.me().id()), 10, "list", true, n -> m("id", n.id(), "t", n.num("t"), "c", n.str("c"),
                "isr", n.num("isr"), "past_time", Store.pastTime(n.str("create_time")), "relevance_user", userById(r, n.get("relevance_user_id")),
                "pet_album", r.db.get("posts", n.get("pet_album_id")) == null ? m() : m("id", n.num("pet_album_id"), "picture", r.db.get("posts", n.get("pet_album_id")).str("picture")))));
        routes.put("/v1/fnnoticeread", r -> {
            Rec n = r.need("notice_id", "notices", 20004);
            if (n.num("user_id") != r.me().id()) throw new Fail(20004, "消息不存在");
            n.put("isr", 1);
            return m();
        });
    }

    /** The signed-in user's own record as the app keeps it after sign-in (with token and phone). */
    static Rec self(Req r, Rec u) {
        return user(r, u).with("token", u.str("token"), "phone", u.str("phone"));
    }

    static Rec follow(Req r, boolean on) {
        Rec u = r.need("friend_id", "users", 20004);
        if (u.id() == r.me().id()) throw new Fail(20002, "不能关注自己");
        toggle(r, "follow", u.id(), on, on ? "已经关注过了" : "已经取消关注了");
        if (on) notice(r, u.id(), 3, 0);
        return m();
    }

    static Rec ownPet(Req r) {
        Rec p = r.need("pet_id", "pets", 20004);
        if (p.num("user_id") != r.me().id()) throw new Fail(20004, "不是你的宠物");
        return p;
    }

    static Rec editPet(Req r, Rec p) {
        for (String k : new String[] {"nick", "birth_date"}) if (r.has(k)) p.put(k, r.s(k));
        for (String k : new String[] {"gender", "pet_breed_id"}) if (r.has(k)) p.put(k, r.n(k, 0));
        if (r.files.containsKey("avatar")) p.put("avatar", r.upload("avatar"));
        return m("id", String.valueOf(p.id()));
    }

    /** A post as a tile of a photo grid. */
    static Rec thumb(Rec p) {
        return m("id", p.id(), "picture", p.str("picture"), "type", p.num("type"));
    }

    /** A page of a user's posts, 18 tiles by default. */
    static Rec userPosts(Req r, Rec u) {
        return page(r, r.db.where("posts", "user_id", u.id()), 18, "album_list", false, UserApi::thumb);
    }

    /** A pet's page (MyPetActivity): the pet and a page of its photos. */
    static Rec petPage(Req r) {
        Rec p = r.need("pet_id", "pets", 20004);
        return page(r, r.db.where("posts", "pet_id", p.id()), 12, "album_list", false, UserApi::thumb)
                .with("pet", pet(r, p), "is_owner", p.num("user_id") == r.uid() ? 1 : 0);
    }

    static List<Rec> children(Req r, long parent) {
        List<Rec> l = r.db.where("breeds", "parent_id", parent);
        l.sort(Comparator.comparing((Rec b) -> b.str("letter_index")).thenComparingLong(Rec::id));
        return l;
    }

    static Rec breed(Rec b) {
        return m("id", b.id(), "name", b.str("name"), "icon", b.str("icon"), "letter_index", b.str("letter_index"));
    }

    static Rec ownAlbum(Req r) {
        Rec a = r.need("album_id", "albums", 20004);
        if (a.num("user_id") != r.me().id()) throw new Fail(20004, "不是你的相册");
        return a;
    }

    static Rec album(Rec a) {
        return m("id", a.id(), "name", a.str("name"), "cover", a.str("cover"));
    }
}
