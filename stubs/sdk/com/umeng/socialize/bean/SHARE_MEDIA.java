// Stand-in for the Umeng share SDK's SHARE_MEDIA platforms.
package com.umeng.socialize.bean;

/**
 * Only two platforms here, while the SDK lists many more.
 */
public enum SHARE_MEDIA { WEIXIN, QQ }
