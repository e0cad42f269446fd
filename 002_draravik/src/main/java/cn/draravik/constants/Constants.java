/*
 * Static constants shared across the application: the JWT key name and header prefix, username and
 * password length limits, the wildcard string that stands for all permissions, and the root
 * directory for device upgrade packages.
 */
package cn.draravik.constants;

public class Constants {
    /**
     * jwt密钥
     */
    public static final String JWT_TOKEN_KEY = "login_client_key";

    /**
     * jwt请求头前缀
     */
    public static final String TOKEN_PREFIX = "Bearer";


    /**
     * 用户名最大长度
     */
    public static final Integer MAX_USERNAME_LENGTH = 15;

    /**
     * 拥有任何权限
     */
    public static final String ALL_PERMISSION = "*:*:*";

    /**
     * 密码最小长度
     */
    public static final Integer MIN_PASSWORD_LENGTH = 6;

    /**
     * 密码最大长度
     */
    public static final Integer MAX_PASSWORD_LENGTH = 15;

    /**
     * 设备升级包根路径
     */
    public static final String DEVICE_UPGRADE_PACKAGE_ROOT_PATH = "/opt/jkadmin/upgrade/";

}
