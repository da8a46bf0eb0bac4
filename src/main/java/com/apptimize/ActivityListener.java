package com.apptimize;

public interface ActivityListener extends ActivityListener2 {
}
