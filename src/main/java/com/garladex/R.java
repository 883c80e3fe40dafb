package com.garladex;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f070072;

    public static int ic_launcher_foreground = 0x7f070073;

    public static int ic_launcher_monochrome = 0x7f070074;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int add_pack = 0x7f0e001b;

    public static int add_pair = 0x7f0e001c;

    public static int admin = 0x7f0e001d;

    public static int app_name = 0x7f0e001f;

    public static int cancel = 0x7f0e0027;

    public static int confirm = 0x7f0e003c;

    public static int create_game = 0x7f0e003e;

    public static int end_game = 0x7f0e0042;

    public static int enter_name = 0x7f0e0043;

    public static int enter_room_code = 0x7f0e0044;

    public static int error_quota = 0x7f0e0045;

    public static int gcm_defaultSenderId = 0x7f0e004a;

    public static int google_api_key = 0x7f0e004b;

    public static int google_app_id = 0x7f0e004c;

    public static int google_crash_reporting_api_key = 0x7f0e004d;

    public static int google_storage_bucket = 0x7f0e004e;

    public static int imposter = 0x7f0e0050;

    public static int imposter_was = 0x7f0e004f;

    public static int incorrect_pin = 0x7f0e0051;

    public static int join_game = 0x7f0e0053;

    public static int next_round = 0x7f0e008d;

    public static int ok = 0x7f0e0090;

    public static int pin_entry = 0x7f0e0092;

    public static int player_name = 0x7f0e0093;

    public static int project_id = 0x7f0e0094;

    public static int ready = 0x7f0e0097;

    public static int room_code = 0x7f0e0098;

    public static int start_game = 0x7f0e009b;

    public static int start_voting = 0x7f0e009c;

    public static int stats = 0x7f0e009d;

    public static int submit_vote = 0x7f0e009f;

    public static int tap_to_reveal = 0x7f0e00a2;

    public static int waiting_for_host = 0x7f0e00a6;

    public static int word_packs = 0x7f0e00a7;
  }

  public static final class style {
    private style() {}

    public static int Theme_GarlaDex = 0x7f0f010d;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f110000;
  }
}
