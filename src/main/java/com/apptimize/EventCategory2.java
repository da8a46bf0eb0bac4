package com.apptimize;

enum EventCategory2 {
    STANDARD, CUSTOM, INTERNAL, SYSTEM
}
