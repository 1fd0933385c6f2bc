package tn.mtn.iptv.objects;

/** The panel's "user_info" object. */
public class UserInfo {
    private String auth;
}
