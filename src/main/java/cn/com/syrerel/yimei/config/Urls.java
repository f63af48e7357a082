/*
 * Holds the endpoint addresses that the app's request code hands to its HTTP helpers. Each one is
 * a public static final string joining a base prefix from Config (MROBOT, ACCOUNT_PASSPORT_PREFIX,
 * ACCOUNT_PASSPORT_PREFIX_SECURE, ACCOUNT_APP_PREFIX or SHARE) with a fixed path; a few literal
 * addresses stand alone or are picked by Config.release. Every value is computed once, when the
 * class is initialized, so later run-time changes to Config.release or Count.DEVIEC_ID do not
 * alter INDEX_URL or the host picked for the upload and message-read constants. Some constants end
 * in "?" so callers can append query pairs straight after; the rest carry no separator, so their
 * parameters go through RequestParams or a "?" the caller adds. Section comments group the
 * constants by feature; there is no other shared state and no call order to respect.
 */
package cn.com.syrerel.yimei.config;

/**
 * Contains only static constants and no methods, so callers read fields directly, e.g.
 * Urls.DOCTOR_LIST passed as the action of a request helper; loading the class is the only
 * initialization it needs, and that is when every prefix from Config and Count is read.
 */
public class Urls {

    /**
     * Unlike most entries below, this one names a static .js resource under MROBOT instead of a
     * .jsp or .xsp page, the same form CITY_LIST uses further down; it has no trailing "?" so any
     * parameters must be added by the caller.
     */
    public static final String GUIDPROJECT = Config.MROBOT + "/x-86400-g2u/yimei-cms/ym2015/nq/1503/intf7167.js";

    // 账号 Start Param Return
    // ---------------------------------------------------------------------------//
    // 获取验证码
    public static final String GET_CAPTCHA = "http://captcha.beauty-portal.example/captcha/v.jpg";

    // 验证 sessionID
    public static final String CHECK_SESSIONID_URL = Config.ACCOUNT_PASSPORT_PREFIX + "/passport/session.jsp";

    // 登录
    public static final String ACCOUNT_LONGIN_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/rest/login.jsp";

    // 获取UserInfo
    public static final String ACCOUNT_GET_USER_INFO_URL = Config.MROBOT + "/x/yimei-plastic/app/getUserInfo.jsp";

    // 第三方帐号绑定查询
    public static final String ACCOUNT_CHECK_BING_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/login_xauth.jsp";

    /**
     * Built on the same secure passport prefix as ACCOUNT_CHECK_BING_URL just above; the
     * expression is split over two lines only for length, and the result is the prefix followed
     * directly by the path.
     */
    public static final String ACCOUNT_BIND_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE
            + "/api/registerOpen4App.jsp";

    // 邮箱注册帐号
    public static final String REGISTER_BY_MAIL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/register.jsp";
    // 手机号注册
    public static final String REGISTER_BY_PHONE = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/registerForMobile.jsp";

    // 获取手机验证码
    public static final String GET_PHONT_CAPTCHA = Config.ACCOUNT_PASSPORT_PREFIX + "/api/sendVerificationCode.jsp";

    // 绑定手机号
    public static final String GET_MOBILE_BIND = Config.ACCOUNT_PASSPORT_PREFIX + "/api/mobile_bind.jsp";

    // 上传头像
    public static final String ACCOUNT_UPLOAD_HEAR_URL = Config.release ? "http://upc.beauty-portal.example/upload_head.jsp"
            : "http://v46.tech-portal.example:9191/upchead";


    // 用户名唯一性校验
    public static final String CONFIRM_USERNAME = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_account.jsp";

    // 手机号唯一性校验
    public static final String CONFIRM_PHONE_NUM = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_mobile.jsp";

    // 邮箱唯一性校验
    public static final String CONFIRM_MAIL = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_email.jsp";

    // 提交激活码邮箱
    public static final String SEND_COMFIRM_MAIL = Config.ACCOUNT_PASSPORT_PREFIX + "/api/send_activate_email.jsp";

    // 用户注册
    public static final String ADD_USER = Config.ACCOUNT_APP_PREFIX + "addUser.jsp";

    // 修改密码
    public static final String CHANGE_PASSWORD = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/change_password.jsp";

    // 重置密码
    public static final String RESET_PASSWORD = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/reset_password.jsp";

    // 账号 END Param Return---------------------------------------//






    // 首页
    public static final String INDEX_URL = Config.MROBOT + "/s-900/yimei/cms/index.xsp?deviceID=" + Count.DEVIEC_ID;

    // 首页聚合数据
    public static final String HOMECOLECTION_URL = Config.MROBOT + "/x-900/yimei-plastic/app/index.jsp?";

    // 案例 Param Return
    // ---------------------------------------------------------------------------//

    // 请求案例列表
    public static final String Illustration_LIST_URL = Config.MROBOT + "/x-900/yimei-plastic/app/getExampleList.jsp";

    // 请求项目分类列表
    public static final String Illustration_PROJECT_URL = Config.MROBOT
            + "/x-86400/yimei-plastic/app/getProjectList.jsp";

    // 请求项目详情
    public static final String Illustration_PROJECT_DETAIL = Config.MROBOT
            + "/x-3600/yimei-plastic/app/getProjectInfo.jsp";

    // 案例 END Param Return---------------------------------------//

    // 医生 Param Return---------------------------------------//

    // 优惠活动列表
    public static final String DISCOUNT_LIST_URL = Config.MROBOT + "/x/yimei-plastic/app/getDiscountActivitiesList.jsp?";

    // 专栏列表
    public static final String SPECIAL_LIST_URL = Config.MROBOT + "/x-900/yimei-plastic/app/getSpecialList.jsp?";
    // 专栏详情
    public static final String SPECIAL_DETAIL_URL = Config.MROBOT + "/x-900/yimei-plastic/app/getSpecial.jsp?";

    // 获取医生列表
    public static final String DOCTOR_LIST = Config.MROBOT + "/x-900/yimei-plastic/app/getDoctorList.jsp?";

    // 获取医生首页
    public static final String DOCTOR_INDEX = Config.MROBOT + "/x-3600/yimei-plastic/app/getDoctor.jsp?";


    /*********************** 专区 ***********************/

    // 分类信息
    public static final String CIRCLE_TYPE = Config.MROBOT + "/s-86400/yimei/circle/circleTypeList.xsp";
    // 圈子列表
    public static final String CIRCLE_LIST = Config.MROBOT + "/s-300/yimei/circle/circleList.xsp";
    // 日记详情
    public static final String DIARY_DETAIL = Config.MROBOT + "/s/yimei/circle/diaryv21.xsp?";
    // 帖子详情
    public static final String POST_DETAIL = Config.MROBOT + "/s/yimei/circle/topicv21.xsp?";

    /**
     * Holds the same string as SHARE in the personal section, built from an identical expression;
     * they are separate constants, so editing one leaves the other unchanged. ACCOUNT_APP_PREFIX
     * is joined with no slash here and in all its other uses, so the prefix itself has to end with
     * the path separator or the file name would run into the last segment.
     */
    public static final String SHARE_URL = Config.ACCOUNT_APP_PREFIX + "shareFriend.jsp";

    /**
     * The three SHARE-based constants end in a slash so that whatever a caller appends, e.g.
     * SHARE_DIARY plus an identifier, becomes a new path segment rather than extending the word;
     * this only works if Config.SHARE itself ends with a slash, since it is joined with no
     * separator.
     */
    public static final String SHARE_DIARY = Config.SHARE + "diary/";
    public static final String SHARE_POST = Config.SHARE + "post/";
    /**
     * Follows the same pattern as SHARE_DIARY and SHARE_POST above; unlike the MROBOT entries
     * these carry no query separator at all, because the appended part is a path segment, not
     * query text.
     */
    public static final String SHARE_ACTIVITY = Config.SHARE + "activity/";


    /*********************** 详情 ***********************/

    // 打折活动详情
    public static final String DISCOUNT_DETAIL = Config.MROBOT + "/x/yimei-plastic/app/getActivitesInfo.jsp?";

    // 案例详情
    public static final String ILLUSTRATION_DETAIL = Config.MROBOT + "/x/yimei-plastic/app/getExampleInfo.jsp?";

    // 医院信息
    public static final String HOSPITAL_HOME = Config.MROBOT + "/x-3600/yimei-plastic/app/getBusiness.jsp?";

    /**
     * Shares the MROBOT prefix and path folder with HOSPITAL_HOME just above but names a different
     * page; like it, the value ends in "?", so callers append query pairs directly without adding
     * their own separator.
     */
    public static final String HOSPITAL_DETAIL = Config.MROBOT + "/x-3600/yimei-plastic/app/getBusinessInfo.jsp?";

    // 医生详情
    public static final String DOCTOR_DETAIL = Config.MROBOT + "/x-3600/yimei-plastic/app/getDoctorInfo.jsp?";

    // 项目详情
    public static final String PROJECT_DETAIL = Config.MROBOT + "/x-900/yimei-plastic/app/getProjectInfo.jsp?";

    // 获取城市
    public static final String CITY_LIST = Config.MROBOT + "/x-86400-g2u/yimei-cms/ym2015/nq/1508/intf9007.js";


    /*********************** 订单 ***********************/

    // 添加感兴趣的项目
    public static final String USERLIKEPROJECT = Config.ACCOUNT_APP_PREFIX + "addLikeProject.jsp";

    // 生成订单
    public static final String CREATE_ORDER = Config.ACCOUNT_APP_PREFIX + "createOrder.jsp";

    // 获取订单列表
    public static final String USER_ORDER_LIST = Config.MROBOT + "/x/yimei-plastic/app/getUserOrderList.jsp";

    // 获取订单详情
    public static final String ORDER_INFO = Config.MROBOT + "/x/yimei-plastic/app/getOrderInfo.jsp";

    // 取消订单
    public static final String CANCEL_ORDER = Config.MROBOT + "/x/yimei-plastic/app/cancelOrder.jsp";

    // 获取卡券密码
    public static final String GET_USER_PASSWORD = Config.MROBOT + "/x/yimei-plastic/app/getUsePassword.jsp";

    // 微信支付
    public static final String CREATE_WECHAT_ORDER = Config.ACCOUNT_APP_PREFIX + "createWechatOrder.jsp";

    // 提交支付结果
    public static final String SUBMIT_PAY_RESULT = Config.ACCOUNT_APP_PREFIX + "submitPayResult.jsp";

    // 未支付订单总数

    public static final String GET_NOPAY_TOTAL = Config.ACCOUNT_APP_PREFIX + "getNoPayTotal.jsp";

    // 立即下单
    public static final String QUICK_BUY = Config.ACCOUNT_APP_PREFIX + "quickBuy.jsp";

    // 获取分数
    public static final String GET_USER_SCORE = Config.MROBOT + "/x/yimei-plastic/app/getUserScore.jsp";

    // 获取分数列表
    public static final String GET_USER_SCORE_LIST = Config.MROBOT + "/x/yimei-plastic/app/getUserScoreList.jsp";


    /*********************** 个人***********************/
    // 更新用户信息
    public static final String UPDATE_USER_INFO = Config.ACCOUNT_APP_PREFIX + "updateUserInfo.jsp";


    //签到
    public static final String SIGN = Config.ACCOUNT_APP_PREFIX + "getMyScore.jsp";

    //分享
    public static final String SHARE = Config.ACCOUNT_APP_PREFIX + "shareFriend.jsp";

    //收藏
    public static final String QUICK_COLLECTED = Config.ACCOUNT_APP_PREFIX + "collectForApp.jsp";

    //收藏列表
    public static final String GET_COLLECTION_LIST = Config.MROBOT + "/s/yimei/my/getCollectList.xsp";

    /*********************** 评论 ***********************/


    // 删除评论
    public static final String COMMENT_DELETE = Config.ACCOUNT_APP_PREFIX + "deleteMyReply.jsp?";

    // 楼中楼回复
    public static final String POST_REPLY = Config.ACCOUNT_APP_PREFIX + "replyComment.jsp?";

    // 点赞
    public static final String SUPPORT = Config.ACCOUNT_APP_PREFIX + "addLaud.jsp?";

    // 评论列表
    public static final String COMMENT_LIST = Config.MROBOT + "/s/yimei/circle/commentList.xsp?";

    /*********************** MY Start ***********************/
    // 我的日记 我的帖子 个人主页 我的消息

    // 我的日记列表
    public static final String GET_USER_DIARY = Config.MROBOT + "/s/yimei/my/myDiaryList.xsp";

    // 我的帖子列表
    public static final String GET_USER_POST = Config.MROBOT + "/s/yimei/my/myPostList.xsp";

    // 个人主页
    public static final String GET_USER_HOMEPAGE = Config.MROBOT + "/s-300/yimei/my/getUserIndex.xsp";

    // 我的消息列表
    public static final String GET_USER_MESSAGE = Config.MROBOT + "/s/yimei/my/myMessageList.xsp";

    // 删除我的帖子 or 日记
    public static final String DELETEPOSTORDIARY = Config.ACCOUNT_APP_PREFIX + "deletePost.jsp";

    /*********************** 精选区 ***********************/
    // 精选社区
    public static final String POST_SELECTED = Config.MROBOT + "/s-900/yimei/cms/essencePostList.xsp";


    // 精选详情
    public static final String POST_SELECTED_DETAIL = Config.MROBOT + "/s-900/yimei/cms/essencePostInfoList.xsp";

    /*********************** org Start *******************************/

    // 获取机构列表
    public static final String ORGANIZATION_LIST = Config.MROBOT + "/s-86400/yimei/org/organizationList.xsp";

    // 完善机构信息
    public static final String PERFECTORG = Config.ACCOUNT_APP_PREFIX + "perfectOrg.jsp";

    // 获取机构详情
    public static final String GET_ORGINFO = Config.MROBOT + "/s-3600/yimei/org/getOrgInfo.xsp";


    // 获取列表  医生 机构
    public static final String GET_ORGLIST = Config.MROBOT + "/s-900/yimei/org/indexOrgList.xsp";

    /*********************** org End *******************************/

    /*********************** Images and add Data Start *******************************/
    //上传图片 upload image to UPC
    public static final String UPLOAD_TO_UPC = Config.release ? "http://upc.auto-portal.example/upload_quick.jsp" : "http://v46.tech-portal.example:8001/upload_quick.jsp";
    //上传日记
    public static final String ADDDIARY = Config.ACCOUNT_APP_PREFIX + "addDiary.jsp";
    //上传帖子 发帖
    public static final String ADDPOST = Config.ACCOUNT_APP_PREFIX + "addPost.jsp";

    /*********************** Images and add Data End *******************************/
    /***********************Messasge Notice START ***********************************/
    //获取最新消息
    public static final String GET_LATEST_MESSAGE = Config.MROBOT + "/s/yimei/my/getNewMessage.xsp?";

    //标记全部消息为已读
    public static final String READ_ALL_MESSAGE = Config.release ? "http://bip.auto-portal.example/intf/sysnotice.jsp" : "http://test232.beauty-portal.example:8001/intf/sysnotice.jsp";


    /***********************Messasge Notice END ***********************************/
    //热门搜索 - URL
    public static final String GET_HOTLIST = Config.MROBOT + "/s-900/yimei/cms/hotList.xsp";

    //搜索 - URL
    public static final String GET_SEARCH = Config.MROBOT + "/s-900/yimei/cms/search.xsp";

    //推荐应用 - 下载页: shared by the My page and put in the invite QR code
    public static final String APP_RECOMMEND = "http://www.app.example/zt/gz201505/yingtaobang/";

}
