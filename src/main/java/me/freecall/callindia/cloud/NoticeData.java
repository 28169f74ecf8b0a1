package me.freecall.callindia.cloud;

/**
 * A server notice as NoticeManager reads it (Gson target). String fields default to "" so an
 * absent field still has a length. ver is the version range (ver[0], ver[1]].
 */
public class NoticeData {
    public int nid = 0;
    public String msg = "";
    public String title = "";
    /** 1 opens the link action_param, 2 the market page of package action_param (own if empty). */
    public int action = 0;
    public String action_param = "";
    public int[] ver = null;
    public String neg_btn = "";
    public String pos_btn = "";
    /** Minutes before the same notice shows again. */
    public int pop_fre = 0;
    /** 1 exits the app after the positive button. */
    public int force_exit = 0;
}
