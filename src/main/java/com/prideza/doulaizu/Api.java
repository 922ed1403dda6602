/*
 * Builds every server URL the app requests as a plain string; nothing here sends a request. Each
 * method appends a path and query to host(), which reads the api.host system property and falls
 * back to _host, so the base address can change at runtime without touching any template. Most
 * methods fill a template by swapping its {name} placeholders with chained String.replace calls.
 * Free-text values go through Utils.encode, while numbers, booleans and some string ids are
 * inserted as given. All picture helpers funnel into picFile, which picks the file endpoint from
 * the shape of the path.
 */
package com.prideza.doulaizu;

import android.content.Context;
import android.text.TextUtils;

import com.prideza.doulaizu.utils.Utils;
import com.prideza.libs.system.OS;

public class Api {

    /**
     * Default base address, used only when the api.host system property is unset; it has no
     * trailing slash because every path below begins with one.
     */
    private static String _host = "http://api2.service.example";

    private static String host() {
        return System.getProperty("api.host", _host);
    }

    // Absolute http(s) paths are served through file-web, server-relative paths through file
    public static String picFile(String picPath, String picWH) {
        // TextUtils.isEmpty is true for both null and the empty string, so either gives a null
        // result instead of a URL, and callers must handle that null.
        if (TextUtils.isEmpty(picPath))
            return null;
        if (picPath.startsWith("http")) {
            // Method calls bind tighter than +, so replace runs only on the template literal and
            // never scans the host part for placeholders.
            return host() + "/common/file-web.aspx?path={path}&size={size}".replace("{path}", Utils.encode(picPath)).replace("{size}", Utils.encode(picWH));
        } else {
            return host() + "/common/file.aspx?path={path}&size={size}".replace("{path}", Utils.encode(picPath)).replace("{size}", Utils.encode(picWH));
        }
    }

    /**
     * The size strings use the multiplication sign × rather than the letter x and are passed
     * through Utils.encode like the path. For example, picSmallHeadFile("a.jpg") gives host +
     * /common/file.aspx?path=<encoded a.jpg>&size=<encoded 100×100>.
     */
    public static String picNewsIcon(String picPath) {
        return picFile(picPath, "200×160");
    }

    public static String picSmallHeadFile(String picPath) {
        return picFile(picPath, "100×100");
    }

    public static String picBigHeadFile(String picPath) {
        return picFile(picPath, "300×300");
    }

    public static String picOriginalFile(String picPath) {
        // Passes auto for both dimensions instead of two numbers, the only size here that is not a
        // fixed pair.
        return picFile(picPath, "auto×auto");
    }

    /**
     * Unlike picFile, this inserts user_id, filetype and extension as given, without Utils.encode.
     * None of them may be null, since String.replace throws NullPointerException on a null
     * replacement.
     */
    public static String picFileUpload(String user_id, String filetype, String extension) {
        return host() + "/common/fileupload.aspx?user={user}&filetype={filetype}&extension={extension}"
                .replace("{user}", user_id)
                .replace("{filetype}", filetype)
                .replace("{extension}", extension);
    }

    public static String upgrade() {
        return host() + "/interface/upgrade.aspx";
    }

    public static String setting() {
        // The device value is fixed to android inside the query itself, not taken from a
        // parameter.
        return host() + "/interface/setting.aspx?device=android";
    }

    public static String ledList() {
        return host() + "/interface/led-list.aspx";
    }

    /**
     * gender is turned into text by concatenation, so TRUE, FALSE and null produce true, false and
     * null in the query; every string field passes through Utils.encode.
     */
    public static String userReg(Context context, String username, String password, String realname, Boolean gender, String incode, String vcode) {
        return host() + "/chat/user/user-reg-2.aspx?username={username}&password={password}&realname={realname}&gender={gender}&incode={incode}&vcode={vcode}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password))
                .replace("{realname}", Utils.encode(realname))
                .replace("{gender}", gender + "")
                .replace("{incode}", Utils.encode(incode))
                .replace("{vcode}", Utils.encode(vcode));
    }

    public static String passRecover(Context context, String username, String password, String vcode) {
        // Same template pattern as userReg, with all three values passed through Utils.encode.
        return host() + "/chat/user/user-pw-recover.aspx?username={username}&password={password}&vcode={vcode}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password))
                .replace("{vcode}", Utils.encode(vcode));
    }

    public static String userRegSms(Context context, String phone) {
        // Built by concatenation instead of a template: phone is appended as given, followed by an
        // ampersand and whatever OS.getSystemInfo(context).getExtrasSystemInfo() returns.
        return host() + "/chat/user/user-reg-sms.aspx?phone=" + phone + "&" + OS.getSystemInfo(context).getExtrasSystemInfo();
    }

    public static String userInfo(int user_id) {
        return host() + "/chat/user/user-info.aspx?user_id=" + user_id;
    }

    /**
     * A null user_id becomes an empty value, so the query reads user_id= with nothing after it and
     * the URL can still be built before login; device and action are inserted as given.
     */
    public static String userAction(String device, Integer user_id, String action) {
        return host() + "/interface/user-action.aspx?device={device}&user_id={user_id}&action={action}"
                .replace("{device}", device)
                .replace("{user_id}", user_id == null ? "" : String.valueOf(user_id))
                .replace("{action}", action);
    }

    public static String userLogin(String username, String password) {
        return host() + "/chat/user/user-login.aspx?username={username}&password={password}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password));
    }

    public static String userLogout(String username, String password) {
        // Takes the same two encoded values as userLogin and differs only in the page path.
        return host() + "/chat/user/user-logout.aspx?username={username}&password={password}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password));
    }

    public static String userEditPassword(String username, String password, String newpassword) {
        // The current credentials are sent along with the new value, and all three pass through
        // Utils.encode.
        return host() + "/chat/user/user-edit-password.aspx?username={username}&password={password}&newpassword={newpassword}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password))
                .replace("{newpassword}", Utils.encode(newpassword));
    }

    public static String userEditNick(String username, String password, String realname) {
        return host() + "/chat/user/user-edit-nick.aspx?username={username}&password={password}&realname={realname}"
                .replace("{username}", Utils.encode(username))
                .replace("{password}", Utils.encode(password))
                .replace("{realname}", Utils.encode(realname));
    }

    /**
     * Const.requestHaveCard requests this URL and reads a result flag from the response.
     */
    public static String haveCard(int user_id) {
        return host() + "/interface/card-have.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userHeadImage(int user_id, String image) {
        // Only the image value is encoded; the int id goes in through String.valueOf.
        return host() + "/chat/user/user-head.aspx?user_id={user_id}&image={image}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{image}", Utils.encode(image));

    }

    /**
     * b_type is inserted as given, unlike the encoded string fields elsewhere.
     */
    public static String clearUserBubble(int user_id, String b_type) {
        return host() + "/interface/user-bubble-clear.aspx?user_id={user_id}&b_type={b_type}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{b_type}", b_type);
    }

    /**
     * Both ids are strings here, unlike most ids in this class, and both are inserted without
     * encoding.
     */
    public static String cardDetail(String user_id, String card_id) {
        return host() + "/interface/card-detail.aspx?user_id={user_id}&card_id={card_id}"
                .replace("{user_id}", user_id)
                .replace("{card_id}", card_id);
    }

    /**
     * Like cardCreate, createDemandPost and addrNav, this ends in a bare ? and carries no
     * parameters.
     */
    public static String cardUpdate() {
        return host() + "/interface/card-edit.aspx?";
    }

    public static String cardCreate() {
        return host() + "/interface/card-create.aspx?";
    }

    public static String createCertification(String user_id, String cer) {
        // Both values are inserted as given.
        return host() + "/interface/certification-create.aspx?user_id={user_id}&cer={cer}"
                .replace("{user_id}", user_id)
                .replace("{cer}", cer);
    }

    public static String createDemandPost() {
        return host() + "/interface/demand-create.aspx?";
    }

    public static String deleteDemand(long demand_id) {
        // The id is a long here, while most ids in this class are ints.
        return host() + "/interface/demand-delete.aspx?demand_id={demand_id}"
                .replace("{demand_id}", String.valueOf(demand_id));
    }

    /**
     * Shares demand-list.aspx with getUserDemandList; the only differences are flag 1 here versus
     * 0 there, plus that method's user_id. For example, getDemandList(2, 1, 20) gives
     * ...?flag=1&type=2&page_index=1&page_size=20.
     */
    public static String getDemandList(int type, int page_index, int page_size) {
        return host() + "/interface/demand-list.aspx?flag={flag}&type={type}&page_index={page_index}&page_size={page_size}"
                .replace("{flag}", "1")
                .replace("{type}", String.valueOf(type))
                .replace("{page_index}", String.valueOf(page_index))
                .replace("{page_size}", String.valueOf(page_size));
    }

    public static String getUserDemandList(int user_id, int type, int page_index, int page_size) {
        // Placeholders are filled in a different order from the template, which is harmless
        // because every placeholder name is distinct.
        return host() + "/interface/demand-list.aspx?flag={flag}&user_id={user_id}&type={type}&page_index={page_index}&page_size={page_size}"
                .replace("{flag}", "0")
                .replace("{type}", String.valueOf(type))
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{page_index}", String.valueOf(page_index))
                .replace("{page_size}", String.valueOf(page_size));
    }

    public static String viewCount(long demand_id) {
        // Concatenation of a long, so 15 yields ...demand-viewcount.aspx?demand_id=15.
        return host() + "/interface/demand-viewcount.aspx?demand_id=" + demand_id;
    }

    public static String peccancyStat(int user_id) {
        return host() + "/interface/car-peccancy-stat.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String peccancyBinding(int user_id, String dept_name) {
        // dept_name passes through Utils.encode; the id goes in through String.valueOf.
        return host() + "/interface/car-peccancy-binding.aspx?user_id={user_id}&dept_name={dept_name}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{dept_name}", Utils.encode(dept_name));
    }

    public static String peccancyBindingList(int user_id) {
        return host() + "/interface/car-peccancy-binding-list.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String peccancyCars(int dept_id, int page_index, String order) {
        // order is inserted as given, while both ints go in through String.valueOf.
        return host() + "/interface/car-peccancy-deptcar-list.aspx?dept_id={dept_id}&page_index={page_index}&order={order}"
                .replace("{page_index}", String.valueOf(page_index))
                .replace("{dept_id}", String.valueOf(dept_id))
                .replace("{order}", order);

    }

    public static String peccancyCarDList(int dept_id, String car_no) {
        // Mixes direct concatenation of the int dept_id with an encoded car_no.
        return host() + "/interface/car-peccancy-carpec-list.aspx?dept_id=" + dept_id + "&car_no=" + Utils.encode(car_no);
    }

    public static String diucheCreate() {
        // This and the next few diuche and hmd URLs sit in their own subfolders and take no
        // parameters.
        return host() + "/interface/diuche/create.aspx";
    }

    public static String diucheListRecent() {
        return host() + "/interface/diuche/list-recent.aspx";
    }

    public static String diucheListSearch(String key) {
        // The search key is sent under the name kw after Utils.encode.
        return host() + "/interface/diuche/list-search.aspx?kw=" + Utils.encode(key);
    }

    public static String hmdCreate() {
        return host() + "/interface/hmd/create.aspx";
    }

    public static String hmdListRecent() {
        return host() + "/interface/hmd/list-recently.aspx";
    }

    public static String hmdListSearch2(Context context, String key) {
        // The key is sent under the name idnum after Utils.encode.
        return host() + "/interface/hmd/list-search-2.aspx?idnum=" + Utils.encode(key);
    }

    public static String hmdStat() {

        return host() + "/interface/hmd/stat.aspx";
    }

    public static String mingluDetail(int id) {
        return host() + "/interface/minglu/detail.aspx?id=" + id;
    }

    public static String mingluList(int page_index, String province) {
        // The province argument is sent as the city parameter and page_index as page; for example,
        // (3, "X") gives ...list.aspx?city=<encoded X>&page=3.
        return host() + "/interface/minglu/list.aspx?city=" + Utils.encode(province) + "&page=" + page_index;
    }

    public static String mingluNav() {
        return host() + "/interface/minglu/nav.aspx";
    }

    public static String addrNav() {
        return host() + "/interface/addrbook/addr-nav.aspx?";
    }

    public static String publicAddrList(String province, int user_id, int page_index) {
        // Only province is encoded; the two ints go in through String.valueOf.
        return host() + "/interface/addrbook/public-addr-list.aspx?province={province}&user_id={user_id}&page_index={page_index}"
                .replace("{province}", Utils.encode(province))
                .replace("{page_index}", String.valueOf(page_index))
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userActList(int user_id, boolean dir) {
        // String.valueOf turns the boolean into true or false in the query.
        return host() + "/interface/addrbook/user-act-list.aspx?user_id={user_id}&dir={dir}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{dir}", String.valueOf(dir));
    }

    public static String userActNofit(int user_id) {
        return host() + "/interface/addrbook/user-act-notif.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userActMsgStat(int user_id) {
        return host() + "/interface/addrbook/user-act-msg-stat.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userActStat(int user_id, int my_user_id) {
        return host() + "/interface/addrbook/user-act-stat.aspx?user_id={user_id}&my_user_id={my_user_id}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{my_user_id}", String.valueOf(my_user_id));
    }

    public static String userActHomeVisit(int user_id, int to_user_id) {
        // The template fixes action to 4 and leaves labels empty; only the two ids are filled in.
        return host() + "/interface/addrbook/user-act-insert.aspx?user_id={user_id}&to_user_id={to_user_id}&action=4&labels="
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{to_user_id}", String.valueOf(to_user_id));
    }

    public static String userAddrInsert(int user_id, int uid) {
        return host() + "/interface/addrbook/user-addr-insert.aspx?user_id={user_id}&uid={uid}"
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{uid}", String.valueOf(uid));
    }

    public static String userAddrList(int user_id) {
        return host() + "/interface/addrbook/user-addr-list.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userAddrListByUserIds(String user_Ids) {
        // uids is appended as given, so the caller supplies the finished value.
        return host() + "/interface/addrbook/public-addr-list-byids.aspx?uids=" + user_Ids;
    }


    public static String userLabelList(int user_id) {
        return host() + "/interface/addrbook/user-label-list.aspx?user_id={user_id}"
                .replace("{user_id}", String.valueOf(user_id));
    }

    public static String userLabelSave(int user_id, int to_user_id, String delete_ids, String add_labels) {
        // delete_ids goes in as given while add_labels passes through Utils.encode; the two ids
        // are filled last.
        return host() + "/interface/addrbook/user-label-save.aspx?delete_ids={delete_ids}&add_labels={add_labels}&user_id={user_id}&to_user_id={to_user_id}"
                .replace("{delete_ids}", delete_ids)
                .replace("{add_labels}", Utils.encode(add_labels))
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{to_user_id}", String.valueOf(to_user_id));
    }

    public static String userLabelInsert(int creator_id, int user_id, String label) {
        // label comes first in the template but is filled last, which is harmless because the
        // placeholder names are distinct.
        return host() + "/interface/addrbook/user-label-insert.aspx?label={label}&creator_id={creator_id}&user_id={user_id}"
                .replace("{creator_id}", String.valueOf(creator_id))
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{label}", Utils.encode(label));
    }

    public static String userLabelPraise(long label_id, long user_id, long to_user_id, String label) {
        // All three ids are longs here, while userLabelInsert takes ints.
        return host() + "/interface/addrbook/user-label-praise.aspx?label_id={label_id}&user_id={user_id}&to_user_id={to_user_id}&label={label}"
                .replace("{label_id}", String.valueOf(label_id))
                .replace("{user_id}", String.valueOf(user_id))
                .replace("{to_user_id}", String.valueOf(to_user_id))
                .replace("{label}", Utils.encode(label));
    }

    public static String newsList(int group, int page, int size) {
        // group, page and size all go in through String.valueOf, so negative or zero values pass
        // straight through.
        return host() + "/interface/news/news-list.aspx?group={group}&page={page}&size={size}"
                .replace("{page}", String.valueOf(page))
                .replace("{group}", String.valueOf(group))
                .replace("{size}", String.valueOf(size));
    }

    public static String newsPraise(int news_id) {
        return host() + "/interface/news/news-praise.aspx?news_id={news_id}"
                .replace("{news_id}", String.valueOf(news_id));
    }

    public static String newDetail(String src) {
        // src passes through Utils.encode and is appended by concatenation.
        return host() + "/interface/news/news-detail.aspx?src=" + Utils.encode(src);
    }

    public static String news(int news_id) {
        return host() + "/interface/news/news.aspx?news_id={news_id}"
                .replace("{news_id}", String.valueOf(news_id));
    }

}
