/*
 * Shows one rating question per row: its text as the title, a star bar, and the answer text picked
 * by the star count. Up to five answer children of each question are stored on the rating bar as
 * keyed tags. The rating listener reads back the child for the current star band and shows its
 * content and id. It then saves the rating into the bean as its score and, for user changes,
 * redraws the list so that fillData restores every row from its stored score.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.CarDescribeBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;

import java.util.List;

public class NewCarInfoAdapter extends CommonAdapter<CarDescribeBean> {
    public NewCarInfoAdapter(Context context, List<CarDescribeBean> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tv_carinfo_title = holder.getView(R.id.tv_carinfo_title);
        RatingBar rb_carinfo_score = holder.getView(R.id.rb_carinfo_score);
        TextView tv_carinfo_content = holder.getView(R.id.tv_carinfo_content);
        tv_carinfo_title.setText(lists.get(position).getContent());
        // The title's tag holds the question id. The content view's tag later holds the chosen
        // answer's id, or null when the question is unanswered.
        tv_carinfo_title.setTag(lists.get(position).getId());
        if (lists.get(position).getChildList() != null) {
            if (lists.get(position).getChildList().size() > 0) {
                // Child i is stored under the i-th key, tag_first to tag_fifth for indexes 0 to 4.
                // Keys left on a reused row by a question with more children are not cleared here,
                // which is why the listener checks the child count before reading a tag.
                for (int i = 0; i < lists.get(position).getChildList().size(); i++) {
                    int key = 0;
                    switch (i) {
                        case 0:
                            key = R.id.tag_first;
                            break;
                        case 1:
                            key = R.id.tag_second;
                            break;
                        case 2:
                            key = R.id.tag_third;
                            break;
                        case 3:
                            key = R.id.tag_fourth;
                            break;
                        case 4:
                            key = R.id.tag_fifth;
                            break;

                    }
                    rb_carinfo_score.setTag(key, lists.get(position).getChildList().get(i));
                }
            }
        }
        // a reused row starts unrated; the question's own rating is restored below, through the listener
        rb_carinfo_score.setOnRatingBarChangeListener(null);
        rb_carinfo_score.setRating(0);
        tv_carinfo_content.setText("");
        tv_carinfo_content.setTag(null);

        rb_carinfo_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                List<CarDescribeBean.Child> children = lists.get(position).getChildList();
                // Math.max makes a rating of 0 need one child. With three children, a rating of
                // 2.5 passes (3 ≥ 2.5) and 0 passes (3 ≥ 1); with two children, 2.5 fails.
                if (children == null || children.size() < Math.max(1, rating)) {
                    // the question has no answer for this many stars: it stays unanswered
                    tv_carinfo_content.setText("");
                    tv_carinfo_content.setTag(null);
                } else if (rating <= 1.0) {
                    // Star bands round up: a rating up to 1, including 0, picks the first child,
                    // and 2.5 falls in the third band and picks index 2.
                    tv_carinfo_content.setText(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_first)).getContent());
                    tv_carinfo_content.setTag(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_first)).getId());
                } else if (rating <= 2.0) {
                    tv_carinfo_content.setText(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_second)).getContent());
                    tv_carinfo_content.setTag(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_second)).getId());
                } else if (rating <= 3.0) {
                    tv_carinfo_content.setText(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_third)).getContent());
                    tv_carinfo_content.setTag(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_third)).getId());
                } else if (rating <= 4.0) {
                    tv_carinfo_content.setText(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_fourth)).getContent());
                    tv_carinfo_content.setTag(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_fourth)).getId());
                } else if (rating <= 5.0) {
                    tv_carinfo_content.setText(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_fifth)).getContent());
                    tv_carinfo_content.setTag(((CarDescribeBean.Child) ratingBar.getTag(R.id.tag_fifth)).getId());
                }
                // The score is saved even when no answer matches, so the rating itself survives
                // row reuse.
                lists.get(position).setScore(rating);
                // only a user's change redraws the list: a rating restored while drawing must not ask for another drawing
                if (fromUser) {
                    notifyDataSetChanged();
                }
            }
        });
        rb_carinfo_score.setRating(lists.get(position).getScore());
    }
}
