/*
 * Turns server JSON text into counts, string lists, banner items and product items. Each parser
 * builds a fresh result, catches JSONException itself and returns what it had when parsing
 * stopped, so callers get 0, an empty or partial list, or null rather than an exception. Missing
 * fields fall back to org.json defaults: 0, false, an empty string, or NaN for doubles.
 */
package com.lansavio.util;

import android.text.TextUtils;

import com.lansavio.data.Media.MediaItem;
import com.lansavio.data.Promotions.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static int parseTotal(String json) {
        int total = 0;
        try {
            // Null or empty text gives 0 without parsing; a missing or unreadable total is logged
            // and also gives 0.
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                total = obj.getInt("total");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("JSONException==" + e);
        }
        LogUtil.log("total==" + total);
        return total;
    }

    public static List<String> parseStringArray(String key, String json) {
        List<String> strings = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray(key);
            // optString does not throw here, so once the array is found every element is added; if
            // the key is missing the list comes back empty.
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public static List<MediaItem> parseBanners(String jsonString) {
        List<MediaItem> banners = new ArrayList<MediaItem>();
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray datas = obj.getJSONArray("d");
            for (int i = 0; i < datas.length(); i++) {
                // getJSONObject throws on a non-object element, which ends the loop and returns
                // the banners already added.
                JSONObject data = datas.getJSONObject(i);
                MediaItem banner = new MediaItem();
                // The server field idx maps to position, createTime to timestamp and imgUrl to
                // cover.
                banner.setUuid(data.optInt("uuid"));
                banner.setPosition(data.optInt("idx"));
                banner.setTitle(data.optString("title"));
                banner.setDesc(data.optString("desc"));
                // createTime and updateTime are read as longs and are 0 when absent.
                banner.setTimestamp(data.optLong("createTime"));
                banner.setUpdateTime(data.optLong("updateTime"));
                banner.setPositionType(data.optInt("positionType"));
                // A missing enabled flag reads as false.
                banner.setEnabled(data.optBoolean("enabled"));
                banner.setParam(data.optString("param"));
                banner.setPublishTime(data.optLong("publishTime"));
                banner.setCover(data.optString("imgUrl"));
                banner.setTotal(data.optInt("total"));
                banner.setImgUrlProduct(data.optString("imgUrlProduct"));
                banners.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return banners;
    }

    public static JSONArray getResultArray(String json) {
        JSONArray datas = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                // Returns null, not an empty array, for empty text, bad JSON or a missing result
                // key, so callers must check for null.
                datas = obj.getJSONArray("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static List<Promotion> parseProducts(String jsonString) {
        List<Promotion> products = new ArrayList<Promotion>();
        try {
            // 返回的json数据可能带有"d"，也可能直接是个数组
            JSONArray datas;
            // The text is treated as an object whenever the quoted key d appears anywhere in it;
            // otherwise it must itself be a JSON array.
            if (jsonString.contains("\"d\"")) {
                JSONObject obj = new JSONObject(jsonString);
                datas = obj.getJSONArray("d");
            } else {
                datas = new JSONArray(jsonString);
            }
            // Elements are parsed in array order and appended, so the list keeps the server order
            // up to the first element that fails.
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                Promotion item = new Promotion();
                // Keys follow the server's mixed casing, such as Title, GoodsID and D_title; a key
                // that does not match yields a default rather than an error.
                item.setUuid(data.optString("uuid"));
                item.setTitle(data.optString("Title"));
                item.setGoodsId(data.optString("GoodsID"));
                item.setDTitle(data.optString("D_title"));
                item.setPic(data.optString("Pic"));
                item.setCategory(data.optString("Cid"));
                item.setOrgPrice(data.optString("Org_Price"));
                // Price is read as a double, so a missing value becomes NaN, while Org_Price stays
                // text.
                item.setPrice(data.optDouble("Price"));
                // optString turns both the number 1 and the string 1 into the text 1, so either
                // marks a Tmall item; any other value, or none, does not.
                item.setTmall(data.optString("IsTmall").equals("1"));
                item.setSalesNum(data.optString("Sales_num"));
                item.setDsr(data.optString("Dsr"));
                item.setOwner(data.optString("SellerID"));
                item.setCommissionJihua(data.optString("Commission_jihua"));
                item.setCommissionQueqiao(data.optString("Commission_queqiao"));
                item.setIntroduce(data.optString("Introduce"));
                item.setQuanId(data.optString("Quan_id"));
                item.setQuanPrice(data.optString("Quan_price"));
                // Quan_time is read as a long and is 0 when missing, unlike the other coupon
                // fields, which stay text.
                item.setQuanTime(data.optLong("Quan_time"));
                item.setQuanSurplus(data.optString("Quan_surplus"));
                item.setQuanReceive(data.optString("Quan_receive"));
                item.setQuanCondition(data.optString("Quan_condition"));
                item.setQuanLink(data.optString("Quan_link"));
                item.setQuanMLink(data.optString("Quan_m_link"));
                item.setAliClick(data.optString("ali_click"));
                item.setId(data.optString("ID"));
                item.setCommission(data.optString("Commission"));
                item.setQueSiteId(data.optString("Que_siteid"));
                item.setJihuaShenhe(data.optString("Jihua_shenhe"));

                item.setSortOrder(data.optInt("topIdx"));
                item.setNew(data.optBoolean("New"));
                item.setBanner(data.optString("banner"));
                item.setIconUrl(data.optString("sImageUrl"));
                item.setImageUrl(data.optString("imageUrl"));
                item.setCreatedAt(data.optLong("createTime"));
                item.setDisabled(data.optBoolean("disabled"));
                item.setIdx(data.optInt("idx"));
                item.setRatio(data.optInt("ratio"));
                item.setWeight(data.optInt("weight"));
                item.setTaoToken(data.optString("TaoToken"));

                products.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("JSONException==" + e);
        }
        return products;
    }

    public static List<Promotion> parseShopProducts(String jsonString) {
        List<Promotion> products = new ArrayList<Promotion>();
        try {
            // 返回的json数据可能带有"d"，也可能直接是个数组
            JSONArray datas;
            // Same detection as parseProducts: a quoted d anywhere selects the object form.
            if (jsonString.contains("\"d\"")) {
                JSONObject obj = new JSONObject(jsonString);
                datas = obj.getJSONArray("d");
            } else {
                datas = new JSONArray(jsonString);
            }
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                Promotion item = new Promotion();
                // Reads a shop listing: name fills both title and short title, openId becomes the
                // goods id and vipPrice the price.
                item.setTitle(data.optString("name"));
                item.setDTitle(data.optString("name"));
                // Tmall is set only when shopType, read as text, equals 2.
                item.setTmall(data.optString("shopType").equals("2"));
                item.setGoodsId(data.optString("openId"));
                item.setPic(data.optString("picture"));
                item.setOrgPrice(data.optString("originalPrice"));

                item.setPrice(data.optDouble("vipPrice"));
                item.setSalesNum(data.optString("tbOrderCount"));
                // Shop items get the coupon price as the fixed text 0; setters not called keep
                // whatever a new Promotion starts with.
                item.setQuanPrice("0");

                item.setAliClick(data.optString("ali_click"));

                products.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("JSONException==" + e);
        }
        return products;
    }

    public static List<Promotion> parseSearchProducts(String jsonString) {
        List<Promotion> products = new ArrayList<Promotion>();
        try {
            // 返回的json数据可能带有"d"，也可能直接是个数组
            JSONArray datas;
            if (jsonString.contains("\"d\"")) {
                JSONObject obj = new JSONObject(jsonString);
                datas = obj.getJSONArray("d");
            } else {
                datas = new JSONArray(jsonString);
            }
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                Promotion item = new Promotion();

                // Search results reuse title for both titles, and is_tmall is read directly as a
                // boolean.
                item.setTitle(data.optString("title"));
                item.setDTitle(data.optString("title"));
                item.setTmall(data.optBoolean("is_tmall"));
                item.setGoodsId(data.optString("item_id"));
                item.setPic(data.optString("img_url"));
                item.setOrgPrice(data.optString("org_price"));
                item.setPrice(data.optDouble("price"));
                item.setSalesNum(data.optString("month_sales"));

                item.setQuanPrice(data.optString("coupon"));
                // link_url fills both the click link and the coupon link, and coupon becomes the
                // coupon price as text.
                item.setAliClick(data.optString("link_url"));
                item.setQuanLink(data.optString("link_url"));

                products.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log("JSONException==" + e);
        }
        return products;
    }
}
