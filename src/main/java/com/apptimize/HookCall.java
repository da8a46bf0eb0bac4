package com.apptimize;

/**
 * A call to a hooked method. Methods cannot be hooked on this host, so none is ever made.
 */
class HookCall {
}
