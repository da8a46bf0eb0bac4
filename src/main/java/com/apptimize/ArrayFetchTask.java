/*
 * Fetch task that reads a JSON array from an ArrayStore and, when the result is not null, hands it
 * back to that store through the static ArrayStore.storeArray. The task's name is decoded once
 * when the class loads.
 */
package com.apptimize;

import org.json.JSONArray;

class ArrayFetchTask extends FetchTask<JSONArray> {
  final ArrayStore store;

  ArrayFetchTask(ArrayStore store) {
    this.store = store;
  }

  @Override
  public String name() {
    return name;
  }

  private static final String name = decode("");

  // The string is stored XOR-ed with a repeating five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 122;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 4;
          break;
      }
      // XOR is its own inverse, so running the same key cycle again restores the input; for
      // example, index 7 uses key 37 because 7 % 5 is 2.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public JSONArray fetch() {
    return store.fetchArray();
  }

  @Override
  public void handle(JSONArray value) {
    // A null fetch result leaves the store untouched.
    if (value != null) {
      ArrayStore.storeArray(store,value);
    }
  }
}
