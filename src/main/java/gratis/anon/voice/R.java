package gratis.anon.voice;

public final class R {
  private R() {}

  public static final class color {
    public static final int anon_black = 0x7f05001d;
    public static final int anon_dim = 0x7f05001e;
    public static final int anon_green = 0x7f05001f;
    public static final int anon_mid = 0x7f050020;
    public static final int anon_red = 0x7f050021;
    public static final int anon_white = 0x7f050022;
    public static final int ic_launcher_background = 0x7f050065;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_foreground = 0x7f070090;

    private drawable() {}
  }

  public static final class id {
    public static final int btnPick = 0x7f080062;
    public static final int btnRecord = 0x7f080063;
    public static final int btnShare = 0x7f080064;
    public static final int btnStart = 0x7f080065;
    public static final int modeBar = 0x7f080113;
    public static final int modeButton = 0x7f080114;
    public static final int modeStatus = 0x7f080115;
    public static final int pager = 0x7f08015c;
    public static final int routeAuto = 0x7f080178;
    public static final int routeBt = 0x7f080179;
    public static final int routeGroup = 0x7f08017a;
    public static final int routePhone = 0x7f08017b;
    public static final int status = 0x7f0801b5;
    public static final int tabs = 0x7f0801bc;
    public static final int topBar = 0x7f0801e0;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0b001c;
    public static final int fragment_import = 0x7f0b002d;
    public static final int fragment_live = 0x7f0b002e;
    public static final int fragment_record = 0x7f0b002f;
    public static final int view_mode_bar = 0x7f0b006f;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0000;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0f001c;
    public static final int bt_connecting = 0x7f0f0024;
    public static final int bt_unavailable = 0x7f0f0025;
    public static final int import_pick = 0x7f0f0038;
    public static final int import_status_decoding = 0x7f0f0039;
    public static final int import_status_idle = 0x7f0f003a;
    public static final int import_status_processing = 0x7f0f003b;
    public static final int import_status_saved = 0x7f0f003c;
    public static final int live_start = 0x7f0f003e;
    public static final int live_status_idle = 0x7f0f003f;
    public static final int live_status_routing = 0x7f0f0040;
    public static final int live_status_running = 0x7f0f0041;
    public static final int live_stop = 0x7f0f0042;
    public static final int perm_needed_mic = 0x7f0f00ac;
    public static final int record_share = 0x7f0f00ad;
    public static final int record_start = 0x7f0f00ae;
    public static final int record_status_idle = 0x7f0f00af;
    public static final int record_status_running = 0x7f0f00b0;
    public static final int record_status_saved = 0x7f0f00b1;
    public static final int record_stop = 0x7f0f00b2;
    public static final int route_auto = 0x7f0f00b3;
    public static final int route_bluetooth = 0x7f0f00b4;
    public static final int route_phone = 0x7f0f00b5;
    public static final int tab_import = 0x7f0f00bd;
    public static final int tab_live = 0x7f0f00be;
    public static final int tab_record = 0x7f0f00bf;
    public static final int voice_mode = 0x7f0f00c0;
    public static final int voice_mode_anonymous = 0x7f0f00c1;
    public static final int voice_mode_mask = 0x7f0f00c2;
    public static final int voice_mode_off = 0x7f0f00c3;
    public static final int voice_mode_robot = 0x7f0f00c4;

    private string() {}
  }

  public static final class style {
    public static final int AnonBtn = 0x7f10000b;
    public static final int Theme_AnonVoice = 0x7f10020c;

    private style() {}
  }

  public static final class xml {
    public static final int file_paths = 0x7f120000;

    private xml() {}
  }
}
