/*
 * Binds a list of Product_bean to rows that show a product image, name, price with a ￥ prefix, a
 * favorite icon, and the publisher's avatar and name, loading the images through the injected
 * ImageLoader. Tapping the favorite icon needs a logged-in user. doPostCollect then flips the
 * bean's favor flag and redraws at once, and posts a save or cancel request. When the response
 * arrives it shows a toast; on an error it shows a failure toast and flips the flag back. The list
 * reference is shared with the caller and bindData can replace it.
 */
package com.intel.yxapp.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.intel.yxapp.R;
import com.intel.yxapp.beans.Product_bean;
import com.intel.yxapp.custom.CustomDisplayer_rectangle_MyCollection_filter_product;
import com.intel.yxapp.interfaces_base.StringCallBack;
import com.intel.yxapp.utils.BitmapUtil;
import com.intel.yxapp.utils.MakeTextBeauTool;
import com.intel.yxapp.utils.SharedPreTool;
import com.intel.yxapp.utils.ShowDialog;
import com.intel.yxapp.utils.UrlTool;
import com.intel.yxapp.utils.VolleyCallBackUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private ImageLoader mImageLoader;
    private List<Product_bean> mProduct_beans;

    private Activity activity;
    private DisplayImageOptions options_productImage;
    private DisplayImageOptions options_userAvatar;

    public ProductAdapter(ImageLoader imageLoader, List<Product_bean> product_beans, Activity activity) {
        super();
        // Avatar options: the default user drawable appears while loading, for an empty URI and on
        // failure. Images are cached in memory and on disk, decoded as ALPHA_8, subsampled by
        // powers of two, and drawn with corners rounded by 120 dp converted to pixels.
        options_userAvatar = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_default_2)
                .showImageForEmptyUri(R.drawable.user_default_2)
                .showImageOnFail(R.drawable.user_default_2).cacheOnDisc(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(BitmapUtil.dip2px(activity, 120)))
                .build();
        // Product image options: a placeholder only while loading, no down-scaling, and drawing
        // through the custom displayer with argument 0.
        options_productImage = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.place_holder_last).cacheOnDisc(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                .displayer(new CustomDisplayer_rectangle_MyCollection_filter_product(0))
                .build();

        this.mImageLoader = imageLoader;
        this.mProduct_beans = product_beans;
        this.activity = activity;
    }

    @Override
    public int getCount() {

        // The row count is the bound list's size, so the list must not be null.
        return mProduct_beans.size();
    }

    @Override
    public Object getItem(int position) {

        return mProduct_beans.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Always 0, so item ids don't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View return_view;

        // A recycled view is reused only when its tag is this adapter's ViewHolder. With no view,
        // or any other tag, a fresh row is inflated.
        if ((convertView == null) || (convertView.getTag() == null) || !(convertView.getTag() instanceof ViewHolder)) {
            viewHolder = new ViewHolder();

            return_view = View.inflate(activity, R.layout.item_find_product,
                    null);
            // 布局对象
            viewHolder.view_main = return_view;
            viewHolder.iv_bg = (ImageView) return_view.findViewById(R.id.iv_bg);
            viewHolder.tv_productname = (TextView) return_view
                    .findViewById(R.id.tv_productname);
            viewHolder.tv_price = (TextView) return_view
                    .findViewById(R.id.tv_price);
            viewHolder.iv_collect = (ImageView) return_view
                    .findViewById(R.id.iv_collect);
            viewHolder.tv_publisher = (TextView) return_view
                    .findViewById(R.id.tv_publisher);

            viewHolder.iv_publisher = (ImageView) return_view
                    .findViewById(R.id.iv_publisher);
            return_view.setTag(viewHolder);
        } else {
            // The check above ensures the tag is a ViewHolder, so this cast holds.
            viewHolder = (ViewHolder) convertView.getTag();
            return_view = convertView;
        }

        // 为各个布局设置相应的数据
        mImageLoader.displayImage(
                mProduct_beans.get(position).getPicLink(), viewHolder.iv_bg, options_productImage);
        viewHolder.tv_productname.setText(mProduct_beans.get(position).getName());
        viewHolder.tv_price.setText("￥" + MakeTextBeauTool.MakeBeNotNull_price(mProduct_beans.get(position).getPrice()));
        // 收藏的逻辑处理begin
        if (mProduct_beans.get(position).isFavor()) {
            viewHolder.iv_collect.setImageResource(R.drawable.collect_have);

        } else {
            viewHolder.iv_collect.setImageResource(R.drawable.collect_not);
        }
        // A new listener is set on every bind and captures this call's position, so a recycled row
        // acts on the item it now shows.
        viewHolder.iv_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SharedPreTool.isLogin(activity)) {

                    doPostCollect(position);
                } else {

                    // Without a login no request is sent and the favor flag stays unchanged.
                    ShowDialog.doUserNotLogin(activity);

                }

            }
        });
        // 收藏的逻辑处理end
        // 发布者头像的处理begin
        mImageLoader.displayImage(
                mProduct_beans.get(position).getOwnerHeadLink(), viewHolder.iv_publisher,
                options_userAvatar);
        // 发布者名称
        viewHolder.tv_publisher.setText(MakeTextBeauTool.MakeBeNotNull(mProduct_beans.get(position)
                .getPublisherName()));

        // 发布者头像的处理end
        return viewHolder.view_main;
    }

    protected void doPostCollect(final int position) {
        final String proId = mProduct_beans.get(position).getId();
        // isCancelled is the state before the tap: true means this tap removes an existing
        // favorite.
        boolean isCancelled = mProduct_beans.get(position).isFavor();
        mProduct_beans.get(position).setFavor(!isCancelled);
        // The flag is flipped and the list redrawn before any request is made, so the icon changes
        // at once.
        notifyDataSetChanged();
        String postUrl = "";
        String postBody = "";
        // The endpoint follows the new state: a now-favored item posts to save, otherwise to
        // cancel. Both bodies carry the same userId and productId fields.
        if (mProduct_beans.get(position).isFavor()) {
            postUrl = UrlTool
                    .getGetEncryptionUrl("https://shop-backend.example/store/save?");
            postBody = "userId=" + SharedPreTool.getUserId(activity)
                    + "&productId=" + proId;
        } else {
            postUrl = UrlTool
                    .getGetEncryptionUrl("https://shop-backend.example/store/cancel?");
            postBody = "userId=" + SharedPreTool.getUserId(activity)
                    + "&productId=" + proId;
        }

        // Posts postBody to the URL built by UrlTool. The callbacks below run when the server
        // answers or the request fails.
        VolleyCallBackUtil.DoPostStringResult(postUrl, activity,
                new StringCallBack() {

                    @Override
                    public String getResult(String result) {
                        // The flag already holds the new state, so it selects the matching success
                        // message. position is looked up in mProduct_beans when the answer
                        // arrives, so it refers to whichever list is bound at that moment.
                        if (mProduct_beans.get(position).isFavor()) {

                            Toast.makeText(activity, "收藏成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(activity, "取消收藏成功",
                                    Toast.LENGTH_SHORT).show();
                        }
                        notifyDataSetChanged();

                        return null;
                    }

                    @Override
                    public Void getError(VolleyError error) {
                        if (mProduct_beans.get(position).isFavor()) {
                            Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(activity, "取消收藏失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Undoes the earlier flip. Example: an unfavored item is tapped and its
                        // flag becomes true; the request fails, the toast says 收藏失败, and the flag
                        // goes back to false.
                        mProduct_beans.get(position).setFavor(
                                !mProduct_beans.get(position).isFavor());
                        notifyDataSetChanged();
                        return null;
                    }
                }, activity, postBody);

    }

    /**
     * Swaps the list reference without notifying the view, so the caller must call
     * notifyDataSetChanged afterwards. Callbacks still in flight will then index into the new
     * list.
     */
    public void bindData(List<Product_bean> productList) {

        this.mProduct_beans = productList;
    }

    /**
     * Kept in each row's tag; view_main is the inflated root that getView returns.
     */
    class ViewHolder {
        View view_main;
        ImageView iv_bg;
        TextView tv_productname;
        TextView tv_price;
        ImageView iv_collect;
        TextView tv_publisher;
        ImageView iv_publisher;

    }

}
