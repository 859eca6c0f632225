/*
 * Central table of server locations, method paths and reply classes for the web API layer.
 * CallWebApi and CallWebApiHttps append a method path from here to HOST_PATH or HOST_PATH_HTTPS,
 * and WebApiUtil decodes the reply into whichever Class constant the caller passes. Nothing here
 * is mutable; the two hosts are fixed once, when the class is initialized.
 */
package com.dorvilin.lavo.webapi;

import com.dorvilin.lavo.bean.result.APPVersion;
import com.dorvilin.lavo.bean.result.DeviceLogResult;
import com.dorvilin.lavo.bean.result.GatewayDevicesResult;
import com.dorvilin.lavo.bean.result.GatewayListResult;
import com.dorvilin.lavo.bean.result.GatewayStatusResult;
import com.dorvilin.lavo.bean.result.GatewayUsersResult;
import com.dorvilin.lavo.bean.result.GatewayVersion;
import com.dorvilin.lavo.bean.result.LoginResult;
import com.dorvilin.lavo.bean.result.OperateResult;
import com.dorvilin.lavo.bean.result.Result;
import com.dorvilin.lavo.bean.result.UserLogResult;
import com.dorvilin.lavo.bean.result.link.Link;
import com.dorvilin.lavo.bean.result.scene.Scene;
import com.dorvilin.lavo.bean.result.scene.SceneLinkLogResult;
import com.dorvilin.lavo.bean.result.sub.HCHOStatusResult;
import com.dorvilin.lavo.bean.result.sub.MagneticStatusResult;
import com.dorvilin.lavo.bean.result.sub.SwitchResult;

public class WebApi {

	/**
	 * Read from the lavo.http system property when WebApi is initialized, with the default used if
	 * it is unset; setting the property afterwards changes nothing, and GET_IMAGE copies this
	 * value at the same moment.
	 */
	public static final String HOST_PATH = System.getProperty("lavo.http", "http://203.0.113.10:8080");//http服务器地址
	/**
	 * Comes from a separate lavo.https property and is used only by CallWebApiHttps; overriding
	 * one host does not move the other, so plain and HTTPS calls can reach different servers.
	 */
	public static final String HOST_PATH_HTTPS = System.getProperty("lavo.https", "https://203.0.113.10:8443");//https服务器地址
	
	/** 默认结果 */
	public static final Class<?> DEFULT_RESULT = Result.class;
	
	/**
	 * The Class constants from here down are values for the resultClass argument of
	 * WebApiUtil.request and requestHttps; request casts the decoded object to the caller's T, so
	 * a wrong pairing fails with ClassCastException only where the result is used.
	 */
	public static final Class<?> LOGIN_RESULT = LoginResult.class;
	
	public static final Class<?> DEVICE_LOG_RESULT = DeviceLogResult.class;
	
	public static final Class<?> GATEWAY_DEVICES_RESULT = GatewayDevicesResult.class;
	
	public static final Class<?> GATEWAY_LIST_RESULT = GatewayListResult.class;
	
	public static final Class<?> GATEWAY_STATUS_RESULT = GatewayStatusResult.class;
	
	public static final Class<?> GATEWAY_USERS_RESULT = GatewayUsersResult.class;
	
	public static final Class<?> OPERATE_RESULT = OperateResult.class;
	
	public static final Class<?> NEWEST_VERSION_APP_RESULT = APPVersion.class;  
	
	public static final Class<?> NEWEST_VERSION_GATEWAY_RESULT = GatewayVersion.class;
	
	public static final Class<?> MAGNETIC_STATUS_RESULT = MagneticStatusResult.class;
	
	public static final Class<?> HCHO_STATUS_RESUTL = HCHOStatusResult.class;
	
	public static final Class<?> SWTICH_STATUS_RESULT = SwitchResult.class;
	
	public static final Class<?> GET_SCENE_RESULT = Scene.class;
	
	/**
	 * Same class as GET_LINK_LOG_RESULT, so the two constants can be swapped as resultClass
	 * without changing the decoded type.
	 */
	public static final Class<?> GET_SCENE_LOG_RESULT = SceneLinkLogResult.class;
	
	public static final Class<?> GET_LINK_LOG_RESULT = SceneLinkLogResult.class;
	
	public static final Class<?> GET_LINK_RESULT = Link.class;
	
	public static final Class<?> GET_USER_LOG_RESULT = UserLogResult.class;

	/**
	 * Paths from here on are relative and start with a slash because they are appended straight
	 * after a host; the string is sent as written, e.g. LOGIN yields HOST_PATH followed by
	 * /user/login.
	 */
	public static final String REGISTER = "/user/register";//注册用户
	
	public static final String LOGIN = "/user/login";//用户登录
	
	public static final String BIND_GATEWAY = "/user/bind_gateway";//添加并绑定网关
	
	public static final String UNBIND_GATEWAY = "/user/unbind_gateway";//取消网关绑定
	
	public static final String MODIFY_NICKNAME = "/user/modify_name";//修改用户昵称
	
	public static final String GATEWAY_LIST = "/user/gateway_list";//获取用户名下网关列表
	
	public static final String GATEWAY_USERS = "/user/gateway_users";//获取网关下用户绑定列表
	
	public static final String SHARE_GATEWAY = "/user/share_gateway";//网关共享
	
	public static final String DELETE_GATEWAY_SHARE = "/user/delete_gateway_share";//网关删除共享
	
	public static final String USER_INFO = "/user/get_user_info";//获取用户信息
	
	public static final String MODIFY_PASSWORD_1 = "/user/modify_password1";//旧密码重置密码
	
	public static final String MODIFY_PASSWORD_2 = "/user/modify_password2";//验证码重置密码
	
	public static final String MODIFY_IMAGE = "/user/modify_image";//修改用户头像，信息
	
	/**
	 * Unlike the other paths this one is already absolute, built from HOST_PATH at class
	 * initialization and ending in an open name= query, so the image name is appended to it and
	 * the URL fetched directly; passing it as a method to CallWebApi would put the host in front a
	 * second time.
	 */
	public static final String GET_IMAGE = HOST_PATH+"/app/get_image?name=";//获取头像
	
	/**
	 * Constant names do not always echo their path: this sends /user/get_sub_tag and USER_INFO
	 * sends /user/get_user_info, so trace requests by the path string, not the name.
	 */
	public static final String GET_PUSH_TAG = "/user/get_sub_tag";   //获取推送消息二级分类
	
	public static final String GET_USER_LOG = "/user/get_user_log" ;   //用户登录或注销的消息日志
	
	/**
	 * Likewise the path here is /user/user_log_delete rather than a get_user_log variant.
	 */
	public static final String GET_USER_LOG_DELETE = "/user/user_log_delete" ;   //删除用户登录或注销的消息日志
	
	public static final String SEARCH_DEVICE = "/gw/search_device";//发送搜索子设备命令
	
	/**
	 * The name says add-complete, but the path string sent is /gw/is_search_complete.
	 */
	public static final String DEVICE_ADD_COMPLETE = "/gw/is_search_complete";//设备添加完成接口
	
	public static final String GATEWAY_STATUS = "/gw/gateway_status";//获取网关状态
	
	public static final String GATEWAY_DEVICES = "/gw/gateway_devices";//获取设备列表
	
	public static final String GATEWAY_UPDATE = "/gw/update_gateway";//send_update_gateway_command
	
	public static final String GATEWAY_UPGRADE_STATUS = "/gw/upgrade_status";//获取网关升级状态
	
	public static final String DELETE_DEVICE = "/gw/delete_device";//删除子设备
	
	public static final String MODIFY_GATEWAY_NAME = "/gw/modify_gateway_name";//修改网关描述
	
	public static final String DOWNLOAD_APP = "/app/download_apk";//下载APP更新包
	
	/**
	 * A full page address on a separate web host that HOST_PATH does not prefix, so the lavo.http
	 * property leaves it unchanged; DOWNLOAD_APP above stays on the API host.
	 */
	public static final String DOWNLOAD_APP_URL = "http://www.vendor.example/dl/app.html";
	
	public static final String NEWEST_VERSION_GATEWAY = "/app/newest_version_gateway";//获取最新的网关版本信息
	
	public static final String NEWEST_VERSION_APP = "/app/newest_version_app";//获取最新的APP版本信息
	
	public static final String SEND_FEEDBACK = "/app/send_feedback";//发送反馈信息
	
	public static final String SEND_DEBUG = "/app/send_debug";//发送崩溃日志
	
	public static final String DEVICE_LOG_TODAY = "/sub/device_log_today";//获取今天的网关或子设备上报的数据或消息(分页)
	
	public static final String DEVICE_LOG_QUANTITY = "/sub/device_log_quantity";//获取数量，包含今天
	
	public static final String DEVICE_LOG_DELETE = "/sub/device_log_delete";//删除子设备上报的数据或消息(分页)
	
	public static final String DEVICE_LOG_DELETE_ALL = "/sub/device_log_delete_all";//删除子设备上报的数据或消息的所有日志
	
	public static final String GAS_STATUS = "/sub/gas_status"; //可燃气体子设备状态接口
	
	public static final String GAS_MODIFY_NAME = "/sub/gas_modify_name";//可燃气体子设备修改名称描述
	
	public static final String MAGNETIC_MODIFY_NAME = "/sub/magnetic_modify_name";//门磁子设备修改描述
	
	public static final String MAGNETIC_STATUS = "/sub/magnetic_status";//门磁开关子设备状态接口
	
	public static final String SWITCH_SET_TIMING = "/sub/switch_set_timing";//开关子设备两个通道设置定时器
	
	public static final String SWITCH_OFF_TIMING = "/sub/switch_off_timing";//开关子设备两个通道取消定时器
	
	public static final String SWITCH_STATUS = "/sub/switch_status";//开关子设备状态接口
	
	public static final String SWITCH_CONTROL = "/sub/switch_control";//开关子设备控制接口
	
	public static final String SWITCH_MODIFY_NAME = "/sub/switch_modify_name";//开关子设备修改描述
	
	public static final String SWITCH_MODIFY_SUB_NAME = "/sub/switch_modify_sub_name";//开关子设备修改通道描述
	
	/**
	 * The HCHO paths carry uppercase letters inside the path; the strings are sent as written, so
	 * their case must be kept.
	 */
	public static final String HCHO_STATUS = "/sub/HCHO_status";//甲醛子设备状态接口
	
	public static final String HCHO_MODIFY_NAME = "/sub/HCHO_modify_name";//甲醛检测仪子设备修改描述
	
	public static final String HCHO_CLEAR = "/sub/HCHO_clear";//甲醛检测仪校准接口
	
	public static final String HCHO_UPDATE_NOW = "/sub/HCHO_update_now";//甲醛检测仪测量周期更改接口
	
	public static final String LOCK_STATUS = "/sub/lock_status";//智能锁子设备状态
	
	public static final String LOCK_MODIFY_NAME = "/sub/lock_modify_name";//智能锁子设备修改名称描述
	
	/**
	 * The lock list paths use lock_get_* strings (fingerprint, temp, valids, card) that differ
	 * from the constant names; note the plural valids.
	 */
	public static final String LOCK_FINGER_LIST = "/sub/lock_get_fingerprint";//获取智能锁历史录入指纹列表
	
	public static final String LOCK_MODIFY_FINGER_PASSWORD_LABEL = "/sub/lock_modify_fingerprint_label";//修改智能锁指定指纹的描述
	
	public static final String LOCK_TEMP_LIST = "/sub/lock_get_temp";//获取智能锁临时键盘密码列表
	
	public static final String LOCK_CREATE_TEMP_PWD = "/sub/lock_create_temp";//创建智能锁临时密码
	
	public static final String LOCK_DELETE_TEMP_PWD = "/sub/lock_delete_temp";//删除智能锁临时密码
	
	public static final String LOCK_RESET_TEMP_PWD = "/sub/lock_reset_temp";//重置智能锁指定临时密码
	
	public static final String LOCK_VALID_LIST = "/sub/lock_get_valids";//获取智能锁永久键盘密码列表
	
	public static final String LOCK_CREATE_VALID_PWD = "/sub/lock_create_valid";//创建智能锁永久密码
	
	public static final String LOCK_RESET_VALID_PWD = "/sub/lock_reset_valid";//重置智能锁永久密码
	
	public static final String LOCK_DELETE_VALID_PWD = "/sub/lock_delete_valid";//删除智能锁永久密码
	
	public static final String LOCK_MODIFY_VALID_PWD_NAME = "/sub/lock_modify_valid_name";//修改智能密码永久描述
	
	public static final String LOCK_CARD_LIST = "/sub/lock_get_card";//获取智能锁历史录入门卡列表
	
	public static final String LOCK_MODIFY_CARD_PASSWORD_LABEL = "/sub/lock_modify_card_label";//修改智能锁指定门卡的描述
	
	public static final String LOCK_GET_TEMP_PWD_LOG = "/sub/lock_get_temp_his";//获取智能锁临时密码/指纹/卡开门记录
	
	public static final String LOCK_DELETE_TEMP_PWD_LOG = "/sub/lock_delete_temp_his";//删除智能锁临时密码/指纹/卡开门记录
	
	public static final String LOCK_PASSWORD_LABEL_LIST = "/sub/lock_get_password_label";//获取智能锁密码标签列表
	
	public static final String LOCK_ADD_PASSWORD_LABEL = "/sub/lock_create_password_label";//创建智能锁密码标签
	
	public static final String LOCK_DEL_PASSWORD_LABEL = "/sub/lock_delete_password_label";//删除密码标签
	
	/**
	 * Scene and link operations share the /sl prefix, and most come in scene/link pairs such as
	 * ENABLE_SCENE and ENABLE_LINK; RUN_SCENE has no link counterpart.
	 */
	public static final String ENABLE_SCENE = "/sl/enable_scene";//使能或禁用联动场景
	
	public static final String ENABLE_LINK = "/sl/enable_link";//使能或禁用联动
	
	public static final String GET_SCENE = "/sl/get_scene";//获取场景
	
	public static final String GET_LINK = "/sl/get_link";//获取联动
	
	public static final String GET_SCENE_LIST = "/sl/get_scene_list";//获取联动场景列表
	
	public static final String GET_LINK_LIST = "/sl/get_link_list";//获取联动列表
	
	public static final String CREATE_SCENE = "/sl/create_scene";//创建联动场景
	
	public static final String CREATE_LINK = "/sl/create_link";//创建联动
	
	public static final String MODIFY_SCENE = "/sl/modify_scene";//编辑保存联动场景
	
	public static final String MODIFY_LINK = "/sl/modify_link";//编辑联动
	
	public static final String DELETE_SCENE_LOG = "/sl/delete_scene_log";//删除场景日志
	
	public static final String DELETE_SCENE = "/sl/delete_scene";//删除场景
	
	public static final String RUN_SCENE = "/sl/run_scene";//执行场景
	
	public static final String GET_SCENE_LOG = "/sl/get_scene_log";//获取场景日志
	
	public static final String GET_LINK_LOG = "/sl/get_link_log";//获取联动日志
	
	public static final String DELETE_LINK_LOG = "/sl/delete_link_log";//删除联动日志
	
	public static final String DELETE_LINK = "/sl/delete_link";//删除联动
	
	public static final String SEND_OPERATE = "/sub/send_operate";//单个设备的操作命令
	
	/**
	 * The FAQ entries are bare page paths ending in .html, outside the /user, /gw, /sub, /sl and
	 * /app groups, so any URL for them must be formed by putting a base in front.
	 */
	public static final String FAQ_GATEWAY = "/gateway.html";//网关FAQ帮助地址
	
	public static final String FAQ_GAS = "/gas.html";//可燃气体报警器FAQ帮助地址
	
	public static final String FAQ_HCHO = "/HCHO.html";//甲醛检测仪FAQ帮助地址
	
	public static final String FAQ_LOCK = "/lock.html";//智能锁FAQ帮助地址
	
	public static final String FAQ_MAGNETIC = "/magnetic.html";//门磁传感器FAQ帮助地址
	
	public static final String FAQ_SWITCH = "/switch.html";//智能开关FAQ帮助地址
	
	public static final String GATEWAY_RSA = "/gw/gateway_rsa";//获取网关RSA接口
	
	public static final String SECURITY = "/app/security";//获取安全许可接口
	
}
