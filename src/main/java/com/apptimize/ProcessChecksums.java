/*
 * A map filled at construction with four entries: one fixed key and value pair, the process name,
 * and the stored and own checksums from the runnable's check task, each keyed by a decoded
 * constant.
 */
package com.apptimize;

import java.util.HashMap;

class ProcessChecksums extends HashMap<String,Object> {
	/**
	 * All five constants are used by the constructor; indexes 3 and 1 make up the fixed pair.
	 */
	private static final String[] strings = decodeAll("", "", "", "", "");
	final String processName;
	final ChecksumMismatchRunnable checksumRunnable;

	ProcessChecksums(ChecksumMismatchRunnable runnable, String processName) {
		checksumRunnable = runnable;
		this.processName = processName;

		this.put(strings[3], strings[1]);
		this.put(strings[2], processName);
		// The task's checksum fields are read once here, so reassigning them later does not update
		// this map.
		this.put(strings[0], checksumRunnable.checkTask.storedChecksum);
		this.put(strings[4], checksumRunnable.checkTask.ownChecksum);
	}

	/**
	 * Reverses the XOR obfuscation of the string constants.
	 */
	private static String[] decodeAll(String... encoded) {
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int key;
				// The same five-step XOR cycle as the other decoders, with this class's own keys;
				// index 6 gives 6 % 5 = 1 and key 37.
				switch (pos % 5) {
					case 0:
						key = 98;
						break;
					case 1:
						key = 37;
						break;
					case 2:
						key = 20;
						break;
					case 3:
						key = 126;
						break;
					default:
						key = 65;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}
			decoded[n] = new String(chars).intern();
		}
		return decoded;
	}
}
