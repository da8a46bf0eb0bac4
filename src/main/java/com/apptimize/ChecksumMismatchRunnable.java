package com.apptimize;

import android.content.Context;

class ChecksumMismatchRunnable implements Runnable {
    final /* synthetic */ ChecksumCheckTask this$1;
    private static final String logFormat;

    static {
        // Decodes the obfuscated log format.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logFormat = new String(chars).intern();
    }

    ChecksumMismatchRunnable(ChecksumCheckTask this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        String currentProcessName = DeviceChecks.getCurrentProcessName((Context) this.this$1.this$0.context);
        Logger.warning(ProcessSync.tag, String.format(logFormat, this.this$1.val$name, currentProcessName, Long.valueOf(this.this$1.val$msgChecksum), Long.valueOf(this.this$1.val$myChecksum)));
        this.this$1.this$0.events.dispatch(EventType.CHECKSUM_MISMATCH, new ProcessChecksums(this, currentProcessName));
    }
}
