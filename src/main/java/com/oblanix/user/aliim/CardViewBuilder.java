/*
 * Turns chat messages whose URL carries a card link into interactive card views. loadCard rewrites
 * the link to an API URL. It then either renders cached card data at once or inflates an empty
 * template, fires an HTTP request and lets the response listener fill and cache that template
 * later. bindCardData fills the template named by the view's tag with a title, an icon (via
 * loadIcon) and item buttons. Every button routes taps to handleItemClick, which opens a deep link
 * or sends a text or custom message back into the same conversation.
 */
package com.oblanix.user.aliim;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.DataCache;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.network.Entity.IMUrlCustomData;
import com.oblanix.user.network.Entity.IMUrlItem;
import com.oblanix.user.network.ImageLoader2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and fills the in-chat card views for messages whose URL matches one of the prefixes
 * below. One instance keeps the last loadCard's URL, session and view; each response binds into the
 * card and caches under the key that were current when its listener was created.
 */
public class CardViewBuilder {

    /**
     * Card links are matched by substring against these prefixes; the menu and recommend ones are
     * rewritten to API paths, while the CMS one is requested as it stands.
     */
    private final String magicBaseUrl = "http://links.example/";
    private final String menuUrlPrefix = magicBaseUrl+"menu/";
    private final String recommendUrlPrefix = magicBaseUrl+"recommend/";
    private final String cmsUrlPrefix = "http://cms.example:28000/";

    /**
     * Used to send messages from button taps; when it is null the response listener ignores
     * results.
     */
    private YWConversation conversation;
    private Context context;
    /**
     * The view returned by the latest loadCard; createResponseListener snapshots it, so it must be
     * assigned before the listener is made.
     */
    private View cardView;

    /**
     * Column count of the tm template table; row counts and item indexes in bindCardData are
     * derived from it.
     */
    private final int itemsPerRow = 3;

    /**
     * Set by loadCard and read by createResponseListener to build the cache key, so a new loadCard
     * changes the key only for listeners created afterwards.
     */
    private String currentUrl;
    private long currentSessionId;

    public CardViewBuilder(YWConversation conversation, Context context) {
        this.conversation = conversation;
        this.context = context;
        this.cardView = null;
    }

    /**
     * Substring test, so a prefix anywhere in the string counts as a match.
     */
    public boolean isMagicUrl(String url) {
        return url.contains(menuUrlPrefix) || url.contains(recommendUrlPrefix) || url.contains(cmsUrlPrefix);
    }

    public View loadCard(String msgUrl, long sessionId) {

        // Stored first because createResponseListener below reads both to build its cache key.
        currentUrl = msgUrl;
        currentSessionId = sessionId;

        String url = toApiUrl(msgUrl);
        // For non-CMS links everything before the API domain is cut off, so the request URL starts
        // with the domain; CMS links go out unchanged.
        if (!url.contains(cmsUrlPrefix)) {
            url = url.substring(url.indexOf(KMApplication.getInstance().getApiDomain()));
        }
        IMUrlCustomData cardData = (IMUrlCustomData) DataCache.getInstance(context).getObject(sessionId+"+"+msgUrl);
        if (cardData == null) {
            HashMap<String, String> map = new HashMap<>();
            CustomLayoutInflater inflater = new CustomLayoutInflater();
            // Built from the raw message URL and assigned to the field before the listener is
            // created, because the listener captures cardView at creation.
            cardView = inflater.createLayout(context, msgUrl);//先创建View，再填入数据
            // Sent with an empty parameter map; the error listener does nothing, so a failed
            // request leaves the empty template in place.
            KMApplication.getInstance().HttpRequest(url, map, createResponseListener(), createErrorListener());
        }
        else {
            // Cache hit: no request is made, and the template is chosen from the converted API URL
            // rather than the raw one.
            cardView = renderCard(url, cardData, context);
        }
        return cardView;
    }

    /**
     * Returns null when cardData or activity is null; otherwise inflates a fresh template and
     * fills it right away.
     */
    public View renderCard(String url, IMUrlCustomData cardData, Context activity) {

        View cardView = null;
        if (cardData != null && activity != null) {
            CustomLayoutInflater inflater = new CustomLayoutInflater();
            cardView = inflater.createLayout(activity, url);//先创建View，再填入数据
            bindCardData(cardView, cardData, context);
        }
        return cardView;
    }

    public String toApiUrl(String url) {

        String apiPrefix = KMApplication.getInstance().getApiDomain();

        if (url.contains(menuUrlPrefix)) {
            url = url.replace(menuUrlPrefix, apiPrefix + "Magic/Menu/");
        }
        else if (url.contains(recommendUrlPrefix)) {
            url = url.replace(recommendUrlPrefix, apiPrefix + "Magic/Recommend/");
        }

        return url;
    }

    public Response.Listener<JSONObject> createResponseListener() {

        // Both values are copied now so that a later loadCard, which overwrites cardView and the
        // current fields, cannot make this response fill or cache a different card.
        final View targetView = cardView;
        final String cacheKey = currentSessionId+"+"+currentUrl;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Responses without a data key, or arriving while the conversation is null, are
                // dropped without binding or caching.
                if (jsonObject.has("data") && conversation != null) {
                    try {
                        IMUrlCustomData data = IMUrlCustomData.parse(jsonObject);
                        if (data != null && targetView != null) {
                            bindCardData(targetView, data, context);
                            // Cached only after binding, so the next loadCard for the same session
                            // and URL renders from cache without a request.
                            DataCache.getInstance(context).putObject(cacheKey, data);
                        }
                    } catch (JSONException e) {
                        // A parse failure leaves the template unfilled and nothing cached.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * The returned listener ignores every error, so the card view stays as inflated.
     */
    public Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
    }

    /**
     * Dispatches on the template type stored as the view's tag: t6, d1 and d2 fill fixed buttons
     * from the layout, and tm builds table rows at run time. Any other tag leaves the view
     * unchanged. Each button carries its item's action text and action URL as tags for
     * handleItemClick. Nothing happens if view, data or context is null.
     */
    public void bindCardData(View view, IMUrlCustomData data, Context context) {

        if (view != null && data != null && context != null) {
            String templateType = (String) view.getTag();

            if (templateType.equals("t6")) {

                TextView titleTv = (TextView) view.findViewById(R.id.title);
                titleTv.setText(data.getTitle());

                loadIcon(view, context, data.getIcon());

                // The loop runs six times but only touches items that exist, e.g. four items fill
                // button1 to button4 and leave button5 and button6 untouched.
                int realNumOfItems = 6;
                int[] btnIds = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
                IMUrlItem[] items = data.getItems();

                if (items != null && items.length != 0) {

                    for (int i = 0; i < realNumOfItems; i++) {

                        if (i < btnIds.length && i < items.length) {
                            TextView textView = (TextView) view.findViewById(btnIds[i]);
                            textView.setText(items[i].getTitle());
                            textView.setTag(R.id.tag_action_text, items[i].getActionText());//for IM message
                            textView.setTag(R.id.tag_action_url, items[i].getAction());
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleItemClick(v);
                                }
                            });
                        }
                    }
                }//更新btn内容及事件

            } else if (templateType.equals("d1")) {

                TextView titleTv = (TextView) view.findViewById(R.id.title);
                titleTv.setText(data.getTitle());

                loadIcon(view, context, data.getIcon());

                // d1 has a single button, so only the first item is used and any further items are
                // ignored.
                int[] btnIds = {R.id.button};
                IMUrlItem[] items = data.getItems();

                if (items != null && items.length != 0) {

                    for (int i = 0; i < btnIds.length && i < items.length; i++) {
                        TextView textView = (TextView) view.findViewById(btnIds[i]);
                        textView.setText(items[i].getTitle());
                        textView.setTag(R.id.tag_action_text, items[i].getActionText());//for IM message
                        textView.setTag(R.id.tag_action_url, items[i].getAction());
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });
                    }
                }//更新btn内容及事件

            } else if (templateType.equals("d2")) {

                TextView titleTv = (TextView) view.findViewById(R.id.title);
                titleTv.setText(data.getTitle());

                loadIcon(view, context, data.getIcon());

                // d2 binds at most the first two items.
                int[] btnIds = {R.id.button1, R.id.button2};
                IMUrlItem[] items = data.getItems();

                if (items != null && items.length != 0) {

                    for (int i = 0; i < btnIds.length && i < items.length; i++) {
                        TextView textView = (TextView) view.findViewById(btnIds[i]);
                        textView.setText(items[i].getTitle());
                        textView.setTag(R.id.tag_action_text, items[i].getActionText());//for IM message
                        textView.setTag(R.id.tag_action_url, items[i].getAction());
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });
                    }
                }//更新btn内容及事件

            } else if (templateType.equals("tm")) {

                // Rows are added here, not replaced, so this expects a freshly inflated view, as
                // loadCard and renderCard provide.
                TableLayout table = (TableLayout) view.findViewById(R.id.table_tm);

                //显示标题
                TextView titleTv = (TextView) view.findViewById(R.id.title);
                titleTv.setText(data.getTitle());

                //显示icon
                loadIcon(view, context, data.getIcon());

                //填充按钮
                IMUrlItem[] items = data.getItems();
                if (items != null && items.length != 0) {

                    //计算布局参数
                    int btnHeight = context.getResources().getDimensionPixelSize(R.dimen.btn_im_h);
                    int btnSideMargin = context.getResources().getDimensionPixelSize(R.dimen.btn_mid_margin);
                    int rowBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.btn_row_margin_bottom);
                    // One set of params is shared by all rows and buttons: the outer buttons use
                    // btnParamsRight, and the middle button uses btnParamsLeft, whose side margins
                    // space the three columns apart.
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(0, 0, 0, rowBottomMargin);
                    TableRow.LayoutParams btnParamsLeft = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, btnHeight);
                    btnParamsLeft.setMargins(btnSideMargin, 0, btnSideMargin, 0);
                    TableRow.LayoutParams btnParamsRight = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, btnHeight);
                    btnParamsRight.setMargins(0, 0, 0, rowBottomMargin);

                    //填入数据
                    int fullRow = items.length / itemsPerRow;
                    // Items split into full rows of three plus a remainder, e.g. 7 items give
                    // fullRow 2 (items 0 to 5) and extraItems 1 (item 6 alone in a third row).
                    int extraItems = items.length % itemsPerRow;
                    // Row i holds items i*3, i*3+1 and i*3+2; these stay in range because i is
                    // below items.length / 3.
                    for (int i = 0; i < fullRow; i++) {
                        TableRow row = new TableRow(context);//每行
                        row.setLayoutParams(rowParams);

                        TextView btn1 = new TextView(context);
                        btn1.setLayoutParams(btnParamsRight);
                        btn1.setBackgroundResource(R.drawable.im_btn_bg);
                        btn1.setTextAppearance(this.context, R.style.button_text_im_customview);
                        btn1.setGravity(Gravity.CENTER);
                        row.addView(btn1);
                        btn1.setText(items[i * itemsPerRow].getTitle());
                        btn1.setTag(R.id.tag_action_text, items[i * itemsPerRow].getActionText());
                        btn1.setTag(R.id.tag_action_url, items[i * itemsPerRow].getAction());
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });

                        TextView btn2 = new TextView(context);
                        btn2.setLayoutParams(btnParamsLeft);
                        btn2.setBackgroundResource(R.drawable.im_btn_bg);
                        btn2.setTextAppearance(this.context, R.style.button_text_im_customview);
                        btn2.setGravity(Gravity.CENTER);
                        row.addView(btn2);
                        btn2.setText(items[i * itemsPerRow + 1].getTitle());
                        btn2.setTag(R.id.tag_action_text, items[i * itemsPerRow + 1].getActionText());
                        btn2.setTag(R.id.tag_action_url, items[i * itemsPerRow + 1].getAction());
                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });

                        TextView btn3 = new TextView(context);
                        btn3.setLayoutParams(btnParamsRight);
                        btn3.setBackgroundResource(R.drawable.im_btn_bg);
                        btn3.setTextAppearance(this.context, R.style.button_text_im_customview);
                        btn3.setGravity(Gravity.CENTER);
                        row.addView(btn3);
                        btn3.setText(items[i * itemsPerRow + 2].getTitle());
                        btn3.setTag(R.id.tag_action_text, items[i * itemsPerRow + 2].getActionText());
                        btn3.setTag(R.id.tag_action_url, items[i * itemsPerRow + 2].getAction());
                        btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });
                        table.addView(row, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    }

                    // The last partial row gets only as many buttons as remain, one or two, each
                    // extra button guarded by extraItems.
                    if (extraItems > 0) {
                        TableRow row = new TableRow(context);//每行
                        row.setLayoutParams(rowParams);

                        TextView btn1 = new TextView(context);
                        // A single item with no full rows gets span 3 so it stretches across the
                        // whole table width. The span changes the shared btnParamsRight, but with
                        // exactly one item no other button follows that uses it.
                        if (fullRow == 0 && extraItems == 1) {
                            btnParamsRight.span = 3;
                        }
                        btn1.setLayoutParams(btnParamsRight);
                        btn1.setBackgroundResource(R.drawable.im_btn_bg);
                        btn1.setTextAppearance(this.context, R.style.button_text_im_customview);
                        btn1.setGravity(Gravity.CENTER);
                        row.addView(btn1);
                        btn1.setText(items[fullRow * itemsPerRow].getTitle());
                        btn1.setTag(R.id.tag_action_text, items[fullRow * itemsPerRow].getActionText());
                        btn1.setTag(R.id.tag_action_url, items[fullRow * itemsPerRow].getAction());
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClick(v);
                            }
                        });

                        // Index fullRow*3+1 exists only when at least two items remain, e.g. 5
                        // items give fullRow 1 and extraItems 2, filling items 3 and 4.
                        if (extraItems > 1) {
                            TextView btn2 = new TextView(context);
                            btn2.setLayoutParams(btnParamsLeft);
                            btn2.setBackgroundResource(R.drawable.im_btn_bg);
                            btn2.setTextAppearance(this.context, R.style.button_text_im_customview);
                            btn2.setGravity(Gravity.CENTER);
                            row.addView(btn2);
                            btn2.setText(items[fullRow * itemsPerRow + 1].getTitle());
                            btn2.setTag(R.id.tag_action_text, items[fullRow * itemsPerRow + 1].getActionText());
                            btn2.setTag(R.id.tag_action_url, items[fullRow * itemsPerRow + 1].getAction());
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleItemClick(v);
                                }
                            });
                        }

                        if (extraItems > 2) {
                            TextView btn3 = new TextView(context);
                            btn3.setLayoutParams(btnParamsRight);
                            btn3.setBackgroundResource(R.drawable.im_btn_bg);
                            btn3.setTextAppearance(this.context, R.style.button_text_im_customview);
                            btn3.setGravity(Gravity.CENTER);
                            row.addView(btn3);
                            btn3.setText(items[fullRow * itemsPerRow + 2].getTitle());
                            btn3.setTag(R.id.tag_action_text, items[fullRow * itemsPerRow + 2].getActionText());
                            btn3.setTag(R.id.tag_action_url, items[fullRow * itemsPerRow + 2].getAction());
                            btn3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleItemClick(v);
                                }
                            });
                        }
                        table.addView(row, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    }//handle the last row
                }
            }
        }
    }

    public void loadIcon(View view, Context context, String icon) {

        if (icon!=null && icon.length() > 0) {

            if (icon.contains("http://") || icon.contains("https://")) {
                ImageLoader2.loadWithPlaceholder(context, icon,
                        (ImageView) view.findViewById(R.id.title_icon), R.drawable.image_bg_n);
            }
            else {
                int resId = CardIconMap.getIconResId(icon);
                if (resId != -1) {
                    ((ImageView) view.findViewById(R.id.title_icon)).setBackgroundResource(resId);
                }
            }
        }
        else {
            view.findViewById(R.id.title_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the two tags set in bindCardData, and does nothing when either tag is null or both are
     * empty. A URL with empty action text opens as a deep link. Any non-empty action text sends a
     * message into the conversation: card links go out as a custom message whose JSON holds the
     * URL and a type, and other URLs go out as plain text.
     */
    public void handleItemClick(View v) {

        String itemText = (String) v.getTag(R.id.tag_action_text);
        String itemUrl = (String) v.getTag(R.id.tag_action_url);

        if (itemText != null && itemUrl != null && !(itemText.length()==0 && itemUrl.length()==0)) {

            if (itemUrl.length() > 0 && itemText.length() == 0) {

                DeepLinkHandler deepLinkHandler = new DeepLinkHandler("", context);
                deepLinkHandler.openLink(itemUrl);
            }
            else {
                if (isMagicUrl(itemUrl)) {

                    CustomLayoutInflater inflater = new CustomLayoutInflater();
                    String type = inflater.extractTemplateType(itemUrl);

                    String textMessage = itemText + " " + itemUrl;
                    YWMessageBody body = new YWMessageBody();
                    JSONObject content = new JSONObject();//send url for UriRouter

                    // tm and t6 templates are sent with type menu; every other template type, d1
                    // and d2 included, is sent with type message.
                    if (type.equals("tm")
                            || type.equals("t6")) {
                        try {
                            content.put("url", itemUrl);
                            content.put("type", "menu");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            content.put("url", itemUrl);
                            content.put("type", "message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    body.setContent(content.toString());
                    YWMessage customMessage = YWMessageChannel.createCustomMessage(body);
                    // No callback is passed, so send success or failure is not reported here.
                    conversation.getMessageSender().sendMessage(customMessage, 120, null);
                }
                else {
                    // Text and URL are joined by one space; an empty URL with non-empty text also
                    // reaches here and sends the text plus a trailing space, e.g. "Hello ".
                    YWMessage message = YWMessageChannel.createTextMessage(itemText + " " + itemUrl);
                    conversation.getMessageSender().sendMessage(message, 4, null);
                }
            }
        }
    }
}
