// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served by any
// registry): the third-party platforms a sign-in can ask.
package com.umeng.socialize.bean;

/**
 * Only three platforms are listed here; Umeng's SHARE_MEDIA has many more constants.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
