/*
 * Lays tags out in rows of four GraffitoItemView cells and turns a tap into an analytics event
 * plus a dialog chosen by pageType. The constructor prebuilds one ExpressionFragment per tag, in
 * tag order, so page type 2 can show the fragment at the tapped index. Each row binds the tags at
 * indexes row*4 to row*4+3 and hides cells past the end. Every click listener carries the tag's
 * absolute index.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrotia.pet.R;
import com.selrotia.pet.customview.GraffitoItemView;
import com.selrotia.pet.fragment.ExpressionFragment;
import com.selrotia.pet.fragment.QuickChartletDialog;
import com.selrotia.pet.fragment.TagMenuDialog;
import com.selrotia.pet.greendao.Tag;
import com.selrotia.pet.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TagGridAdapter extends RecyclerView.Adapter<TagGridAdapter.TagRowViewHolder> {


    private static final int DEFAULT_SIZE = 100;
    private List<Tag> tags;
    private int selectedPosition = 0;
    private final Context context;
    private FragmentManager fragmentManager;
    /**
     * Parallel to tags: dialogs.get(i) was built from tags.get(i).getName().
     */
    ArrayList<ExpressionFragment> dialogs;

    /**
     * Selects the click behaviour: 1, 2 and 3 each open a different dialog, and any other value
     * does nothing on click.
     */
    private int pageType;


    public TagGridAdapter(FragmentManager fragmentManager, Context context, List<Tag> tags, int pageType) {
        this.context = context;
        this.tags = tags;
        this.pageType = pageType;
        this.fragmentManager = fragmentManager;
        dialogs = new ArrayList<>();
        // Built from the tags present at construction, so tags added to the list later have no
        // fragment here.
        for (int i = 0; i < this.tags.size(); i++) {
            ExpressionFragment expressionFragment = ExpressionFragment.newInstance(this.tags.get(i).getName());
            expressionFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
            dialogs.add(expressionFragment);
        }
    }

    @Override
    public TagRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_charlet_list, parent, false);
        return new TagRowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TagRowViewHolder holder, int position) {
        holder.bindRow(position);
    }

    @Override
    public int getItemCount() {
        // Ceiling of tags.size()/4: 9 tags give 8/4+1 = 3 rows, and 8 tags give 7/4+1 = 2. An
        // empty list gives (-1)/4+1 = 1, because integer division truncates toward zero, so it
        // shows one row with every cell hidden.
        return (tags.size() - 1) / 4 + 1;
    }

    public class TagRowViewHolder extends RecyclerView.ViewHolder {
        public final ArrayList<GraffitoItemView> items = new ArrayList<>();

        public TagRowViewHolder(View itemView) {
            super(itemView);
            items.add((GraffitoItemView) itemView.findViewById(R.id.graffito_item_a));
            items.add((GraffitoItemView) itemView.findViewById(R.id.graffito_item_b));
            items.add((GraffitoItemView) itemView.findViewById(R.id.graffito_item_c));
            items.add((GraffitoItemView) itemView.findViewById(R.id.graffito_item_d));
            // A single LayoutParams object is shared by all four cells, giving each the same
            // horizontal margins from AppUtil.getConfigValue(10).
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = AppUtil.getConfigValue(10);
            lp.rightMargin = AppUtil.getConfigValue(10);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setLayoutParams(lp);
            }

        }

        public void bindRow(final int rowIndex) {

            // 当前行的Item索引
            for (int i = 0; i < 4; i++) {
                // Example: row 2, column 1 gives index 9.
                int index = rowIndex * 4 + i;
                if (tags.size() > index) {
                    final Tag item = tags.get(index);
                    items.get(i).setVisibility(View.VISIBLE);
                    items.get(i).setmGraffitoUrl(item.getPicture());
                    items.get(i).setmTitle(item.getName());
                    // Any nonzero is_lock marks the cell locked.
                    if (item.getIs_lock() == 0) {
                        items.get(i).setmIsLocked(false);
                    } else {
                        items.get(i).setmIsLocked(true);
                    }
                    // The count is cleared before refreshViews so the cell redraws from the values
                    // just set. The new listener replaces any listener from an earlier binding of
                    // this holder.
                    items.get(i).setmCount(null);
                    items.get(i).refreshViews();
                    items.get(i).setOnClickListener(new TagClickListener(index));
                } else {
                    // INVISIBLE keeps the empty cell's space, so the cells of a short last row
                    // stay aligned with those of full rows.
                    items.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Holds the tag's index in the full list, not its column.
     */
    class TagClickListener implements View.OnClickListener {
        private int position;

        public TagClickListener(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            switch (pageType) {

                case 1:
                    // Only indexes 0 to 3 log an event; later tags still open the dialog.
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(context, "pz_ty_st_zuhe1");
                            break;
                        case 1:
                            MobclickAgent.onEvent(context, "pz_ty_st_zuhe2");
                            break;
                        case 2:
                            MobclickAgent.onEvent(context, "pz_ty_st_zuhe3");
                            break;
                        case 3:
                            MobclickAgent.onEvent(context, "pz_ty_st_zuhe4");
                            break;
                    }
                    // Opens a quick chartlet dialog for the tapped tag's id under the fragment tag
                    // "dialog".
                    final QuickChartletDialog quickChartletDialog = QuickChartletDialog.newInstance(tags.get(position).getId());
                    quickChartletDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                    quickChartletDialog.show(fragmentManager, "dialog");
                    break;
                case 2:
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(context, "pz_ty_tz_bq");
                            break;
                        case 1:
                            MobclickAgent.onEvent(context, "pz_ty_tz_zs");
                            break;
                        case 2:
                            MobclickAgent.onEvent(context, "pz_ty_tz_wz");
                            break;
                        case 3:
                            MobclickAgent.onEvent(context, "pz_ty_tz_rc");
                            break;
                    }
                    // Shows the ExpressionFragment prebuilt for this index instead of creating a
                    // new one.
                    dialogs.get(position).show(fragmentManager, null);
                    break;
                case 3:
                    switch (position) {
                        case 0:
                            MobclickAgent.onEvent(context, "pz_ty_xl_1");
                            break;
                        case 1:
                            MobclickAgent.onEvent(context, "pz_ty_xl_2");
                            break;
                        case 2:
                            MobclickAgent.onEvent(context, "pz_ty_xl_3");
                            break;
                        case 3:
                            MobclickAgent.onEvent(context, "pz_ty_xl_4");
                            break;
                    }
                    // Passes pageType along with the tag id.
                    TagMenuDialog tagMenuDialog = TagMenuDialog.newInstance(tags.get(position).getId(), pageType);
                    tagMenuDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_yhy);
                    tagMenuDialog.show(fragmentManager, null);
                    break;
            }

        }
    }
}
