package com.zalvizo.app;

/**
 * IDs de recursos do app gerados pelo AAPT2.
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int assets_appbgdark = 0x7f080077;
    public static int assets_avatar_dominoclassico = 0x7f080078;
    public static int assets_b9e1ca54722e75c0419489ace1bdc6e4b752369c = 0x7f080079;
    public static int assets_background = 0x7f08007a;
    public static int assets_badgecampeaosemanal = 0x7f08007b;
    public static int assets_badgejogodupla = 0x7f08007c;
    public static int assets_badgemestredomino = 0x7f08007d;
    public static int assets_badgeprimeiravitoria = 0x7f08007e;
    public static int assets_bots_bot1 = 0x7f08007f;
    public static int assets_bots_bot2 = 0x7f080080;
    public static int assets_bots_bot3 = 0x7f080081;
    public static int assets_bots_bot4 = 0x7f080082;
    public static int assets_dominopieces_00 = 0x7f080083;
    public static int assets_dominopieces_10 = 0x7f080084;
    public static int assets_dominopieces_11 = 0x7f080085;
    public static int assets_dominopieces_12 = 0x7f080086;
    public static int assets_dominopieces_13 = 0x7f080087;
    public static int assets_dominopieces_14 = 0x7f080088;
    public static int assets_dominopieces_15 = 0x7f080089;
    public static int assets_dominopieces_16 = 0x7f08008a;
    public static int assets_dominopieces_20 = 0x7f08008b;
    public static int assets_dominopieces_22 = 0x7f08008c;
    public static int assets_dominopieces_23 = 0x7f08008d;
    public static int assets_dominopieces_24 = 0x7f08008e;
    public static int assets_dominopieces_25 = 0x7f08008f;
    public static int assets_dominopieces_26 = 0x7f080090;
    public static int assets_dominopieces_30 = 0x7f080091;
    public static int assets_dominopieces_33 = 0x7f080092;
    public static int assets_dominopieces_34 = 0x7f080093;
    public static int assets_dominopieces_35 = 0x7f080094;
    public static int assets_dominopieces_36 = 0x7f080095;
    public static int assets_dominopieces_40 = 0x7f080096;
    public static int assets_dominopieces_44 = 0x7f080097;
    public static int assets_dominopieces_45 = 0x7f080098;
    public static int assets_dominopieces_46 = 0x7f080099;
    public static int assets_dominopieces_50 = 0x7f08009a;
    public static int assets_dominopieces_55 = 0x7f08009b;
    public static int assets_dominopieces_56 = 0x7f08009c;
    public static int assets_dominopieces_60 = 0x7f08009d;
    public static int assets_dominopieces_66 = 0x7f08009e;
    public static int assets_kycshield3d = 0x7f08009f;
    public static int assets_loginbg = 0x7f0800a0;
    public static int assets_loginbgdesktop = 0x7f0800a1;
    public static int assets_logodominoclubstacked = 0x7f0800a2;
    public static int assets_modalbgsoft = 0x7f0800a3;
    public static int assets_panelbgsoftgold = 0x7f0800a4;
    public static int assets_panelbgsoftgreen = 0x7f0800a5;
    public static int assets_ranks_bronze = 0x7f0800a6;
    public static int assets_ranks_diamond = 0x7f0800a7;
    public static int assets_ranks_framebronze = 0x7f0800a8;
    public static int assets_ranks_framediamond = 0x7f0800a9;
    public static int assets_ranks_framegold = 0x7f0800aa;
    public static int assets_ranks_framemaster = 0x7f0800ab;
    public static int assets_ranks_frameplatinum = 0x7f0800ac;
    public static int assets_ranks_framesilver = 0x7f0800ad;
    public static int assets_ranks_gold = 0x7f0800ae;
    public static int assets_ranks_master = 0x7f0800af;
    public static int assets_ranks_platinum = 0x7f0800b0;
    public static int assets_ranks_silver = 0x7f0800b1;
    public static int assets_tablefelt = 0x7f0800b2;
    public static int assets_tourbgviolet = 0x7f0800b3;
    public static int assets_tourtrophy = 0x7f0800b4;
    public static int assets_txbonus = 0x7f0800b5;
    public static int assets_txdeposito = 0x7f0800b6;
    public static int assets_txentrada = 0x7f0800b7;
    public static int assets_txpremio = 0x7f0800b8;
    public static int assets_txsaque = 0x7f0800b9;
    public static int ic_launcher_background = 0x7f080142;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f0801d8;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f0801d9;
    public static int rn_edit_text_material = 0x7f0801eb;
    public static int splashscreen_logo = 0x7f0801ed;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;
    public static int ic_launcher_round = 0x7f100002;
  }

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f060032;
    public static int iconBackground = 0x7f06007a;
    public static int notification_icon_color = 0x7f0603b6;
    public static int splashscreen_background = 0x7f0603c6;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0049;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f140286;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f13001d;
    public static int expo_runtime_version = 0x7f1300b5;
    public static int expo_splash_screen_resize_mode = 0x7f1300b6;
    public static int expo_system_ui_user_interface_style = 0x7f1300b7;
    public static int gcm_defaultSenderId = 0x7f1300c8;
    public static int google_api_key = 0x7f1300cc;
    public static int google_app_id = 0x7f1300cd;
    public static int google_crash_reporting_api_key = 0x7f1300ce;
    public static int google_storage_bucket = 0x7f1300cf;
    public static int project_id = 0x7f130159;
    public static int react_native_dev_server_ip = 0x7f13015b;
  }

  public static final class bool {
    private bool() {}

    public static int zalvizo_app_link_query = 0x7f050002;
  }

  public static final class raw {
    private raw() {}

    public static int assets_fonts_inter_400regular = 0x7f120000;
    public static int assets_fonts_inter_600semibold = 0x7f120001;
    public static int assets_fonts_inter_700bold = 0x7f120002;
    public static int assets_fonts_inter_800extrabold = 0x7f120003;
    public static int assets_sounds_ajazzlounge = 0x7f120004;
    public static int assets_sounds_button_click = 0x7f120005;
    public static int assets_sounds_deal = 0x7f120006;
    public static int assets_sounds_score = 0x7f120007;
    public static int assets_sounds_tile_place_felt = 0x7f120008;
    public static int assets_sounds_tile_select = 0x7f120009;
    public static int keep = 0x7f12000b;
  }
}
