/*
 * Renders a buyer's order list, choosing each row's icon, badge and status text from the order
 * entity and from the page mode in orderstatue. Callers set the mode and the data together through
 * the two-argument update, and getView reads the mode for every row. Mode 0 picks icons from the
 * order's current state and can show a tasker avatar and an action badge. Mode 1 picks a finished
 * icon by type id, and mode 2 picks a cancelled icon. Rows are recycled through an OrderItemHolder
 * kept as the view's tag, so each bind resets or overwrites what a branch touches.
 */
package com.oblanix.user.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.bbtim.testim.ImImageView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.ui.view.BadgeView;

import java.util.List;

public class OrderListAdapterNew extends BaseListAdapter<BuyOrderEntity> {

    Context context;
    /**
     * Page mode read by getView: 0 uses state-based icons, 1 finished icons and 2 cancelled icons.
     * Any other value leaves the icon untouched. The mode stays 1 until the two-argument update
     * sets it.
     */
    int orderstatue = 1;

    public OrderListAdapterNew(Context context) {
        super();

        this.context = context;
        setLayoutInflater(LayoutInflater.from(context));
    }

    private class OrderItemHolder {
        ImImageView typeIcon;// 订单类型
        TextView titleText;// 标题
        TextView timeText; // 时间
        TextView statusText;// 订单状态
        ImageView warningIcon;// 警告图标
        ImageView avatarView;//跑腿头像
        private BadgeView tagBadge;
    }

    /**
     * The mode is stored before the list is handed on and the adapter is notified, so the redraw
     * started here already sees the new mode.
     */
    public void update(List<BuyOrderEntity> items, int orderstatue) {

        this.orderstatue = orderstatue;
        super.update(items);
        notifyDataSetChanged();
    }

    @Override
    public void update(List<BuyOrderEntity> items) {
        super.update(items);
        notifyDataSetChanged();
    }

    public int getOrderStatue() {
        return orderstatue;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderItemHolder holder = null;

        if (convertView == null) {
            holder = new OrderItemHolder();

            // The row is inflated without a parent, so it is not attached here; the list view
            // attaches the returned view.
            convertView = inflater.inflate(R.layout.order_list_item_finish, null);
            holder.typeIcon = (ImImageView) convertView.findViewById(R.id.work_type);
            // This looks up the same R.id.work_type view as typeIcon, so an avatar loaded into
            // avatarView replaces the type icon in that same ImageView.
            holder.avatarView = (ImageView) convertView.findViewById(R.id.work_type);
            holder.titleText = (TextView) convertView.findViewById(R.id.goods_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.order_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.tasker_status);
            holder.warningIcon = (ImageView) convertView.findViewById(R.id.warning_icon);
            holder.tagBadge = (BadgeView) convertView.findViewById(R.id.icon_tag);
            holder.tagBadge.setVisibility(View.GONE);
            holder.typeIcon.setArgChangedDo(1);
            convertView.setTag(holder);
        } else {
            holder = (OrderItemHolder) convertView.getTag();
        }

        BuyOrderEntity order = data.get(position);

        String orderId = order.getType_id();
        // The badge is hidden on every bind because only mode 0 turns it on. Without this, a
        // recycled row from a mode-0 order would keep its badge.
        holder.tagBadge.setVisibility(View.GONE);
        switch (orderstatue) {
            // 所有订单页
            case 0:

                // The state must be non-null. Customer-service states get the cs icon, and
                // distribution states get the black to-be-received icon. A freshly created order
                // gets the plain to-be-received icon, and every other state counts as in progress.
                String status = order.getState();
                if (status.equals("cs_reslove") || status.equals("cs_join") || status.equals("tasker_reject_cancel")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_cs);
                } else if (status.equals("pay_service_price") || status.equals("system_distribute") || status.equals("cs_re_distribute")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_tobe_receive_black);
                } else if (status.equals("user_create_order")) {
                    // 待接单
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_tobe_receive);
                } else {
                    // 进行中
                    if (!TextUtils.isEmpty(order.getTasker().getAvatar())) {
                        // The in-progress branch needs a non-null tasker. A non-empty avatar URL
                        // is resized to "100" and loaded with image_bg_n as the placeholder;
                        // otherwise the to-be-received icon is shown.
                        String url = order.getTasker().getAvatar();
                        String avatar = ImageUtils.getResizedImageUrl(KMApplication.getInstance(), url, "100");
                        ImageLoader2.loadWithPlaceholder(context, avatar, holder.avatarView, R.drawable.image_bg_n);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.svg_order_icon_tobe_receive);
                    }
                }
                //判断是否需要显示评价，付款
                if(order.getStateContent().getNextState().equalsIgnoreCase("common_user_review") || order.getStateContent().getNextState().equalsIgnoreCase("buy_user_confirm_price")
                        || order.getStateContent().getNextState().equalsIgnoreCase("buy_user_pay_items_price") || order.getStateContent().getNextState().equalsIgnoreCase("send_user_confirm_goods")){
                    // Reached when the next state matches one of the four user-action states
                    // (review, confirm price, pay items price, confirm goods), ignoring case.
                    holder.tagBadge.setVisibility(View.VISIBLE);
                }else{
                    holder.tagBadge.setVisibility(View.GONE);
                }
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Type id "1" gets the buy icon, "2" the take icon and "4" the send icon. Any
                // other id, "3" included, gets the assistant icon. The id must be non-null.
                if (orderId.equals("1")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_buy_finish);
                } else if (orderId.equals("2")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_take_finish);
                } else if (orderId.equals("4")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_send_finish);

                } else {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_assistant_finish);
                }
                // Hidden in finished mode, but the check below makes it visible again when the
                // next state is exactly "user_review".
                holder.statusText.setVisibility(View.GONE);

                break;
            case 2:
                if (orderId.equals("1")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_buy_cancel);
                } else if (orderId.equals("2")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_take_cancel);
                } else if (orderId.equals("4")) {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_send_cancel);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.svg_order_icon_assistant_cancel);
                }
                holder.statusText.setVisibility(View.GONE);
                break;
        }
        holder.timeText.setText(AppUtils.formatDate(order.getAddtime()));
        String stateNext = order.getStateContent().getNextState();
        String statuText = order.getStateContent().getStateText();
        // This check is case-sensitive, unlike the badge check above. On a match it sets the text,
        // colour, visibility and warning icon. The else branch leaves statusText visibility as the
        // mode switch set it.
        if (stateNext.equals("user_review")) {
            holder.statusText.setText(context.getString(R.string.waiting_for_review));// 待评价
            holder.statusText.setTextColor(context.getResources().getColor(R.color.btn_green));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setText(statuText);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.new_gray_text));
            holder.warningIcon.setVisibility(View.GONE);
        }
        String title = order.getName();
        holder.titleText.setText(title);
        return convertView;
    }


}
