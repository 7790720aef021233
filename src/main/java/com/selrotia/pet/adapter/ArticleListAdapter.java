/*
 * Lists articles in a RecyclerView, followed by one footer row. getItemViewType treats the
 * position equal to the list size as the footer. onBindViewHolder shows a cover, title and view
 * count for each article. The footer shows a spinner with a loading text, or, after
 * setReachedEnd(true), no spinner and an end text. The caller's list is read at bind time, so the
 * caller changes it and notifies the adapter.
 */
package com.selrotia.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.model.Article;

import java.util.List;

public class ArticleListAdapter extends
        Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Kept as passed in and indexed by position for every article row.
     */
    private List<Article> articles;
    /**
     * Chooses between the footer's loading and end states.
     */
    private boolean reachedEnd = false;

    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_FOOTER = 2;


    public ArticleListAdapter(Context context, List<Article> articles) {

        this.articles = articles;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ARTICLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_article_tag, parent, false);
            vh = new ArticleViewHolder(view);
        } else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_recommend_bottom, parent, false);
            vh = new FooterViewHolder(view);
        }

        return vh;
    }


    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleView;
        TextView dateView;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_article);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        private ProgressBar progressBar;
        private TextView tipView;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
            tipView = (TextView)itemView.findViewById(R.id.tv_tip);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ArticleViewHolder) {
            // Safe to index, because the one position equal to the list size is the footer.
            Article article = articles.get(position);
            ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
            ImageLoader.getInstance().displayImage(article.getPicture1(), holder.coverImage, AppController.getInstance().getBgOptions());
            holder.titleView.setText(article.getTitle());
            // The second text view shows the click count plus the view-count suffix, not a date.
            holder.dateView.setText(article.getClick_num() + context.getString(R.string.browse_num_suffix));
        } else if (viewHolder instanceof FooterViewHolder)
        {
            FooterViewHolder holder = (FooterViewHolder)viewHolder;
            if (reachedEnd)
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.tipView.setText("已到底部");
            }
            else
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tipView.setText("加载中...");
            }
        }
    }

    /**
     * Only stores the flag. The footer changes at its next bind, so the caller has to notify the
     * adapter for it to show.
     */
    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list shows only the footer.
        return articles.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 articles, positions 0 to 9 are articles and position 10 is the footer.
        return position == articles.size() ? TYPE_FOOTER : TYPE_ARTICLE;
    }
}
