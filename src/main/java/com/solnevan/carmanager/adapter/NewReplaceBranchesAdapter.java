/*
 * Fills each branch row with the service point's picture, name, distance and address, and draws a
 * border around the one row whose position equals cur. cur is -1 after construction, meaning no
 * row is bordered. The image display options come from the application instance and are shared by
 * all rows.
 */
package com.solnevan.carmanager.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevan.carmanager.R;
import com.solnevan.carmanager.bean.BranchesBean;
import com.solnevan.carmanager.common.CommonAdapter;
import com.solnevan.carmanager.common.CommonViewHolder;
import com.solnevan.carmanager.common.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewReplaceBranchesAdapter extends CommonAdapter<BranchesBean> {

    private DisplayImageOptions options;
    private int cur;

    /**
     * Only stores the index; rows change style the next time fillData runs for them, and -1 clears
     * the border.
     */
    public void setCur(int cur) {
        this.cur = cur;
    }

    public NewReplaceBranchesAdapter(Context context, List<BranchesBean> lists, int layoutId) {
        super(context, lists, layoutId);
        options = MyApplication.getInstance().getRectDisplayOption();
        cur=-1;

    }

    @Override
    protected void fillData(CommonViewHolder viewHolder, int position) {
        TextView tv_branchesname = viewHolder.getView(R.id.tv_branchesname);
        TextView tv_branchesdistance = viewHolder.getView(R.id.tv_branchesdistance);
        TextView tv_branchesaddress = viewHolder.getView(R.id.tv_branchesaddress);
        ImageView iv_branchespic = viewHolder.getView(R.id.iv_branchespic);
        // The picture path from the service point is appended to a fixed host prefix to form the
        // load address.
        ImageLoader.getInstance().displayImage("http://app.carservice.example" + lists.get(position).getServicePoint().getPicUrl(), iv_branchespic, options);
        tv_branchesname.setText(lists.get(position).getServicePoint().getName());
        tv_branchesdistance.setText(lists.get(position).getDistance() + "km");
        tv_branchesaddress.setText(lists.get(position).getServicePoint().getAddress());
        if(cur!=-1&&position==cur){
            viewHolder.getMConvertView().setBackgroundResource(R.drawable.bg_border);
        }else if(cur==-1||position!=cur){
            viewHolder.getMConvertView().setBackgroundResource(android.R.color.transparent);
        }
    }

}
