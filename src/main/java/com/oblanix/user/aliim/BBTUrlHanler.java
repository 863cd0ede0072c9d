/*
 * Recognises card links in chat messages, builds a card view for each, and turns taps on its
 * buttons into actions. handleUrl keys DataCache by message time and the link as received; on a
 * hit it fills a template view at once, on a miss it returns the empty template view and starts a
 * request whose success listener fills that same view later and caches the data. setViewData picks
 * its filling rule from the template name in the view's tag and stores each item's action text and
 * URL on its button as tags. handleButtonClick reads those tags to open a URL locally or send a
 * message into the conversation.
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
import com.oblanix.user.common.UrlSwithUtil;
import com.oblanix.user.network.Entity.IMUrlCustomData;
import com.oblanix.user.network.Entity.IMUrlItem;
import com.oblanix.user.ui.image.ImageLoadListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns recognised links in IM messages into template card views, with data from DataCache or
 * the API. It also sends chat messages when a card button is tapped. Its request state belongs to
 * the latest handleUrl call.
 */
public class BBTUrlHanler {
    private final String BBT_URL = "http://links.example/";
    /**
     * Prefixes that mark a link as a card link; urlConvert rewrites the menu and recommend ones
     * onto the API domain.
     */
    private final String BBT_URL_MENU = "http://links.example/menu/";
    private final String BBT_URL_RECOMMEND = "http://links.example/recommend/";

    /**
     * Links with this prefix are not rewritten and handleUrl skips the domain trim for them, so
     * they are requested as they stand.
     */
    private final String BBT_URL_MENU_TEST = "http://cms.example:28000/";

    /**
     * Buttons per row in the TM table; setViewData's row and remainder arithmetic depends on it
     * being 3, since each full row builds exactly three cells.
     */
    private final int ROW_COUNT = 3;

    private Context mContext;
    private YWConversation mConversation;
    /**
     * View returned by the latest handleUrl; a success listener fills the value it captured when
     * it was created, not whatever this holds at response time.
     */
    private View mLayout;
    /**
     * mUrl and mTime make the cache key. They hold the values of the latest handleUrl call; the
     * success listener copies them, with mLayout, when it is made, so each response uses the
     * values of the call that made the request.
     */
    private String mUrl;
    private long mTime;

    public BBTUrlHanler(YWConversation conversation, Context context) {
        mConversation = conversation;
        mContext = context;
        mLayout = null;
    }

    /**
     * Substring test, so the prefix may sit anywhere inside longer message text; url must not be
     * null.
     */
    public boolean checkIsBBTUrl(String url) {
        return (url.contains(BBT_URL_MENU) || url.contains(BBT_URL_RECOMMEND) || url.contains(BBT_URL_MENU_TEST));
    }

    /**
     * Returns the card view for a link received at the given time: filled already on a cache hit,
     * or the empty template view on a miss, filled in place once the response arrives.
     */
    public View handleUrl(String url, long time) {
        // Stored before the rewrite, so the cache key and the template lookup for the empty view
        // use the link as received rather than the API URL.
        mUrl = url;
        mTime = time;

        url = urlConvert(url);
        if (!url.contains(BBT_URL_MENU_TEST))
            url = url.substring(url.indexOf(KMApplication.getInstance().getApiDomain()));
        DataCache cacheDataCache = DataCache.getInstance(mContext);
        IMUrlCustomData customData = (IMUrlCustomData) cacheDataCache.getObject(time + "+" + mUrl);

        if (customData == null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Must be assigned before reqSuccessListener() runs on the next line, because that
            // method captures mLayout at creation; swapping the two lines would bind the previous
            // call's view.
            mLayout = new BBTCustomEmptyView().getCustomView(mContext, mUrl);
            // The parameter map is empty; both listeners are created here, so they carry this
            // call's view and cache key.
            KMApplication.getInstance().HttpRequest(url, params, reqSuccessListener(), reqErrorListener());
        } else {
            // The template comes from the API URL's last segment, which equals the link's because
            // the rewrite replaces only the prefix with one ending in a slash.
            mLayout = handleUrlResponse(url, customData, mContext);
        }
        return mLayout;
    }

    /**
     * Builds a new template view for url and fills it; returns null when data or context is null,
     * and setViewData is given mContext rather than the context argument.
     */
    public View handleUrlResponse(String url, IMUrlCustomData data, Context context) {
        View view = null;

        if (data != null && context != null) {
            view = new BBTCustomEmptyView().getCustomView(context, url);
            setViewData(view, data, mContext);
        }

        return view;
    }

    public String urlConvert(String url) {
        KMApplication.getInstance().getApiDomain();

        String tUrl = url;
        if (url.contains(BBT_URL_MENU)) {
            tUrl = tUrl.replace(BBT_URL_MENU, KMApplication.getInstance().getApiDomain() + "Magic/Menu/");
        } else if (url.contains(BBT_URL_RECOMMEND)) {
            tUrl = tUrl.replace(BBT_URL_RECOMMEND, KMApplication.getInstance().getApiDomain() + "Magic/Recommend/");
        }
        return tUrl;
    }

    /**
     * Uses only responses that have a "data" key and arrive while a conversation exists. Parse
     * errors are logged and the view stays empty. Data is cached only after it has filled the
     * layout taken when the listener was made, so a response with no layout is neither shown nor
     * cached.
     */
    public Response.Listener<JSONObject> reqSuccessListener() {
        final View layout = mLayout;
        final String key = mTime + "+" + mUrl;
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response without a "data" key, or a handler built with a null conversation, is
                // dropped and the empty view stays as it is.
                if (response.has("data") && mConversation != null) {
                    try {
                        IMUrlCustomData customData = IMUrlCustomData.parse(response);

                        if (customData != null && layout != null) {
                            setViewData(layout, customData, mContext);
                            DataCache cacheDataCache = DataCache.getInstance(mContext);
                            // Stored under the key captured at creation, so a later handleUrl for
                            // the same link and time finds it and builds a filled view without a
                            // request.
                            cacheDataCache.putObject(key, customData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Errors are ignored: the empty template view stays on screen and nothing is cached, so the
     * next handleUrl with the same key sends the request again.
     */
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Fills a view produced by BBTCustomEmptyView, whose tag must be a template name String. Each
     * branch sets title and icon before checking items, so a card with no items still shows its
     * header and simply has no active buttons.
     */
    public void setViewData(View layout, IMUrlCustomData customData, Context context) {
        if (layout == null || customData == null || context == null)
            return;

        TextView tit;
        int[] bts;
        IMUrlItem[] items;
        // A view without a String tag would fail on the cast or on equals below, so only views
        // from getCustomView belong here.
        String temp = (String) layout.getTag();

        if (temp.equals(BBTCustomEmptyView.TEMP_VIEW_T6)) {
            tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(customData.getTitle());

            setViewIcon(layout, context, customData.getIcon());

            // Same slot mapping as the layout: item i goes to the button at index i, and items
            // beyond six are dropped.
            bts = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
            items = customData.getItems();

            if (items == null || items.length == 0)
                return;

            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());
                // Action text and URL ride on the view under these tag ids; handleButtonClick
                // reads the same ids back, so both places must keep them in step.
                bt.setTag(R.id.tag_action_text, items[i].getActionText());
                bt.setTag(R.id.tag_action_url, items[i].getAction());

                // Each button gets its own listener, and all of them delegate to
                // handleButtonClick, which takes its data from the tapped view's tags.
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });
            }

        } else if (temp.equals(BBTCustomEmptyView.TEMP_VIEW_D1)) {
            tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(customData.getTitle());

            setViewIcon(layout, context, customData.getIcon());

            // The D1 layout has one button, so only the first item becomes an action.
            bts = new int[]{R.id.button};
            items = customData.getItems();

            if (items == null || items.length == 0)
                return;

            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());
                bt.setTag(R.id.tag_action_text, items[i].getActionText());
                bt.setTag(R.id.tag_action_url, items[i].getAction());

                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });
            }
        } else if (temp.equals(BBTCustomEmptyView.TEMP_VIEW_D2)) {
            tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(customData.getTitle());

            setViewIcon(layout, context, customData.getIcon());

            // Two buttons, so only the first two items become actions.
            bts = new int[]{R.id.button1, R.id.button2};
            items = customData.getItems();

            if (items == null || items.length == 0)
                return;

            for (int i = 0; i < bts.length && i < items.length; i++) {

                TextView bt = (TextView) layout.findViewById(bts[i]);
                bt.setText(items[i].getTitle());
                bt.setTag(R.id.tag_action_text, items[i].getActionText());
                bt.setTag(R.id.tag_action_url, items[i].getAction());

                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });
            }
        } else if (temp.equals(BBTCustomEmptyView.TEMP_VIEW_TM)) {
            // TM builds its buttons at run time into this table instead of using fixed ids; rows
            // are appended, so filling the same view twice would add a second set of rows.
            TableLayout tl = (TableLayout) layout.findViewById(R.id.table_tm);

            tit = (TextView) layout.findViewById(R.id.title);
            tit.setText(customData.getTitle());

            setViewIcon(layout, context, customData.getIcon());

            items = customData.getItems();

            if (items == null || items.length == 0)
                return;

            // Button height, the gap around the middle column and the gap below each row, all in
            // pixels from dimension resources.
            int tvH = context.getResources().getDimensionPixelSize(R.dimen.btn_im_h);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.btn_mid_margin);
            int margin_row = context.getResources().getDimensionPixelSize(R.dimen.btn_row_margin_bottom);

            // lp lays out each row; MidMargin gives the middle cell side margins and NomarlMargin
            // gives outer cells a bottom margin. These two objects are shared by every cell that
            // uses them, so a change to one affects all of those cells.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, margin_row);

            TableRow.LayoutParams MidMargin = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, tvH);
            MidMargin.setMargins(margin, 0, margin, 0);

            TableRow.LayoutParams NomarlMargin = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, tvH);
            NomarlMargin.setMargins(0, 0, 0, margin_row);

            // 每行 ROW_COUNT 个按钮，余下的放到最后一行
            int rowNum = (items.length / ROW_COUNT);
            // Example: 7 items give rowNum 2 and RemNum 1, so full rows hold items 0 to 2 and 3 to
            // 5 and a last row holds item 6; 5 items give one full row and a last row with items 3
            // and 4.
            int RemNum = (items.length % ROW_COUNT);

            for (int i = 0; i < rowNum; i++) {

                TableRow tbrow = new TableRow(context);

                tbrow.setLayoutParams(lp);

                TextView tv1 = new TextView(context);

                tv1.setLayoutParams(NomarlMargin);
                tv1.setBackgroundResource(R.drawable.im_btn_bg);
                tv1.setTextAppearance(mContext, R.style.button_text_im_customview);
                tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tbrow.addView(tv1);

                // Row i holds items i*3, i*3+1 and i*3+2; with rowNum full rows these indices all
                // stay below items.length.
                tv1.setText(items[i * ROW_COUNT].getTitle());
                tv1.setTag(R.id.tag_action_text, items[i * ROW_COUNT].getActionText());
                tv1.setTag(R.id.tag_action_url, items[i * ROW_COUNT].getAction());

                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });

                TextView tv2 = new TextView(context);

                tv2.setLayoutParams(MidMargin);
                tv2.setBackgroundResource(R.drawable.im_btn_bg);
                tv2.setTextAppearance(mContext, R.style.button_text_im_customview);
                tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tbrow.addView(tv2);

                tv2.setText(items[i * ROW_COUNT + 1].getTitle());
                tv2.setTag(R.id.tag_action_text, items[i * ROW_COUNT + 1].getActionText());
                tv2.setTag(R.id.tag_action_url, items[i * ROW_COUNT + 1].getAction());

                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });

                TextView tv3 = new TextView(context);

                tv3.setLayoutParams(NomarlMargin);
                tv3.setBackgroundResource(R.drawable.im_btn_bg);
                tv3.setTextAppearance(mContext, R.style.button_text_im_customview);
                tv3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tbrow.addView(tv3);

                tv3.setText(items[i * ROW_COUNT + 2].getTitle());
                tv3.setTag(R.id.tag_action_text, items[i * ROW_COUNT + 2].getActionText());
                tv3.setTag(R.id.tag_action_url, items[i * ROW_COUNT + 2].getAction());

                tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });

                tl.addView(tbrow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            if (RemNum > 0) {

                TableRow tbrow = new TableRow(context);

                tbrow.setLayoutParams(lp);

                TextView tv1 = new TextView(context);

                // A single item (rowNum 0, RemNum 1) spans all three columns. This changes the
                // shared NomarlMargin, but in that case no other cell uses it.
                if (rowNum == 0 && RemNum == 1)
                    NomarlMargin.span = 3;

                tv1.setLayoutParams(NomarlMargin);
                tv1.setBackgroundResource(R.drawable.im_btn_bg);
                tv1.setTextAppearance(mContext, R.style.button_text_im_customview);
                tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tbrow.addView(tv1);

                tv1.setText(items[rowNum * ROW_COUNT].getTitle());
                tv1.setTag(R.id.tag_action_text, items[rowNum * ROW_COUNT].getActionText());
                tv1.setTag(R.id.tag_action_url, items[rowNum * ROW_COUNT].getAction());

                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(v);
                    }
                });

                // Second and third cells are added only when the remainder covers them; with
                // RemNum 2 the row gets items rowNum*3 and rowNum*3+1.
                if (RemNum > 1) {
                    TextView tv2 = new TextView(context);

                    tv2.setLayoutParams(MidMargin);
                    tv2.setBackgroundResource(R.drawable.im_btn_bg);
                    tv2.setTextAppearance(mContext, R.style.button_text_im_customview);
                    tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    tbrow.addView(tv2);


                    tv2.setText(items[rowNum * ROW_COUNT + 1].getTitle());
                    tv2.setTag(R.id.tag_action_text, items[rowNum * ROW_COUNT + 1].getActionText());
                    tv2.setTag(R.id.tag_action_url, items[rowNum * ROW_COUNT + 1].getAction());

                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleButtonClick(v);
                        }
                    });
                }

                if (RemNum > 2) {
                    TextView tv3 = new TextView(context);

                    tv3.setLayoutParams(NomarlMargin);
                    tv3.setBackgroundResource(R.drawable.im_btn_bg);
                    tv3.setTextAppearance(mContext, R.style.button_text_im_customview);
                    tv3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    tbrow.addView(tv3);

                    tv3.setText(items[rowNum * ROW_COUNT + 2].getTitle());
                    tv3.setTag(R.id.tag_action_text, items[rowNum * ROW_COUNT + 2].getActionText());
                    tv3.setTag(R.id.tag_action_url, items[rowNum * ROW_COUNT + 2].getAction());

                    tv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleButtonClick(v);
                        }
                    });
                }

                tl.addView(tbrow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Shows the title icon from a URL, a named bundled icon, or nothing. An empty or null value
     * hides the icon view with GONE.
     */
    public void setViewIcon(View layout, Context context, String iconUrl) {
        if (iconUrl != null && iconUrl.length() > 0) {
            // Any string containing an http or https scheme is loaded asynchronously into the
            // title icon.
            if (iconUrl.contains("http://") || iconUrl.contains("https://")) {
                KMApplication.getInstance().ImageLoad(iconUrl, new ImageLoadListener((ImageView) layout.findViewById(R.id.title_icon), context));
            } else {
                // Other strings are looked up by name in IconsMap; -1 means no match and the icon
                // view is left unchanged.
                int res_id = IconsMap.getIcon(iconUrl);
                if (res_id != -1) {
                    ((ImageView) layout.findViewById(R.id.title_icon)).setBackgroundResource(res_id);
                }
            }

        } else {
            layout.findViewById(R.id.title_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Decides what a tap does from the view's tags: a URL with no text is opened locally through
     * UrlSwithUtil, a card-link URL is sent as a custom JSON message, and anything else is sent as
     * plain text.
     */
    public void handleButtonClick(View v) {
        String acText = (String) v.getTag(R.id.tag_action_text);
        String acUrl = (String) v.getTag(R.id.tag_action_url);
        String text;
        YWMessage message;

        // A tap is ignored when either tag is missing or both are empty.
        if (acText == null || acUrl == null || (acText.length() == 0 && acUrl.length() == 0)) {
            return;
        }

        // This branch needs an empty text; a non-empty text with any URL goes on to the message
        // branches.
        if (acUrl.length() > 0 && acText.length() == 0) {
            UrlSwithUtil mUrlSwithUtil = new UrlSwithUtil(mContext);
            mUrlSwithUtil.urlSwith(acUrl);
        } else if (checkIsBBTUrl(acUrl)) {
            String tLayoutTag = new BBTCustomEmptyView().getTemplate(acUrl);
            text = acText + " " + acUrl;
            YWMessageBody messageBody = new YWMessageBody();
            JSONObject jb = new JSONObject();
            if (tLayoutTag.equals(BBTCustomEmptyView.TEMP_VIEW_TM) || tLayoutTag.equals(BBTCustomEmptyView.TEMP_VIEW_T6)) {
                try {
                    jb.put("url", acUrl);
                    jb.put("type", "menu");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jb.put("url", acUrl);
                    jb.put("type", "message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            messageBody.setContent(jb.toString());
            message = YWMessageChannel.createCustomMessage(messageBody);
            mConversation.getMessageSender().sendMessage(message, 120, null);
        } else {
            // Text and URL are joined by one space, e.g. "Help" and "page1" send "Help page1".
            text = acText + " " + acUrl;
            message = YWMessageChannel.createTextMessage(text);
            mConversation.getMessageSender().sendMessage(message, 4, null);
        }

    }

}
