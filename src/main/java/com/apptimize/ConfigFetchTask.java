/*
 * Fetch task for the configuration held by a ConfigManager. fetch() serializes the manager's
 * current config to JSON. handle() parses a received object with ConfigParser and assigns the
 * result to manager.config. A null value is only logged, so the existing config stays in place.
 * The task name and the log text come from a table decoded once at class load.
 */
package com.apptimize;

import org.json.JSONObject;

class ConfigFetchTask extends FetchTask<JSONObject> {

  final ConfigManager manager;

  /**
   * Index 0 is logged when handle() gets null, and index 1 is returned as the task name, so the
   * order of the entries matters.
   */
  private static final String[] STRINGS = decode(new String[] {"", ""});

  ConfigFetchTask(ConfigManager manager) {
    this.manager = manager;
  }

  // Strings are stored XOR-ed with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 49;
            break;
          case 1:
            key = 32;
            break;
          case 2:
            key = 40;
            break;
          case 3:
            key = 68;
            break;
          default:
            key = 75;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      // intern() makes each decoded entry the canonical instance for its contents, so it is
      // identical to any equal interned string.
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  @Override
  public String name() {
    return STRINGS[1];
  }

  @Override
  public JSONObject fetch() {
    return manager.config.toJson();
  }

  @Override
  public void handle(JSONObject value) {
    // Returning early keeps the previous config rather than replacing it with a parse of nothing.
    if (value == null) {
      Logger.info(ConfigManager.TAG, STRINGS[0]);
      return;
    }

    manager.config = ConfigParser.parse(value);
  }
}
