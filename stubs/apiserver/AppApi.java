package apiserver;

import static apiserver.Api.*;

import apiserver.Store.Rec;
import java.util.Map;

/** Part of the stand-in for the app's backend: version check, launch ads, report reasons, feedback and error reports. */
class AppApi {
    static void register(Map<String, Handler> routes) {
        // MainActivity: the newest version (store.settings.version), maintenance flag, link formats and the share page
        routes.put("/v1/otherversionnewest", r -> {
            Rec s = r.db.settings;
            return m("version", s.get("version"), "is_maintenance", s.num("is_maintenance"), "article_link_format", s.str("article_link_format"), "topic_link_format", s.str("topic_link_format"), "share_url", s.str("share_url"));
        });
        routes.put("/v2/launchlist", r -> m("list", r.db.table("launch_ads")));
        routes.put("/v1/fnreason", r -> m("reason", m("pet_album_report_list", asc(r.db.where("reasons", "kind", "pet_album")),
                "pet_album_graffito_report_list", asc(r.db.where("reasons", "kind", "graffito")))));
        routes.put("/v1/fnfeedbackadd", r -> {
            if (!r.has("content")) throw new Fail(20002, "请填写反馈内容");
            r.db.add("feedbacks", "user_id", r.uid(), "content", r.s("content"));
            return m();
        });
        // BaseFragment, BaseContainerActivity: a reply that was not JSON; kept in store.errors
        routes.put("/v1/fnapierroradd", r -> {
            r.db.errors.add(r.s("content"));
            return m();
        });
    }
}
