package com.tortavel.breakout;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int tp_ad_choices_container = 2131296692;
    public static int tp_ll_nativebanner = 2131296693;
    public static int tp_native_ad_choice = 2131296694;
    public static int tp_native_cta_btn = 2131296695;
    public static int tp_native_icon_image = 2131296696;
    public static int tp_native_star = 2131296697;
    public static int tp_native_text = 2131296698;
    public static int tp_native_title = 2131296699;
    public static int tp_star_container = 2131296700;
    public static int tp_star_score = 2131296701;
  }

  public static final class layout {
    private layout() {}

    public static int native_banner_ad_unit = 2131492984;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon = 2131623936;
    public static int app_icon_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755043;
    public static int c_app_name = 2131755056;
    public static int facebook_app_id = 2131755109;
    public static int facebook_client_token = 2131755110;
    public static int fb_login_protocol_scheme = 2131755114;
    public static int game_view_content_description = 2131755123;
    public static int gcm_defaultSenderId = 2131755124;
    public static int google_api_key = 2131755128;
    public static int google_app_id = 2131755129;
    public static int google_crash_reporting_api_key = 2131755130;
    public static int google_storage_bucket = 2131755131;
    public static int play_games_app_id = 2131755349;
    public static int project_id = 2131755351;
  }
}
