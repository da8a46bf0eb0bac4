/*
 * When run, calls onChange on the listeners of the notifier's owner in list order. When
 * Config.stopFlag is nonzero, only the first listener is called.
 */
package com.apptimize;

class ListenerNotifyTask implements Runnable {
    final ChangeNotifier notifier;

    ListenerNotifyTask(ChangeNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        int flag = Config.stopFlag;
        for (ChangeListener listener : notifier.owner.listeners) {
            listener.onChange();
            if (flag != 0) {
                break;
            }
        }
    }
}
