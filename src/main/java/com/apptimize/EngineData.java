package com.apptimize;

/**
 * The engine's data that the service locator holds and hands out.
 */
class EngineData {
}
