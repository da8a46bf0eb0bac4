/*
 * Runnable that forwards to the task of its TaskWrapper owner, reading the field when run rather
 * than when built.
 */
package com.apptimize;

class TaskDelegate implements Runnable
{
    final TaskWrapper owner;
    
    TaskDelegate(final TaskWrapper owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        this.owner.task.run();
    }
}
