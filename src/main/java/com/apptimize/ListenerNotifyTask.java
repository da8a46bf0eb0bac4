package com.apptimize;

class ListenerNotifyTask implements Runnable {
    final ChangeNotifier outer;

    ListenerNotifyTask(ChangeNotifier notifier) {
        this.outer = notifier;
    }

    @Override
    public void run() {
        int flag = Config.stopFlag;
        for (ChangeListener listener : outer.owner.listeners) {
            listener.onChange();
            if (flag != 0) {
                break;
            }
        }
    }
}
