/*
 * Shows up to four image slots in a list view, where each slot is either a picked image or a
 * trailing add slot, and keeps the host's separate upload button in step through ImageUploadCall.
 * setCallBack must run first, since it builds the list and adapter that every other method reads.
 * Tapping a slot opens a PopImgUpload popup and records that slot, and setImg later fills the
 * recorded slot while cancel removes one. getSrcList and setHisData convert the slots to and from
 * a four-entry string array in which "1" marks an empty slot.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.oblanix.bbtim.testim.ReasonsListView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.adapter.BaseListAdapter;
import com.oblanix.user.ui.pop.PopImgUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片
 */
public class UploadImage extends ReasonsListView implements AdapterView.OnItemClickListener, PopImgUpload.PopImgUploadCall {

    /**
     * Host callbacks: the first is told whether the external upload button should be shown or
     * hidden as this view appears or hides, and the second receives the popup's flag unchanged.
     */
    public interface ImageUploadCall {
        void uploadButtonVisibility(int visibility);

        void ImgUpgGet(boolean isClear);
    }

    ImageUploadCall uploadCall;

    UploadImageAdapter adapter;
    List<BeanSelect> dataList;
    /**
     * Slot index that setImg writes to; it stays -1 until a slot is tapped or setHisData sets it,
     * so setImg must not run before either.
     */
    int position = -1;
    PopImgUpload imgUploadPop;

    public UploadImage(Context context) {
        super(context);
    }

    public UploadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * init runs before the callback is stored, so calling this again discards every slot and
     * starts over with a single add slot.
     */
    public void setCallBack(ImageUploadCall call) {
        this.init();
        this.uploadCall = call;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 初始化
     */
    public void init() {
        adapter = new UploadImageAdapter();
        dataList = new ArrayList<BeanSelect>();
        // The starting entry is an add slot: selected with an empty URL, which getView draws as
        // the plus icon.
        dataList.add(new BeanSelect("", "", true));
        adapter.update(dataList);
        this.setAdapter(adapter);
        this.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        uploadImg(position);
    }

    public void uploadImg(int position) {
        if (imgUploadPop == null) {
            imgUploadPop = new PopImgUpload(getContext(), this);
        }
        // The cast requires the view's context to be an Activity; the popup is anchored at the
        // bottom of that activity's decor view.
        imgUploadPop.MyshowAtLocation(position, ((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        this.position = position;
    }


    @Override
    public void popImgUploadCall(boolean flag) {
        if (this.uploadCall != null) {
            this.uploadCall.ImgUpgGet(flag);
        }
    }

    /**
     * 删除图片
     *
     * @param position
     */
    @Override
    public void cancel(String position) {
        // Only entries with a URL are removed, so tapping delete on an add slot does nothing.
        int j = Integer.valueOf(position);
        if (!TextUtils.isEmpty(dataList.get(j).getUrl())) {
            dataList.remove(j);
            int datasize = dataList.size();
            // datasize is taken after removal: with four filled slots and no add slot, removing
            // one leaves three filled ones, so an add slot is appended again.
            if (datasize == 3 && !TextUtils.isEmpty(dataList.get(2).getUrl())) {
                dataList.add(new BeanSelect("", "", true));
            }
            adapter.update(dataList);
            // When at most one entry remains, for example [A, add] minus A, this view hides and
            // the host's upload button shows again; uploadCall must be set by then.
            if (datasize <= 1) {
                this.setVisibility(View.GONE);
                uploadCall.uploadButtonVisibility(View.VISIBLE);
            }
        }

    }


    private class UploadImageAdapter extends BaseListAdapter<BeanSelect> {


        public UploadImageAdapter() {

            this.setLayoutInflater(LayoutInflater.from(getContext()));
        }

        public void update(List<BeanSelect> data) {
            super.update(data);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SquareImageView holder;
            if (view == null) {
                holder = (SquareImageView) LayoutInflater.from(getContext()).inflate(R.layout.upload_image_view, null);
                // Each row view is stored as its own tag, so a recycled view is reused directly as
                // the holder.
                holder.setTag(holder);
                holder.setArgChangedDo(3);
            } else {
                holder = (SquareImageView) view.getTag();
            }

            BeanSelect entity = data.get(i);
            // Unselected entries show the local file at getLogo, selected entries without a URL
            // show the add icon, and selected entries with a URL load a remote thumbnail built
            // with size "100".
            if (!entity.isSelect()) {
                holder.setImageBitmap(ImageUtils.getImageBitmap(new File(entity.getLogo())));
                holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (TextUtils.isEmpty(entity
                    .getUrl())) {
                holder.setScaleType(ImageView.ScaleType.CENTER);
                holder.setImageResource(R.drawable.jia);
            } else {
                String long_image_url = ImageUtils.buildThumbnailUrl(KMApplication.getInstance(), entity.getUrl(), "100");
                ImageLoader2.loadWithPlaceholder(getContext(), long_image_url, holder, R.drawable.image_bg_n);
                holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            return holder;
        }
    }

    /**
     * Fills the slot chosen by the last uploadImg or setHisData and marks it unselected, so
     * getView shows the local file. Filling slot 0 means the first image, so this view appears and
     * the upload button hides.
     */
    public void setImg(String filePath, String imgUrl) {
        if (position == 0) {
            this.setVisibility(View.VISIBLE);
            uploadCall.uploadButtonVisibility(View.GONE);
        }
        dataList.get(position).setLogo(filePath);
        dataList.get(position).setUrl(imgUrl);
        dataList.get(position).setSelect(false);
        // An add slot is appended only when the last entry now has a URL and fewer than four child
        // views are shown, which holds the list at four images.
        if (!TextUtils.isEmpty(dataList.get(position).getUrl()) && this.getChildCount() < 4) {
            if (!TextUtils.isEmpty(dataList.get(dataList.size() - 1).getUrl())) {
                dataList.add(new BeanSelect("", "", true));
            }
        }
        adapter.update(dataList);
    }

    public String[] getSrcList() {
        // Slots without a URL keep "1", so [A, B, add] yields {A, B, "1", "1"}.
        String[] list = {"1", "1", "1", "1"};
        for (int i = 0; i < dataList.size(); i++) {
            if (!TextUtils.isEmpty(dataList.get(i).getUrl())) {
                list[i] = dataList.get(i).getUrl();
            }
        }
        return list;
    }

    /**
     * Reads the getSrcList format: copying stops at the first "1". Restored entries are selected
     * with a URL, so they load as remote thumbnails.
     */
    public void setHisData(String[] src) {
        dataList.clear();
        for (String src_e : src) {
            if (src_e.equals("1")) {
                break;
            }
            BeanSelect entity = new BeanSelect();
            entity.setSelect(true);
            entity.setUrl(src_e);
            dataList.add(entity);
        }
        // position points at the last restored entry; with none, only an add slot is shown and
        // this view's visibility is left unchanged.
        position = dataList.size() - 1;
        if (position < 0) {
            dataList.add(new BeanSelect("", "", true));
            adapter.update(dataList);
            return;
        }
        // 如果有四张图片就不能上传,最多只能上传四张
        if (!TextUtils.isEmpty(dataList.get(position).getUrl()) && dataList.size() < 4) {
            dataList.add(new BeanSelect("", "", true));
        }
        adapter.update(dataList);
        this.setVisibility(View.VISIBLE);
        uploadCall.uploadButtonVisibility(View.GONE);
    }

}
